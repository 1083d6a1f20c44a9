// A small working replacement of the KOKSMODS backend, for local runs; it is not the real backend.
// It listens on 127.0.0.1 at the port given as the first argument and serves, under /api/:
//   GET  v1/content?mods=a,b       the manifests and changelogs of the listed mod ids and the news
//                                  in force, from the data file (the second argument, or the
//                                  sample-content.json beside this class);
//   POST v1/presence/heartbeat     prints one line for the heartbeat and answers 204.
package koksmods;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Arrays;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public final class BackendServer {
    private BackendServer() {
    }

    public static void main(String[] arguments) throws IOException {
        JsonObject data;
        try (Reader reader = arguments.length > 1
                ? Files.newBufferedReader(Path.of(arguments[1]))
                : new InputStreamReader(BackendServer.class.getResourceAsStream("sample-content.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(arguments[0])), 0);
        server.createContext("/api/v1/content", exchange -> {
            if (!exchange.getRequestMethod().equals("GET")) {
                answer(exchange, 405, null);
                return;
            }
            answer(exchange, 200, content(data, requestedMods(exchange.getRequestURI().getRawQuery()), Instant.now()));
        });
        server.createContext("/api/v1/presence/heartbeat", exchange -> {
            if (!exchange.getRequestMethod().equals("POST")) {
                answer(exchange, 405, null);
                return;
            }
            JsonObject heartbeat = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            String modules = heartbeat.getAsJsonArray("modules").asList().stream()
                    .map(module -> module.getAsJsonObject().get("id").getAsString() + " " + module.getAsJsonObject().get("version").getAsString())
                    .collect(Collectors.joining(", "));
            System.out.println("heartbeat " + heartbeat.get("nickname").getAsString() + " " + heartbeat.get("uuid").getAsString()
                    + " minecraft " + heartbeat.get("minecraftVersion").getAsString() + " modules " + modules);
            answer(exchange, 204, null);
        });
        server.start();
        System.out.println("KOKSMODS backend replacement at http://127.0.0.1:" + arguments[0] + "/api/");
    }

    private static Set<String> requestedMods(String rawQuery) {
        for (String parameter : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            if (parameter.startsWith("mods=")) {
                return Arrays.stream(URLDecoder.decode(parameter.substring(5), StandardCharsets.UTF_8).split(","))
                        .map(String::trim).collect(Collectors.toSet());
            }
        }
        return Set.of();
    }

    /** The data file's entries for the requested mods, and its news in force at the given time. */
    private static JsonObject content(JsonObject data, Set<String> mods, Instant now) {
        JsonObject content = new JsonObject();
        content.addProperty("schemaVersion", 1);
        content.addProperty("serverTime", now.toString());
        content.add("modules", select(data.getAsJsonArray("modules"), entry -> mods.contains(entry.get("id").getAsString())));
        content.add("changelogs", select(data.getAsJsonArray("changelogs"), entry -> mods.contains(entry.get("modId").getAsString())));
        content.add("news", select(data.getAsJsonArray("news"), entry -> !now.isBefore(Instant.parse(entry.get("startAt").getAsString()))
                && now.isBefore(Instant.parse(entry.get("endAt").getAsString()))));
        content.add("errors", new JsonArray());
        return content;
    }

    private static JsonArray select(JsonArray entries, Predicate<JsonObject> keep) {
        JsonArray selected = new JsonArray();
        for (JsonElement entry : entries) {
            if (keep.test(entry.getAsJsonObject())) {
                selected.add(entry);
            }
        }
        return selected;
    }

    private static void answer(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
