/*
 * Full-screen editor for a KoksHudEditorModel. The header and toolbar chrome are drawn scaled by
 * chromeScale, and mouse input sent to the widgets is divided by that factor. HUD elements are
 * previewed and hit-tested in unscaled screen coordinates. A left drag moves an element, a right
 * click toggles its visibility, and scrolling over an element scales it. Closing saves the model,
 * runs afterSave and returns to the parent; if saving fails, the screen stays open and shows a
 * message.
 */
package pl.normevia.kokslib.client.gui;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_332;
import net.minecraft.class_437;

import pl.normevia.kokslib.client.KoksLibClient;
import pl.normevia.kokslib.client.compat.MinecraftGuiCompat;
import pl.normevia.kokslib.client.hud.HudBounds;
import pl.normevia.kokslib.client.hud.KoksHudEditorModel;

@Environment(EnvType.CLIENT)
public final class KoksHudEditorScreen extends class_437 {
    private static final int TOOLBAR_MARGIN = 10;
    /**
     * GUI scale at or below which the chrome is drawn at its natural size; higher GUI scales
     * shrink it proportionally.
     */
    private static final double REFERENCE_GUI_SCALE = 2.0;
    private final class_437 parent;
    private final KoksHudEditorModel model;
    private final Runnable afterSave;
    /**
     * Id of the element under a left drag, or null when nothing is being dragged. It also forces
     * that element's highlight.
     */
    private String draggedId;
    /**
     * Cursor offset from the element's top-left corner at drag start, so the element keeps its
     * grip point instead of jumping to the cursor.
     */
    private double dragOffsetX;
    private double dragOffsetY;
    /**
     * Always in (0, 1]. chromeWidth and chromeHeight are the screen size expressed in chrome
     * units.
     */
    private float chromeScale = 1.0F;
    private int chromeWidth;
    private int chromeHeight;
    /**
     * Set once a save has succeeded, so a repeated close does not save or run afterSave again.
     */
    private boolean closingAfterSave;
    /**
     * Stays empty until a save fails.
     */
    private String validationMessage = "";

    public KoksHudEditorScreen(class_437 parent, KoksHudEditorModel model) {
        this(parent, model, () -> {
        });
    }

    public KoksHudEditorScreen(class_437 parent, KoksHudEditorModel model, Runnable afterSave) {
        super(KoksLibClient.texts().text("screen.kokslib.hud_editor.title"));
        this.parent = parent;
        this.model = model;
        this.afterSave = afterSave == null ? () -> {
        } : afterSave;
    }

    @Override
    protected void method_25426() {
        // Toolbar chrome is drawn at a fixed size regardless of the Minecraft GUI scale
        double minecraftGuiScale = this.field_22787 == null ? REFERENCE_GUI_SCALE : this.field_22787.method_22683().method_4495();
        // For GUI scale 4 this gives 2 / 4 = 0.5, and for scale 2 or lower it gives 1.0. Math.max
        // keeps the divisor at 1 or more. With a scale of 0.5, a 480-wide screen becomes 960
        // chrome units wide.
        this.chromeScale = (float) Math.min(1.0, REFERENCE_GUI_SCALE / Math.max(1.0, minecraftGuiScale));
        this.chromeWidth = Math.max(1, (int) Math.floor(this.field_22789 / this.chromeScale));
        this.chromeHeight = Math.max(1, (int) Math.floor(this.field_22790 / this.chromeScale));
        // Buttons sit 38 chrome units above the bottom edge; for example, chromeHeight 540 puts
        // them at y 502.
        int buttonY = this.chromeHeight - TOOLBAR_MARGIN - 28;
        // Reset also drops any drag, so a stale id is not moved afterwards.
        method_37063(ThemedButton.normal(this.chromeWidth - 202, buttonY, 104, 20, KoksLibClient.texts().text("screen.kokslib.hud_editor.reset"), button -> {
            this.model.reset();
            this.draggedId = null;
        }));
        method_37063(ThemedButton.accent(this.chromeWidth - 90, buttonY, 80, 20,
                KoksLibClient.texts().text("screen.kokslib.close"), button -> method_25419()));
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // The backdrop covers the unscaled screen; the header bar and title that follow are drawn
        // in chrome space.
        context.method_25294(0, 0, this.field_22789, this.field_22790, UiTheme.BACKDROP);
        pushChromeTransform(context);
        context.method_25294(0, 0, this.chromeWidth, 42, 0xF00B0B0B);
        context.method_25294(0, 41, this.chromeWidth, 42, UiTheme.BORDER_SOFT);
        context.method_27535(this.field_22793, this.field_22785, 14, 11, UiTheme.TEXT);
        context.method_27535(this.field_22793, KoksLibClient.texts().text("screen.kokslib.hud_editor.hint"), 14, 25, UiTheme.TEXT_MUTED);
        popChromeTransform(context);
        // Drawn outside the chrome transform, so it uses unscaled coordinates near the bottom of
        // the screen.
        if (!this.validationMessage.isBlank()) {
            context.method_25303(this.field_22793, this.validationMessage, 14, this.field_22790 - 20, UiTheme.DANGER);
        }

        // Previews come first, then the dimming of hidden elements, then the outlines, so each
        // layer is drawn over the previous one.
        this.model.renderPreview(context);
        renderDisabledElements(context);
        renderElementOutlines(context, mouseX, mouseY);

        pushChromeTransform(context);
        // Widgets are rendered inside the transform with the mouse converted to chrome units, so
        // hover matches the scaled buttons.
        super.method_25394(context, toChrome(mouseX), toChrome(mouseY), delta);
        popChromeTransform(context);
    }

