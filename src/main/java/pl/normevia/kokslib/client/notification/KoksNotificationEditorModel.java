/*
 * Lets a HUD editor move, scale, hide, reset and save the notification stack. The constructor
 * takes the config returned by preferences.snapshot() as a working copy. Every edit changes only
 * that object, elements and renderPreview read it so the editor shows pending changes, and save
 * passes it back to the preferences. The box always comes from the renderer sized for two entries,
 * matching its two-entry preview.
 */
package pl.normevia.kokslib.client.notification;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

import pl.normevia.kokslib.client.config.KoksLibPreferences;
import pl.normevia.kokslib.client.gui.UiTheme;
import pl.normevia.kokslib.client.hud.HudBounds;
import pl.normevia.kokslib.client.hud.HudPlacementMath;
import pl.normevia.kokslib.client.hud.KoksHudEditorModel;
import pl.normevia.kokslib.config.KoksHudPlacement;
import pl.normevia.kokslib.config.KoksHudVisibility;
import pl.normevia.kokslib.config.KoksLibConfig;

/**
 * Editor adapter for the notification HUD module.
 */
@Environment(EnvType.CLIENT)
public final class KoksNotificationEditorModel implements KoksHudEditorModel {
    private final KoksLibPreferences preferences;
    private final KoksNotificationRenderer renderer;
    /**
     * Taken once at construction; move, scale, toggleVisibility and reset all mutate this object,
     * and only save hands it on.
     */
    private final KoksLibConfig working;

    public KoksNotificationEditorModel(KoksLibPreferences preferences, KoksNotificationRenderer renderer) {
        this.preferences = preferences;
        this.renderer = renderer;
        this.working = preferences.snapshot();
    }

    @Override
    public String ownerId() {
        return "kokslib";
    }

    @Override
    public List<Element> elements(int screenWidth, int screenHeight) {
        // A single element whose box is sized for two entries, like the preview, and whose enabled
        // flag follows the working placement rather than the saved one.
        return List.of(new Element(
                KoksNotificationRenderer.ELEMENT_ID,
                renderer.bounds(screenWidth, screenHeight, working.notifications, 2),
                UiTheme.WARNING,
                working.notifications.enabled()
        ));
    }

    @Override
    public void renderPreview(class_332 context) {
        renderer.renderPreview(context, working.notifications);
    }

    @Override
    public void move(String id, double x, double y, int screenWidth, int screenHeight) {
        // Ids of other modules fall through without any change.
        if (!KoksNotificationRenderer.ELEMENT_ID.equals(id)) {
            return;
        }
        // Bounds are recomputed with the current scale, so the drag is placed relative to the
        // box's real drawn size.
        HudBounds bounds = renderer.bounds(screenWidth, screenHeight, working.notifications, 2);
        HudPlacementMath.move(working.notifications, bounds, x, y, screenWidth, screenHeight);
    }

    @Override
    public void scale(String id, double wheelAmount) {
        if (KoksNotificationRenderer.ELEMENT_ID.equals(id)) {
            HudPlacementMath.scale(working.notifications, wheelAmount);
        }
    }

    @Override
    public void toggleVisibility(String id) {
        if (KoksNotificationRenderer.ELEMENT_ID.equals(id)) {
            working.notifications.setEnabled(!working.notifications.enabled());
        }
    }

    @Override
    public void reset() {
        // Same values as the KoksLibConfig field default; a new object replaces the old placement
        // instead of editing it.
        working.notifications = new KoksHudPlacement(KoksHudVisibility.ON, 0.72F, 0.08F, 1.0F);
    }

    @Override
    public void save() {
        preferences.save(working);
    }
}
