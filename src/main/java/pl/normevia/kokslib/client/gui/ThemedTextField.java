/*
 * Text field whose editable area is inset 4 pixels on each side inside a frame that spans the full
 * given width. The constructor keeps the frame's x and width and passes narrower bounds to the
 * superclass. The render override draws the frame first, then shifts the inherited drawing down so
 * the text is centred vertically.
 */
package pl.normevia.kokslib.client.gui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;

/**
 * Text field drawn inside a flat themed frame that is wider than the editable area,
 * with the text centred vertically in the frame.
 */
@Environment(EnvType.CLIENT)
public final class ThemedTextField extends class_342 {
    private final int frameX;
    private final int frameWidth;

    public ThemedTextField(class_327 textRenderer, int x, int y, int width, int height, class_2561 narration) {
        // The editable width is never below 1, so widths of 8 or less still give a valid field.
        super(textRenderer, x + 4, y, Math.max(1, width - 8), height, narration);
        this.frameX = x;
        this.frameWidth = width;
        this.method_1858(false);
        this.method_71503(true);
        this.method_1868(UiTheme.TEXT);
        this.method_1860(UiTheme.TEXT_MUTED);
    }

    @Override
    public void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        // The border is accent when method_25370 is true, muted when method_49606 is true, and
        // plain otherwise.
        int border = this.method_25370() ? UiTheme.ACCENT : (this.method_49606() ? UiTheme.TEXT_MUTED : UiTheme.BORDER);
        context.method_25294(frameX, this.method_46427(), frameX + frameWidth, this.method_46427() + this.method_25364(), border);
        context.method_25294(frameX + 1, this.method_46427() + 1, frameX + frameWidth - 1, this.method_46427() + this.method_25364() - 1, UiTheme.INPUT);
        context.method_51448().pushMatrix();
        // The shift is (height - 8) / 2. Example: a height of 20 moves the text down 6 pixels, and
        // heights under 8 give no shift. The push/pop pair keeps the shift from affecting later
        // drawing.
        context.method_51448().translate(0.0F, Math.max(0.0F, (this.method_25364() - 8) / 2.0F));
        super.method_48579(context, mouseX, mouseY, delta);
        context.method_51448().popMatrix();
    }
}
