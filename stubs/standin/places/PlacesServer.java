// Stand-in for the Google Places API's nearby and text search (place/nearbysearch/json,
// place/textsearch/json), written for this project from its callers (FindNearByActivity's bus stop
// search; the Places SDK stand-in's autocomplete screen): a small JSON server on the
// JDK's HTTPS server (the caller takes an HTTPS connection) that answers from a data file of
// places. Its certificate is made for 127.0.0.1 by the JDK's keytool at the first start and kept in
// a key store (KEY_STORE); a client trusts it through getCertificate() or certificate(file). Not
// Google's service.
package standin.places;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import standin.swiftly.SwiftlyServer;

/**
 * {@code GET /maps/api/place/nearbysearch/json?location=lat,lng&radius=m&types=t&key=k}:
 * {@code {"status":"OK","results":[r]}} with the places of the data file within radius metres of
 * the location that have the type t among theirs, nearest first; each r has name, types,
 * geometry.location {lat, lng} and plus_code.compound_code. "ZERO_RESULTS" with none;
 * "INVALID_REQUEST" (HTTP 200, as the API does) without a location or radius, or with one that is
 * not a number; 404 for another path. The data file (data/places.xml of the Manager stand-in):
 * {@code <Places><Place name lat lng types="a,b" compoundCode/>}. Each r also has formatted_address
 * (the name, then the compound code's locality).
 * {@code GET /maps/api/place/textsearch/json?query=q&key=k}: the same answer with the places whose
 * name holds q (any case), in the data file's order; "INVALID_REQUEST" without q.
 */
public final class PlacesServer {
    static final String SEARCH_PATH = "/maps/api/place/nearbysearch/json";
    static final String TEXT_SEARCH_PATH = "/maps/api/place/textsearch/json";
    private static final String PASSWORD = "standin";
    private static final String ALIAS = "standin";
    /** Where the key store is kept when no other file is given: made once per machine. */
    public static final File KEY_STORE = new File(System.getProperty("java.io.tmpdir"), "standin-places-tls.p12");
    private final List<Element> places = new ArrayList<>();
    private HttpsServer https;
    private Certificate certificate;

