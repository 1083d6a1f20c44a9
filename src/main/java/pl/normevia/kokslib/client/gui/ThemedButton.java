/*
 * Button whose drawing is replaced by flat, theme-coloured rendering chosen by a private Style
 * value. The public constructor turns the accent and danger flags into the NORMAL, PRIMARY or
 * DANGER style. The static factories build each variant, and the tab, toggle and icon variants
 * also carry a selected flag. method_75752 hands drawing to renderThemedButton. That method sends
 * TAB, TOGGLE and ICON to their own painters and draws the other three styles inline. style and
 * selected are final, so a button's look and selection are fixed once it is constructed.
 */
package pl.normevia.kokslib.client.gui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;

/**
 * Button with the shared dark style. Variants cover the default, primary, danger,
 * tab, toggle and icon looks.
 */
@Environment(EnvType.CLIENT)
public final class ThemedButton extends class_4185 {
    /**
     * Picks which painter draws the button. NORMAL, PRIMARY and DANGER share the inline path in
     * renderThemedButton.
     */
    @Environment(EnvType.CLIENT)
    private enum Style {
        NORMAL,
        PRIMARY,
        DANGER,
        TAB,
        TOGGLE,
        ICON
    }
    private final Style style;
    /**
     * Only the tab, toggle and icon painters read this flag. Buttons made through the public
     * constructor always have it set to false.
     */
    private final boolean selected;

    public ThemedButton(int x, int y, int width, int height, class_2561 message, class_4185.class_4241 onPress, boolean accent, boolean danger) {
        // Danger wins over accent: passing both flags as true gives the DANGER style.
        this(x, y, width, height, message, onPress, danger ? Style.DANGER : accent ? Style.PRIMARY : Style.NORMAL, false);
    }

    private ThemedButton(int x, int y, int width, int height, class_2561 message, class_4185.class_4241 onPress, Style style, boolean selected) {
        super(x, y, width, height, message, onPress, field_40754);
        this.style = style;
        this.selected = selected;
    }

    public static ThemedButton normal(int x, int y, int width, int height, class_2561 message, class_4185.class_4241 action) {
        return new ThemedButton(x, y, width, height, message, action, false, false);
    }

    public static ThemedButton accent(int x, int y, int width, int height, class_2561 message, class_4185.class_4241 action) {
        return new ThemedButton(x, y, width, height, message, action, true, false);
    }

    public static ThemedButton danger(int x, int y, int width, int height, class_2561 message, class_4185.class_4241 action) {
        return new ThemedButton(x, y, width, height, message, action, false, true);
    }

    public static ThemedButton tab(int x, int y, int width, int height, class_2561 message, boolean selected, class_4185.class_4241 action) {
        return new ThemedButton(x, y, width, height, message, action, Style.TAB, selected);
    }

    public static ThemedButton toggle(int x, int y, int width, int height, class_2561 message, boolean selected, class_4185.class_4241 action) {
        return new ThemedButton(x, y, width, height, message, action, Style.TOGGLE, selected);
    }

    public static ThemedButton icon(int x, int y, int width, int height, class_2561 message, boolean selected, class_4185.class_4241 action) {
        return new ThemedButton(x, y, width, height, message, action, Style.ICON, selected);
    }

    /**
     * Replaces the inherited drawing entirely. The mouse arguments are ignored, and colour changes
     * depend only on method_49606.
     */
    @Override
    protected void method_75752(class_332 context, int mouseX, int mouseY, float delta) {
        renderThemedButton(context);
    }

    /**
     * The three early returns keep tab, toggle and icon buttons out of the field_22763 branch.
     * Only NORMAL, PRIMARY and DANGER buttons ever get the dimmed colours.
     */
    private void renderThemedButton(class_332 context) {
        if (style == Style.TAB) {
            drawTab(context);
            return;
        }
        if (style == Style.TOGGLE) {
            drawToggle(context);
            return;
        }
        if (style == Style.ICON) {
            drawIconButton(context);
            return;
        }

        // These defaults are the NORMAL look. The branches below override them when field_22763 is
        // false, or for DANGER and PRIMARY.
        int background = UiTheme.PANEL_ALT;
        int border = this.method_49606() ? UiTheme.ACCENT : UiTheme.BORDER;
        int textColor = UiTheme.TEXT;
        if (!this.field_22763) {
            background = 0xFF0D0D0D;
            border = UiTheme.BORDER_SOFT;
            textColor = 0xFF686C74;
        } else if (style == Style.DANGER) {
            background = this.method_49606() ? 0xFF4A252D : UiTheme.PANEL_ALT;
            border = UiTheme.DANGER;
        } else if (style == Style.PRIMARY) {
            // A primary button is filled with the accent colour and turns a brighter yellow when
            // method_49606 is true.
            background = this.method_49606() ? 0xFFFFDB32 : UiTheme.ACCENT;
            border = this.method_49606() ? 0xFFFFE367 : UiTheme.ACCENT_DARK;
            textColor = UiTheme.TEXT;
        }

        // The border colour fills the whole rectangle, then the background is drawn inset by 1
        // pixel, which leaves a 1-pixel frame.
        context.method_25294(this.method_46426(), this.method_46427(), this.method_46426() + this.method_25368(), this.method_46427() + this.method_25364(), border);
        context.method_25294(this.method_46426() + 1, this.method_46427() + 1, this.method_46426() + this.method_25368() - 1, this.method_46427() + this.method_25364() - 1, background);
        // The label is centred horizontally. Vertically it is offset by (height - 8) / 2 for
        // 8-pixel-tall text, so a 20-pixel button puts it 6 pixels down.
        context.method_27534(class_310.method_1551().field_1772, this.method_25369(), this.method_46426() + this.method_25368() / 2, this.method_46427() + (this.method_25364() - 8) / 2, textColor);
    }

