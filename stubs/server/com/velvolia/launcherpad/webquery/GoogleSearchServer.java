// Stand-in for the web search service GoogleQuery calls (ajax.googleapis.com/ajax/services/search/web).
package com.velvolia.launcherpad.webquery;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers GET /ajax/services/search/web?start=N&rsz=large&v=1.0&q=KEY with the pages of
 * stubs/data/webquery/pages.json whose title or text holds every word of q, 8 from start on.
 */
public class GoogleSearchServer {

    private static final int PAGE_SIZE = 8;

    private final HttpServer mServer;
    private final JSONArray mPages;

    private GoogleSearchServer() throws Exception {
        mPages = new JSONArray(new String(Files.readAllBytes(
                Paths.get("stubs/data/webquery/pages.json")), StandardCharsets.UTF_8));
        mServer = HttpServer.create(new InetSocketAddress(
                InetAddress.getByName("ajax.googleapis.com"), 80), 0);
        mServer.createContext("/ajax/services/search/web", this::search);
    }

    public static GoogleSearchServer start() throws Exception {
        GoogleSearchServer server = new GoogleSearchServer();
        server.mServer.start();
        return server;
    }

    public void stop() {
        mServer.stop(0);
    }

    private void search(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String q = params.containsKey("q") ? params.get("q").trim().toLowerCase() : "";
        JSONObject answer = new JSONObject();
        int status = HttpURLConnection.HTTP_OK;
        try {
            if (q.isEmpty()) {
                status = HttpURLConnection.HTTP_BAD_REQUEST;
                answer.put("responseData", JSONObject.NULL).put("responseDetails", "invalid query");
            } else {
                int start = params.containsKey("start") ? Integer.parseInt(params.get("start")) : 0;
                JSONArray results = new JSONArray();
                int hits = 0;
                for (int i = 0; i < mPages.length(); i++) {
                    JSONObject page = mPages.getJSONObject(i);
                    if (matches(page, q.split("\\s+")) && hits++ >= start && results.length() < PAGE_SIZE) {
                        // Each result holds only titleNoFormatting and url, whereas results from
                        // the public web search service also carried other fields, such as
                        // unescapedUrl and content.
                        results.put(new JSONObject().put("titleNoFormatting", page.getString("title"))
                                .put("url", page.getString("url")));
                    }
                }
                // responseData here holds only results, whereas the public service's responseData
                // also held a cursor object alongside them.
                answer.put("responseData", new JSONObject().put("results", results));
            }
            answer.put("responseStatus", status);
        } catch (Exception e) {
            status = HttpURLConnection.HTTP_INTERNAL_ERROR;
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static boolean matches(JSONObject page, String[] words) throws Exception {
        List<String> pageWords = Arrays.asList((page.getString("title") + " " + page.getString("text"))
                .toLowerCase().split("[^\\p{L}\\p{N}]+"));
        for (String word : words) {
            if (!pageWords.contains(word)) {
                return false;
            }
        }
        return true;
    }
}
