/*
 * Non-instantiable holder of ARGB colour constants, with static drawing helpers that all come down
 * to filled rectangles through method_25294. panel builds a framed card from two fills, outline
 * draws four 1-pixel edges, sectionRule draws a single 1-pixel line, and withAlpha rescales a
 * colour's alpha byte.
 */
package pl.normevia.kokslib.client.gui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

/**
 * Shared visual language for the public screens: near-black surfaces, thin borders
 * and one high-contrast amber accent.
 */
@Environment(EnvType.CLIENT)
public final class UiTheme {

    public static final int BACKDROP = 0xC8141414;
    public static final int PANEL = 0xFA0F0F0F;
    public static final int PANEL_ALT = 0xFF242424;
    public static final int PANEL_HOVER = 0xFF242424;
    public static final int INPUT = 0xFF0D0D0D;
    public static final int BORDER = 0xFF2E2E2E;
    public static final int BORDER_SOFT = 0xFF1F1F1F;
    public static final int ACCENT = 0xFFFED107;
    public static final int ACCENT_DARK = 0xFFB99A05;
    /**
     * Same RGB as ACCENT, with a low alpha for translucent highlights.
     */
    public static final int ACCENT_SOFT = 0x35FED107;
    public static final int TEXT = 0xFFF4F4F2;
    public static final int TEXT_MUTED = 0xFFA8ABB3;
    public static final int DANGER = 0xFFFF637D;
    public static final int WARNING = 0xFFFFA928;

    private UiTheme() {
    }

    /**
     * Fills a rectangle; the radius is currently ignored, so corners stay square.
     */
    public static void fillRoundedRect(class_332 context, int x, int y, int width, int height, int radius, int color) {
        context.method_25294(x, y, x + width, y + height, color);
    }

    /**
     * A 1-pixel BORDER frame around a PANEL_ALT body, made by filling the full rectangle and then
     * a 1-pixel inset.
     */
    public static void panel(class_332 context, int x, int y, int width, int height) {
        fillRoundedRect(context, x, y, width, height, 0, BORDER);
        fillRoundedRect(context, x + 1, y + 1, width - 2, height - 2, 0, PANEL_ALT);
    }

    /**
     * Four 1-pixel strips along the top, bottom, left and right edges. Each corner pixel is
     * covered by two strips.
     */
    public static void outline(class_332 context, int x, int y, int width, int height, int color) {
        context.method_25294(x, y, x + width, y + 1, color);
        context.method_25294(x, y + height - 1, x + width, y + height, color);
        context.method_25294(x, y, x + 1, y + height, color);
        context.method_25294(x + width - 1, y, x + width, y + height, color);
    }

    public static void sectionRule(class_332 context, int x, int y, int width) {
        context.method_25294(x, y, x + width, y + 1, BORDER_SOFT);
    }

    /**
     * Multiplies the existing alpha by the factor and clamps the result to 0..255. The unsigned
     * shift reads the alpha byte as 0..255. Example: TEXT_MUTED (alpha 255) at 0.5 gives
     * round(127.5) = 128, so the result is 0x80A8ABB3.
     */
    public static int withAlpha(int argb, float alpha) {
        int sourceAlpha = argb >>> 24;
        int adjusted = Math.clamp(Math.round(sourceAlpha * alpha), 0, 255);
        return (argb & 0x00FFFFFF) | (adjusted << 24);
    }
}
