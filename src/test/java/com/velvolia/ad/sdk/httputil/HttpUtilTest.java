/*
 * Drives HttpUtil's request methods against an in-process HTTP server on a free local port and
 * compares what each callback receives. The server echoes the method, the path with its query and
 * the body, so each result string shows how the arguments were encoded. /missing answers with
 * status 404, and /slow holds its answer until stopServer releases mRelease, which lets the
 * client's timeout fire first. await sleeps and idles the Robolectric main looper until the
 * expected number of results has arrived, and the results are then compared as a list in the order
 * the requests were made.
 */
package com.velvolia.ad.sdk.httputil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final HttpUtil mHttp = HttpUtil.getInstance();
    /**
     * Callback fills this list in arrival order, and both tests expect that order to match the
     * order of the requests.
     */
    private final List<String> mResults = new ArrayList<String>();
    /**
     * Counted down once in stopServer, which frees every /slow handler still blocked so the server
     * can stop.
     */
    private final CountDownLatch mRelease = new CountDownLatch(1);
    private HttpServer mServer;
    private String mBase;

    /** Echoes "METHOD path?query body"; /missing answers 404, /slow answers when the test ends. */
    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port; mBase is built from the bound address
        // afterwards.
        mServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        mServer.createContext("/", exchange -> {
            String path = exchange.getRequestURI().toString();
            // A /slow handler blocks until the test ends, so the client times out before any
            // answer; if the thread is interrupted, the handler returns without sending a
            // response.
            if (path.startsWith("/slow")) {
                try {
                    mRelease.await();
                } catch (InterruptedException e) {
                    return;
                }
            }
            byte[] body = (exchange.getRequestMethod() + " " + path + " " + new String(
                    exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            // /missing gets the same echo body but with status 404, so the client has to judge the
            // request by its status.
            exchange.sendResponseHeaders(path.startsWith("/missing") ? 404 : 200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        // A cached pool gives each exchange its own thread, so blocked /slow handlers do not hold
        // up the other requests.
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.start();
        mBase = "http://localhost:" + mServer.getAddress().getPort();
    }

    @After
    public void stopServer() {
        mRelease.countDown();
        mServer.stop(0);
    }

    @Test
    public void requestsCarryTheirArgumentsAndResultsComeBack() throws Exception {
        // GET puts the map into the query with an empty body ("GET /get?a=1 "), while POST sends
        // it as the body ("POST /post a=1").
        mHttp.request(mContext, mBase + "/get", null, Collections.singletonMap("a", "1"), HttpUtil.METHOD_GET, new Callback());
        mHttp.request(mContext, mBase + "/post", null, Collections.singletonMap("a", "1"), HttpUtil.METHOD_POST, new Callback());
        // The flag 7 comes back through the flagged callback, which puts "7: " in front of the
        // result.
        mHttp.requestWithFlag(mContext, mBase + "/flag", null, null, HttpUtil.METHOD_GET, 7, new Callback());
        // The expected string shows the JSON object arriving as the POST body in URL-encoded form.
        mHttp.httpClientRequest(mContext, mBase + "/json", HttpUtil.METHOD_POST, new JSONObject().put("k", "v"), new Callback());
        List<NameValuePair> pairs = Arrays.<NameValuePair>asList(new BasicNameValuePair("a", "1"), new BasicNameValuePair("b", "2"));
        mHttp.httpClientNVPairRequest(mContext, mBase + "/form", HttpUtil.METHOD_POST, pairs, new Callback());
        mHttp.httpClientNVPairRequest(mContext, mBase + "/form", HttpUtil.METHOD_GET, pairs, new Callback());
        File file = File.createTempFile("upload", ".txt");
        Files.write(file.toPath(), "file content".getBytes(StandardCharsets.UTF_8));
        // The upload is sent as a multipart form with the field name file and the temp file's own
        // name, as the expected body spells out.
        mHttp.uploadMethod(mContext, mBase + "/upload", file.getPath(), "txt", new Callback());
        assertEquals(Arrays.asList("GET /get?a=1 ", "POST /post a=1", "7: GET /flag ",
                "POST /json " + URLEncoder.encode("{\"k\":\"v\"}", "UTF-8"), "POST /form a=1&b=2",
                "GET /form?a=1&b=2 ", "POST /upload --========7d4a6d158c9\nContent-Disposition: form-data; name=\"file\"; filename=\""
                + file.getName() + "\"\nContent-Type: application/octet-stream\n\nfile content\n--========7d4a6d158c9--\n"),
                await(7));
    }

    @Test
    public void failuresGiveTheirErrorCodes() throws Exception {
        // Cancelling a URL that was never requested must add no result and must not disturb the
        // five requests that follow.
        mHttp.cancelRequest(mBase + "/never-asked");
        mHttp.request(mContext, "http://unknown-host.example/", null, null, HttpUtil.METHOD_GET, new Callback());
        mHttp.httpClientNVPairRequest(mContext, mBase + "/missing", HttpUtil.METHOD_GET, null, new Callback());
        mHttp.request(mContext, mBase + "/missing", null, null, HttpUtil.METHOD_GET, new Callback());
        mHttp.requestWithFlag(mContext, mBase + "/slow", null, null, HttpUtil.METHOD_GET, 3, new Callback());
        mHttp.request(mContext, mBase + "/slow", null, null, HttpUtil.METHOD_GET, new Callback());
        // An unknown host gives ERROR_CODE_UNKOWN_HOST, a 404 gives ERROR_CODE_NETWORK on both
        // request paths, and /slow gives ERROR_CODE_TIMEOUT, with flag 3 kept on the flagged
        // request.
        assertEquals(Arrays.asList("error " + HttpUtil.ERROR_CODE_UNKOWN_HOST, "error " + HttpUtil.ERROR_CODE_NETWORK,
                "error " + HttpUtil.ERROR_CODE_NETWORK, "3: error " + HttpUtil.ERROR_CODE_TIMEOUT,
                "error " + HttpUtil.ERROR_CODE_TIMEOUT), await(5));
    }

    private List<String> await(int count) throws InterruptedException {
        // Polls at most 2000 times 20 ms, about 40 seconds, idling the main looper each time; if
        // time runs out it returns the partial list, so the assertion shows what did arrive.
        for (int i = 0; i < 2000 && mResults.size() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return mResults;
    }

    /**
     * Implements both callback forms: plain results are added as they are, flagged ones get the
     * flag as a prefix, and failures become "error" followed by the code.
     */
    private class Callback implements HttpUtil.ResultWithFlagCallback {
        public void onSuccess(String result, String url) {
            mResults.add(result);
        }

        public void onFailure(int code) {
            mResults.add("error " + code);
        }

        public void onSuccess(String result, String url, int requestFlag) {
            mResults.add(requestFlag + ": " + result);
        }

        public void onFailure(int code, int requestFlag) {
            mResults.add(requestFlag + ": error " + code);
        }
    }
}
