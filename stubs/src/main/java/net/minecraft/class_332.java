// Stand-in for the game's DrawContext (class_332): no pixels; each text drawn is written as
// `text X Y "value" [styles]` and each texture as `texture ID X Y found|missing`, at the screen
// position after the matrix. Fills and quads are not written.
package net.minecraft;

import java.util.List;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class class_332 {
    public final GuiRenderState field_59826 = new GuiRenderState();
    public final ScissorStack field_44659 = new ScissorStack();
    private final Matrix3x2fStack matrices = new Matrix3x2fStack(16);
    private final int width;
    private final int height;
    private final List<String> output;

    public class_332(int width, int height, List<String> output) {
        this.width = width;
        this.height = height;
        this.output = output;
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
    }

    public void method_27535(class_327 renderer, class_2561 text, int x, int y, int color) {
        write(text, x, y);
    }

    public void method_25303(class_327 renderer, String text, int x, int y, int color) {
        write(class_2561.method_43470(text), x, y);
    }

    public void method_27534(class_327 renderer, class_2561 text, int centerX, int y, int color) {
        write(text, centerX - renderer.method_27525(text) / 2, y);
    }

    public void method_25300(class_327 renderer, String text, int centerX, int y, int color) {
        method_27534(renderer, class_2561.method_43470(text), centerX, y, color);
    }

    public void method_51439(class_327 renderer, class_2561 text, int x, int y, int color, boolean shadow) {
        write(text, x, y);
    }

    public void method_25302(String pipeline, class_2960 texture, int x, int y, float u, float v, int width, int height,
                             int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        Vector2f position = matrices.transformPosition(x, y, new Vector2f());
        boolean found = class_332.class.getClassLoader().getResource("assets/" + texture.namespace() + "/" + texture.path()) != null;
        output.add("texture " + texture + " " + Math.round(position.x) + " " + Math.round(position.y) + (found ? " found" : " missing"));
    }

    public Matrix3x2fStack method_51448() {
        return matrices;
    }

    public int method_51421() {
        return width;
    }

    public int method_51443() {
        return height;
    }

    /**
     * Colour is ignored, so text with zero alpha is written here though the game draws nothing.
     */
    private void write(class_2561 text, int x, int y) {
        Vector2f position = matrices.transformPosition(x, y, new Vector2f());
        String styles = text instanceof class_5250 styled && !styled.styles().isEmpty() ? " " + styled.styles() : "";
        output.add("text " + Math.round(position.x) + " " + Math.round(position.y) + " \"" + text.getString() + "\"" + styles);
    }

    /** Stand-in for the GUI render state: textured quads have no pixels to go to. */
    public static final class GuiRenderState {
        public void method_70919(class_11241 quad) {
        }
    }

    /** Stand-in for the scissor stack: nothing is clipped. */
    public static final class ScissorStack {
        public Object method_70863() {
            return null;
        }
    }
}
