/*
 * Turns a text key into a class_2561 in a language picked from a preview override or, when no
 * preview is set, the configured supplier. AUTO or null hands the key and arguments unchanged to
 * method_43469; any other language looks up a template in per-namespace JSON catalogs on the
 * classpath, falls back to en_us and then to the bare key, and fills arguments with String.format.
 * Catalogs load lazily on first lookup and stay cached per namespace and language. The instance
 * lock guards the namespace set, the catalog cache and the preview field.
 */
package pl.normevia.kokslib.client.i18n;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.IllegalFormatException;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;

import pl.normevia.kokslib.config.KoksLanguage;

@Environment(EnvType.CLIENT)
public final class KoksTexts {
    private final Supplier<KoksLanguage> configuredLanguage;
    /**
     * Registration order is kept because it is the fallback search order in candidateNamespaces;
     * entries are stripped and lower-cased, so " Foo" and "foo" collapse into one.
     */
    private final Set<String> namespaces = new LinkedHashSet<>();
    /**
     * Keyed "namespace:language"; a missing or unreadable file is cached as an empty map, so it is
     * not read again.
     */
    private final Map<String, Map<String, String>> catalogs = new LinkedHashMap<>();
    /**
     * Null means no preview; preview(null) stores AUTO rather than null, so it still overrides the
     * configured language.
     */
    private KoksLanguage previewLanguage;

    public KoksTexts(Supplier<KoksLanguage> configuredLanguage) {
        this.configuredLanguage = configuredLanguage;
        registerNamespace("kokslib");
    }

    public synchronized void registerNamespace(String namespace) {
        if (namespace == null || namespace.isBlank()) {
            return;
        }
        namespaces.add(namespace.strip().toLowerCase(Locale.ROOT));
    }

    public synchronized List<String> namespaces() {
        // Returns a copy, so callers can iterate without holding the lock.
        return List.copyOf(namespaces);
    }

    public synchronized void preview(KoksLanguage language) {
        previewLanguage = language == null ? KoksLanguage.AUTO : language;
    }

    public synchronized void clearPreview() {
        previewLanguage = null;
    }

    public class_2561 text(String key, Object... arguments) {
        KoksLanguage language;
        synchronized (this) {
            // Only the language choice is read under the lock; resolve takes the lock again for
            // each lookup.
            language = previewLanguage == null ? configuredLanguage.get() : previewLanguage;
        }
        if (language == null || language == KoksLanguage.AUTO) {
            return class_2561.method_43469(key, arguments);
        }

        String template = resolve(language.code(), key);
        if (template == null) {
            // With language code "en_us" this repeats the first lookup, but the cached catalog
            // makes that cheap.
            template = resolve("en_us", key);
        }
        if (template == null) {
            return class_2561.method_43470(key);
        }

        if (arguments.length == 0) {
            return class_2561.method_43470(template);
        }
        Object[] normalized = new Object[arguments.length];
        for (int index = 0; index < arguments.length; index++) {
            Object argument = arguments[index];
            // Text arguments are flattened with getString, so a %s receives their string content.
            normalized[index] = argument instanceof class_2561 text ? text.getString() : argument;
        }
        try {
            return class_2561.method_43470(String.format(Locale.ROOT, template, normalized));
        } catch (IllegalFormatException ignored) {
            return class_2561.method_43470(template);
        }
    }

    private synchronized String resolve(String language, String key) {
        for (String namespace : candidateNamespaces(key)) {
            String value = catalog(namespace, language).get(key);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    private List<String> candidateNamespaces(String key) {
        List<String> ordered = new ArrayList<>();
        for (String namespace : namespaces) {
            // Namespaces named in the key come first: "gui.kokslib.title" matches through
            // ".kokslib." and "kokslib.title" through the prefix.
            if (key != null && (key.contains("." + namespace + ".") || key.startsWith(namespace + "."))) {
                ordered.add(namespace);
            }
        }
        for (String namespace : namespaces) {
            // Every other namespace is still appended, so a key can be found in an unrelated
            // namespace's catalog.
            if (!ordered.contains(namespace)) {
                ordered.add(namespace);
            }
        }
        return ordered;
    }

    private Map<String, String> catalog(String namespace, String language) {
        String cacheKey = namespace + ":" + language;
        // computeIfAbsent on a LinkedHashMap is safe here only because every caller runs inside
        // the synchronized resolve.
        return catalogs.computeIfAbsent(cacheKey, ignored -> load(namespace, language));
    }

    private static Map<String, String> load(String namespace, String language) {
        String path = "assets/" + namespace + "/lang/" + language + ".json";
        ClassLoader loader = KoksTexts.class.getClassLoader();
        try (InputStream stream = loader.getResourceAsStream(path)) {
            if (stream == null) {
                return Map.of();
            }
            // A root that is not an object throws inside getAsJsonObject and ends in the empty-map
            // fallback below.
            JsonObject object = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
            Map<String, String> values = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                // Nested objects, arrays and nulls are skipped; numbers and booleans are kept as
                // their string form.
                if (entry.getValue().isJsonPrimitive()) {
                    values.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
            return Map.copyOf(values);
        } catch (Exception ignored) {
            return Map.of();
        }
    }
}
