/*
 * Starts the game client through StandInGame in a temporary game folder, saves a notification
 * placement, pushes a warning and renders. It then looks for where the title text was drawn. The
 * notification is expected at the saved place, and not drawn while the HUD editor screen is open
 * or when visibility is OFF.
 */
package pl.normevia.kokslib.client.notification;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;

import net.minecraft.class_2561;
import net.minecraft.class_310;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.normevia.kokslib.StandInGame;
import pl.normevia.kokslib.client.KoksLibClient;
import pl.normevia.kokslib.config.KoksHudPlacement;
import pl.normevia.kokslib.config.KoksHudVisibility;
import pl.normevia.kokslib.config.KoksLibConfig;

class NotificationHudTest {
    /**
     * Static, so the one folder serves the class-level game start.
     */
    @TempDir
    static Path gameDir;

    @Test
    void pushedNotificationIsDrawnAtTheSavedPlaceUnlessHiddenOrEdited() throws InterruptedException {
        class_310 client = StandInGame.start(gameDir);
        // The placement is saved before the push, at x 0, y 0.5 and scale 1, so the drawn position
        // follows from it.
        place(KoksHudVisibility.ON);
        KoksLibClient.notifications().push(NotificationType.WARNING, class_2561.method_43470("Careful"), class_2561.method_43470("Low health"));
        // After the slide-in, the first 12% of its life.
        Thread.sleep(900L);

        // Placed at x 0 and halfway down the free height (540 - 42) / 2, drawn 12 and 8 pixels in.
        assertArrayEquals(new int[] {12, 257}, StandInGame.at(client.render(), "Careful"));

        client.method_1507(KoksLibClient.createHudEditorScreen(null, null));
        assertFalse(StandInGame.drawn(client.render(), "Careful"));
        client.method_1507(null);

        // OFF is expected to hide the notification even with no screen open.
        place(KoksHudVisibility.OFF);
        assertFalse(StandInGame.drawn(client.render(), "Careful"));
    }

    /**
     * Replaces the notifications placement in a snapshot of the preferences and saves it, so the
     * next render uses it.
     */
    private static void place(KoksHudVisibility visibility) {
        KoksLibConfig config = KoksLibClient.preferences().snapshot();
        config.notifications = new KoksHudPlacement(visibility, 0F, 0.5F, 1F);
        KoksLibClient.preferences().save(config);
    }
}
