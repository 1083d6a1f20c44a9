/*
 * Holds the HUD renderers and HUD editor providers, each keyed by id and kept in registration
 * order. Registration and map access are synchronized. render and close iterate over copies, and
 * createEditorModel calls providers outside the lock. Each render pass calls every renderer and
 * logs any failure. createEditorModel builds a new composite from whatever providers currently
 * produce.
 */
package pl.normevia.kokslib.client.hud;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.slf4j.Logger;

import pl.normevia.kokslib.client.gui.KoksHudEditorScreen;

@Environment(EnvType.CLIENT)
public final class KoksHudManager implements AutoCloseable {
    private final Logger logger;
    /**
     * LinkedHashMap keeps registration order, which sets both the drawing order and the order in
     * which editor owners are searched.
     */
    private final Map<String, KoksHudRenderer> renderers = new LinkedHashMap<>();
    private final Map<String, Supplier<? extends KoksHudEditorModel>> editorProviders = new LinkedHashMap<>();

    public KoksHudManager(Logger logger) {
        this.logger = Objects.requireNonNull(logger, "logger");
    }

    public synchronized void register(KoksHudRenderer renderer) {
        Objects.requireNonNull(renderer, "renderer");
        KoksHudRenderer previous = renderers.putIfAbsent(renderer.id(), renderer);
        // Registering the same instance twice is accepted. A different renderer with a taken id
        // throws, and the original stays registered.
        if (previous != null && previous != renderer) {
            throw new IllegalStateException("KoksLib HUD renderer already registered: " + renderer.id());
        }
    }

    public synchronized List<KoksHudRenderer> renderers() {
        // The snapshot lets render and close loop without holding the lock, and later
        // registrations do not disturb a loop already running.
        return List.copyOf(renderers.values());
    }

    /**
     * Registers a HUD editor owner. Registering a different provider under an
     * identifier that is already taken fails fast.
     */
    public synchronized void registerEditor(String ownerId, Supplier<? extends KoksHudEditorModel> provider) {
        Objects.requireNonNull(ownerId, "ownerId");
        Objects.requireNonNull(provider, "provider");
        Supplier<? extends KoksHudEditorModel> previous = editorProviders.putIfAbsent(ownerId, provider);
        if (previous != null && previous != provider) {
            throw new IllegalStateException("KoksLib HUD editor already registered: " + ownerId);
        }
    }

    /**
     * Creates a fresh editor model from all registered owners. Providers that
     * fail or return null are skipped.
     */
    public KoksHudEditorModel createEditorModel() {
        List<Supplier<? extends KoksHudEditorModel>> providers;
        synchronized (this) {
            // Providers are copied under the lock but invoked after it is released, so provider
            // code runs without holding this manager's monitor.
            providers = List.copyOf(editorProviders.values());
        }
        List<KoksHudEditorModel> models = new ArrayList<>();
        for (Supplier<? extends KoksHudEditorModel> provider : providers) {
            try {
                KoksHudEditorModel model = provider.get();
                if (model != null) {
                    models.add(model);
                }
            } catch (RuntimeException exception) {
                logger.error("Could not create a registered KoksLib HUD editor model", exception);
            }
        }
        // Every call yields a new composite, even when no provider produced a model.
        return new CompositeKoksHudEditorModel(models, logger);
    }

    public void render(class_332 context, class_9779 tickCounter) {
        // Nothing is drawn while the client's checked screen field holds a KoksHudEditorScreen.
        if (class_310.method_1551().field_1755 instanceof KoksHudEditorScreen) {
            return;
        }
        for (KoksHudRenderer renderer : renderers()) {
            try {
                renderer.render(context, tickCounter);
            } catch (RuntimeException exception) {
                // A failing renderer is logged each pass and is never removed, so the renderers
                // after it still draw.
                logger.error("KoksLib HUD renderer {} failed", renderer.id(), exception);
            }
        }
    }

    @Override
    public void close() {
        for (KoksHudRenderer renderer : renderers()) {
            try {
                // Renderers are closed in registration order; a failure is logged as a warning and
                // the remaining renderers are still closed.
                renderer.close();
            } catch (RuntimeException exception) {
                logger.warn("Could not close KoksLib HUD renderer {}", renderer.id(), exception);
            }
        }
        synchronized (this) {
            // Both maps are cleared only after every renderer has been closed.
            renderers.clear();
            editorProviders.clear();
        }
    }
}
