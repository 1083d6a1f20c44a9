// Stand-in for the game's Framebuffer (class_276): a size and a colour view, with no pixels.
package net.minecraft;

public class class_276 {
    public int field_1482;
    public int field_1481;
    protected Object colorView = new Object();

    public class_276(int width, int height) {
        this.field_1482 = width;
        this.field_1481 = height;
    }

    public Object method_71639() {
        return colorView;
    }

    /** Copies the colour into another target's view; there are no pixels, so only the view is checked. */
    public void method_68445(Object targetView) {
        if (colorView == null || targetView == null) {
            throw new IllegalStateException("Cannot copy a deleted framebuffer");
        }
    }
}
