// Stand-in for the event logger's REST API (the product's "ServiceApi", reached at
// Utilities.EventLogDomain), written for this project from the app's callers (EventsLoggerActivity,
// EventLoggerFragment, AddEventFragment, EventLogAdapter, CommentsDialog and the login dialogs): a
// JSON server on the JDK's HTTP server, started by the Manager stand-in beside it. Not the
// product's server.
package standin.eventlog;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import standin.swiftly.SwiftlyServer;

/**
 * {@code POST v1/Account/Login {Company, Pno, Password}} answers {@code data.token} for a login
 * that the Manager's data knows; every other call needs the header {@code Authorization: bearer
 * <token>} of a token issued since the server started (401 otherwise) and works on the data of
 * the token's company: {@code <data>/<company>/eventlog.xml} (categories, statuses, tabs with
 * their fields and the users who may add and edit) and the events it is sent, kept in
 * {@code <data>/<company>/events.json}. Answers are {@code {responseType, message, data}}:
 * 0 success, 1 refused (a tab the user may not add to or edit, an unknown event), 2 a request it
 * cannot read. Dates are UTC, {@code yyyy-MM-dd'T'HH:mm:ss[.SSS]'Z'}; records come newest first,
 * in pages of pageSize (pageCount 1-based).
 */
public final class EventLogServer {
    /** Whether a company's user logs in with this password. */
    public interface Logins {
        boolean check(String company, String pno, String password);
    }

    private final File dataDir;
    private final Logins logins;
    /** Issued tokens: their company and user. */
    private final Map<String, String[]> tokens = new HashMap<>();
    private HttpServer http;

    private EventLogServer(File dataDir, Logins logins) {
        this.dataDir = dataDir;
        this.logins = logins;
    }

    /** Serves on 127.0.0.1 (port 0: a free port). */
    public static EventLogServer start(int port, File dataDir, Logins logins) throws IOException {
        EventLogServer server = new EventLogServer(dataDir, logins);
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.http.createContext("/", exchange -> {
            try {
                server.handle(exchange);
            } finally {
                exchange.close();
            }
        });
        server.http.start();
        return server;
    }

