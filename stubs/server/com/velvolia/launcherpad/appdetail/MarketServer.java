// Stand-in for the app market server (market.example): hot apps, app search, folder-class apps, icons.
package com.velvolia.launcherpad.appdetail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Answers from stubs/data/folder_search/apps.json, most downloaded first, paged by start and size:
 * /hotapps, /search?key= (title or package containing the key), /folderapps?classId= and
 * /icon/NAME. An answer is {"market", "total", "apps": [{package, title, icon, description}]};
 * its market is that of its first app.
 */
public class MarketServer {
    private static final File DATA = new File("stubs/data/folder_search");
    private final HttpServer mServer;
    /** How many hot-app lists it has answered. */
    public volatile int hotAppRequests;

    public MarketServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("market.example"), 80), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } catch (JSONException e) {
                    send(exchange, HttpURLConnection.HTTP_INTERNAL_ERROR, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
        });
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/icon/")) {
            File icon = new File(DATA, "icons/" + new File(path).getName());
            if (icon.isFile()) {
                send(exchange, HttpURLConnection.HTTP_OK, "image/png", Files.readAllBytes(icon.toPath()));
            } else {
                send(exchange, HttpURLConnection.HTTP_NOT_FOUND, "text/plain", new byte[0]);
            }
            return;
        }
        if (!path.equals("/hotapps") && !path.equals("/search") && !path.equals("/folderapps")) {
            send(exchange, HttpURLConnection.HTTP_NOT_FOUND, "text/plain", new byte[0]);
            return;
        }
        if (path.equals("/hotapps")) {
            hotAppRequests++;
        }
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        List<JSONObject> hits = new ArrayList<JSONObject>();
        for (JSONObject app : loadApps()) {
            if (path.equals("/hotapps")
                    || (path.equals("/search") && matches(app, query.get("key")))
                    || (path.equals("/folderapps") && String.valueOf(app.getInt("class")).equals(query.get("classId")))) {
                hits.add(app);
            }
        }
        int start = Integer.parseInt(query.get("start"));
        int end = Math.min(hits.size(), start + Integer.parseInt(query.get("size")));
        JSONArray page = new JSONArray();
        for (int i = start; i < end; i++) {
            JSONObject app = hits.get(i);
            page.put(new JSONObject().put("package", app.getString("package")).put("title", app.getString("title"))
                    .put("icon", app.getString("icon")).put("description", app.getString("description")));
        }
        JSONObject json = new JSONObject().put("market", hits.isEmpty() ? "" : hits.get(0).getString("market"))
                .put("total", hits.size()).put("apps", page);
        send(exchange, HttpURLConnection.HTTP_OK, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static boolean matches(JSONObject app, String key) throws JSONException {
        if (key == null || key.isEmpty()) {
            return false;
        }
        key = key.toLowerCase(Locale.ROOT);
        // the app sends its key without spaces
        return app.getString("title").toLowerCase(Locale.ROOT).replace(" ", "").contains(key)
                || app.getString("package").toLowerCase(Locale.ROOT).contains(key);
    }

    /** The apps of the data file, most downloaded first. */
    private static List<JSONObject> loadApps() throws IOException, JSONException {
        JSONArray array = new JSONArray(new String(Files.readAllBytes(new File(DATA, "apps.json").toPath()),
                StandardCharsets.UTF_8));
        List<JSONObject> apps = new ArrayList<JSONObject>();
        for (int i = 0; i < array.length(); i++) {
            apps.add(array.getJSONObject(i));
        }
        apps.sort((a, b) -> b.optInt("downloads") - a.optInt("downloads"));
        return apps;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