    private void renderElementOutlines(class_332 context, int mouseX, int mouseY) {
        int idleColor = UiTheme.withAlpha(UiTheme.TEXT_MUTED, 0.45F);
        for (KoksHudEditorModel.Element element : elements()) {
            HudBounds bounds = element.bounds();
            // An element is highlighted while it is dragged or while the cursor is inside its
            // bounds.
            boolean highlighted = element.id().equals(this.draggedId) || bounds.contains(mouseX, mouseY);
            int elementColor = element.visible() ? element.accentColor() : UiTheme.DANGER;
            drawOutline(context, bounds, highlighted
                    ? elementColor
                    : element.visible() ? idleColor : UiTheme.withAlpha(UiTheme.DANGER, 0.65F));
            if (highlighted) {
                // The label goes above the box when there is room. Otherwise it goes below, so y 5
                // with height 20 puts it at y 29.
                int labelY = bounds.y() >= 12 ? bounds.y() - 11 : bounds.y() + bounds.height() + 4;
                context.method_25303(this.field_22793, element.id(), bounds.x(), labelY, elementColor);
            }
        }
    }

    private void renderDisabledElements(class_332 context) {
        for (KoksHudEditorModel.Element element : elements()) {
            if (element.visible()) {
                continue;
            }
            HudBounds bounds = element.bounds();
            // Hidden elements get a half-transparent black fill with a faint danger tint on top.
            context.method_25294(bounds.x(), bounds.y(), bounds.x() + bounds.width(), bounds.y() + bounds.height(),
                    UiTheme.withAlpha(0xFF000000, 0.5F));
            context.method_25294(bounds.x(), bounds.y(), bounds.x() + bounds.width(), bounds.y() + bounds.height(),
                    UiTheme.withAlpha(UiTheme.DANGER, 0.16F));
        }
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        // Widgets receive chrome coordinates first. If none of them takes the click, element
        // hit-testing uses the original screen coordinates.
        class_11909 chromeClick = new class_11909(
                toChrome(click.comp_4798()),
                toChrome(click.comp_4799()),
                click.comp_4800());
        if (super.method_25402(chromeClick, doubled)) {
            return true;
        }
        return beginDragAt(click.comp_4798(), click.comp_4799(), click.method_74245());
    }

    @Override
    public boolean method_25403(class_11909 click, double deltaX, double deltaY) {
        // With no element being dragged, the event goes to the widgets in chrome units. Otherwise
        // the element's new top-left is the cursor minus the grab offset, and the screen size is
        // passed to the model.
        if (this.draggedId == null) {
            return super.method_25403(new class_11909(
                    toChrome(click.comp_4798()),
                    toChrome(click.comp_4799()),
                    click.comp_4800()), toChrome(deltaX), toChrome(deltaY));
        }
        this.model.move(this.draggedId, click.comp_4798() - this.dragOffsetX,
                click.comp_4799() - this.dragOffsetY, this.field_22789, this.field_22790);
        return true;
    }

