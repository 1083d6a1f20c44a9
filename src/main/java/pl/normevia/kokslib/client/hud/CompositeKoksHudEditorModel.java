/*
 * Routes HUD editor calls to a fixed list of owner models copied at construction. Calls that
 * affect everything (elements, renderPreview, reset, save) visit every model in list order. Each
 * RuntimeException is logged, so one failing owner does not stop the rest. Calls for a single
 * element (move, scale, toggleVisibility) go only to the first model that owns the id, found by
 * owns().
 */
package pl.normevia.kokslib.client.hud;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

import org.slf4j.Logger;

@Environment(EnvType.CLIENT)
final class CompositeKoksHudEditorModel implements KoksHudEditorModel {
    private final List<KoksHudEditorModel> models;
    private final Logger logger;

    CompositeKoksHudEditorModel(List<KoksHudEditorModel> models, Logger logger) {
        // A copy of the list, so later changes to the caller's list do not change which owners are
        // consulted.
        this.models = List.copyOf(models);
        this.logger = logger;
    }

    @Override
    public String ownerId() {
        return "kokslib:all";
    }

    @Override
    public List<Element> elements(int screenWidth, int screenHeight) {
        List<Element> result = new ArrayList<>();
        for (KoksHudEditorModel model : models) {
            try {
                // Elements are appended in model order; an owner that throws adds nothing, and the
                // remaining owners still contribute.
                result.addAll(model.elements(screenWidth, screenHeight));
            } catch (RuntimeException exception) {
                logger.error("Could not query HUD editor elements from {}", model.ownerId(), exception);
            }
        }
        // An unmodifiable snapshot, so callers cannot add to or remove from the composite's
        // result.
        return List.copyOf(result);
    }

    @Override
    public void renderPreview(class_332 context) {
        for (KoksHudEditorModel model : models) {
            try {
                model.renderPreview(context);
            } catch (RuntimeException exception) {
                logger.error("Could not render HUD editor preview from {}", model.ownerId(), exception);
            }
        }
    }

    @Override
    public void move(String id, double requestedX, double requestedY, int screenWidth, int screenHeight) {
        // Move passes the real screen size to the lookup, since an owner's element list may depend
        // on it.
        KoksHudEditorModel owner = ownerOf(id, screenWidth, screenHeight);
        // An id that no model claims is ignored silently rather than raising an error.
        if (owner != null) {
            owner.move(id, requestedX, requestedY, screenWidth, screenHeight);
        }
    }

    @Override
    public void scale(String id, double wheelAmount) {
        for (KoksHudEditorModel model : models) {
            // Scale has no screen size to pass, so the ownership lookup queries elements at 1 by
            // 1; the ownerId prefix check needs no size at all.
            if (owns(model, id, 1, 1)) {
                model.scale(id, wheelAmount);
                return;
            }
        }
    }

    @Override
    public void toggleVisibility(String id) {
        for (KoksHudEditorModel model : models) {
            // Same first-owner rule as scale: once one model claims the id, later models are not
            // asked, even if they list the same id.
            if (owns(model, id, 1, 1)) {
                model.toggleVisibility(id);
                return;
            }
        }
    }

    @Override
    public void reset() {
        for (KoksHudEditorModel model : models) {
            try {
                model.reset();
            } catch (RuntimeException exception) {
                logger.error("Could not reset HUD editor layout from {}", model.ownerId(), exception);
            }
        }
    }

    /**
     * Every model is asked to save even when an earlier one fails; the first failure is thrown
     * afterwards so the editor can still report it.
     */
    @Override
    public void save() {
        RuntimeException failure = null;
        for (KoksHudEditorModel model : models) {
            try {
                model.save();
            } catch (RuntimeException exception) {
                logger.error("Could not save HUD editor layout from {}", model.ownerId(), exception);
                // Keeps only the first exception; later failures are logged but not rethrown.
                failure = failure == null ? exception : failure;
            }
        }
        if (failure != null) {
            throw failure;
        }
    }

    private KoksHudEditorModel ownerOf(String id, int screenWidth, int screenHeight) {
        for (KoksHudEditorModel model : models) {
            if (owns(model, id, screenWidth, screenHeight)) {
                return model;
            }
        }
        return null;
    }

    private boolean owns(KoksHudEditorModel model, String id, int screenWidth, int screenHeight) {
        // A prefixed id is claimed without querying elements. For example, an owner with id
        // "clock" owns "clock:main" directly.
        if (id.startsWith(model.ownerId() + ":")) {
            return true;
        }
        try {
            // Fallback for ids without the owner prefix: an exact match against every element id
            // the model reports for this screen size.
            return model.elements(screenWidth, screenHeight).stream().anyMatch(element -> element.id().equals(id));
        } catch (RuntimeException exception) {
            // A model whose element query throws is treated as not owning the id, so the search
            // moves on to the next model.
            logger.error("Could not resolve HUD editor owner {}", model.ownerId(), exception);
            return false;
        }
    }
}