    private PlacesServer(File dataFile) throws IOException {
        try {
            NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dataFile)
                    .getDocumentElement().getElementsByTagName("Place");
            for (int i = 0; i < list.getLength(); i++) {
                places.add((Element) list.item(i));
            }
        } catch (Exception e) {
            throw new IOException("Cannot read " + dataFile + ": " + e, e);
        }
    }

    /** Serves the data file over HTTPS on 127.0.0.1 (port 0: a free port) with the key store's key. */
    public static PlacesServer start(int port, File dataFile, File keyStore) throws IOException {
        PlacesServer handler = new PlacesServer(dataFile);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        try {
            KeyStore store = keyStore(keyStore);
            handler.certificate = store.getCertificate(ALIAS);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, PASSWORD.toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
            tls.init(keys.getKeyManagers(), null, null);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
        } catch (Exception e) {
            throw new IOException("Cannot set up TLS: " + e, e);
        }
        https.createContext("/", exchange -> {
            try {
                handler.handle(exchange);
            } finally {
                exchange.close();
            }
        });
        https.start();
        handler.https = https;
        return handler;
    }

    public String getUrl() {
        return "https://127.0.0.1:" + https.getAddress().getPort() + "/";
    }

    /** The certificate that the server shows, for a client to trust. */
    public Certificate getCertificate() {
        return certificate;
    }

    public void stop() {
        https.stop(0);
    }

    /** The certificate of the key store, made by keytool first when the file does not exist. */
    public static Certificate certificate(File keyStore) throws IOException {
        try {
            return keyStore(keyStore).getCertificate(ALIAS);
        } catch (Exception e) {
            throw new IOException("Cannot read " + keyStore + ": " + e, e);
        }
    }

    private static synchronized KeyStore keyStore(File file) throws IOException {
        if (!file.isFile()) {
            File made = new File(file.getPath() + "." + ProcessHandle.current().pid());
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-alias", ALIAS, "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", made.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
            try {
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool failed to make " + file);
                }
                Files.move(made.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        try (InputStream in = new FileInputStream(file)) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, PASSWORD.toCharArray());
            return store;
        } catch (Exception e) {
            throw new IOException("Cannot read " + file + ": " + e, e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().equals(TEXT_SEARCH_PATH)) {
            textSearch(exchange);
            return;
        }
        if (!exchange.getRequestURI().getPath().equals(SEARCH_PATH)) {
            SwiftlyServer.send(exchange, 404, "{\"status\":\"NOT_FOUND\"}");
            return;
        }
        Map<String, String> query = SwiftlyServer.query(exchange.getRequestURI().getRawQuery());
        double latitude;
        double longitude;
        double radius;
        try {
            String[] location = query.getOrDefault("location", "").split(",");
            latitude = Double.parseDouble(location[0]);
            longitude = Double.parseDouble(location[1]);
            radius = Double.parseDouble(query.getOrDefault("radius", ""));
        } catch (RuntimeException e) {
            SwiftlyServer.send(exchange, 200, "{\"status\":\"INVALID_REQUEST\",\"results\":[]}");
            return;
        }
        String type = query.get("types");
        List<Element> found = new ArrayList<>();
        for (Element place : places) {
            if ((type == null || List.of(place.getAttribute("types").split(",")).contains(type))
                    && distance(latitude, longitude, place) <= radius) {
                found.add(place);
            }
        }
        found.sort(Comparator.comparingDouble(place -> distance(latitude, longitude, place)));
        SwiftlyServer.send(exchange, 200, results(found));
    }

    /** The places whose name holds the query's text (any case), in the data file's order. */
    private void textSearch(HttpExchange exchange) throws IOException {
        String text = SwiftlyServer.query(exchange.getRequestURI().getRawQuery()).getOrDefault("query", "").trim().toLowerCase(Locale.ROOT);
        if (text.isEmpty()) {
            SwiftlyServer.send(exchange, 200, "{\"status\":\"INVALID_REQUEST\",\"results\":[]}");
            return;
        }
        List<Element> found = new ArrayList<>();
        for (Element place : places) {
            if (place.getAttribute("name").toLowerCase(Locale.ROOT).contains(text)) {
                found.add(place);
            }
        }
        SwiftlyServer.send(exchange, 200, results(found));
    }

    private static String results(List<Element> found) {
        StringBuilder json = new StringBuilder("{\"status\":\"").append(found.isEmpty() ? "ZERO_RESULTS" : "OK")
                .append("\",\"results\":[");
        for (Element place : found) {
            json.append(found.indexOf(place) > 0 ? "," : "").append("{\"name\":").append(quote(place.getAttribute("name")))
                    .append(",\"types\":[");
            String[] types = place.getAttribute("types").split(",");
            for (int i = 0; i < types.length; i++) {
                json.append(i > 0 ? "," : "").append(quote(types[i]));
            }
            json.append("],\"geometry\":{\"location\":{\"lat\":").append(place.getAttribute("lat"))
                    .append(",\"lng\":").append(place.getAttribute("lng")).append("}},\"plus_code\":{\"compound_code\":")
                    .append(quote(place.getAttribute("compoundCode"))).append("},\"formatted_address\":")
                    .append(quote(place.getAttribute("name") + ", " + place.getAttribute("compoundCode").replaceFirst("^\\S+ ", "")))
                    .append("}");
        }
        return json.append("]}").toString();
    }

    /** Metres along the earth's surface (haversine) from the point to the place. */
    private static double distance(double latitude, double longitude, Element place) {
        double lat1 = Math.toRadians(latitude);
        double lat2 = Math.toRadians(Double.parseDouble(place.getAttribute("lat")));
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(Double.parseDouble(place.getAttribute("lng")) - longitude);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static String quote(String text) {
        return "\"" + SwiftlyServer.escape(text) + "\"";
    }
}
