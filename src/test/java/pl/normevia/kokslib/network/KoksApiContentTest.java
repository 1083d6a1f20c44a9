/*
 * Checks KoksApiContent: sanitize takes the set of installed mod ids and returns filtered, sorted
 * content, and the class also provides an https check and localized text choice. The helper
 * builders fill the public fields with valid values, so each test changes only what it checks.
 */
package pl.normevia.kokslib.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import pl.normevia.kokslib.config.KoksLanguage;

class KoksApiContentTest {

    private static KoksApiContent.Localized text(String english, String polish) {
        KoksApiContent.Localized text = new KoksApiContent.Localized();
        text.en_us = english;
        text.pl_pl = polish;
        return text;
    }

    private static KoksApiContent.ModuleManifest module(String id, String downloadUrl) {
        KoksApiContent.ModuleManifest module = new KoksApiContent.ModuleManifest();
        module.id = id;
        module.displayName = id;
        module.latestVersion = "1.0.0";
        module.downloadUrl = downloadUrl;
        return module;
    }

    private static KoksApiContent.Changelog changelog(String modId, String publishedAt) {
        KoksApiContent.Changelog changelog = new KoksApiContent.Changelog();
        changelog.modId = modId;
        changelog.modName = modId;
        changelog.version = "1.0.0";
        changelog.publishedAt = publishedAt;
        changelog.title = text("Title", "Tytuł");
        changelog.bodyMarkdown = text("Body", "Treść");
        return changelog;
    }

    /**
     * The end date is fixed in 2030, and an action is added only when a URL is given.
     */
    private static KoksApiContent.News news(String id, int priority, String startAt, String actionUrl) {
        KoksApiContent.News news = new KoksApiContent.News();
        news.id = id;
        news.priority = priority;
        news.startAt = startAt;
        news.endAt = "2030-01-01T00:00:00Z";
        news.message = text("News", "Wieści");
        if (actionUrl != null) {
            news.action = new KoksApiContent.NewsAction();
            news.action.label = text("Open", "Otwórz");
            news.action.url = actionUrl;
        }
        return news;
    }

    @Test
    void anUnsupportedSchemaIsRefused() {
        KoksApiContent content = KoksApiContent.empty();
        // Schema 2 is expected to be refused with IllegalArgumentException, whatever mods are
        // installed.
        content.schemaVersion = 2;

        assertThrows(IllegalArgumentException.class, () -> content.sanitize(Set.of("a")));
    }

    @Test
    void onlyInstalledValidEntriesAreKeptAndInvalidOnesUseNoSlot() {
        KoksApiContent content = KoksApiContent.empty();
        List<KoksApiContent.ModuleManifest> modules = new ArrayList<>();
        // Five entries with http download URLs, then twenty valid ones, all with the same id "a".
        for (int index = 0; index < 5; index++) {
            modules.add(module("a", "http://insecure.example.com/a.jar"));
        }
        for (int index = 0; index < 20; index++) {
            modules.add(module("a", "https://example.com/" + index + ".jar"));
        }
        // "b" is valid but not installed.
        modules.add(module("b", "https://example.com/b.jar"));
        content.modules = modules;
        // Of the three changelogs, only the first should stay: "b" is not installed and the last
        // has an unreadable date.
        content.changelogs = List.of(changelog("a", "2026-01-01T00:00:00Z"), changelog("b", "2026-01-01T00:00:00Z"),
                changelog("a", "not a date"));

        KoksApiContent sanitized = content.sanitize(Set.of("a"));

        // The insecure entries are dropped without counting toward the cap, so of the twenty valid
        // entries the first sixteen are kept in input order. The repeated id is not merged.
        assertEquals(16, sanitized.modules.size());
        assertEquals("https://example.com/0.jar", sanitized.modules.get(0).downloadUrl);
        assertEquals(List.of("a"), sanitized.changelogs.stream().map(changelog -> changelog.modId).toList());
        // A null installed set is expected to keep no modules.
        assertEquals(List.of(), content.sanitize(null).modules);
    }

    @Test
    void changelogsAreNewestFirstAndNewsByPriorityThenLaterStart() {
        KoksApiContent content = KoksApiContent.empty();
        content.changelogs = List.of(changelog("a", "2026-01-01T00:00:00Z"), changelog("a", "2026-03-01T00:00:00Z"));
        // "insecure" has an http action and "backwards" starts after its 2030 end, so both are
        // expected to be dropped. Of the rest, priority 5 comes before 1, and of the two at 5 the
        // later start goes first.
        content.news = List.of(news("low", 1, "2026-01-01T00:00:00Z", null), news("early", 5, "2025-01-01T00:00:00Z", null),
                news("late", 5, "2026-01-01T00:00:00Z", "https://example.com"), news("insecure", 9, "2026-01-01T00:00:00Z", "http://example.com"),
                news("backwards", 9, "2031-01-01T00:00:00Z", null));

        KoksApiContent sanitized = content.sanitize(Set.of("a"));

        assertEquals("2026-03-01T00:00:00Z", sanitized.changelogs.get(0).publishedAt);
        assertEquals(List.of("late", "early", "low"), sanitized.news.stream().map(news -> news.id).toList());
    }

    @Test
    void onlyHttpsUrlsPass() {
        // The scheme matches regardless of case; a space in the host and null are both rejected.
        assertEquals(true, KoksApiContent.isHttpsUrl("HTTPS://example.com/x"));
        assertEquals(false, KoksApiContent.isHttpsUrl("http://example.com/x"));
        assertEquals(false, KoksApiContent.isHttpsUrl("https://exa mple.com"));
        assertEquals(false, KoksApiContent.isHttpsUrl(null));
    }

    @Test
    void localizedTextFollowsTheChosenThenTheGameLanguage() {
        KoksApiContent.Localized both = text("Hello", "Cześć");

        // The chosen language wins over the game language; AUTO uses the game language.
        assertEquals("Cześć", both.choose(KoksLanguage.PL_PL, "en_us"));
        assertEquals("Hello", both.choose(KoksLanguage.EN_US, "pl_pl"));
        assertEquals("Cześć", both.choose(KoksLanguage.AUTO, "pl_pl"));
        // No choice and an unlisted game language give English.
        assertEquals("Hello", both.choose(null, "de_de"));
        // Blank English text falls back to the Polish, and when both are null the result is an
        // empty string.
        assertEquals("Cześć", text(" ", "Cześć").choose(KoksLanguage.EN_US, "en_us"));
        assertEquals("", text(null, null).choose(KoksLanguage.EN_US, "en_us"));
    }
}
