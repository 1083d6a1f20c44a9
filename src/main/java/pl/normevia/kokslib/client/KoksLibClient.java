/*
 * Fabric client entry point that wires shared singletons: the HUD manager, notification center,
 * backend client, texts and preferences. Initialization loads the preferences, registers the
 * kokslib text namespace, adds the notification renderer and its editor to the HUD manager,
 * registers the dashboard keybinding and a HUD layer, and hooks the client-stopping and
 * end-of-tick events. Each end tick advances the backend and then opens the dashboard while the
 * key check reports true. Static accessors hand the same instances to the rest of the code.
 */
package pl.normevia.kokslib.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_437;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.normevia.kokslib.client.config.KoksLibPreferences;
import pl.normevia.kokslib.client.gui.KoksGlobalSettingsScreen;
import pl.normevia.kokslib.client.gui.KoksHudEditorScreen;
import pl.normevia.kokslib.client.hud.KoksHudManager;
import pl.normevia.kokslib.client.i18n.KoksTexts;
import pl.normevia.kokslib.client.network.KoksBackendClient;
import pl.normevia.kokslib.client.notification.KoksNotificationEditorModel;
import pl.normevia.kokslib.client.notification.KoksNotificationRenderer;
import pl.normevia.kokslib.client.notification.NotificationCenter;
import pl.normevia.kokslib.config.KoksLanguage;

@Environment(EnvType.CLIENT)
public final class KoksLibClient implements ClientModInitializer {

    public static final String MOD_ID = "kokslib";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    private static final KoksHudManager HUD_MANAGER = new KoksHudManager(LOGGER);
    private static final NotificationCenter NOTIFICATIONS = new NotificationCenter();
    private static final KoksBackendClient BACKEND = new KoksBackendClient(LOGGER);
    private static KoksLibPreferences preferences;
    /**
     * Reads the preferences field each time it is asked, so texts resolve before initialization
     * and use AUTO while preferences is still null.
     */
    private static final KoksTexts TEXTS = new KoksTexts(() -> preferences == null ? KoksLanguage.AUTO : preferences.language());
    private static KoksNotificationRenderer notificationRenderer;
    private static class_304 openDashboardKey;

    @Override
    public void onInitializeClient() {
        // Assigns a new store unconditionally, replacing any store that preferences() created
        // earlier. It must run before the renderer and editor lines, because both capture it.
        preferences = new KoksLibPreferences(LOGGER);
        TEXTS.registerNamespace(MOD_ID);
        notificationRenderer = new KoksNotificationRenderer(NOTIFICATIONS, preferences);
        HUD_MANAGER.register(notificationRenderer);
        // The editor model is produced by a supplier, so each request builds a fresh model over
        // the same preferences and renderer.
        HUD_MANAGER.registerEditor(MOD_ID, () -> new KoksNotificationEditorModel(preferences, notificationRenderer));

        class_304.class_11900 category = class_304.class_11900.method_74698(class_2960.method_60655(MOD_ID, "controls"));
        // 268 is the GLFW key code for Home
        openDashboardKey = KeyBindingHelper.registerKeyBinding(
                new class_304("key.kokslib.open_dashboard", class_3675.class_307.field_1668, 268, category));

        // All HUD elements managed by HUD_MANAGER render through this single layer, added after
        // the other layers.
        HudElementRegistry.addLast(class_2960.method_60655(MOD_ID, "shared_hud"), HUD_MANAGER::render);

        // Closes the HUD manager when the client is shutting down.
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> HUD_MANAGER.close());
        ClientTickEvents.END_CLIENT_TICK.register(this::onEndClientTick);

        LOGGER.info("KoksLib initialized");
    }

    private void onEndClientTick(class_310 client) {
        BACKEND.tick(client);
        // The loop repeats while method_1436 returns true, and each iteration sets a new dashboard
        // screen, so only the last one remains current.
        while (openDashboardKey.method_1436()) {
            client.method_1507(new KoksGlobalSettingsScreen(true));
        }
    }

    public static KoksHudManager hudManager() {
        return HUD_MANAGER;
    }

    /**
     * Returns the shared KoksLib preferences store, creating it if accessed before initialization.
     */
    public static KoksLibPreferences preferences() {
        // Lazily creates the store for callers that run before onInitializeClient. That later
        // initialization then overwrites it with a fresh instance.
        if (preferences == null) {
            preferences = new KoksLibPreferences(LOGGER);
        }
        return preferences;
    }

    public static KoksTexts texts() {
        return TEXTS;
    }

    public static NotificationCenter notifications() {
        return NOTIFICATIONS;
    }

    public static KoksBackendClient backend() {
        return BACKEND;
    }

    public static class_437 createHudEditorScreen(class_437 parent, Runnable afterSave) {
        // Builds a new editor model from the HUD manager on every call, so an editor that is
        // closed without saving leaves no edits behind.
        return new KoksHudEditorScreen(parent, HUD_MANAGER.createEditorModel(), afterSave);
    }
}
