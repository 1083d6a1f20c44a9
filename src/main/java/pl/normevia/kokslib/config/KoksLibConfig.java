/*
 * Library settings kept as a plain object: schema version, language, a legacy import flag and the
 * notification placement.
 */
package pl.normevia.kokslib.config;

public final class KoksLibConfig {
    public static final int SCHEMA_VERSION = 1;

    public int schemaVersion = SCHEMA_VERSION;
    public KoksLanguage language = KoksLanguage.AUTO;
    public boolean legacyNotificationsImported;
    public KoksHudPlacement notifications = new KoksHudPlacement(KoksHudVisibility.ON, 0.72f, 0.08f, 1.0f);

    public void normalize() {
        // Always stamps the current version, so a migrated file is saved as version 1 whatever it
        // held.
        schemaVersion = SCHEMA_VERSION;
        language = language == null ? KoksLanguage.AUTO : language;
        if (notifications == null) {
            notifications = new KoksHudPlacement(KoksHudVisibility.ON, 0.72f, 0.08f, 1.0f);
        }
        notifications.normalize();
    }

    public KoksLibConfig copy() {
        KoksLibConfig copy = new KoksLibConfig();
        copy.schemaVersion = schemaVersion;
        copy.language = language;
        copy.legacyNotificationsImported = legacyNotificationsImported;
        // The placement is copied, not shared, so edits to the copy leave this config unchanged.
        copy.notifications = notifications.copy();
        copy.normalize();
        return copy;
    }
}
