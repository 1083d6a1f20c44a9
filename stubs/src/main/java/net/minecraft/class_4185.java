// Stand-in for the game's ButtonWidget (class_4185): a click runs its action.
package net.minecraft;

public abstract class class_4185 extends class_339 {
    /** Stand-in for the default narration; there is no narrator here. */
    protected static final Object field_40754 = "default narration";
    private final class_4241 onPress;

    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress, Object narration) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    @Override
    protected void onClick() {
        onPress.onPress(this);
    }

    @Override
    protected final void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        method_75752(context, mouseX, mouseY, delta);
    }

    protected abstract void method_75752(class_332 context, int mouseX, int mouseY, float delta);

    @FunctionalInterface
    public interface class_4241 {
        void onPress(class_4185 button);
    }
}
