package pl.normevia.kokslib.api;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * A page of a module, listed in KoksModModule.pages.
 */
@Environment(EnvType.CLIENT)
public record KoksModulePage() {
}
