/*
 * Checks JsonConfigStore against real files in a temporary folder. store() builds a store for
 * KoksLibConfig with defaults, normalize as the fixer, a migration that renames the raw member
 * lang to language, and a clock fixed at 1234 ms. The tests cover a missing file, broken or blank
 * files, a save that normalizes and leaves no temporary file, and the migration running before the
 * JSON is bound.
 */
package pl.normevia.kokslib.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JsonConfigStoreTest {
    @TempDir
    Path dir;

    private JsonConfigStore<KoksLibConfig> store(Path path) {
        // The fixed clock's 1234 ms becomes the suffix of a moved-aside file, as in
        // kokslib.broken-1234.json.
        return new JsonConfigStore<>(path, KoksLibConfig.class, KoksLibConfig::new, KoksLibConfig::normalize,
                json -> {
                    // An older file named the language "lang".
                    if (json.has("lang")) {
                        // remove hands back the removed element, which add then stores under the
                        // new name.
                        json.add("language", json.remove("lang"));
                    }
                }, Clock.fixed(Instant.ofEpochMilli(1234), ZoneOffset.UTC));
    }

    @Test
    void aMissingFileGivesNormalizedDefaultsAndWritesNothing() {
        JsonConfigStore.LoadResult<KoksLibConfig> loaded = store(dir.resolve("kokslib.json")).load();

        assertFalse(loaded.recoveredFromFailure());
        // Expects the default notifications x of 0.72.
        assertEquals(0.72F, loaded.value().notifications.x);
        assertFalse(Files.exists(dir.resolve("kokslib.json")));
    }

    @Test
    void brokenAndEmptyFilesAreMovedAsideAndDefaultsUsed() throws IOException {
        // Both unparseable text and whitespace-only text count as failures. The second pass reuses
        // the same path and backup name, and expects the backup to hold its own content, so an
        // existing backup of that name is expected to be replaced.
        for (String broken : new String[] {"{ not json", "  "}) {
            Path path = Files.writeString(dir.resolve("kokslib.json"), broken);
            JsonConfigStore.LoadResult<KoksLibConfig> loaded = store(path).load();

            assertTrue(loaded.recoveredFromFailure());
            assertEquals(dir.resolve("kokslib.broken-1234.json"), loaded.brokenBackup());
            assertEquals(broken, Files.readString(loaded.brokenBackup()));
            assertFalse(Files.exists(path));
            assertEquals(KoksLanguage.AUTO, loaded.value().language);
        }
    }

    @Test
    void saveNormalizesAndReplacesTheFileThroughTheTemporarySibling() throws IOException {
        Path path = Files.writeString(dir.resolve("kokslib.json"), "{}");
        KoksLibConfig config = new KoksLibConfig();
        // Both values are out of range, so save is expected to set the current schema version and
        // clamp the scale 9 down to 2.
        config.schemaVersion = 0;
        config.notifications.scale = 9F;

        store(path).save(config);

        KoksLibConfig saved = store(path).load().value();
        assertEquals(KoksLibConfig.SCHEMA_VERSION, saved.schemaVersion);
        assertEquals(2F, saved.notifications.scale);
        // The temporary sibling kokslib.json.tmp must not remain after the save.
        assertFalse(Files.exists(dir.resolve("kokslib.json.tmp")));
    }

    @Test
    void theMigrationRunsOnTheRawJson() throws IOException {
        // Without the migration, the language would stay at its default AUTO.
        Path path = Files.writeString(dir.resolve("kokslib.json"), "{\"lang\": \"EN_US\"}");

        JsonConfigStore.LoadResult<KoksLibConfig> loaded = store(path).load();

        assertEquals(KoksLanguage.EN_US, loaded.value().language);
        // A migrated file is not treated as a failure.
        assertNull(loaded.failure());
    }
}
