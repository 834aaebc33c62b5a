/*
 * Stand-in for the ad server at adserver.example, an ad service that can't be had here. It listens
 * on 127.0.0.1:443 (the test JVM's hosts file points adserver.example there), answers
 * get_interstitial with the ad list in data/ads.json, serves the icons in data/icons by name, and
 * keeps every form posted to it, printing one line for each request it answers.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AdServer {
    private static final File DATA = new File("stubs/server/data");

    /** Every form posted to /advertising, in the order received. */
    public static final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
    private static volatile String ads;
    private static HttpsServer server;

    /** Starts the server once, and on each call serves data/ads.json again and forgets the forms. */
    public static synchronized void start() throws Exception {
        setAds(new String(Files.readAllBytes(new File(DATA, "ads.json").toPath()), StandardCharsets.UTF_8));
        requests.clear();
        if (server != null) {
            return;
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/advertising", AdServer::advertising);
        server.createContext("/media/interstitial/", AdServer::icon);
        server.start();
    }

    /** Serves this JSON array as the ad list from now on. */
    public static void setAds(String json) {
        ads = json;
    }

    private static void advertising(HttpExchange exchange) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        requests.add(form);
        System.out.println("adserver: POST /advertising " + form);
        reply(exchange, 200, ("get_interstitial".equals(form.get("tag")) ? ads : "ok").getBytes(StandardCharsets.UTF_8));
    }

    private static void icon(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/media/interstitial/".length());
        File file = new File(DATA, "icons/" + name);
        boolean found = !name.contains("/") && file.isFile();
        System.out.println("adserver: GET /media/interstitial/" + name + (found ? "" : " (not found)"));
        reply(exchange, found ? 200 : 404, found ? Files.readAllBytes(file.toPath()) : new byte[0]);
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
