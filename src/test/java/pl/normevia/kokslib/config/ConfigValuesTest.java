/*
 * Checks the simple rules of the config value types. KoksHudPlacement clamps x and y into 0 to 1
 * and scale into 0.5 to 2, and turns a null visibility into ON. KoksLanguage parses names loosely,
 * falls back to AUTO and cycles in a fixed order. KoksHudVisibility cycles, and its AUTO follows
 * the condition passed in.
 */
package pl.normevia.kokslib.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ConfigValuesTest {

    @Test
    void placementIsClampedToTheScreenAndTheScaleRange() {
        // Every value is out of range: x -1 becomes 0, y 3 becomes 1, scale 0.1 becomes 0.5, and
        // null visibility becomes ON.
        KoksHudPlacement placement = new KoksHudPlacement(null, -1F, 3F, 0.1F);

        assertEquals(KoksHudVisibility.ON, placement.visibility);
        assertEquals(0F, placement.x);
        assertEquals(1F, placement.y);
        assertEquals(0.5F, placement.scale);
        placement.scale = 5F;
        // Clamping also applies when a field is changed after construction, but only once
        // normalize() runs.
        placement.normalize();
        assertEquals(2F, placement.scale);
    }

    @Test
    void languageNamesParseLooselyAndCycle() {
        // Surrounding spaces and lower case still match; unknown names and null give AUTO.
        assertEquals(KoksLanguage.PL_PL, KoksLanguage.fromName(" pl_pl "));
        assertEquals(KoksLanguage.AUTO, KoksLanguage.fromName("klingon"));
        assertEquals(KoksLanguage.AUTO, KoksLanguage.fromName(null));
        assertEquals(KoksLanguage.PL_PL, KoksLanguage.AUTO.next());
        assertEquals(KoksLanguage.EN_US, KoksLanguage.PL_PL.next());
        assertEquals(KoksLanguage.AUTO, KoksLanguage.EN_US.next());
    }

    @Test
    void visibilityCyclesAndAutoFollowsItsCondition() {
        assertEquals(KoksHudVisibility.AUTO, KoksHudVisibility.ON.next());
        assertEquals(KoksHudVisibility.ON, KoksHudVisibility.OFF.next());
        assertTrue(KoksHudVisibility.AUTO.shouldRender(true));
        assertFalse(KoksHudVisibility.AUTO.shouldRender(false));
        assertFalse(KoksHudVisibility.OFF.shouldRender(true));
        // AUTO counts as enabled whatever its condition later decides.
        assertTrue(new KoksHudPlacement(KoksHudVisibility.AUTO, 0F, 0F, 1F).enabled());
    }
}
