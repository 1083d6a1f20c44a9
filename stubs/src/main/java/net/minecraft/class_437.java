// Stand-in for the game's Screen (class_437): its widgets, mouse and key events, and its life
// cycle as the stand-in client drives it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 {
    protected class_310 field_22787;
    public int field_22789;
    public int field_22790;
    protected class_327 field_22793;
    protected final class_2561 field_22785;
    private final List<class_339> widgets = new ArrayList<>();
    private class_339 focused;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** Sizes the screen and builds its widgets anew. */
    void init(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        method_37067();
        method_25426();
    }

    protected void method_25426() {
    }

    /** Draws the widgets in the order they were added. */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_339 widget : List.copyOf(widgets)) {
            widget.render(context, mouseX, mouseY, delta);
        }
    }

    protected <T extends class_339> T method_37063(T widget) {
        widgets.add(widget);
        return widget;
    }

    protected void method_37067() {
        widgets.clear();
        focus(null);
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }

    public boolean method_25421() {
        return true;
    }

    public void method_25393() {
    }

    public class_339 method_25399() {
        return focused;
    }

    /** The first widget under the pointer that takes the click gets the focus. */
    public boolean method_25402(class_11909 click, boolean doubled) {
        for (class_339 widget : List.copyOf(widgets)) {
            if (widget.mouseClicked(click)) {
                if (widgets.contains(widget)) {
                    focus(widget);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Release and drag reach no widget; the game forwards them to the focused one.
     */
    public boolean method_25406(class_11909 click) {
        return false;
    }

    public boolean method_25403(class_11909 click, double deltaX, double deltaY) {
        return false;
    }

    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return false;
    }

    public void method_16014(double mouseX, double mouseY) {
    }

    /** Escape (256) closes the screen. */
    public boolean method_25404(class_11908 input) {
        // Escape closes even when method_25421 is false; the game checks it first.
        if (input.comp_4795() == 256) {
            method_25419();
            return true;
        }
        return false;
    }

    public void method_25432() {
    }

    private void focus(class_339 widget) {
        if (focused != null) {
            focused.setFocused(false);
        }
        focused = widget;
        if (widget != null) {
            widget.setFocused(true);
        }
    }
}
