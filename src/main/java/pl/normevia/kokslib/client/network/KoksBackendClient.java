/*
 * Fetches a content manifest for the registered modules from a backend and publishes each result
 * as an immutable Snapshot in a volatile field. refreshContent takes a new request id, marks the
 * snapshot LOADING and sends an async GET; its completion goes through publish, which drops any
 * result whose id is no longer the latest. News from a response is cached for five minutes across
 * refreshes. tick is meant to be called repeatedly; it sends at most one presence heartbeat per
 * minute and never two at once. updateFor compares an installed module version with the latest
 * manifest in a READY snapshot.
 */
package pl.normevia.kokslib.client.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;

import org.slf4j.Logger;

import pl.normevia.kokslib.api.KoksModModule;
import pl.normevia.kokslib.api.KoksModsRegistry;
import pl.normevia.kokslib.network.KoksApiContent;
import pl.normevia.kokslib.network.KoksSemanticVersion;

@Environment(EnvType.CLIENT)
public final class KoksBackendClient {
    public static final String DEFAULT_API_BASE = "https://mods-backend.example/api/";

    private static final long NEWS_CACHE_TTL_NANOS = Duration.ofMinutes(5).toNanos();
    private static final long HEARTBEAT_INTERVAL_MS = Duration.ofMinutes(1).toMillis();
    /**
     * The first heartbeat is held back until five seconds after construction.
     */
    private static final long FIRST_HEARTBEAT_DELAY_MS = 5_000L;
    /**
     * With HTML escaping off, characters such as < and = appear literally in the heartbeat JSON.
     */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Logger logger;
    private final HttpClient http;
    private final URI apiBase;
    /**
     * Each refresh takes a new id, so a slow older response arriving after a newer refresh cannot
     * overwrite the newer snapshot.
     */
    private final AtomicLong requestSequence = new AtomicLong();
    /**
     * Claimed with compareAndSet in tick and released when the request completes.
     */
    private final AtomicBoolean heartbeatInFlight = new AtomicBoolean();
    /**
     * Holds "id:installed:latest" triples so an uncomparable version pair is logged once, not on
     * every updateFor call.
     */
    private final Set<String> warnedVersions = ConcurrentHashMap.newKeySet();

    /**
     * Revision grows by one on every snapshot change, so readers can compare it to detect new
     * data.
     */
    private volatile Snapshot snapshot = new Snapshot(Status.IDLE, KoksApiContent.empty(), 0L);
    private volatile NewsCache newsCache;
    private volatile long nextHeartbeatAt = System.currentTimeMillis() + FIRST_HEARTBEAT_DELAY_MS;

    public KoksBackendClient(Logger logger) {
        this.logger = logger;
        // The system property kokslib.apiBaseUrl overrides the default base after the checks in
        // resolveApiBase.
        this.apiBase = resolveApiBase(System.getProperty("kokslib.apiBaseUrl"));
        this.http = HttpClient.newBuilder()
                .connectTimeout(Duration.ofSeconds(5))
                .followRedirects(HttpClient.Redirect.NORMAL)
                .build();
    }

    public Snapshot snapshot() {
        return snapshot;
    }

