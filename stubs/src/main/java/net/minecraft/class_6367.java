// Stand-in for the game's SimpleFramebuffer (class_6367): a named target that can be resized and deleted.
package net.minecraft;

public class class_6367 extends class_276 {
    /**
     * Name and useDepth are ignored here; the game adds a depth buffer when useDepth is true.
     */
    public class_6367(String name, int width, int height, boolean useDepth) {
        super(width, height);
    }

    public void method_1234(int width, int height) {
        this.field_1482 = width;
        this.field_1481 = height;
    }

    public void method_1238() {
        colorView = null;
    }
}
