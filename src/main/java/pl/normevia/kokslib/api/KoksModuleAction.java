package pl.normevia.kokslib.api;

import java.util.function.BooleanSupplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * An action a module offers on its dashboard card; translationKey names its button.
 */
@Environment(EnvType.CLIENT)
public record KoksModuleAction(String translationKey, BooleanSupplier available, Runnable execute) {

    /**
     * A supplier that throws is treated as unavailable, as in KoksModModule.isActive.
     */
    public boolean isAvailable() {
        // Only RuntimeException is caught. An Error thrown by the supplier still propagates.
        try {
            return this.available.getAsBoolean();
        } catch (RuntimeException ignored) {
            return false;
        }
    }
}
