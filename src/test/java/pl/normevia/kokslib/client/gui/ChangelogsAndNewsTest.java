/*
 * Serves one content document from a local HTTP server, points KoksLib's backend at it and opens
 * the changelogs page of the global settings screen. Once the backend reports READY, the test
 * checks that the changelog card's markdown is drawn with its styles, that scrolling moves it,
 * that the news arrows switch entries, and that clicking a link or a news action prints an opened
 * line to standard output.
 */
package pl.normevia.kokslib.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_310;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.normevia.kokslib.StandInGame;
import pl.normevia.kokslib.api.KoksModModule;
import pl.normevia.kokslib.api.KoksModsRegistry;
import pl.normevia.kokslib.client.KoksLibClient;
import pl.normevia.kokslib.client.network.KoksBackendClient;

class ChangelogsAndNewsTest {
    /**
     * A localized text object; formatted fills in the English value first and the Polish value
     * second.
     */
    private static final String TEXT = "{\"en_us\":\"%s\",\"pl_pl\":\"%s\"}";
    /**
     * Schema version 1 with one changelog, mod 1.1.0, and two news entries, where only the first
     * has an action; the English body repeats a list item thirty times so the card overflows and
     * can scroll.
     */
    private static final String CONTENT = "{\"schemaVersion\":1,\"changelogs\":[{\"modId\":\"mod\",\"modName\":\"Mod\",\"version\":\"1.1.0\","
            + "\"publishedAt\":\"2026-11-20T12:00:00Z\",\"title\":" + TEXT.formatted("Mod 1.1.0", "Mod 1.1.0") + ",\"bodyMarkdown\":"
            + TEXT.formatted("## New\\n- **Fast** start\\nSee [site](https://example.com/site)" + "\\n- more".repeat(30), "Nowe") + "}],"
            + "\"news\":[{\"id\":\"first\",\"startAt\":\"2025-01-01T00:00:00Z\",\"endAt\":\"2035-01-01T00:00:00Z\",\"message\":"
            + TEXT.formatted("First news", "Pierwsza") + ",\"action\":{\"label\":" + TEXT.formatted("Read", "Czytaj")
            + ",\"url\":\"https://example.com/news\"}},{\"id\":\"second\",\"startAt\":\"2025-01-01T00:00:00Z\","
            + "\"endAt\":\"2035-01-01T00:00:00Z\",\"message\":" + TEXT.formatted("Second news", "Druga") + "}]}";

    @TempDir
    static Path gameDir;

    @Test
    void changelogCardsDrawTheirMarkdownScrollAndOpenLinksBesideTheRotatingNews() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/v1/content", exchange -> {
            byte[] body = CONTENT.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Set before the client starts and before the screen opens; the base ends in /api/ and the
        // handler answers on /api/v1/content.
        System.setProperty("kokslib.apiBaseUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/api/");
        class_310 client = StandInGame.start(gameDir);
        // Registers an installed module whose id matches the changelog's modId, at the older
        // version 1.0.0.
        KoksModsRegistry.register(new KoksModModule("mod", "Mod", "1.0.0", "Mod", null, () -> true));

        client.method_1507(new KoksGlobalSettingsScreen(KoksGlobalPage.CHANGELOGS));
        // The first frame is drawn before any response arrives, so the page shows its loading
        // text.
        assertTrue(StandInGame.drawn(client.render(), "Loading changelogs..."));
        // Sleeps 20 ms and ticks the client until the backend snapshot reports READY.
        while (KoksLibClient.backend().snapshot().status() != KoksBackendClient.Status.READY) {
            Thread.sleep(20L);
            client.tick(null);
        }
        server.stop(0);
        // Each news entry shows for 8 s; leave a second to look at it.
        long intoSlot = System.currentTimeMillis() % 8_000L;
        // For example, at 7,400 ms into a slot it sleeps 600 ms, so the checks start at the
        // beginning of the next entry's slot.
        if (intoSlot > 7_000L) {
            Thread.sleep(8_000L - intoSlot);
        }

        List<String> frame = client.render();
        // Markdown is drawn piece by piece: the heading in bold at row 156, the yellow bullet and
        // the bold word 15 pixels lower at 171, and the underlined link text at 184.
        assertTrue(frame.contains("text 243 156 \"New\" [bold]"), frame::toString);
        assertTrue(frame.contains("text 243 171 \"•\" [yellow]"), frame::toString);
        assertTrue(frame.contains("text 253 171 \"Fast\" [bold]"), frame::toString);
        assertTrue(frame.contains("text 267 184 \"site\" [underline]"), frame::toString);

        // A wheel amount of -1 scrolls the content, moving the link up 30 pixels from 184 to 154.
        client.tick("scroll 400 300 -1");
        assertTrue(client.render().contains("text 267 154 \"site\" [underline]"));
        // Which news entry is showing depends on the time slot, so the entry is read from the
        // frame before the arrow click instead of assumed.
        String first = StandInGame.drawn(frame, "First news") ? "First news" : "Second news";
        StandInGame.click(client, ">");
        assertNotEquals(first, StandInGame.drawn(client.render(), "First news") ? "First news" : "Second news");
        // Only the first entry has the Read action; if the arrow moved to it already, nothing is
        // done, otherwise the other arrow goes back to it.
        if (!StandInGame.drawn(client.render(), "Read")) {
            StandInGame.click(client, "<");
        }

        PrintStream out = System.out;
        ByteArrayOutputStream opened = new ByteArrayOutputStream();
        // Each opened address shows up as an 'opened' line on standard output, so output is
        // captured here and restored in finally even if a click throws.
        System.setOut(new PrintStream(opened, true, StandardCharsets.UTF_8));
        try {
            StandInGame.click(client, "site");
            StandInGame.click(client, "Read");
        } finally {
            System.setOut(out);
        }
        assertEquals("opened https://example.com/site\nopened https://example.com/news\n", opened.toString(StandardCharsets.UTF_8));
    }
}
