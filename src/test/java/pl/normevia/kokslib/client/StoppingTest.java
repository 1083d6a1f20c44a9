/*
 * Pushes one notification so that a HUD renderer has something to draw, then sends a quit tick and
 * checks that the HUD manager holds no renderers and that the next frame draws nothing.
 */
package pl.normevia.kokslib.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.normevia.kokslib.StandInGame;
import pl.normevia.kokslib.client.notification.NotificationType;

class StoppingTest {
    @TempDir
    static Path gameDir;

    @Test
    void clientStoppingClosesTheHudRenderers() {
        class_310 client = StandInGame.start(gameDir);
        KoksLibClient.notifications().push(NotificationType.INFO, class_2561.method_43470("Hello"), class_2561.method_43470("World"));
        // Checking that the notification is drawn first shows that the empty frame after quitting
        // comes from the shutdown, not from a HUD that never drew.
        assertTrue(StandInGame.drawn(client.render(), "Hello"));

        client.tick("quit");

        assertEquals(List.of(), KoksLibClient.hudManager().renderers());
        assertEquals(List.of(), client.render());
    }
}
