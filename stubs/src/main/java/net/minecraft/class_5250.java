// Stand-in for the game's MutableText (class_5250): a text with styles; it also holds the
// stand-in's translation lookup.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Holds a lazily read string plus a list of styles, and translates keys from the loaded mods' lang
 * files, caching each file per mod and language on first use.
 */
public final class class_5250 implements class_2561 {
    private static final Map<String, Map<String, String>> CATALOGS = new ConcurrentHashMap<>();

    private final Supplier<String> content;
    private final List<class_124> styles = new ArrayList<>();

    class_5250(Supplier<String> content) {
        this.content = content;
    }

    public class_5250 method_27692(class_124 style) {
        styles.add(style);
        return this;
    }

    public List<class_124> styles() {
        return styles;
    }

    @Override
    public String getString() {
        return content.get();
    }

    /** The key in the game language of the loaded mods, then in en_us, then the key itself. */
    static String translate(String key, Object... arguments) {
        String template = lookup(class_310.method_1551().method_1526().method_4669(), key);
        if (template == null) {
            template = lookup("en_us", key);
        }
        if (template == null) {
            return key;
        }
        Object[] values = new Object[arguments.length];
        for (int index = 0; index < arguments.length; index++) {
            values[index] = arguments[index] instanceof class_2561 text ? text.getString() : arguments[index];
        }
        try {
            return String.format(template, values);
        } catch (IllegalFormatException ignored) {
            return template;
        }
    }

    private static String lookup(String language, String key) {
        for (String namespace : FabricLoader.getInstance().modIds()) {
            String value = CATALOGS.computeIfAbsent(namespace + "/" + language, ignored -> load(namespace, language)).get(key);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    private static Map<String, String> load(String namespace, String language) {
        Map<String, String> values = new ConcurrentHashMap<>();
        try (InputStream stream = class_5250.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/lang/" + language + ".json")) {
            if (stream != null) {
                for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                    values.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
        } catch (Exception exception) {
            // A lang file that cannot be read or parsed throws here, whereas the game logs it and
            // skips it.
            throw new IllegalStateException("Could not read the lang file " + namespace + "/" + language, exception);
        }
        return values;
    }
}
