/*
 * Checks that KoksTexts looks a key up in the chosen language, then in English, and finally gives
 * back the key itself, filling in format arguments as it goes. It also checks that with AUTO the
 * game's language decides the text.
 */
package pl.normevia.kokslib.client.i18n;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import pl.normevia.kokslib.config.KoksLanguage;

class KoksTextsTest {

    @Test
    void chosenLanguageFallsBackToEnglishThenToTheKey() {
        KoksTexts texts = new KoksTexts(() -> KoksLanguage.PL_PL);
        // The test namespace must be registered before its keys resolve, while the library's own
        // screen keys resolve without it.
        texts.registerNamespace("kokstest");

        assertEquals("Cześć, Ala!", texts.text("kokstest.greeting", "Ala").getString());
        assertEquals("Only in English", texts.text("kokstest.english_only").getString());
        assertEquals("kokstest.missing", texts.text("kokstest.missing").getString());
        assertEquals("Wersja 1.2.0", texts.text("screen.kokslib.dashboard.version", "1.2.0").getString());
    }

    @Test
    void autoLeavesTheTextToTheGame() {
        KoksTexts texts = new KoksTexts(() -> KoksLanguage.AUTO);
        // The property is set after the KoksTexts is built, so the test expects the game language
        // to be read when text is asked for.
        System.setProperty("game.language", "pl_pl");

        assertEquals("Zamknij", texts.text("screen.kokslib.close").getString());
    }
}
