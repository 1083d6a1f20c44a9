/*
 * Converts between a placement, which holds fractions of the free screen space plus a user scale,
 * and pixel bounds. It also applies editor drags and mouse wheel steps back onto the placement.
 * bounds() and move() are inverses over the same free space, which is the screen size minus the
 * element size.
 */
package pl.normevia.kokslib.client.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import pl.normevia.kokslib.config.KoksHudPlacement;

@Environment(EnvType.CLIENT)
public final class HudPlacementMath {
    private static final double REFERENCE_GUI_SCALE = 2.0;

    private HudPlacementMath() {
    }

    public static float effectiveScale(float userScale, double minecraftGuiScale) {
        // Compensates only above the reference GUI scale. A GUI scale of 4 gives 2/4, which is
        // 0.5. A scale of 1 gives 2, which is capped at 1.
        double densityCompensation = Math.min(1.0, REFERENCE_GUI_SCALE / Math.max(1.0, minecraftGuiScale));
        // The user scale is clamped to 0.5..2 first. For example, a user scale of 3 with a GUI
        // scale of 3 gives 2 times 0.667, which is about 1.33.
        return (float) (Math.clamp(userScale, 0.5f, 2.0f) * densityCompensation);
    }

    public static HudBounds bounds(
            int screenWidth,
            int screenHeight,
            KoksHudPlacement placement,
            float renderScale,
            int logicalWidth,
            int logicalHeight
    ) {
        // A null placement falls back to a default-constructed one, so callers always get bounds.
        KoksHudPlacement safe = placement == null ? new KoksHudPlacement() : placement;
        int width = Math.round(logicalWidth * renderScale);
        int height = Math.round(logicalHeight * renderScale);
        int maxX = Math.max(0, screenWidth - width);
        int maxY = Math.max(0, screenHeight - height);
        // The x and y fractions spread over the free space. On a 400 wide screen with logical
        // width 100 at scale 1.5, the width is 150, maxX is 250, and x 0.5 gives 125. An element
        // wider than the screen is pinned at 0.
        int x = Math.clamp(Math.round(safe.x * maxX), 0, maxX);
        int y = Math.clamp(Math.round(safe.y * maxY), 0, maxY);
        return new HudBounds(x, y, width, height);
    }

    public static void move(
            KoksHudPlacement placement,
            HudBounds bounds,
            double requestedX,
            double requestedY,
            int screenWidth,
            int screenHeight
    ) {
        if (placement == null || bounds == null) {
            return;
        }
        int maxX = Math.max(0, screenWidth - bounds.width());
        int maxY = Math.max(0, screenHeight - bounds.height());
        // This is the inverse of bounds(): a request of 125 with maxX 250 stores 0.5. When there
        // is no free space, the fraction is 0.
        placement.x = maxX == 0 ? 0f : (float) (Math.clamp(requestedX, 0.0, maxX) / maxX);
        placement.y = maxY == 0 ? 0f : (float) (Math.clamp(requestedY, 0.0, maxY) / maxY);
        placement.normalize();
    }

    public static void scale(KoksHudPlacement placement, double wheelAmount) {
        if (placement == null || wheelAmount == 0.0) {
            return;
        }
        // Each wheel event moves the scale by one fixed 0.05 step whatever its magnitude.
        float delta = wheelAmount > 0.0 ? 0.05f : -0.05f;
        // Rounding to twentieths prevents floating-point drift. For example, 1.0 plus 0.05 becomes
        // 21/20, which is exactly 1.05, and the result is kept within 0.5..2.
        placement.scale = Math.round(Math.clamp(placement.scale + delta, 0.5f, 2.0f) * 20.0f) / 20.0f;
        placement.normalize();
    }
}
