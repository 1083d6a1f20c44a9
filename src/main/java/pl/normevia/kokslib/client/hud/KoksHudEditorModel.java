/*
 * Contract for one owner of editable HUD elements. The editor lists the elements with their
 * bounds, forwards edits by element id, and asks the owner to render a preview. save is optional
 * and does nothing unless overridden.
 */
package pl.normevia.kokslib.client.hud;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

@Environment(EnvType.CLIENT)
public interface KoksHudEditorModel {
    String ownerId();

    List<Element> elements(int screenWidth, int screenHeight);

    void renderPreview(class_332 context);

    void move(String id, double requestedX, double requestedY, int screenWidth, int screenHeight);

    void scale(String id, double wheelAmount);

    void toggleVisibility(String id);

    void reset();

    default void save() {
    }

    @Environment(EnvType.CLIENT)
    record Element(String id, HudBounds bounds, int accentColor, boolean visible) {
        /**
         * The three-argument form marks the element as visible.
         */
        public Element(String id, HudBounds bounds, int accentColor) {
            this(id, bounds, accentColor, true);
        }
    }
}
