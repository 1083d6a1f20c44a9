/*
 * Edits the example module's on/off flag as a working copy across two pages. General has a toggle
 * and a name field, and About draws one line of muted text. The navigation items switch pages
 * through showPage, and the widgets and heading follow the aboutPage flag. persistWorkingCopy
 * writes the working flag back to ExampleClient.enabled.
 */
package example;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_332;

import pl.normevia.kokslib.client.KoksLibClient;
import pl.normevia.kokslib.client.gui.KoksModsScreen;
import pl.normevia.kokslib.client.gui.KoksSettingsScreen;
import pl.normevia.kokslib.client.gui.ThemedButton;
import pl.normevia.kokslib.client.gui.ThemedTextField;
import pl.normevia.kokslib.client.gui.UiTheme;

/**
 * The example module's own settings, on two pages; the toggle is saved when the screen is left.
 */
final class ExampleSettingsScreen extends KoksSettingsScreen {
    private boolean aboutPage;
    /**
     * Copied when the screen is constructed, so toggling changes nothing outside this screen until
     * persistWorkingCopy runs.
     */
    private boolean enabled = ExampleClient.enabled;

    ExampleSettingsScreen() {
        super("example", false, false);
    }

    @Override
    protected List<KoksModsScreen.NavigationItem> navigationItems() {
        return List.of(
                new KoksModsScreen.NavigationItem(text("example.page.general"), !aboutPage, () -> showPage(() -> aboutPage = false)),
                new KoksModsScreen.NavigationItem(text("example.page.about"), aboutPage, () -> showPage(() -> aboutPage = true)));
    }

    @Override
    protected void buildPageWidgets() {
        if (aboutPage) {
            // The About page builds no widgets; renderPageContent draws its text instead.
            return;
        }
        method_37063(ThemedButton.toggle(contentX + 14, contentY + 14, 220, 22, text("example.enabled"), enabled, button -> {
            enabled = !enabled;
            // The toggle receives enabled by value when it is created, so the widgets are rebuilt
            // for the button to show the new state.
            rebuildSettingsWidgets();
        }));
        method_37063(new ThemedTextField(field_22793, contentX + 14, contentY + 46, 220, 22, text("example.name")));
    }

    @Override
    protected class_2561 pageHeading() {
        return text(aboutPage ? "example.page.about" : "example.page.general");
    }

    @Override
    protected void renderPageContent(class_332 context, int mouseX, int mouseY) {
        if (aboutPage) {
            context.method_27535(field_22793, text("example.about"), contentX + 14, contentY + 14, UiTheme.TEXT_MUTED);
        }
    }

    @Override
    protected boolean persistWorkingCopy() {
        ExampleClient.enabled = enabled;
        // Returning true lets the leave go ahead; ModuleSettingsScreenTest shows that a false
        // return keeps the screen open with its validation message.
        return true;
    }

    private static class_2561 text(String key) {
        return KoksLibClient.texts().text(key);
    }
}
