// Stand-in for the statistics address (stat.example, port 80): keeps the click events it receives.
package com.velvolia.launcherpad.classification;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * POST /stat/event with the form fields event and value: the pair is kept, in order of arrival.
 */
public class StatServer {

    private final HttpServer mServer;
    private final List<String> mEvents = new ArrayList<String>();

    public StatServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("stat.example"), 80), 0);
        mServer.createContext("/stat/event", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    body.write(buffer, 0, len);
                }
                String event = null;
                String value = null;
                for (String field : body.toString("UTF-8").split("&")) {
                    String[] pair = field.split("=", 2);
                    if (pair.length == 2 && pair[0].equals("event")) {
                        event = URLDecoder.decode(pair[1], "UTF-8");
                    } else if (pair.length == 2 && pair[0].equals("value")) {
                        value = URLDecoder.decode(pair[1], "UTF-8");
                    }
                }
                int code = HttpURLConnection.HTTP_BAD_REQUEST;
                if ("POST".equals(exchange.getRequestMethod()) && event != null && value != null) {
                    synchronized (mEvents) {
                        mEvents.add(event + " " + value);
                    }
                    code = HttpURLConnection.HTTP_OK;
                }
                exchange.sendResponseHeaders(code, -1);
                exchange.close();
            }
        });
        mServer.start();
    }

    /** The events received so far, each as "event value". */
    public List<String> getEvents() {
        synchronized (mEvents) {
            return new ArrayList<String>(mEvents);
        }
    }

    public void stop() {
        mServer.stop(0);
    }
}