    private void drawTab(class_332 context) {
        // A selected tab keeps its translucent accent fill whatever method_49606 returns. An
        // unselected tab switches between PANEL and PANEL_ALT.
        int background = selected ? UiTheme.ACCENT_SOFT : (this.method_49606() ? UiTheme.PANEL_ALT : UiTheme.PANEL);
        context.method_25294(this.method_46426(), this.method_46427(), this.method_46426() + this.method_25368(), this.method_46427() + this.method_25364(), background);
        if (selected) {
            // A 3-pixel accent bar marks the left edge of the selected tab.
            context.method_25294(this.method_46426(), this.method_46427(), this.method_46426() + 3, this.method_46427() + this.method_25364(), UiTheme.ACCENT);
        }
        if (this.method_49606() || selected) {
            UiTheme.outline(context, this.method_46426(), this.method_46427(), this.method_25368(), this.method_25364(), selected ? UiTheme.ACCENT_DARK : UiTheme.BORDER);
        }
        // The tab label is left-aligned 10 pixels in, which clears the accent bar.
        context.method_27535(class_310.method_1551().field_1772, this.method_25369(), this.method_46426() + 10, this.method_46427() + (this.method_25364() - 8) / 2, selected ? UiTheme.ACCENT : UiTheme.TEXT_MUTED);
    }

    private void drawToggle(class_332 context) {
        int border = this.method_49606() ? UiTheme.ACCENT : UiTheme.BORDER;
        context.method_25294(this.method_46426(), this.method_46427(), this.method_46426() + this.method_25368(), this.method_46427() + this.method_25364(), border);
        context.method_25294(this.method_46426() + 1, this.method_46427() + 1, this.method_46426() + this.method_25368() - 1, this.method_46427() + this.method_25364() - 1, UiTheme.PANEL_ALT);
        context.method_27535(class_310.method_1551().field_1772, this.method_25369(), this.method_46426() + 9, this.method_46427() + (this.method_25364() - 8) / 2, UiTheme.TEXT);

        // The check box is at most 14 pixels and otherwise the button height minus 6. Example:
        // height 20 gives 14 and height 16 gives 10. The box sits 5 pixels from the right edge and
        // is centred vertically.
        int boxSize = Math.min(14, this.method_25364() - 6);
        int boxX = this.method_46426() + this.method_25368() - boxSize - 5;
        int boxY = this.method_46427() + (this.method_25364() - boxSize) / 2;
        context.method_25294(boxX, boxY, boxX + boxSize, boxY + boxSize, selected ? UiTheme.ACCENT : UiTheme.BORDER);
        // The inner fill is inset by 2 pixels. When selected, both fills are the accent colour, so
        // the box looks solid before the check mark is drawn.
        context.method_25294(boxX + 2, boxY + 2, boxX + boxSize - 2, boxY + boxSize - 2, selected ? UiTheme.ACCENT : UiTheme.INPUT);
        if (selected) {
            context.method_25300(class_310.method_1551().field_1772, "✔", boxX + boxSize / 2, boxY + 3, 0xFFFFFFFF);
        }
    }

    private void drawIconButton(class_332 context) {
        // A selected icon button uses the soft accent fill and the dark accent border, whatever
        // method_49606 returns.
        int background = selected ? UiTheme.ACCENT_SOFT : (this.method_49606() ? UiTheme.PANEL_HOVER : UiTheme.PANEL_ALT);
        int border = selected ? UiTheme.ACCENT_DARK : (this.method_49606() ? UiTheme.ACCENT : UiTheme.BORDER);
        context.method_25294(this.method_46426(), this.method_46427(), this.method_46426() + this.method_25368(), this.method_46427() + this.method_25364(), border);
        context.method_25294(this.method_46426() + 1, this.method_46427() + 1, this.method_46426() + this.method_25368() - 1, this.method_46427() + this.method_25364() - 1, background);
        context.method_27534(class_310.method_1551().field_1772, this.method_25369(), this.method_46426() + this.method_25368() / 2, this.method_46427() + (this.method_25364() - 8) / 2, selected ? UiTheme.ACCENT : UiTheme.TEXT);
    }
}
