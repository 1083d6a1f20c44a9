/*
 * Draws HUD building blocks from layered rectangles tinted with UiTheme colors. Callers supply the
 * position, size and an opacity or progress value.
 */
package pl.normevia.kokslib.client.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

import pl.normevia.kokslib.client.gui.UiTheme;

@Environment(EnvType.CLIENT)
public final class HudPrimitives {
    private HudPrimitives() {
    }

    public static void glassPanel(class_332 context, int x, int y, int width, int height, float alpha) {
        // The panel body is drawn at no more than half opacity, even when alpha is 1.
        float panelAlpha = 0.50f * Math.clamp(alpha, 0.0f, 1.0f);
        context.method_25294(x, y, x + width, y + height, UiTheme.withAlpha(UiTheme.BORDER, panelAlpha));
        // The body is inset one pixel inside the border layer, leaving a one-pixel frame.
        context.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, UiTheme.withAlpha(0xFF0B0B0B, panelAlpha));
        // The one-pixel strips along the inner top and bottom edges use alpha directly, not
        // panelAlpha.
        context.method_25294(x + 1, y + 1, x + width - 1, y + 2, UiTheme.withAlpha(UiTheme.TEXT, 0.08f * alpha));
        context.method_25294(x + 1, y + height - 2, x + width - 1, y + height - 1, UiTheme.withAlpha(0xFF000000, 0.18f * alpha));
    }

    public static void progressBar(class_332 context, int x, int y, int width, double progress, int color) {
        // The short overload always draws a bar 2 pixels tall.
        progressBar(context, x, y, width, 2, progress, color);
    }

    public static void progressBar(class_332 context, int x, int y, int width, int height, double progress, int color) {
        // The width and height are raised to at least 1, so the bar is always drawn.
        int safeWidth = Math.max(1, width);
        int safeHeight = Math.max(1, height);
        context.method_25294(x, y, x + safeWidth, y + safeHeight, UiTheme.withAlpha(UiTheme.BORDER_SOFT, 0.50f));
        // The fill is clamped to the track. With a width of 80, progress 0.5 fills 40; progress
        // 1.3 gives 104, which is capped at 80; negative progress fills nothing.
        int filled = Math.clamp((int) Math.round(safeWidth * progress), 0, safeWidth);
        if (filled > 0) {
            context.method_25294(x, y, x + filled, y + safeHeight, UiTheme.withAlpha(color, 0.90f));
        }
    }
}
