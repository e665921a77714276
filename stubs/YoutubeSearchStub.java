// Stand-in for the YouTube Data API v3 search service, which can't be reached here: a small HTTP
// server (the JDK's com.sun.net.httpserver) on this machine that answers GET /youtube/v3/search from
// catalogue.tsv beside it (video id, title, description). It returns the videos whose title or
// description holds every word of q, case-insensitive, at most maxResults (5 when not given), as
// items[].id.videoId, items[].snippet.title and items[].snippet.description.
// Alone, from the project's folder: java stubs/YoutubeSearchStub.java [port]
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class YoutubeSearchStub {

    private final List<String[]> videos = new ArrayList<>();
    private final HttpServer server;

    public YoutubeSearchStub(int port) throws IOException {
        for (String line : Files.readAllLines(Path.of("stubs", "catalogue.tsv"))) {
            if (!line.isBlank()) {
                videos.add(line.split("\t"));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/youtube/v3/search", exchange -> {
            Map<String, String> params = new HashMap<>();
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            byte[] body = search(params.getOrDefault("q", ""),
                    Integer.parseInt(params.getOrDefault("maxResults", "5"))).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    private String search(String q, int maxResults) {
        String[] words = q.toLowerCase(Locale.ROOT).trim().split("\\s+");
        StringBuilder items = new StringBuilder();
        int count = 0;
        for (String[] video : videos) {
            String text = (video[1] + " " + video[2]).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String word : words) {
                all &= text.contains(word);
            }
            if (all && count++ < maxResults) {
                items.append(count > 1 ? "," : "")
                        .append("{\"kind\":\"youtube#searchResult\",\"id\":{\"kind\":\"youtube#video\",\"videoId\":")
                        .append(json(video[0])).append("},\"snippet\":{\"title\":").append(json(video[1]))
                        .append(",\"description\":").append(json(video[2])).append("}}");
            }
        }
        return "{\"kind\":\"youtube#searchListResponse\",\"items\":[" + items + "]}";
    }

    private static String json(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** The root URL to give the client, ending in a slash. */
    public String rootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        YoutubeSearchStub stub = new YoutubeSearchStub(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("YouTube search stand-in at " + stub.rootUrl());
    }
}
