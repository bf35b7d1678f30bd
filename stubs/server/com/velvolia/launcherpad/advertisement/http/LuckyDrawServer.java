// Stand-in for the lucky-draw server of UrlUtil (launcher.example, port 80): the running activity from stubs/data/ad/lottery.json, and the lottery info posted to it.
package com.velvolia.launcherpad.advertisement.http;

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
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * /launcher/findRecommend.action: the activity running on the given day (errorCode 1), or
 * errorCode 0; POST /launcher/saveLottery.action: keeps the URL-encoded JSON body and answers with
 * it; /launcher/files/NAME: a picture of stubs/data/ad/files.
 */
public class LuckyDrawServer {
    private static final String HOST = "launcher.example";
    private static final File DATA = new File("stubs/data/ad");

    private final HttpServer mServer;
    private final LocalDate mToday;
    private final List<JSONObject> mLotteries = new CopyOnWriteArrayList<>();

    public LuckyDrawServer(LocalDate today) throws IOException {
        mToday = today;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 80), 0);
        mServer.createContext("/launcher/findRecommend.action", this::findRecommend);
        mServer.createContext("/launcher/saveLottery.action", this::saveLottery);
        mServer.createContext("/launcher/files/", ex -> sendFile(ex, new File(DATA, "files/"
                + new File(ex.getRequestURI().getPath()).getName())));
        mServer.start();
    }

    /** the lottery info stored so far */
    public List<JSONObject> lotteries() {
        return mLotteries;
    }

    public void stop() {
        mServer.stop(0);
    }

    private void findRecommend(HttpExchange ex) throws IOException {
        try {
            JSONArray activities = new JSONArray(Files.readString(new File(DATA, "lottery.json").toPath()));
            JSONObject answer = new JSONObject().put("errorCode", 0)
                    .put("errorMessage", "no lucky draw is running");
            for (int i = 0; i < activities.length(); i++) {
                JSONObject a = activities.getJSONObject(i);
                if (!mToday.isBefore(LocalDate.parse(a.getString("start")))
                        && !mToday.isAfter(LocalDate.parse(a.getString("end")))) {
                    answer = new JSONObject(a.toString()).put("errorCode", 1).put("errorMessage", "ok");
                    answer.remove("start");
                    answer.remove("end");
                    for (String pic : new String[] {"picUrl", "picBoxUrl", "keyPic"}) {
                        answer.put(pic, "http://" + HOST + "/launcher/files/" + a.getString(pic));
                    }
                    break;
                }
            }
            send(ex, HttpURLConnection.HTTP_OK, answer.toString());
        } catch (JSONException e) {
            send(ex, HttpURLConnection.HTTP_INTERNAL_ERROR, e.toString());
        }
    }

    private void saveLottery(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            send(ex, HttpURLConnection.HTTP_BAD_METHOD, "POST only");
            return;
        }
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        try {
            JSONObject info = new JSONObject(URLDecoder.decode(body, "UTF-8"));
            mLotteries.add(info);
            send(ex, HttpURLConnection.HTTP_OK, new JSONObject().put("errorCode", 1).put("errorMessage", "saved")
                    .put("lottery", info).toString());
        } catch (JSONException e) {
            send(ex, HttpURLConnection.HTTP_BAD_REQUEST, e.toString());
        }
    }

    private static void sendFile(HttpExchange ex, File file) throws IOException {
        if (file.isFile()) {
            send(ex, HttpURLConnection.HTTP_OK, Files.readAllBytes(file.toPath()));
        } else {
            send(ex, HttpURLConnection.HTTP_NOT_FOUND, new byte[0]);
        }
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
