// Stand-in for the ad network LtpAdHelp asks (adnetwork.example, port 80): campaigns from stubs/data/ad/campaigns.json, their icons, images and apk files.
package com.velvolia.ad.sdk;

import com.sun.net.httpserver.HttpExchange;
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * GET /campaigns?count=N&type=T: the first N campaigns of type T (-1: any type);
 * GET /files/NAME: a file of stubs/data/ad/files.
 */
public class AdNetworkServer {
    private static final String HOST = "adnetwork.example";
    private static final File DATA = new File("stubs/data/ad");

    private final HttpServer mServer;
    private final AtomicInteger mCampaignRequests = new AtomicInteger();

    public AdNetworkServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 80), 0);
        mServer.createContext("/campaigns", this::campaigns);
        mServer.createContext("/files/", ex -> sendFile(ex, new File(DATA, ex.getRequestURI().getPath())));
        mServer.start();
    }

    public int campaignRequests() {
        return mCampaignRequests.get();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void campaigns(HttpExchange ex) throws IOException {
        mCampaignRequests.incrementAndGet();
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        int count = Integer.parseInt(query.getOrDefault("count", "10"));
        int type = Integer.parseInt(query.getOrDefault("type", "-1"));
        String base = "http://" + HOST + "/files/";
        try {
            JSONArray data = new JSONArray(Files.readString(new File(DATA, "campaigns.json").toPath()));
            JSONArray campaigns = new JSONArray();
            for (int i = 0; i < data.length() && campaigns.length() < count; i++) {
                JSONObject c = data.getJSONObject(i);
                if (type >= 0 && c.getInt("type") != type) {
                    continue;
                }
                String pkg = c.getString("packageName");
                campaigns.put(new JSONObject().put("packageName", pkg)
                        .put("name", c.getString("name"))
                        .put("description", c.getString("description"))
                        .put("iconUrl", base + c.getString("icon"))
                        .put("imageUrl", base + c.getString("image"))
                        .put("apkUrl", base + pkg + ".apk"));
            }
            send(ex, HttpURLConnection.HTTP_OK, new JSONObject().put("campaigns", campaigns).toString()
                    .getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            send(ex, HttpURLConnection.HTTP_INTERNAL_ERROR, e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void sendFile(HttpExchange ex, File file) throws IOException {
        if (file.isFile()) {
            send(ex, HttpURLConnection.HTTP_OK, Files.readAllBytes(file.toPath()));
        } else {
            send(ex, HttpURLConnection.HTTP_NOT_FOUND, new byte[0]);
        }
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
