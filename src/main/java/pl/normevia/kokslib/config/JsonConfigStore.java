/*
 * Loads and saves one config object as pretty-printed JSON at a fixed path. load reads the raw
 * JSON, lets the migrate hook rewrite it, binds it to the target class and runs normalize. Any
 * failure moves the broken file aside and falls back to normalized defaults, reporting both in
 * LoadResult. save normalizes, writes a sibling .tmp file, then moves it over the target,
 * atomically where the file system allows. Defaults are fetched and normalized anew on every
 * fallback.
 */
package pl.normevia.kokslib.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Clock;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Small atomic JSON store with schema migration hooks.
 */
public final class JsonConfigStore<T> {
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

    private final Path path;
    private final Class<T> type;
    private final Supplier<T> defaults;
    private final Consumer<T> normalize;
    private final Consumer<JsonObject> migrate;
    private final Clock clock;

    public JsonConfigStore(Path path, Class<T> type, Supplier<T> defaults, Consumer<T> normalize,
                             Consumer<JsonObject> migrate) {
        // The default clock only stamps backup file names.
        this(path, type, defaults, normalize, migrate, Clock.systemUTC());
    }

    public JsonConfigStore(Path path, Class<T> type, Supplier<T> defaults, Consumer<T> normalize,
                             Consumer<JsonObject> migrate, Clock clock) {
        this.path = Objects.requireNonNull(path, "path");
        this.type = Objects.requireNonNull(type, "type");
        this.defaults = Objects.requireNonNull(defaults, "defaults");
        this.normalize = Objects.requireNonNull(normalize, "normalize");
        // A null migrate hook becomes a no-op, while the other hooks are required.
        this.migrate = migrate == null ? object -> {} : migrate;
        this.clock = Objects.requireNonNull(clock, "clock");
    }

    public LoadResult<T> load() {
        if (!Files.exists(path)) {
            // A missing file is not a failure: no backup is made and no error is reported.
            return new LoadResult<>(normalizedDefaults(), null, null);
        }
        try {
            JsonObject json = GSON.fromJson(Files.readString(path, StandardCharsets.UTF_8), JsonObject.class);
            // Gson returns null for empty or whitespace-only text, which joins the same recovery
            // path as malformed JSON.
            if (json == null) {
                throw new IOException("Configuration file is empty");
            }
            // Migration runs on the raw tree before binding, so it can reshape fields the current
            // class would not read.
            migrate.accept(json);
            T value = GSON.fromJson(json, type);
            if (value == null) {
                throw new IOException("Configuration file is empty");
            }
            normalize.accept(value);
            return new LoadResult<>(value, null, null);
        } catch (Exception failure) {
            // Catches any exception, including ones from the migrate or normalize hooks, and
            // reports it instead of throwing.
            return new LoadResult<>(normalizedDefaults(), backupBrokenFile(), failure);
        }
    }

    public void save(T value) throws IOException {
        // Null saves defaults; a non-null value is normalized in place, so the caller's object is
        // changed.
        T normalized = value == null ? normalizedDefaults() : value;
        normalize.accept(normalized);
        Path parent = path.toAbsolutePath().getParent();
        if (parent != null) {
            Files.createDirectories(parent);
        }
        // Example: settings.json is first written as settings.json.tmp in the same directory.
        Path temporary = path.resolveSibling(path.getFileName() + ".tmp");
        Files.writeString(temporary, GSON.toJson(normalized), StandardCharsets.UTF_8);
        moveAtomically(temporary, path);
    }

    public Path path() {
        return path;
    }

    private T normalizedDefaults() {
        T value = Objects.requireNonNull(defaults.get(), "defaults returned null");
        normalize.accept(value);
        return value;
    }

    private Path backupBrokenFile() {
        String name = path.getFileName().toString();
        int extension = name.lastIndexOf('.');
        String base = extension > 0 ? name.substring(0, extension) : name;
        // Example: settings.json at clock 5000 becomes settings.broken-5000.json; a name with no
        // dot, or only a leading one, is kept whole.
        Path backup = path.resolveSibling(base + ".broken-" + clock.millis() + ".json");
        try {
            Files.move(path, backup, StandardCopyOption.REPLACE_EXISTING);
            return backup;
        } catch (IOException ignored) {
            // Null in LoadResult means the broken file could not be moved and remains in place.
            return null;
        }
    }

    private static void moveAtomically(Path source, Path target) throws IOException {
        try {
            Files.move(source, target, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        } catch (AtomicMoveNotSupportedException ignored) {
            Files.move(source, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    public record LoadResult<T>(T value, Path brokenBackup, Exception failure) {
        public boolean recoveredFromFailure() {
            // True whenever load fell back because of an error, even when no backup could be made.
            return failure != null;
        }
    }
}
