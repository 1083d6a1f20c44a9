/*
 * Owns the KoksLib configuration, loaded from kokslib.json in the Fabric config directory through
 * a JsonConfigStore when the object is built. If loading had to recover from a failure, it logs
 * either where the broken file was moved or that it could not be backed up. Saving writes a copy
 * and only then makes it current. The adopt methods import legacy values through snapshot and
 * save.
 */
package pl.normevia.kokslib.client.config;

import java.io.IOException;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;

import pl.normevia.kokslib.config.JsonConfigStore;
import pl.normevia.kokslib.config.KoksLanguage;
import pl.normevia.kokslib.config.KoksLibConfig;

@Environment(EnvType.CLIENT)
public final class KoksLibPreferences {

    private final Logger logger;
    private final JsonConfigStore<KoksLibConfig> store;
    private KoksLibConfig config;

    public KoksLibPreferences(Logger logger) {
        this.logger = logger;
        this.store = new JsonConfigStore<>(
                FabricLoader.getInstance().getConfigDir().resolve("kokslib.json"),
                KoksLibConfig.class,
                KoksLibConfig::new,
                KoksLibConfig::normalize,
                null);
        // load always yields a value to use, even after a failure, and reports separately whether
        // recovery happened.
        JsonConfigStore.LoadResult<KoksLibConfig> loaded = store.load();
        this.config = loaded.value();
        if (loaded.recoveredFromFailure()) {
            if (loaded.brokenBackup() != null) {
                logger.error("Broken KoksLib configuration moved to {}", loaded.brokenBackup(), loaded.failure());
            } else {
                logger.error("Broken KoksLib configuration at {} could not be backed up", store.path(), loaded.failure());
            }
        }
    }

    /**
     * Returns the current object itself, not a copy, so mutating it changes live settings without
     * saving. Use snapshot to edit.
     */
    public KoksLibConfig get() {
        return config;
    }

    public KoksLibConfig snapshot() {
        return config.copy();
    }

    /**
     * Saves a copy of the replacement and makes it current only once it has been written.
     */
    public void save(KoksLibConfig replacement) {
        // A null replacement saves defaults. Copying means later edits to the caller's object do
        // not leak into the stored config. If the write fails, the current config stays unchanged
        // and an IllegalStateException is thrown.
        KoksLibConfig normalized = replacement == null ? new KoksLibConfig() : replacement.copy();
        try {
            store.save(normalized);
            this.config = normalized;
        } catch (IOException exception) {
            logger.error("Could not save KoksLib configuration to {}", store.path(), exception);
            throw new IllegalStateException("Could not save KoksLib configuration", exception);
        }
    }

    public KoksLanguage language() {
        return config.language;
    }

    /**
     * Applies only when the stored language is still AUTO and the legacy value is a concrete
     * language. After one successful import the stored language is no longer AUTO, so later calls
     * return false.
     */
    public boolean adoptLegacyLanguage(KoksLanguage legacy) {
        if (legacy == null || legacy == KoksLanguage.AUTO || config.language != KoksLanguage.AUTO) {
            return false;
        }
        KoksLibConfig updated = snapshot();
        updated.language = legacy;
        save(updated);
        return true;
    }

    public boolean adoptLegacyNotifications(boolean enabled, float x, float y, float scale) {
        // The imported flag is saved together with the values, which makes this a one-time import.
        // If save throws, the flag stays false and the exception propagates.
        if (config.legacyNotificationsImported) {
            return false;
        }
        KoksLibConfig updated = snapshot();
        updated.notifications.setEnabled(enabled);
        updated.notifications.x = x;
        updated.notifications.y = y;
        updated.notifications.scale = scale;
        updated.legacyNotificationsImported = true;
        save(updated);
        return true;
    }
}
