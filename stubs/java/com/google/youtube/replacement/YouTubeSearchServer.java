// Replacement for the YouTube Data API v3 search endpoint (GET /youtube/v3/search), which can't be reached here.
// A small HTTP server on this machine's loopback address only, serving a channel's videos from a JSON file.
//   java ... com.google.youtube.replacement.YouTubeSearchServer [port, default 8089, 0 = any free port] [videos file, default stubs/videos.json]
// The videos file is an object keyed by channel id; each channel holds an array of {"videoId", "title", "publishedAt"}.
package com.google.youtube.replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public final class YouTubeSearchServer {
    private YouTubeSearchServer() {
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        String file = args.length > 1 ? args[1] : "stubs/videos.json";
        HttpServer server = start(port, file);
        System.out.println("YouTube search replacement: http://localhost:" + server.getAddress().getPort()
                + "/youtube/v3/search (videos from " + file + ")");
    }

    /**
     * Reads the videos file and starts the server on the loopback address at the port (0 picks a
     * free one: read it back with getAddress().getPort()). Stop it with stop(0).
     */
    public static HttpServer start(int port, String file) throws IOException {
        final JsonObject channels;
        try (Reader reader = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
            channels = JsonParser.parseReader(reader).getAsJsonObject();
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/youtube/v3/search", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    if (!"GET".equals(exchange.getRequestMethod())
                            || !"/youtube/v3/search".equals(exchange.getRequestURI().getPath())) {
                        send(exchange, 404, error("Not found"));
                        return;
                    }
                    // No key or part parameter is needed, and only channelId, maxResults and
                    // pageToken are read; the real API rejects a request without part.
                    Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
                    int maxResults;
                    int start;
                    try {
                        maxResults = query.containsKey("maxResults") ? Integer.parseInt(query.get("maxResults")) : 5;
                        String token = query.get("pageToken");
                        // Tokens are decimal item offsets, as nextPageToken below gives them,
                        // while real API tokens are opaque strings.
                        start = token == null || token.isEmpty() ? 0 : Integer.parseInt(token);
                    } catch (NumberFormatException e) {
                        send(exchange, 400, error("Invalid maxResults or pageToken"));
                        return;
                    }
                    // There is no upper bound, while the real API accepts maxResults only from 0
                    // to 50.
                    if (maxResults < 0 || start < 0) {
                        send(exchange, 400, error("Invalid maxResults or pageToken"));
                        return;
                    }
                    // Videos keep file order rather than the real API's default relevance order,
                    // and an unknown channel gives no items.
                    JsonElement channel = channels.get(String.valueOf(query.get("channelId")));
                    JsonArray videos = channel != null && channel.isJsonArray() ? channel.getAsJsonArray() : new JsonArray();
                    JsonArray items = new JsonArray();
                    int end = Math.min(videos.size(), start + maxResults);
                    for (int i = start; i < end; i++) {
                        items.add(item(videos.get(i).getAsJsonObject()));
                    }
                    // The real response also carries kind, etag and pageInfo, while here only
                    // items and nextPageToken are sent.
                    JsonObject response = new JsonObject();
                    response.add("items", items);
                    if (end < videos.size()) {
                        response.addProperty("nextPageToken", String.valueOf(end));
                    }
                    send(exchange, 200, response);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        return server;
    }

    /** One search result in the API's form. */
    private static JsonObject item(JsonObject video) {
        JsonObject id = new JsonObject();
        id.addProperty("kind", "youtube#video");
        id.add("videoId", video.get("videoId"));
        JsonObject snippet = new JsonObject();
        snippet.add("title", video.get("title"));
        snippet.add("publishedAt", video.get("publishedAt"));
        JsonObject item = new JsonObject();
        item.add("id", id);
        item.add("snippet", snippet);
        return item;
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("error", error);
        return body;
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                query.put(name, value);
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
