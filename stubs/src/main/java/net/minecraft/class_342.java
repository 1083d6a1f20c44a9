// Stand-in for the game's TextFieldWidget (class_342): it takes the focus when clicked; typing is
// not part of the stand-in, so its text stays empty and the look settings have nothing to change.
package net.minecraft;

public class class_342 extends class_339 {
    public class_342(class_327 renderer, int x, int y, int width, int height, class_2561 narration) {
        super(x, y, width, height, narration);
    }

    public void method_1858(boolean drawsBackground) {
    }

    public void method_71503(boolean textShadow) {
    }

    public void method_1868(int color) {
    }

    public void method_1860(int color) {
    }

    /** Draws the text, which stays empty. */
    @Override
    public void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
    }
}
