/*
 * Opens the HUD editor from the global settings screen and edits the notification element. A drag
 * moves it, a wheel step scales it, and a click with button 1 switches its visibility to OFF.
 * Close writes these changes, and Reset followed by Close restores x 0.72, y 0.08, scale 1 and ON.
 */
package pl.normevia.kokslib.client.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.nio.file.Path;

import net.minecraft.class_310;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.normevia.kokslib.StandInGame;
import pl.normevia.kokslib.client.KoksLibClient;
import pl.normevia.kokslib.config.KoksHudPlacement;
import pl.normevia.kokslib.config.KoksHudVisibility;

class HudEditorScreenTest {
    @TempDir
    static Path gameDir;

    @Test
    void dragWheelAndRightClickAreSavedOnCloseAndResetRestoresThem() {
        class_310 client = StandInGame.start(gameDir);
        client.method_1507(new KoksGlobalSettingsScreen(false));
        StandInGame.click(client, "Edit HUD");
        assertInstanceOf(KoksHudEditorScreen.class, client.field_1755);

        // The element is found by its Saved label, and the drag starts exactly on that text.
        int[] title = StandInGame.at(client.render(), "Saved");
        client.tick("drag " + title[0] + " " + title[1] + " " + (title[0] - 200) + " " + (title[1] + 100));
        assertArrayEquals(new int[] {title[0] - 200, title[1] + 100}, StandInGame.at(client.render(), "Saved"));
        client.tick("scroll " + (title[0] - 200) + " " + (title[1] + 100) + " 1");
        client.tick("click " + (title[0] - 200) + " " + (title[1] + 100) + " 1");
        StandInGame.click(client, "Close");

        assertInstanceOf(KoksGlobalSettingsScreen.class, client.field_1755);
        KoksHudPlacement saved = KoksLibClient.preferences().get().notifications;
        assertEquals(KoksHudVisibility.OFF, saved.visibility);
        // One positive wheel step raises the scale from 1.0 to 1.05.
        assertEquals(1.05F, saved.scale);
        // 200 pixels over 960 - 212 = 748 is about 0.267, so x falls from 0.72 to about 0.453,
        // within 0.002.
        assertEquals(0.72F - 200F / (960 - 212), saved.x, 0.002F);

        StandInGame.click(client, "Edit HUD");
        StandInGame.click(client, "Reset");
        StandInGame.click(client, "Close");
        saved = KoksLibClient.preferences().get().notifications;
        assertEquals(KoksHudVisibility.ON, saved.visibility);
        assertEquals(1.0F, saved.scale);
        assertEquals(0.72F, saved.x);
        assertEquals(0.08F, saved.y);
    }
}
