/*
 * The pages the global KoksLib screen can open on.
 */
package pl.normevia.kokslib.client.gui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public enum KoksGlobalPage {
    DASHBOARD,
    CHANGELOGS,
    SETTINGS
}
