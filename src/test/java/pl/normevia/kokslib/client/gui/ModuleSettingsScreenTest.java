/*
 * Runs a KoksSettingsScreen subclass through ways of leaving it: each exit calls
 * persistWorkingCopy first, and a false result keeps the same screen open with validationMessage
 * drawn. The second test registers a module whose factory builds this screen, opens it from the
 * global screen's rail, and switches and folds its nested pages.
 */
package pl.normevia.kokslib.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.normevia.kokslib.StandInGame;
import pl.normevia.kokslib.api.KoksModModule;
import pl.normevia.kokslib.api.KoksModsRegistry;

class ModuleSettingsScreenTest {
    @TempDir
    static Path gameDir;

    @Test
    void leavingSavesFirstAndAFailedSaveKeepsTheScreenWithItsError() {
        class_310 client = StandInGame.start(gameDir);
        ModuleScreen screen = new ModuleScreen();
        screen.valid = false;
        client.method_1507(screen);

        // Close saves and fails, so the screen stays; the ⚙ click then saves and fails again,
        // which makes two saves.
        StandInGame.click(client, "Close");
        StandInGame.click(client, "⚙");
        assertSame(screen, client.field_1755);
        // The same instance is kept after a failure, so its working state survives, and the drawn
        // text comes from validationMessage.
        assertTrue(StandInGame.drawn(client.render(), "Name must not be blank"));
        assertEquals(2, screen.saves);

        screen.valid = true;
        StandInGame.click(client, "⚙");
        // The third save succeeds, and only then does ⚙ open the global settings screen.
        assertEquals(3, screen.saves);
        assertInstanceOf(KoksGlobalSettingsScreen.class, client.field_1755);
        assertTrue(StandInGame.drawn(client.render(), "Global settings"));

        ModuleScreen closing = new ModuleScreen();
        client.method_1507(closing);
        StandInGame.click(client, "Close");
        assertNull(client.field_1755);
        // Closing a valid screen saves exactly once and leaves no screen open.
        assertEquals(1, closing.saves);
    }

    @Test
    void theRailOpensTheModuleAndItsFoldingGroupSelectsNestedPages() {
        class_310 client = StandInGame.start(gameDir);
        KoksModsRegistry.register(new KoksModModule("test", "Test", "1.0.0", "Test", null, () -> true, ModuleScreen::new));
        client.method_1507(new KoksGlobalSettingsScreen(true));

        // Clicking the folded ▸ entry opens the module's screen on page one, and the entry then
        // shows ▾ with its pages listed.
        StandInGame.click(client, "▸ Test");
        assertInstanceOf(ModuleScreen.class, client.field_1755);
        assertTrue(StandInGame.drawn(client.render(), "Page one"));
        StandInGame.click(client, "two");
        assertTrue(StandInGame.drawn(client.render(), "Page two"));

        StandInGame.click(client, "▾ Test");
        // After folding, the nested page labels are no longer drawn.
        assertFalse(StandInGame.drawn(client.render(), "one"));
    }

    private static final class ModuleScreen extends KoksSettingsScreen {
        private boolean valid = true;
        /**
         * Counts calls to persistWorkingCopy, whatever they return.
         */
        private int saves;
        private String page = "one";

        private ModuleScreen() {
            super("test", false, false);
        }

        @Override
        protected List<KoksModsScreen.NavigationItem> navigationItems() {
            // An item is selected when its name equals page, and its action sets page through
            // showPage.
            return List.of("one", "two").stream().map(name -> new KoksModsScreen.NavigationItem(
                    class_2561.method_43470(name), name.equals(page), () -> showPage(() -> page = name))).toList();
        }

        @Override
        protected void buildPageWidgets() {
        }

        @Override
        protected class_2561 pageHeading() {
            return class_2561.method_43470("Page " + page);
        }

        @Override
        protected void renderPageContent(class_332 context, int mouseX, int mouseY) {
        }

        @Override
        protected boolean persistWorkingCopy() {
            saves++;
            return valid;
        }

        @Override
        protected String validationMessage() {
            // Empty while valid, so text is drawn only after a save that failed.
            return valid ? "" : "Name must not be blank";
        }
    }
}
