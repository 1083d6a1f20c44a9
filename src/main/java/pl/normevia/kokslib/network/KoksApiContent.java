/*
 * Turns a deserialized KOKSMODS API response into a bounded, validated copy through `sanitize`,
 * which rejects any schema other than 1 and then filters, orders and caps each list. Modules and
 * changelogs survive only when their mod id is in the caller's installed-id set. News and errors
 * are kept regardless of that set. Every entry that passes is deep-copied, so the returned object
 * shares no nested objects with the input. Each nested type's `isValid` runs before its `copy`,
 * and each `copy` relies on those checks having passed.
 */
package pl.normevia.kokslib.network;

import java.net.URI;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import pl.normevia.kokslib.config.KoksLanguage;

public final class KoksApiContent {
    /**
     * `sanitize` accepts only 1 here and throws on any other value.
     */
    public int schemaVersion;
    public String serverTime;
    /**
     * These lists start empty, but `sanitize` also tolerates null lists and null elements in them.
     */
    public List<ModuleManifest> modules = List.of();
    public List<Changelog> changelogs = List.of();
    public List<News> news = List.of();
    public List<ApiError> errors = List.of();

    /**
     * `sanitize` builds its result from this instance and then replaces the time and every list.
     */
    public static KoksApiContent empty() {
        KoksApiContent content = new KoksApiContent();
        content.schemaVersion = 1;
        content.serverTime = Instant.EPOCH.toString();
        return content;
    }

    public KoksApiContent sanitize(Set<String> installedIds) {
        if (schemaVersion != 1) throw new IllegalArgumentException("Unsupported KOKSMODS API schema");
        // A null installed set becomes empty, which leaves no modules or changelogs in the result.
        Set<String> allowed = new HashSet<>(installedIds == null ? Set.of() : installedIds);
        KoksApiContent result = empty();
        // An unparsable or missing server time is replaced by the current time, so the result
        // always holds a parsable instant.
        result.serverTime = validInstant(serverTime) ? serverTime : Instant.now().toString();
        // Modules keep their input order, and only the first 16 valid, installed entries survive.
        result.modules = safe(modules).stream()
                .filter(Objects::nonNull).filter(m -> allowed.contains(m.id)).filter(ModuleManifest::isValid)
                .limit(16).map(ModuleManifest::copy).toList();
        // Sorting runs after `isValid`, so `publishedInstant` only parses strings already checked.
        // The 16 newest entries are kept.
        result.changelogs = safe(changelogs).stream()
                .filter(Objects::nonNull).filter(c -> allowed.contains(c.modId)).filter(Changelog::isValid)
                .sorted(Comparator.comparing(Changelog::publishedInstant).reversed()).limit(16)
                .map(Changelog::copy).toList();
        // Highest priority first, and ties go to the later start. For example, priorities 5, 5 and
        // 1 with starts T1 < T2 come out as the 5 starting at T2, then the 5 at T1, then the 1,
        // capped at 128.
        result.news = safe(news).stream().filter(Objects::nonNull).filter(News::isValid)
                .sorted(Comparator.comparingInt((News entry) -> entry.priority).reversed().thenComparing(News::startInstant, Comparator.reverseOrder()))
                .limit(128).map(News::copy).toList();
        // Errors need a non-blank source and code and keep their input order, up to 64.
        result.errors = safe(errors).stream().filter(Objects::nonNull).filter(e -> nonBlank(e.source) && nonBlank(e.code))
                .limit(64).map(ApiError::copy).toList();
        return result;
    }

    /**
     * Null becomes an empty list, and otherwise a mutable copy is made so the input list is never
     * streamed directly.
     */
    private static <T> List<T> safe(List<T> values) { return values == null ? List.of() : new ArrayList<>(values); }
    private static boolean nonBlank(String value) { return value != null && !value.isBlank(); }
    /**
     * Null or text that `Instant.parse` rejects counts as invalid rather than throwing.
     */
    private static boolean validInstant(String value) {
        try { Instant.parse(value); return true; }
        catch (DateTimeParseException | NullPointerException ignored) { return false; }
    }
    /**
     * The scheme is compared case-insensitively. Text `URI.create` rejects, or a value with no
     * scheme such as a relative path, yields false.
     */
    public static boolean isHttpsUrl(String value) {
        try { return value != null && "https".equalsIgnoreCase(URI.create(value).getScheme()); }
        catch (IllegalArgumentException ignored) { return false; }
    }

