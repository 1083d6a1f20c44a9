/*
 * Checks KoksLibPreferences against config/kokslib.json in a fresh temporary game folder for each
 * test. A failed save throws and leaves the loaded values as they were. Legacy language and
 * notification settings are each taken over once and persisted, so a new instance reads them back.
 */
package pl.normevia.kokslib.client.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.normevia.kokslib.client.KoksLibClient;
import pl.normevia.kokslib.config.KoksHudVisibility;
import pl.normevia.kokslib.config.KoksLanguage;
import pl.normevia.kokslib.config.KoksLibConfig;

class KoksLibPreferencesTest {
    @TempDir
    Path gameDir;

    @BeforeEach
    void useTheTemporaryGameFolder() {
        // Set before each test constructs its KoksLibPreferences, so the config file is resolved
        // inside this folder.
        System.setProperty("game.dir", gameDir.toString());
    }

    @Test
    void aFailedSaveThrowsAndKeepsTheCurrentConfig() throws IOException {
        KoksLibPreferences preferences = new KoksLibPreferences(KoksLibClient.LOGGER);
        Path config = gameDir.resolve("config/kokslib.json");
        // Creating config/kokslib.json/in-the-way turns kokslib.json into a directory, so the file
        // write has to fail.
        Files.createDirectories(config.resolve("in-the-way"));
        KoksLibConfig changed = preferences.snapshot();
        changed.language = KoksLanguage.PL_PL;

        assertThrows(IllegalStateException.class, () -> preferences.save(changed));
        // The language is still AUTO after the failure, so the failed save changed nothing.
        assertEquals(KoksLanguage.AUTO, preferences.language());
    }

    @Test
    void legacySettingsAreAdoptedOnlyOverAutoAndOnlyOnce() {
        KoksLibPreferences preferences = new KoksLibPreferences(KoksLibClient.LOGGER);

        // AUTO is not adopted and returns false, so the EN_US call is still the first adoption;
        // after that, PL_PL is refused.
        assertFalse(preferences.adoptLegacyLanguage(KoksLanguage.AUTO));
        assertTrue(preferences.adoptLegacyLanguage(KoksLanguage.EN_US));
        assertFalse(preferences.adoptLegacyLanguage(KoksLanguage.PL_PL));
        assertEquals(KoksLanguage.EN_US, new KoksLibPreferences(KoksLibClient.LOGGER).language());

        assertTrue(preferences.adoptLegacyNotifications(false, 0.1F, 0.2F, 1.5F));
        // Refused because notification settings were already adopted once, so the reload still
        // finds OFF (from false), 0.1 and 1.5.
        assertFalse(preferences.adoptLegacyNotifications(true, 0.9F, 0.9F, 1F));
        KoksLibConfig reloaded = new KoksLibPreferences(KoksLibClient.LOGGER).get();
        assertEquals(KoksHudVisibility.OFF, reloaded.notifications.visibility);
        assertEquals(0.1F, reloaded.notifications.x);
        assertEquals(1.5F, reloaded.notifications.scale);
    }
}
