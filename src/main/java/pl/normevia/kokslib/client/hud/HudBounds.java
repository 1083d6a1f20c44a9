package pl.normevia.kokslib.client.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Screen rectangle of a HUD element in scaled GUI pixels.
 */
@Environment(EnvType.CLIENT)
public record HudBounds(int x, int y, int width, int height) {
    /**
     * The left and top edges are inside, the right and bottom edges are not.
     */
    public boolean contains(double mouseX, double mouseY) {
        // A width or height of zero or less contains no point at all.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }
}
