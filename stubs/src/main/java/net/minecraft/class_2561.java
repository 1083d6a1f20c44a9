// Stand-in for the game's Text (class_2561): a literal, translatable or empty text.
package net.minecraft;

public interface class_2561 {
    String getString();

    static class_5250 method_43470(String literal) {
        return new class_5250(() -> literal);
    }

    /** Resolved when read, through the loaded mods' lang files in the game language. */
    static class_5250 method_43469(String key, Object... arguments) {
        return new class_5250(() -> class_5250.translate(key, arguments));
    }

    static class_5250 method_43473() {
        return method_43470("");
    }
}
