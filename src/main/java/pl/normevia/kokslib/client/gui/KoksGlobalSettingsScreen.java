/*
 * Global KoksLib screen built on KoksSettingsScreen. It has an empty title, no navigation items,
 * no extra widgets or page content, and the dashboard heading text. The boolean constructor picks
 * DASHBOARD or SETTINGS, and a null page falls back to DASHBOARD.
 */
package pl.normevia.kokslib.client.gui;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;

import pl.normevia.kokslib.client.KoksLibClient;

@Environment(EnvType.CLIENT)
public final class KoksGlobalSettingsScreen extends KoksSettingsScreen {

    public KoksGlobalSettingsScreen(boolean dashboard) {
        this(dashboard ? KoksGlobalPage.DASHBOARD : KoksGlobalPage.SETTINGS);
    }

    public KoksGlobalSettingsScreen(KoksGlobalPage page) {
        super("", page == null ? KoksGlobalPage.DASHBOARD : page);
    }

    @Override
    protected List<KoksModsScreen.NavigationItem> navigationItems() {
        return List.of();
    }

    @Override
    protected void buildPageWidgets() {
    }

    @Override
    protected class_2561 pageHeading() {
        return KoksLibClient.texts().text("screen.kokslib.dashboard.heading");
    }

    @Override
    protected void renderPageContent(class_332 context, int mouseX, int mouseY) {
    }

    @Override
    protected boolean persistWorkingCopy() {
        // Reports success without writing anything, since this screen keeps no working copy of its
        // own.
        return true;
    }
}