    public static final class Localized {
        public String pl_pl;
        public String en_us;
        /**
         * With AUTO or null, the game language decides. Any code starting with "pl" in any case
         * picks Polish when present. Otherwise English is used, then Polish, then "".
         */
        public String choose(KoksLanguage configuredLanguage, String minecraftLanguage) {
            String language = configuredLanguage == null || configuredLanguage == KoksLanguage.AUTO ? minecraftLanguage : configuredLanguage.code();
            if (language != null && language.toLowerCase(Locale.ROOT).startsWith("pl") && nonBlank(pl_pl)) return pl_pl;
            if (nonBlank(en_us)) return en_us;
            return nonBlank(pl_pl) ? pl_pl : "";
        }
        private Localized copy() { Localized copy = new Localized(); copy.pl_pl = pl_pl; copy.en_us = en_us; return copy; }
        /**
         * Both languages must be present and within the limit, so `choose` normally has either
         * text available.
         */
        private boolean isValid(int maximumLength) {
            return nonBlank(pl_pl) && pl_pl.length() <= maximumLength && nonBlank(en_us) && en_us.length() <= maximumLength;
        }
    }

    public static final class ModuleManifest {
        public String id;
        public String displayName;
        public String latestVersion;
        public String downloadUrl;
        /**
         * A module needs an id, a name, a version and an https download link.
         */
        public boolean isValid() { return nonBlank(id) && nonBlank(displayName) && nonBlank(latestVersion) && isHttpsUrl(downloadUrl); }
        private ModuleManifest copy() {
            ModuleManifest value = new ModuleManifest(); value.id = id; value.displayName = displayName;
            value.latestVersion = latestVersion; value.downloadUrl = downloadUrl; return value;
        }
    }

    public static final class Changelog {
        public String modId;
        public String modName;
        public String version;
        public String publishedAt;
        public Localized title;
        public Localized bodyMarkdown;
        public boolean isValid() {
            // The title is capped at 256 characters per language, and the body at the parser's 16
            // KiB input limit.
            return nonBlank(modId) && nonBlank(modName) && nonBlank(version) && validInstant(publishedAt)
                    && title != null && title.isValid(256) && bodyMarkdown != null && bodyMarkdown.isValid(KoksMarkdownParser.MAX_MARKDOWN_LENGTH);
        }
        /**
         * Throws on unparsable text, so call it only on validated entries.
         */
        public Instant publishedInstant() { return Instant.parse(publishedAt); }
        private Changelog copy() {
            Changelog value = new Changelog(); value.modId = modId; value.modName = modName; value.version = version;
            // This dereferences `title` and `bodyMarkdown` without checks, which is sound only
            // after `isValid`.
            value.publishedAt = publishedAt; value.title = title.copy(); value.bodyMarkdown = bodyMarkdown.copy();
            return value;
        }
    }

    public static final class NewsAction {
        public Localized label;
        public String url;
        /**
         * A label of up to 64 characters per language and an https link are both required.
         */
        private boolean isValid() { return label != null && label.isValid(64) && isHttpsUrl(url); }
        private NewsAction copy() { NewsAction value = new NewsAction(); value.label = label.copy(); value.url = url; return value; }
    }

    public static final class News {
        public String id;
        public String startAt;
        public String endAt;
        public int priority;
        public Localized message;
        public NewsAction action;
        public boolean isValid() {
            // Start must be strictly before end, so equal instants fail. The instant parses run
            // only after both strings were validated.
            return nonBlank(id) && validInstant(startAt) && validInstant(endAt) && startInstant().isBefore(endInstant())
                    && message != null && message.isValid(1024) && (action == null || action.isValid());
        }
        public Instant startInstant() { return Instant.parse(startAt); }
        public Instant endInstant() { return Instant.parse(endAt); }
        private News copy() {
            News value = new News(); value.id = id; value.startAt = startAt; value.endAt = endAt; value.priority = priority;
            // The action is optional and stays null when absent.
            value.message = message.copy(); value.action = action == null ? null : action.copy(); return value;
        }
    }

    public static final class ApiError {
        public String source;
        public String code;
        private ApiError copy() { ApiError value = new ApiError(); value.source = source; value.code = code; return value; }
    }
}
