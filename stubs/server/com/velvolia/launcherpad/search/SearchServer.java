// Stand-in for the search server (search.example, port 80): hot words, hot sites, hot zones and site icons from stubs/data/search/.
package com.velvolia.launcherpad.search;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * GET /hotwords?lang=, /hotsites?lang=, /hotzones?lang= answer JSON computed from the data files
 * (most searched or visited first; a language without rows gets the "en" rows); /icon/CODE.png is
 * a square in the colour of that site or zone.
 */
public class SearchServer {

    private static final File DATA = new File("stubs/data/search");
    private static final String ICON_URL = "http://search.example/icon/";
    private static final int HOT_WORDS = 10;
    private static final int HOT_SITES = 10;

    private final HttpServer mServer;

    public SearchServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("search.example"), 80), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String lang = query != null && query.startsWith("lang=") ? query.substring(5) : "en";
        if (path.startsWith("/icon/") && path.endsWith(".png")) {
            String color = iconColor(path.substring(6, path.length() - 4));
            if (color == null) {
                send(exchange, HttpURLConnection.HTTP_NOT_FOUND, "text/plain", new byte[0]);
                return;
            }
            BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            int rgb = color.isEmpty() ? 0x606060 : Color.decode(color).getRGB();
            for (int x = 0; x < 48; x++) {
                for (int y = 0; y < 48; y++) {
                    image.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            send(exchange, HttpURLConnection.HTTP_OK, "image/png", png.toByteArray());
            return;
        }
        StringBuilder json = new StringBuilder();
        if (path.equals("/hotwords")) {
            List<String[]> words = rows("hotwords.tsv", lang);
            sortDown(words, 1);
            json.append("{\"data\":[");
            for (int i = 0; i < words.size() && i < HOT_WORDS; i++) {
                json.append(i > 0 ? "," : "").append("{\"word\":").append(q(words.get(i)[2]))
                        .append(",\"url\":").append(q(words.get(i)[3])).append('}');
            }
        } else if (path.equals("/hotsites")) {
            List<String[]> sites = rows("sites.tsv", lang);
            sortDown(sites, 6);
            json.append("{\"type\":").append(q(title(lang, "hotsites"))).append(",\"data\":[");
            for (int i = 0; i < sites.size() && i < HOT_SITES; i++) {
                json.append(i > 0 ? "," : "").append(site(sites.get(i)));
            }
        } else if (path.equals("/hotzones")) {
            List<String[]> sites = rows("sites.tsv", lang);
            sortDown(sites, 6);
            // zones in the order of their most visited site
            Map<String, StringBuilder> zones = new LinkedHashMap<String, StringBuilder>();
            for (String[] site : sites) {
                StringBuilder zone = zones.get(site[1]);
                if (zone == null) {
                    zones.put(site[1], zone = new StringBuilder());
                } else {
                    zone.append(',');
                }
                zone.append(site(site));
            }
            Map<String, String[]> names = new LinkedHashMap<String, String[]>();
            for (String[] zone : rows("zones.tsv", lang)) {
                names.put(zone[1], zone);
            }
            json.append("{\"type\":").append(q(title(lang, "hotzones"))).append(",\"data\":[");
            String comma = "";
            for (Map.Entry<String, StringBuilder> zone : zones.entrySet()) {
                String[] name = names.get(zone.getKey());
                json.append(comma).append("{\"name\":").append(q(name[2])).append(",\"color\":").append(q(name[4]))
                        .append(",\"img\":").append(q(ICON_URL + zone.getKey() + ".png"))
                        .append(",\"data\":{\"code\":").append(q(zone.getKey())).append(",\"name\":").append(q(name[3]))
                        .append("},\"sites\":[").append(zone.getValue()).append("]}");
                comma = ",";
            }
        } else {
            send(exchange, HttpURLConnection.HTTP_NOT_FOUND, "text/plain", new byte[0]);
            return;
        }
        json.append("]}");
        send(exchange, HttpURLConnection.HTTP_OK, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String site(String[] row) {
        return "{\"code\":" + q(row[2]) + ",\"name\":" + q(row[3]) + ",\"url\":" + q(row[4]) + ",\"type\":" + q(row[5])
                + ",\"color\":" + q(row[7]) + ",\"img\":" + q(ICON_URL + row[2] + ".png") + "}";
    }

    private static String title(String lang, String section) throws IOException {
        for (String[] row : rows("titles.tsv", lang)) {
            if (row[1].equals(section)) {
                return row[2];
            }
        }
        return "";
    }

    /** The colour of the site or zone with this code, null when there is none. */
    private static String iconColor(String code) throws IOException {
        for (String[] row : all("sites.tsv")) {
            if (row[2].equals(code)) {
                return row[7];
            }
        }
        for (String[] row : all("zones.tsv")) {
            if (row[1].equals(code)) {
                return row[4];
            }
        }
        return null;
    }

    private static List<String[]> rows(String file, String lang) throws IOException {
        List<String[]> rows = new ArrayList<String[]>();
        List<String[]> english = new ArrayList<String[]>();
        for (String[] row : all(file)) {
            if (row[0].equals(lang)) {
                rows.add(row);
            } else if (row[0].equals("en")) {
                english.add(row);
            }
        }
        return rows.isEmpty() ? english : rows;
    }

    private static List<String[]> all(String file) throws IOException {
        List<String[]> rows = new ArrayList<String[]>();
        for (String line : Files.readAllLines(new File(DATA, file).toPath(), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                rows.add(line.split("\t", -1));
            }
        }
        return rows;
    }

    private static void sortDown(List<String[]> rows, final int column) {
        rows.sort(new Comparator<String[]>() {
            @Override
            public int compare(String[] a, String[] b) {
                return Integer.parseInt(b[column]) - Integer.parseInt(a[column]);
            }
        });
    }

    private static String q(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
