/*
 * Keeps a process-wide map of modules keyed by id, in insertion order. Every method holds the
 * class lock. For each id the first registered module is kept, and modules() returns an immutable
 * snapshot sorted by display name, ignoring case.
 */
package pl.normevia.kokslib.api;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class KoksModsRegistry {

    private static final Map<String, KoksModModule> MODULES = new LinkedHashMap<>();

    private KoksModsRegistry() {
    }

    public static synchronized void register(KoksModModule module) {
        Objects.requireNonNull(module, "module");
        // putIfAbsent keeps the existing entry. Registering the same instance again is a no-op,
        // while a different instance with the same id throws and leaves the first one in place.
        KoksModModule previous = MODULES.putIfAbsent(module.id(), module);
        if (previous != null && previous != module) {
            throw new IllegalStateException("KoksLib module already registered: " + module.id());
        }
    }

    public static synchronized List<KoksModModule> modules() {
        List<KoksModModule> snapshot = new ArrayList<>(MODULES.values());
        // List.sort is stable, so modules whose names differ only in case keep their registration
        // order.
        snapshot.sort(Comparator.comparing(KoksModModule::displayName, String.CASE_INSENSITIVE_ORDER));
        return List.copyOf(snapshot);
    }

    public static synchronized KoksModModule find(String id) {
        return MODULES.get(id);
    }

    /**
     * Removes a registered sidebar module.
     */
    public static synchronized boolean unregister(String id) {
        // A null id returns false. Otherwise the result is true only if an entry was actually
        // removed.
        return id != null && MODULES.remove(id) != null;
    }
}
