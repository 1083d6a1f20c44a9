/*
 * Checks the language button on the global settings screen. A click previews the next language at
 * once, Close saves it both to config/kokslib.json and to the preferences, and leaving through
 * method_1507(null) keeps the saved language, with the texts still in Polish.
 */
package pl.normevia.kokslib.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_310;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.normevia.kokslib.StandInGame;
import pl.normevia.kokslib.client.KoksLibClient;
import pl.normevia.kokslib.config.KoksLanguage;

class GlobalSettingsScreenTest {
    @TempDir
    static Path gameDir;

    @Test
    void languageButtonPreviewsCloseSavesAndLeavingUnsavedDropsThePreview() throws Exception {
        class_310 client = StandInGame.start(gameDir);
        client.method_1507(new KoksGlobalSettingsScreen(false));

        StandInGame.click(client, "Language: Game language");
        // The button label is already in Polish, so the texts switched as a preview before
        // anything was saved.
        assertTrue(StandInGame.drawn(client.render(), "Język: Polski"));
        StandInGame.click(client, "Zamknij");

        // Close on the global screen leaves no screen open.
        assertNull(client.field_1755);
        assertEquals(KoksLanguage.PL_PL, KoksLibClient.preferences().language());
        assertTrue(Files.readString(gameDir.resolve("config/kokslib.json")).contains("\"language\": \"PL_PL\""));

        client.method_1507(new KoksGlobalSettingsScreen(false));
        StandInGame.click(client, "Język: Polski");
        assertTrue(StandInGame.drawn(client.render(), "Language: English"));
        // Replacing the screen with null leaves without Close; the English preview is dropped, as
        // the Polish text looked up below shows.
        client.method_1507(null);

        assertEquals("Zamknij", KoksLibClient.texts().text("screen.kokslib.close").getString());
        assertEquals(KoksLanguage.PL_PL, KoksLibClient.preferences().language());
    }
}
