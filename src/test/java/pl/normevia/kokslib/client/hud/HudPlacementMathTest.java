/*
 * Checks HudPlacementMath with plain numbers. Placement fractions map to bounds within the space
 * left beside the element, move works as the inverse of that, dense GUI scales shrink the element,
 * and wheel scaling snaps to steps and stays within limits.
 */
package pl.normevia.kokslib.client.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import pl.normevia.kokslib.config.KoksHudPlacement;
import pl.normevia.kokslib.config.KoksHudVisibility;

class HudPlacementMathTest {

    @Test
    void boundsPlaceInTheFreeSpaceAndMoveIsTheirInverse() {
        KoksHudPlacement placement = new KoksHudPlacement(KoksHudVisibility.ON, 0.5F, 1F, 1F);
        HudBounds bounds = HudPlacementMath.bounds(400, 300, placement, 2F, 50, 40);
        // Scale 2 makes 50 by 40 into 100 by 80; x 0.5 of the free 400 - 100 gives 150, and y 1 of
        // 300 - 80 gives 220.
        assertEquals(new HudBounds(150, 220, 100, 80), bounds);

        HudPlacementMath.move(placement, bounds, 75, -20, 400, 300);
        // Moving to 75 and -20 stores fractions that give back x 75, while y is clamped to 0.
        assertEquals(new HudBounds(75, 0, 100, 80), HudPlacementMath.bounds(400, 300, placement, 2F, 50, 40));

        // An element as wide as the screen is pinned to the left.
        HudPlacementMath.move(placement, new HudBounds(0, 0, 400, 80), 90, 0, 400, 300);
        assertEquals(0F, placement.x);
    }

    @Test
    void denseGuiScalesShrinkTheElement() {
        assertEquals(1F, HudPlacementMath.effectiveScale(1F, 2));
        // Scale 1 gives 1 at GUI scale 2 and 0.5 at GUI scale 4, while 3 at GUI scale 1 gives only
        // 2.
        assertEquals(0.5F, HudPlacementMath.effectiveScale(1F, 4));
        assertEquals(2F, HudPlacementMath.effectiveScale(3F, 1));
    }

    @Test
    void wheelStepsAreSnappedAndClamped() {
        KoksHudPlacement placement = new KoksHudPlacement(KoksHudVisibility.ON, 0F, 0F, 1.0123F);
        HudPlacementMath.scale(placement, 7);
        // From 1.0123, a wheel amount of 7 lands on the next step, 1.05, and -0.1 snaps back to 1;
        // at 2 the scale grows no further.
        assertEquals(1.05F, placement.scale);
        HudPlacementMath.scale(placement, -0.1);
        assertEquals(1F, placement.scale);

        placement.scale = 2F;
        HudPlacementMath.scale(placement, 1);
        assertEquals(2F, placement.scale);
    }
}
