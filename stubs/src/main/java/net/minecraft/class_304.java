// Stand-in for the game's KeyBinding (class_304): counts the presses of its key not yet taken.
package net.minecraft;

public class class_304 {
    private final int code;
    private int pendingPresses;

    public class_304(String key, class_3675.class_307 type, int code, class_11900 category) {
        this.code = code;
    }

    public int code() {
        return code;
    }

    public synchronized void press() {
        pendingPresses++;
    }

    /** True once for each press not yet taken. */
    public synchronized boolean method_1436() {
        if (pendingPresses == 0) {
            return false;
        }
        pendingPresses--;
        return true;
    }

    /** Stand-in for the game's key binding category. */
    public record class_11900(class_2960 id) {
        public static class_11900 method_74698(class_2960 id) {
            return new class_11900(id);
        }
    }
}