    /** The API's base address, as the app's setting eventLogDomain takes it. */
    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = SwiftlyServer.query(exchange.getRequestURI().getRawQuery());
        Object body = null;
        if (exchange.getRequestMethod().equals("POST")) {
            try {
                body = Json.parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                SwiftlyServer.send(exchange, 400, answer(2, "The body is not JSON: " + e.getMessage(), null));
                return;
            }
        }
        try {
            if (path.equals("/v1/Account/Login")) {
                login(exchange, (Map<?, ?>) body);
                return;
            }
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String[] user = auth != null && auth.toLowerCase().startsWith("bearer ") ? tokens.get(auth.substring(7).trim()) : null;
            if (user == null) {
                SwiftlyServer.send(exchange, 401, "{\"message\":\"Authorization has been denied for this request.\"}");
                return;
            }
            if (!path.startsWith("/v1/EventLogger/")) {
                SwiftlyServer.send(exchange, 404, answer(2, "Not found: " + path, null));
                return;
            }
            String call = path.substring("/v1/EventLogger/".length());
            SwiftlyServer.send(exchange, 200, eventLogger(call, query, body, user[0], user[1]));
        } catch (ClassCastException | DateTimeParseException | NumberFormatException e) {
            SwiftlyServer.send(exchange, 200, answer(2, "Cannot read the request: " + e.getMessage(), null));
        }
    }

    private void login(HttpExchange exchange, Map<?, ?> body) throws IOException {
        String company = String.valueOf(body.get("Company"));
        String pno = String.valueOf(body.get("Pno"));
        if (!logins.check(company, pno, String.valueOf(body.get("Password")))) {
            SwiftlyServer.send(exchange, 200, answer(1, "Invalid company, user or password.", null));
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, new String[]{company.toUpperCase(), pno.toUpperCase()});
        SwiftlyServer.send(exchange, 200, answer(0, "Logged in.", Map.of("token", token)));
    }

    private String eventLogger(String call, Map<String, String> query, Object body, String company, String pno) throws IOException {
        Element data = read(new File(new File(dataDir, company), "eventlog.xml"));
        File eventsFile = new File(new File(dataDir, company), "events.json");
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> events = eventsFile.isFile()
                ? (List<Map<String, Object>>) Json.parse(Files.readString(eventsFile.toPath())) : new ArrayList<>();
        Map<String, Object> answerData = new LinkedHashMap<>();
        if (call.equals("GetMasterData")) {
            answerData.put("category", items(data, "Category"));
            answerData.put("status", items(data, "Status"));
            return answer(0, "", answerData);
        } else if (call.equals("GetAllTabsWithPermissions")) {
            List<Object> tabs = new ArrayList<>();
            for (Element tab : elements(data, "Tab")) {
                if (!"true".equals(query.get("showActiveOnly")) || !tab.getAttribute("active").equals("false")) {
                    tabs.add(tab(tab, pno));
                }
            }
            return answer(0, "", tabs);
        } else if (call.equals("GetEventRecordsCount") || call.equals("GetEventRecords")) {
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> event : events) {
                if (String.valueOf(event.get("tabId")).equals(query.get("tabName")) && inRange(event, query)
                        && (query.get("defaultStatus") == null || query.get("defaultStatus").equals(String.valueOf(event.get("status"))))) {
                    found.add(event);
                }
            }
            found.sort(Comparator.comparing(event -> Instant.parse((String) ((Map<?, ?>) event).get("createdOn"))).reversed());
            answerData.put("eventCount", found.size());
            if (call.equals("GetEventRecords")) {
                int size = Integer.parseInt(query.getOrDefault("pageSize", "10"));
                int page = Integer.parseInt(query.getOrDefault("pageCount", "1"));
                int from = Math.min(found.size(), Math.max(0, (page - 1) * size));
                answerData.put("eventRecords", found.subList(from, Math.min(found.size(), from + size)));
            }
            return answer(0, "", answerData);
        } else if (call.equals("AddEvent") || call.equals("UpdateEventRecord")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> event = (Map<String, Object>) body;
            Element tab = null;
            for (Element each : elements(data, "Tab")) {
                tab = each.getAttribute("id").equals(String.valueOf(event.get("tabId"))) ? each : tab;
            }
            Map<String, Object> stored = find(events, event.get("id"));
            boolean adding = call.equals("AddEvent");
            if (tab == null || !allowed(tab, adding ? "add" : "edit", pno)) {
                return answer(1, "You may not " + (adding ? "add events to" : "edit the events of") + " this tab.", null);
            } else if (adding == (stored != null) || event.get("createdOn") == null) {
                return answer(1, adding ? "An event with this id exists." : "No such event.", null);
            }
            Instant.parse((String) event.get("createdOn"));
            event.putIfAbsent("modifiedBy", null);
            event.putIfAbsent("modifiedOn", null);
            events.remove(stored);
            events.add(event);
        } else if (call.startsWith("InsertEventComment/")) {
            Map<String, Object> stored = find(events, call.substring("InsertEventComment/".length()));
            if (stored == null) {
                return answer(1, "No such event.", null);
            }
            @SuppressWarnings("unchecked")
            List<Object> comments = (List<Object>) stored.computeIfAbsent("comments", key -> new ArrayList<>());
            comments.add(body);
        } else {
            return answer(2, "No such method: " + call, null);
        }
        // Written whole and then moved in, so that a reader never sees a half-written file.
        File written = new File(eventsFile.getPath() + ".tmp");
        Files.writeString(written.toPath(), Json.write(events));
        Files.move(written.toPath(), eventsFile.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        return answer(0, "Saved.", null);
    }

    private static Map<String, Object> find(List<Map<String, Object>> events, Object id) {
        for (Map<String, Object> event : events) {
            if (String.valueOf(event.get("id")).equals(String.valueOf(id))) {
                return event;
            }
        }
        return null;
    }

    /** Whether the event was created within dtFrom..dtEnd (either empty or missing: no bound). */
    private static boolean inRange(Map<String, Object> event, Map<String, String> query) {
        Instant created = Instant.parse((String) event.get("createdOn"));
        String from = query.getOrDefault("dtFrom", "");
        String end = query.getOrDefault("dtEnd", "");
        return (from.isEmpty() || !created.isBefore(Instant.parse(from))) && (end.isEmpty() || !created.isAfter(Instant.parse(end)));
    }

    private static boolean allowed(Element tab, String permission, String pno) {
        String users = tab.getAttribute(permission);
        return users.equals("*") || List.of(users.toUpperCase().split(",")).contains(pno);
    }

    private static Map<String, Object> tab(Element tab, String pno) {
        Map<String, Object> json = new LinkedHashMap<>();
        List<Object> fields = new ArrayList<>();
        for (Element field : elements(tab, "Field")) {
            Map<String, Object> each = new LinkedHashMap<>();
            for (String name : new String[]{"dataType", "label", "name", "value", "fieldType", "extraData"}) {
                each.put(name, field.getAttribute(name));
            }
            each.put("displaySequence", fields.size() + 1);
            fields.add(each);
        }
        json.put("fields", fields);
        for (String name : new String[]{"id", "name", "tabCode", "defaultStatus", "selectedCategory", "selectedStatus"}) {
            json.put(name, tab.getAttribute(name));
        }
        json.put("addData", allowed(tab, "add", pno));
        json.put("editData", allowed(tab, "edit", pno));
        for (String name : new String[]{"hasCategory", "hasComments", "hasStatus", "sendEmail"}) {
            json.put(name, Boolean.valueOf(tab.getAttribute(name)));
        }
        json.put("version", 1);
        return json;
    }

    /** The Category or Status elements as {id, name, active}. */
    private static List<Object> items(Element data, String tag) {
        List<Object> items = new ArrayList<>();
        for (Element element : elements(data, tag)) {
            items.add(Map.of("id", element.getAttribute("id"), "name", element.getAttribute("name"),
                    "active", !element.getAttribute("active").equals("false")));
        }
        return items;
    }

    private static List<Element> elements(Element parent, String tag) {
        List<Element> list = new ArrayList<>();
        NodeList nodes = parent.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            list.add((Element) nodes.item(i));
        }
        return list;
    }

    private static Element read(File file) throws IOException {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
        } catch (Exception e) {
            throw new IOException("Cannot read " + file + ": " + e, e);
        }
    }

    private static String answer(int responseType, String message, Object data) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("responseType", responseType);
        json.put("message", message);
        json.put("data", data);
        return Json.write(json);
    }
}
