// Stand-in for the wallpaper server at wallpaper.example:29090: lists the images of its data folder a page at a time and serves them.
package com.velvolia.launcherpad.wallpaper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * GET /xwallpaper/list?country=..&page=..&size=.. answers
 * {"total": n, "list": [{"name", "small", "big", "downloads"}, ...]} for the images (png, jpg) of
 * the folder in name order, page counted from 0. Each image is served at /xwallpaper/small/name and
 * /xwallpaper/big/name; "downloads" counts how often the big one was fetched.
 */
public class WallpaperServer {

    private static final String HOST = "wallpaper.example";
    private static final int PORT = 29090;
    private static final String BASE = "http://" + HOST + ":" + PORT + "/xwallpaper/";

    private final File mFolder;
    private final Map<String, Integer> mDownloads = new ConcurrentHashMap<>();
    private HttpServer mServer;

    public WallpaperServer(File folder) {
        mFolder = folder;
    }

    public void start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), PORT), 0);
        mServer.createContext("/xwallpaper/", this::handle);
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    private String[] images() {
        String[] names = mFolder.list((dir, name) -> name.endsWith(".png") || name.endsWith(".jpg"));
        Arrays.sort(names);
        return names;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] names = images();
        if (path.equals("/xwallpaper/list")) {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            int size = Integer.parseInt(query.get("size"));
            int from = Math.max(0, Integer.parseInt(query.get("page")) * size);
            StringBuilder json = new StringBuilder("{\"total\":" + names.length + ",\"list\":[");
            for (int i = from; i < Math.min(names.length, from + size); i++) {
                json.append(i > from ? "," : "").append("{\"name\":\"").append(names[i])
                        .append("\",\"small\":\"").append(BASE).append("small/").append(names[i])
                        .append("\",\"big\":\"").append(BASE).append("big/").append(names[i])
                        .append("\",\"downloads\":").append(mDownloads.getOrDefault(names[i], 0)).append('}');
            }
            send(exchange, HttpURLConnection.HTTP_OK, "application/json", json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        boolean big = path.startsWith("/xwallpaper/big/");
        if ((big || path.startsWith("/xwallpaper/small/")) && Arrays.asList(names).contains(name)) {
            if (big) {
                mDownloads.merge(name, 1, Integer::sum);
            }
            send(exchange, HttpURLConnection.HTTP_OK, name.endsWith(".png") ? "image/png" : "image/jpeg",
                    Files.readAllBytes(new File(mFolder, name).toPath()));
        } else {
            send(exchange, HttpURLConnection.HTTP_NOT_FOUND, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return map;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