    public void refreshContent(class_310 client) {
        List<KoksModModule> modules = KoksModsRegistry.modules();
        if (modules.isEmpty()) {
            // Taking a new id here also discards the result of any request still in flight.
            publish(client, Status.READY, KoksApiContent.empty(), requestSequence.incrementAndGet());
            return;
        }

        // Ids are deduplicated and sorted, so ["b", "a", "b"] becomes "a,b" and the query does not
        // depend on registration order.
        String ids = modules.stream()
                .map(KoksModModule::id)
                .distinct()
                .sorted()
                .reduce((left, right) -> left + "," + right)
                .orElse("");
        long requestId = requestSequence.incrementAndGet();
        // Written directly on the calling thread, not through publish; valid cached news stays
        // visible while loading.
        snapshot = new Snapshot(Status.LOADING, contentWithCachedNews(KoksApiContent.empty(), System.nanoTime()), snapshot.revision() + 1);

        // URLEncoder turns "a,b" into "a%2Cb"; the base always ends with "/", so resolve appends
        // the path instead of replacing its last segment.
        URI uri = apiBase.resolve("v1/content?mods=" + URLEncoder.encode(ids, StandardCharsets.UTF_8));
        HttpRequest request = HttpRequest.newBuilder(uri)
                .timeout(Duration.ofSeconds(6))
                .header("Accept", "application/json")
                .header("User-Agent", "KoksLib/" + libraryVersion())
                .GET()
                .build();

        http.sendAsync(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8))
                .whenComplete((response, failure) -> {
                    if (failure != null || response == null || response.statusCode() != 200) {
                        logger.warn("Could not fetch KOKSMODS content from {}: {}", uri,
                                failure == null ? "HTTP " + (response == null ? "unknown" : response.statusCode()) : failure.toString());
                        publish(client, Status.OFFLINE, KoksApiContent.empty(), requestId);
                        return;
                    }
                    try {
                        // The limit counts characters of a body that has already been received in
                        // full.
                        if (response.body().length() > 2_000_000) {
                            throw new IllegalArgumentException("KOKSMODS response exceeds 2 MB");
                        }
                        KoksApiContent parsed = GSON.fromJson(response.body(), KoksApiContent.class);
                        Set<String> installed = modules.stream()
                                .map(KoksModModule::id)
                                .collect(Collectors.toSet());
                        KoksApiContent content = parsed == null ? KoksApiContent.empty() : parsed.sanitize(installed);
                        long nowNanos = System.nanoTime();
                        NewsCache cached = newsCache;
                        // While the cache is valid, cached news replaces the response's news, so
                        // news changes at most every five minutes; otherwise this response's news
                        // starts a new cache period.
                        if (cached != null && cached.isValid(nowNanos)) {
                            content.news = cached.news();
                        } else {
                            newsCache = new NewsCache(content.news, nowNanos + NEWS_CACHE_TTL_NANOS);
                        }
                        publish(client, Status.READY, content, requestId);
                    } catch (RuntimeException exception) {
                        logger.warn("Invalid KOKSMODS content response from {}", uri, exception);
                        publish(client, Status.OFFLINE, KoksApiContent.empty(), requestId);
                    }
                });
    }

    public void tick(class_310 client) {
        long now = System.currentTimeMillis();
        // The time check runs first; compareAndSet then both tests and claims the in-flight flag,
        // so two concurrent callers cannot both send.
        if (now < nextHeartbeatAt || !heartbeatInFlight.compareAndSet(false, true)) {
            return;
        }
        // Scheduled before sending, so a skipped or failed heartbeat still waits a full minute
        // before the next try.
        nextHeartbeatAt = now + HEARTBEAT_INTERVAL_MS;

        UUID uuid = client.method_1548().method_44717();
        List<KoksModModule> modules = KoksModsRegistry.modules();
        if (uuid == null || modules.isEmpty()) {
            // The flag must be released here, or every later heartbeat would be blocked.
            heartbeatInFlight.set(false);
            return;
        }

        Heartbeat heartbeat = new Heartbeat();
        heartbeat.uuid = uuid.toString();
        heartbeat.nickname = client.method_1548().method_1676();
        heartbeat.minecraftVersion = FabricLoader.getInstance()
                .getModContainer("minecraft")
                .map(container -> container.getMetadata().getVersion().getFriendlyString())
                .orElse("unknown");
        heartbeat.modules = modules.stream()
                .map(module -> new HeartbeatModule(module.id(), module.version()))
                .toList();

        HttpRequest request = HttpRequest.newBuilder(apiBase.resolve("v1/presence/heartbeat"))
                .timeout(Duration.ofSeconds(6))
                .header("Content-Type", "application/json")
                .header("User-Agent", "KoksLib/" + libraryVersion())
                .POST(HttpRequest.BodyPublishers.ofString(GSON.toJson(heartbeat), StandardCharsets.UTF_8))
                .build();
        http.sendAsync(request, HttpResponse.BodyHandlers.discarding())
                .whenComplete((response, failure) -> {
                    // Released for every outcome, before any logging.
                    heartbeatInFlight.set(false);
                    // Only 204 counts as success; failures are logged at debug level and are not
                    // retried before the next interval.
                    if (failure != null || response == null || response.statusCode() != 204) {
                        logger.debug("KOKSMODS heartbeat failed: {}",
                                failure == null ? "HTTP " + (response == null ? "unknown" : response.statusCode()) : failure.toString());
                    }
                });
    }

    public UpdateInfo updateFor(KoksModModule module) {
        // Gives no answer while loading, offline or idle, even if older content exists.
        if (snapshot.status() != Status.READY) {
            return null;
        }
        KoksApiContent.ModuleManifest manifest = snapshot.content().modules.stream()
                .filter(candidate -> module.id().equals(candidate.id))
                .findFirst()
                .orElse(null);
        if (manifest == null) {
            return null;
        }
        var available = KoksSemanticVersion.isUpdateAvailable(module.version(), manifest.latestVersion);
        // An empty result means the two versions could not be compared.
        if (available.isEmpty()) {
            String warning = module.id() + ":" + module.version() + ":" + manifest.latestVersion;
            if (warnedVersions.add(warning)) {
                logger.warn("Cannot compare KOKSMODS versions for {}: installed={}, latest={}", module.id(), module.version(), manifest.latestVersion);
            }
            return null;
        }
        // For example, installed 1.0.0 and latest 1.2.0 give an UpdateInfo when the comparison
        // says an update is available; otherwise null.
        return available.get() ? new UpdateInfo(manifest.latestVersion, manifest.downloadUrl) : null;
    }

    private void publish(class_310 client, Status status, KoksApiContent content, long requestId) {
        Runnable update = () -> {
            // The id check and the write happen together inside the runnable, so the comparison
            // runs on the same thread that replaces the snapshot.
            if (requestSequence.get() != requestId) {
                return;
            }
            snapshot = new Snapshot(status, content, snapshot.revision() + 1);
        };
        // With no client the update runs on the calling thread, such as the HTTP completion
        // thread.
        if (client == null) {
            update.run();
        } else {
            client.execute(update);
        }
    }

    /**
     * Keeps valid cached news and drops an expired cache, so the next READY response starts a
     * fresh cache.
     */
    private KoksApiContent contentWithCachedNews(KoksApiContent content, long nowNanos) {
        NewsCache cached = newsCache;
        if (cached != null && cached.isValid(nowNanos)) {
            content.news = cached.news();
        } else if (cached != null) {
            newsCache = null;
        }
        return content;
    }

    private static URI resolveApiBase(String configured) {
        // A null or blank value selects the default; other values are trimmed.
        String candidate = configured == null || configured.isBlank() ? DEFAULT_API_BASE : configured.trim();
        if (!candidate.endsWith("/")) {
            candidate += "/";
        }
        URI uri;
        try {
            uri = URI.create(candidate);
        } catch (IllegalArgumentException ignored) {
            return URI.create(DEFAULT_API_BASE);
        }
        // Only HTTPS is accepted, except plain HTTP to the local machine
        boolean https = "https".equalsIgnoreCase(uri.getScheme());
        boolean localHttp = "http".equalsIgnoreCase(uri.getScheme())
                && ("localhost".equalsIgnoreCase(uri.getHost()) || "127.0.0.1".equals(uri.getHost()));
        // A URI with no scheme, another scheme, or plain HTTP to a remote host falls back to the
        // default.
        return https || localHttp ? uri : URI.create(DEFAULT_API_BASE);
    }

    /**
     * Supplies the version in the User-Agent header, or "unknown" when no kokslib container is
     * found.
     */
    private static String libraryVersion() {
        return FabricLoader.getInstance()
                .getModContainer("kokslib")
                .map(container -> container.getMetadata().getVersion().getFriendlyString())
                .orElse("unknown");
    }

    @Environment(EnvType.CLIENT)
    public enum Status {
        IDLE,
        LOADING,
        READY,
        OFFLINE
    }

    @Environment(EnvType.CLIENT)
    public record Snapshot(Status status, KoksApiContent content, long revision) {
    }

    @Environment(EnvType.CLIENT)
    public record UpdateInfo(String latestVersion, String downloadUrl) {
    }

    @Environment(EnvType.CLIENT)
    private record NewsCache(List<KoksApiContent.News> news, long expiresAtNanos) {
        private boolean isValid(long nowNanos) {
            // Difference comparison stays correct when nanoTime wraps around
            return nowNanos - expiresAtNanos < 0;
        }
    }

    @Environment(EnvType.CLIENT)
    private static final class Heartbeat {
        String uuid;
        String nickname;
        String minecraftVersion;
        List<HeartbeatModule> modules;
    }

    @Environment(EnvType.CLIENT)
    private record HeartbeatModule(String id, String version) {
    }
}
