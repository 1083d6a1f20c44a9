// Stand-in for the game's TextRenderer (class_327): every character is CHAR_WIDTH pixels wide.
package net.minecraft;

public final class class_327 {
    public static final int CHAR_WIDTH = 6;

    public int method_27525(class_2561 text) {
        String value = text.getString();
        return value.codePointCount(0, value.length()) * CHAR_WIDTH;
    }

    /** The longest prefix of the text that fits in the width. */
    public String method_27523(String text, int maxWidth) {
        int characters = Math.min(text.codePointCount(0, text.length()), Math.max(0, maxWidth / CHAR_WIDTH));
        return text.substring(0, text.offsetByCodePoints(0, characters));
    }
}
