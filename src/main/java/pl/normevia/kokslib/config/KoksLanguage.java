/*
 * Language choices, each with a lowercase locale code or none for AUTO, parsed leniently from
 * names.
 */
package pl.normevia.kokslib.config;

import java.util.Locale;

/**
 * Explicit language selection.
 */
public enum KoksLanguage {
    AUTO(null),
    PL_PL("pl_pl"),
    EN_US("en_us");

    private final String code;

    KoksLanguage(String code) {
        this.code = code;
    }

    public String code() {
        return code;
    }

    public KoksLanguage next() {
        KoksLanguage[] values = values();
        return values[(ordinal() + 1) % values.length];
    }

    public static KoksLanguage fromName(String value) {
        if (value == null || value.isBlank()) {
            return AUTO;
        }
        try {
            // Input is trimmed and uppercased, so " en_us " maps to EN_US, while unknown names
            // fall back to AUTO.
            return valueOf(value.strip().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return AUTO;
        }
    }
}