    @Override
    public boolean method_25406(class_11909 click) {
        // Releasing the mouse ends an element drag and consumes the event, so widgets do not see
        // the release.
        if (finishDrag()) {
            return true;
        }
        return super.method_25406(new class_11909(
                toChrome(click.comp_4798()),
                toChrome(click.comp_4799()),
                click.comp_4800()));
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (verticalAmount != 0.0) {
            List<KoksHudEditorModel.Element> elements = elements();
            // Iterates from the end of the list, as beginDragAt does, so the element later in the
            // list wins where bounds overlap.
            for (int index = elements.size() - 1; index >= 0; index--) {
                KoksHudEditorModel.Element element = elements.get(index);
                if (element.bounds().contains(mouseX, mouseY)) {
                    this.model.scale(element.id(), verticalAmount);
                    return true;
                }
            }
        }
        return super.method_25401(toChrome(mouseX), toChrome(mouseY), horizontalAmount, verticalAmount);
    }

    @Override
    public void method_16014(double mouseX, double mouseY) {
        super.method_16014(toChrome(mouseX), toChrome(mouseY));
    }

    @Override
    public void method_25419() {
        if (this.closingAfterSave) {
            return;
        }
        // The order matters: save, run afterSave, set the flag, then switch screens. If save or
        // afterSave throws, the flag stays false and the editor stays open with a message, so
        // closing can be retried.
        try {
            this.model.save();
            this.afterSave.run();
            this.closingAfterSave = true;
            if (this.field_22787 != null) {
                this.field_22787.method_1507(this.parent);
            }
        } catch (RuntimeException exception) {
            this.validationMessage = KoksLibClient.texts()
                    .text("screen.kokslib.hud_editor.save_failed").getString();
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    private boolean beginDragAt(double mouseX, double mouseY, int button) {
        // Only buttons 0 and 1 are handled: 0 starts a drag and 1 toggles visibility. For example,
        // a click at (30, 40) on an element at (20, 30) stores the offset (10, 10).
        if (button != 0 && button != 1) {
            return false;
        }
        List<KoksHudEditorModel.Element> elements = elements();
        for (int index = elements.size() - 1; index >= 0; index--) {
            KoksHudEditorModel.Element element = elements.get(index);
            if (element.bounds().contains(mouseX, mouseY)) {
                if (button == 1) {
                    this.draggedId = null;
                    this.model.toggleVisibility(element.id());
                    return true;
                }
                this.draggedId = element.id();
                this.dragOffsetX = mouseX - element.bounds().x();
                this.dragOffsetY = mouseY - element.bounds().y();
                return true;
            }
        }
        return false;
    }

    private boolean finishDrag() {
        if (this.draggedId == null) {
            return false;
        }
        this.draggedId = null;
        return true;
    }

    /**
     * Elements are recomputed for the current screen size on every call, so bounds follow resizes
     * and model changes.
     */
    private List<KoksHudEditorModel.Element> elements() {
        return this.model.elements(this.field_22789, this.field_22790);
    }

    private void pushChromeTransform(class_332 context) {
        MinecraftGuiCompat.push(context);
        MinecraftGuiCompat.scale(context, this.chromeScale, this.chromeScale);
    }

    private void popChromeTransform(class_332 context) {
        MinecraftGuiCompat.pop(context);
    }

    /**
     * Floors after dividing. At scale 0.75, screen x 100 maps to 133.
     */
    private int toChrome(int coordinate) {
        return (int) Math.floor(coordinate / this.chromeScale);
    }

    private double toChrome(double coordinate) {
        return coordinate / this.chromeScale;
    }

    /**
     * Draws a 1-unit frame 2 units outside the bounds. For example, x 10 with width 50 gives left
     * 8 and right 62.
     */
    private static void drawOutline(class_332 context, HudBounds bounds, int color) {
        int left = bounds.x() - 2;
        int top = bounds.y() - 2;
        int right = bounds.x() + bounds.width() + 2;
        int bottom = bounds.y() + bounds.height() + 2;
        context.method_25294(left, top, right, top + 1, color);
        context.method_25294(left, bottom - 1, right, bottom, color);
        context.method_25294(left, top, left + 1, bottom, color);
        context.method_25294(right - 1, top, right, bottom, color);
    }
}
