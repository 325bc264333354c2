// Stand-in for the Swiftly transit-data REST API (its gps-playback call), written for this project
// from the app's caller (utilities/swiftly/SwiftlyExecutor): a small JSON server on the JDK's HTTP
// server that answers from a data file of agencies, their API keys and vehicle positions. Not
// Swiftly's service.
package standin.swiftly;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * {@code GET <base>/gps-playback/<agencyKey>?beginTime=HH:mm&queryDate=MM-dd-yyyy&vehicle=<id>}
 * with the header {@code authorization: <apiKey>}: {@code {"success":true,"data":{"data":[p]}}}
 * where p is the vehicle's last position at or before that date and time (an empty array when it
 * has none). Refusals are JSON too ({@code {"success":false,"errorCode":..,"errorMessage":..}}):
 * 401 without a key, 403 with a key that is not the agency's, 404 for an unknown agency or path,
 * 400 for missing or malformed parameters, 405 for a verb other than GET.
 * The data file (see data/swiftly.xml of the Manager stand-in): {@code <Agencies><Agency key
 * apiKey><Position vehicleId time="yyyy-MM-ddTHH:mm:ss" lat lon speed heading isLayover ..../>}.
 * Every attribute of a Position but time is an output field; lat, lon, speed, heading and
 * schedAdhMsec are numbers, isLayover and isWaitStop booleans, the rest strings.
 */
public final class SwiftlyServer implements HttpHandler {
    private static final List<String> NUMBERS = List.of("lat", "lon", "speed", "heading", "schedAdhMsec",
            "previousVehicleSchedAdhMsec", "headwayMsec");
    private static final List<String> BOOLEANS = List.of("isLayover", "isWaitStop");
    private static final DateTimeFormatter QUERY_DATE = DateTimeFormatter.ofPattern("MM-dd-yyyy");
    private static final DateTimeFormatter BEGIN_TIME = DateTimeFormatter.ofPattern("HH:mm");
    private static final DateTimeFormatter OUT_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** The agencies by key: the API key and the positions, in the file's order. */
    private final Map<String, Element> agencies = new HashMap<>();
    private final String path;

    /** Answers under {@code path} (e.g. "/swiftly") from the data file. */
    public SwiftlyServer(String path, File dataFile) throws IOException {
        this.path = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dataFile).getDocumentElement();
            NodeList list = root.getElementsByTagName("Agency");
            for (int i = 0; i < list.getLength(); i++) {
                Element agency = (Element) list.item(i);
                agencies.put(agency.getAttribute("key"), agency);
            }
        } catch (Exception e) {
            throw new IOException("Cannot read " + dataFile + ": " + e, e);
        }
    }

    /** Arguments: port (default 8090), data file; serves on 127.0.0.1 at the root. */
    public static void main(String[] args) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                args.length > 0 ? Integer.parseInt(args[0]) : 8090), 0);
        http.createContext("/", new SwiftlyServer("", new File(args.length > 1 ? args[1]
                : "stubs/standin/manager/data/swiftly.xml")));
        http.start();
        System.out.println("http://127.0.0.1:" + http.getAddress().getPort());
        Thread.currentThread().join();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            answer(exchange);
        } finally {
            exchange.close();
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        String rest = exchange.getRequestURI().getPath().substring(Math.min(path.length(),
                exchange.getRequestURI().getPath().length()));
        if (!rest.startsWith("/gps-playback/") || rest.substring("/gps-playback/".length()).contains("/")) {
            error(exchange, 404, "Route not found: " + exchange.getRequestURI().getPath());
            return;
        }
        if (!exchange.getRequestMethod().equals("GET")) {
            error(exchange, 405, "Method not allowed");
            return;
        }
        Element agency = agencies.get(rest.substring("/gps-playback/".length()));
        String key = exchange.getRequestHeaders().getFirst("authorization");
        if (key == null || key.isEmpty()) {
            error(exchange, 401, "Missing API key in the authorization header");
            return;
        }
        if (agency == null) {
            error(exchange, 404, "Unknown agency");
            return;
        }
        if (!key.equals(agency.getAttribute("apiKey"))) {
            error(exchange, 403, "The API key is not valid for this agency");
            return;
        }
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String vehicle = query.get("vehicle");
        LocalDateTime until;
        try {
            until = LocalDateTime.of(LocalDate.parse(query.getOrDefault("queryDate", ""), QUERY_DATE),
                    LocalTime.parse(query.getOrDefault("beginTime", ""), BEGIN_TIME));
        } catch (DateTimeParseException e) {
            error(exchange, 400, "queryDate (MM-dd-yyyy) and beginTime (HH:mm) are required");
            return;
        }
        if (vehicle == null || vehicle.isEmpty()) {
            error(exchange, 400, "vehicle is required");
            return;
        }
        Element last = null;
        LocalDateTime lastTime = null;
        NodeList positions = agency.getElementsByTagName("Position");
        for (int i = 0; i < positions.getLength(); i++) {
            Element position = (Element) positions.item(i);
            LocalDateTime time = LocalDateTime.parse(position.getAttribute("time"));
            if (position.getAttribute("vehicleId").equals(vehicle) && !time.isAfter(until)
                    && (lastTime == null || !time.isBefore(lastTime))) {
                last = position;
                lastTime = time;
            }
        }
        StringBuilder json = new StringBuilder("{\"success\":true,\"route\":\"/gps-playback/")
                .append(escape(agency.getAttribute("key"))).append("\",\"data\":{\"data\":[");
        if (last != null) {
            json.append(position(last, lastTime));
        }
        send(exchange, 200, json.append("]}}").toString());
    }

    private static String position(Element position, LocalDateTime time) {
        StringBuilder json = new StringBuilder("{");
        NamedNodeMap attributes = position.getAttributes();
        List<String> fields = new ArrayList<>();
        for (int i = 0; i < attributes.getLength(); i++) {
            String name = attributes.item(i).getNodeName();
            String value = attributes.item(i).getNodeValue();
            if (name.equals("time")) {
                value = "\"" + OUT_TIME.format(time) + "\"";
            } else if (BOOLEANS.contains(name)) {
                value = String.valueOf(Boolean.parseBoolean(value));
            } else if (!NUMBERS.contains(name)) {
                value = "\"" + escape(value) + "\"";
            }
            fields.add("\"" + name + "\":" + value);
        }
        return json.append(String.join(",", fields)).append("}").toString();
    }

    /** The decoded parameters of a raw query string (also used by the other JSON stand-ins). */
    public static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    /** The text escaped for a JSON string (also used by the other JSON stand-ins). */
    public static String escape(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private static void error(HttpExchange exchange, int status, String message) throws IOException {
        send(exchange, status, "{\"success\":false,\"errorCode\":" + status + ",\"errorMessage\":\"" + escape(message) + "\"}");
    }

    /** Sends the JSON text with the status (also used by the other JSON stand-ins). */
    public static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
