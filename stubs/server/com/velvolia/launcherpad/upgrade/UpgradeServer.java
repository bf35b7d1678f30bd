// Stand-in for the upgrade server of UpgradeManager (https on www.upgrade-server.example, port 8080, with the certificate of stubs/data/upgrade/server.p12, which the tests trust): the newest apk of its data folder (stubs/data/upgrade), described in XML, and the apk itself.
package com.velvolia.launcherpad.upgrade;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * /ltp/upload/upgraderequest/launcher_update.xml: versionCode, description and apkurl of the
 * newest Launcher2_partner-CODE.apk in the folder (its description in Launcher2_partner-CODE.txt);
 * /ltp/upload/apk/NAME: that apk.
 */
public class UpgradeServer {
    public static final File DATA = new File("stubs/data/upgrade");
    private static final String HOST = "www.upgrade-server.example";
    private static final char[] PASSWORD = "upgrade-stand-in".toCharArray();
    private static final Pattern APK = Pattern.compile("Launcher2_partner-(\\d+)\\.apk");

    private final HttpsServer mServer;
    private final File mFolder;

    public UpgradeServer(File folder) throws IOException {
        mFolder = folder;
        mServer = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 8080), 0);
        try (FileInputStream in = new FileInputStream(new File(DATA, "server.p12"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, PASSWORD);
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(factory.getKeyManagers(), null, null);
            mServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        mServer.createContext("/ltp/upload/upgraderequest/launcher_update.xml", this::newest);
        mServer.createContext("/ltp/upload/apk/", ex -> {
            File apk = new File(mFolder, new File(ex.getRequestURI().getPath()).getName());
            send(ex, apk.isFile() ? HttpURLConnection.HTTP_OK : HttpURLConnection.HTTP_NOT_FOUND, apk.isFile() ? Files.readAllBytes(apk.toPath()) : new byte[0]);
        });
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void newest(HttpExchange ex) throws IOException {
        int newest = -1;
        for (String name : mFolder.list()) {
            Matcher m = APK.matcher(name);
            if (m.matches()) {
                newest = Math.max(newest, Integer.parseInt(m.group(1)));
            }
        }
        if (newest < 0) {
            send(ex, HttpURLConnection.HTTP_NOT_FOUND, new byte[0]);
            return;
        }
        String name = "Launcher2_partner-" + newest;
        String description = Files.readString(new File(mFolder, name + ".txt").toPath()).trim()
                .replace("&", "&amp;").replace("<", "&lt;");
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<update><versionCode>" + newest
                + "</versionCode><description>" + description + "</description><apkurl>https://" + HOST
                + ":8080/ltp/upload/apk/" + name + ".apk</apkurl></update>";
        send(ex, HttpURLConnection.HTTP_OK, xml.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
