/*
 * Registers one example module with KoksLib when the client starts: it registers the example
 * translation namespace, then adds a dashboard card whose active state reads the shared static
 * enabled flag, a settings screen and one action that is always available and pushes a success
 * notification.
 */
package example;

import java.util.List;

import net.fabricmc.api.ClientModInitializer;

import pl.normevia.kokslib.api.KoksModModule;
import pl.normevia.kokslib.api.KoksModsRegistry;
import pl.normevia.kokslib.api.KoksModuleAction;
import pl.normevia.kokslib.client.KoksLibClient;
import pl.normevia.kokslib.client.notification.NotificationType;

/**
 * Example mod: registers one module with KoksLib, with a settings screen and one action.
 */
public final class ExampleClient implements ClientModInitializer {
    /**
     * Read by the module's active supplier and, in the code shown, written only by
     * ExampleSettingsScreen.persistWorkingCopy.
     */
    static boolean enabled = true;

    @Override
    public void onInitializeClient() {
        KoksLibClient.texts().registerNamespace("example");
        // ExampleSettingsScreen::new is passed as a factory, so each opened screen copies enabled
        // afresh into its own working field.
        KoksModsRegistry.register(new KoksModModule("example", "Example", "1.0.0", "example.sidebar", null,
                () -> enabled, ExampleSettingsScreen::new, List.of(),
                List.of(new KoksModuleAction("example.action.notify", () -> true,
                        () -> KoksLibClient.notifications().push(NotificationType.SUCCESS,
                                KoksLibClient.texts().text("example.notification.title"),
                                KoksLibClient.texts().text("example.notification.message"))))));
    }
}
