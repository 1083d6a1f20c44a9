/*
 * Starts the client once with a temporary game folder and checks that the key tick opens
 * KoksGlobalSettingsScreen, which draws the logo texture, its titles and the empty list of
 * installed modules.
 */
package pl.normevia.kokslib.client;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_310;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.normevia.kokslib.StandInGame;
import pl.normevia.kokslib.client.gui.KoksGlobalSettingsScreen;

class StartTest {
    /**
     * Static because StandInGame.start keeps its first client for the whole JVM, so only the
     * folder passed first is ever used.
     */
    @TempDir
    static Path gameDir;

    @Test
    void homeOpensTheDashboardAfterTheLoaderStartsKoksLib() {
        class_310 client = StandInGame.start(gameDir);
        client.tick("key 268");

        assertInstanceOf(KoksGlobalSettingsScreen.class, client.field_1755);
        List<String> frame = client.render();
        assertTrue(frame.contains("texture kokslib:textures/gui/logo.png 43 22 found"), frame::toString);
        assertTrue(StandInGame.drawn(frame, "KOKSMODS"));
        assertTrue(StandInGame.drawn(frame, "Installed modules"));
        assertTrue(StandInGame.drawn(frame, "No modules are installed."));
    }
}
