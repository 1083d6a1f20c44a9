// Stand-in for the game's ClickableWidget (class_339): position, size, message, active, visible,
// hovered and focused; a left click inside an active, visible widget is taken by it.
package net.minecraft;

public abstract class class_339 {
    public boolean field_22763 = true;
    public boolean field_22764 = true;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private class_2561 message;
    private boolean hovered;
    private boolean focused;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int method_46426() {
        return x;
    }

    public int method_46427() {
        return y;
    }

    public int method_25368() {
        return width;
    }

    public int method_25364() {
        return height;
    }

    public class_2561 method_25369() {
        return message;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    public boolean method_49606() {
        return hovered;
    }

    public boolean method_25370() {
        return focused;
    }

    void setFocused(boolean focused) {
        this.focused = focused;
    }

    boolean contains(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    void render(class_332 context, int mouseX, int mouseY, float delta) {
        if (field_22764) {
            hovered = contains(mouseX, mouseY);
            method_48579(context, mouseX, mouseY, delta);
        }
    }

    boolean mouseClicked(class_11909 click) {
        if (!field_22763 || !field_22764 || click.method_74245() != 0 || !contains(click.comp_4798(), click.comp_4799())) {
            return false;
        }
        // A click here only runs onClick and plays no sound, unlike the game's widget, which plays
        // its button click sound before onClick.
        onClick();
        return true;
    }

    protected void onClick() {
    }

    protected abstract void method_48579(class_332 context, int mouseX, int mouseY, float delta);
}
