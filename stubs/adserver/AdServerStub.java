/*
 * A STAND-IN, not the real service: a small HTTPS server on port 443 of this machine that answers
 * for the ad network (www.adnetwork.example) and the statistics server (www.adstats.example) that
 * the ad library names, so that its code runs here. stubs/hosts sends both names to 127.0.0.1 and
 * the build makes target/stubs.p12, a self-signed certificate for both, which the JVM trusts.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AdServerStub {

    /** Every statistics event received, its form fields by name, in the order they came. */
    public static final List<Map<String, String>> STATISTICS = new CopyOnWriteArrayList<>();
    /** The path of every icon asked for. */
    public static final List<String> ICON_REQUESTS = new CopyOnWriteArrayList<>();
    /** The file whose ads GetAds answers. */
    public static String adsFile = "stubs/ads.json";

    private static final List<String> EVENTS = Arrays.asList("impression", "click", "install");
    private static HttpsServer server;

    /** Starts the server once for this class loader; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (server != null) return;
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/stubs.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/GetAds/android", AdServerStub::ads);
        server.createContext("/assets/images/apps/", AdServerStub::icon);
        server.createContext("/RegisterStatistics", AdServerStub::statistics);
        server.start();
    }

    private static void ads(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        if (!"get_advertising_ads".equals(form.get("key_code"))) {
            send(exchange, 400, "text/plain", "unknown key_code".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "application/json", Files.readAllBytes(Paths.get(adsFile)));
    }

    /** A square of one colour per icon name: 96 px under icon/, 32 px under icon-low/. */
    private static void icon(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        ICON_REQUESTS.add(path);
        int size;
        if (path.startsWith("/assets/images/apps/icon/")) size = 96;
        else if (path.startsWith("/assets/images/apps/icon-low/")) size = 32;
        else {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.7f, 0.8f);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) image.setRGB(x, y, color.getRGB());
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    private static void statistics(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        if (!EVENTS.contains(form.get("key_code"))) {
            send(exchange, 400, "text/plain", "unknown key_code".getBytes(StandardCharsets.UTF_8));
            return;
        }
        STATISTICS.add(form);
        System.out.println("[ad server stand-in] statistics " + form);
        send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new TreeMap<>();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        InputStream in = exchange.getRequestBody();
        for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
        for (String pair : body.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) exchange.getResponseBody().write(body);
        exchange.close();
    }
}
