/*
 * Runs KoksBackendClient against an in-process HTTP server on a free local port, whose address
 * reaches the client through the kokslib.apiBaseUrl system property. Before each refresh, a test
 * sets the content handler's reply status and the example module's latest version through static
 * volatile fields. The reply also lists a module "other" that is never registered, so filtering
 * can be checked. refreshed() starts a refresh and polls until the status leaves LOADING, while
 * the heartbeat test ticks the client until the heartbeat handler completes a shared future with
 * the request body. A proxy logger records only version-comparison warnings into a shared list.
 */
package pl.normevia.kokslib.client.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.class_310;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.slf4j.Logger;

import pl.normevia.kokslib.api.KoksModModule;
import pl.normevia.kokslib.api.KoksModsRegistry;
import pl.normevia.kokslib.network.KoksApiContent;

/**
 * Bounds each test at thirty seconds, since the polling loops below wait with no limit of their
 * own.
 */
@Timeout(30)
class KoksBackendClientTest {
    /**
     * Registered in startServer; its version 1.0.0 is what the update checks and the heartbeat
     * report compare and send.
     */
    private static final KoksModModule EXAMPLE = new KoksModModule("example", "Example", "1.0.0", "example", null, () -> true);
    /**
     * Takes four arguments in order: id, display name, latest version and the name of the jar in
     * the https download URL.
     */
    private static final String MANIFEST = "{\"id\":\"%s\",\"displayName\":\"%s\",\"latestVersion\":\"%s\",\"downloadUrl\":\"https://example.com/%s.jar\"}";

    private static HttpServer server;
    /**
     * Volatile because the test thread writes these and the server's handler thread reads them for
     * each request.
     */
    private static volatile int contentStatus;
    private static volatile String latestVersion;
    /**
     * Only the first heartbeat body is kept, since completing an already completed future does
     * nothing.
     */
    private static final CompletableFuture<String> HEARTBEAT = new CompletableFuture<>();
    /**
     * Shared by all tests; the warning test expects exactly one entry here.
     */
    private static final List<String> WARNINGS = new ArrayList<>();

    @BeforeAll
    static void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back when the base URL property
        // is set.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/v1/content", exchange -> {
            // Expects the client to ask only for registered modules, so the query is mods=example.
            assertEquals("mods=example", exchange.getRequestURI().getQuery());
            // Example's latest version comes from the field set by the test. "Other" is included
            // so the tests can see that a module which is not installed is dropped.
            byte[] body = ("{\"schemaVersion\":1,\"serverTime\":\"2026-12-01T00:00:00Z\",\"modules\":["
                    + MANIFEST.formatted("example", "Example", latestVersion, "example") + ","
                    + MANIFEST.formatted("other", "Other", "9.0.0", "other") + "]}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(contentStatus, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/api/v1/presence/heartbeat", exchange -> {
            HEARTBEAT.complete(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends the 204 with no body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        // Set before any test builds a KoksBackendClient, so each client is expected to use this
        // server.
        System.setProperty("kokslib.apiBaseUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/api");
        // Registering the module makes refresh ask for mods=example and the heartbeat list it.
        KoksModsRegistry.register(EXAMPLE);
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    @Test
    void refreshKeepsTheInstalledModulesAndTheDashboardSeesTheUpdate() throws InterruptedException {
        // Latest 1.1.0 against installed 1.0.0, so an update is expected.
        KoksBackendClient backend = refreshed(200, "1.1.0");

        KoksApiContent content = backend.snapshot().content();
        assertEquals(KoksBackendClient.Status.READY, backend.snapshot().status());
        // Only the installed module survives; "other" from the reply is filtered out.
        assertEquals(List.of("example"), content.modules.stream().map(manifest -> manifest.id).toList());
        // The update info carries the manifest's latest version and its download URL.
        assertEquals(new KoksBackendClient.UpdateInfo("1.1.0", "https://example.com/example.jar"), backend.updateFor(EXAMPLE));
    }

    @Test
    void anUnreadableLatestVersionWarnsOnceAndShowsNoUpdate() throws InterruptedException {
        // "latest" is not a semantic version, so the comparison can give no answer.
        KoksBackendClient backend = refreshed(200, "latest");

        // The second call expects no new warning, so the client is expected to warn only once for
        // this module.
        assertNull(backend.updateFor(EXAMPLE));
        assertNull(backend.updateFor(EXAMPLE));
        assertEquals(List.of("Cannot compare KOKSMODS versions for {}: installed={}, latest={}"), WARNINGS);
    }

    @Test
    void anErrorStatusGoesOffline() throws InterruptedException {
        // A 503 reply is expected to give OFFLINE and no update info.
        KoksBackendClient backend = refreshed(503, "1.1.0");

        assertEquals(KoksBackendClient.Status.OFFLINE, backend.snapshot().status());
        assertNull(backend.updateFor(EXAMPLE));
    }

    @Test
    void theHeartbeatCarriesThePlayerAndEachModule() throws Exception {
        KoksBackendClient backend = new KoksBackendClient(logger());
        class_310 client = class_310.method_1551();
        // The first heartbeat goes five seconds after the client was made.
        while (!HEARTBEAT.isDone()) {
            backend.tick(client);
            Thread.sleep(100L);
        }

        String body = HEARTBEAT.get(1, TimeUnit.SECONDS);
        // Expects the heartbeat body to carry the player's uuid and nickname, and each registered
        // module with its installed version.
        assertTrue(body.contains("\"uuid\":\"" + client.method_1548().method_44717() + "\""), body);
        assertTrue(body.contains("\"nickname\":\"Player\""), body);
        assertTrue(body.contains("\"modules\":[{\"id\":\"example\",\"version\":\"1.0.0\"}]"), body);
    }

    /**
     * Sets the reply fields before the client is built, because the handler reads them for each
     * request. Checks every 20 ms until the status leaves LOADING, relying on the class timeout if
     * it never does.
     */
    private static KoksBackendClient refreshed(int status, String latest) throws InterruptedException {
        contentStatus = status;
        latestVersion = latest;
        KoksBackendClient backend = new KoksBackendClient(logger());
        backend.refreshContent(null);
        while (backend.snapshot().status() == KoksBackendClient.Status.LOADING) {
            Thread.sleep(20L);
        }
        return backend;
    }

    /** Keeps the warnings' messages and ignores the rest. */
    private static Logger logger() {
        return (Logger) Proxy.newProxyInstance(Logger.class.getClassLoader(), new Class<?>[] {Logger.class}, (proxy, method, arguments) -> {
            // Keeps the format string, not the filled-in text, which is why the expected entry
            // still holds the {} placeholders.
            if (method.getName().equals("warn") && arguments[0] instanceof String message && message.startsWith("Cannot compare")) {
                WARNINGS.add(message);
            }
            // Boolean methods answer false and all others null; the null is ignored for the void
            // logging methods.
            return method.getReturnType() == boolean.class ? false : null;
        });
    }
}
