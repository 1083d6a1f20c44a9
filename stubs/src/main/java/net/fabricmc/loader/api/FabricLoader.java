// Stand-in for the mod loader: reads every fabric.mod.json on the class path, answers mod versions
// and the config folder, and starts the client entrypoints. It is not the real loader.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.api.ClientModInitializer;

public final class FabricLoader {
    /** The stand-in game's version, answered for the id "minecraft". */
    public static final String GAME_VERSION = "1.21.11";
    private static FabricLoader instance;

    private final Map<String, Mod> mods = new LinkedHashMap<>();

    private FabricLoader() {
        mods.put("minecraft", new Mod("minecraft", GAME_VERSION, List.of()));
        try {
            for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    List<String> client = new ArrayList<>();
                    JsonObject entrypoints = json.getAsJsonObject("entrypoints");
                    if (entrypoints != null && entrypoints.has("client")) {
                        for (JsonElement entry : entrypoints.getAsJsonArray("client")) {
                            // An object entry, which Fabric accepts, throws here.
                            client.add(entry.getAsString());
                        }
                    }
                    String id = json.get("id").getAsString();
                    // A repeated id replaces the earlier mod; Fabric refuses duplicates.
                    mods.put(id, new Mod(id, json.get("version").getAsString(), client));
                }
            }
        } catch (IOException exception) {
            throw new IllegalStateException("Could not read fabric.mod.json files", exception);
        }
    }

    public static synchronized FabricLoader getInstance() {
        if (instance == null) {
            instance = new FabricLoader();
        }
        return instance;
    }

    /** The config folder under the game folder, which the system property game.dir chooses. */
    public Path getConfigDir() {
        return Path.of(System.getProperty("game.dir", "run")).resolve("config");
    }

    public Optional<Mod> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    public List<String> modIds() {
        return List.copyOf(mods.keySet());
    }

    /** Creates each class named under entrypoints.client and calls onInitializeClient. */
    public void startClientMods() {
        for (Mod mod : mods.values()) {
            for (String className : mod.clientEntrypoints()) {
                try {
                    ((ClientModInitializer) Class.forName(className).getDeclaredConstructor().newInstance()).onInitializeClient();
                } catch (ReflectiveOperationException exception) {
                    throw new IllegalStateException("Could not start " + className + " of " + mod.id(), exception);
                }
            }
        }
    }

    /** A loaded mod; it serves as its own container, metadata and version. */
    public record Mod(String id, String version, List<String> clientEntrypoints) {
        public Mod getMetadata() {
            return this;
        }

        public Mod getVersion() {
            return this;
        }

        public String getFriendlyString() {
            return version;
        }
    }
}
