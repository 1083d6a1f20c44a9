// Stand-in for the game's Formatting (class_124): the text styles that the mod applies.
package net.minecraft;

public enum class_124 {
    field_1067("bold"),
    field_1056("italic"),
    field_1073("underline"),
    field_1054("yellow");

    private final String label;

    class_124(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
