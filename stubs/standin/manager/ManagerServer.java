// Stand-in for the app's SOAP back end (the product's "Manager" web service and its login-check
// service), written for this project from the app's callers: a small SOAP 1.1 server on the JDK's
// HTTP server that computes its answers from the data files of a data folder (see ManagerData)
// and the request. Not the product's server. It also serves the stand-in Swiftly API
// (standin.swiftly.SwiftlyServer) under SWIFTLY_PATH, from the folder's swiftly.xml, and the
// stand-in Places nearby search (standin.places.PlacesServer) over HTTPS on the next port, from
// the folder's places.xml, the stand-in S3 (standin.s3.S3Server) on the port after that, keeping
// its objects in the folder's s3/, and the stand-in event-log REST API (standin.eventlog.EventLogServer)
// on the port after S3's, from each company's eventlog.xml.
package standin.manager;

import static standin.manager.ManagerData.first;
import static standin.manager.ManagerData.text;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import standin.eventlog.EventLogServer;
import standin.manager.ManagerData.Company;
import standin.places.PlacesServer;
import standin.s3.S3Server;
import standin.swiftly.SwiftlyServer;

/**
 * Serves two SOAP services under {@code <base><Company>/}: LOGIN_CHECK_PATH (no AuthHeader) and
 * SERVICE_PATH (a call without the SOAP header AuthHeader{Username, Password} holding the
 * company's web-service credentials gets an empty {@code <MethodResponse/>}). A company not in
 * the data, or another path, gets 404; a GET of a service a small HTML page. A POST is a call of
 * the method named by the local name of the Body's first element (namespaces and SOAPAction are
 * ignored); the answer is {@code <MethodResponse><MethodResult>..}, without MethodResult when the
 * method has no result (.NET's null). An unknown method gets a SOAP Fault (HTTP 500). A GET of
 * {@code <Company>/Website/Reports/<file>} gets the file of the company's reports/ folder; a GET of
 * {@code BaseApps/<file>} (the apps that the settings download) the file of the data's BaseApps/.
 */
public final class ManagerServer {
    static final String LOGIN_CHECK_PATH = "Website/LoginCheckService/AcmeLoginInterface.asmx";
    static final String SERVICE_PATH = "Website/WebServices/ManagerService.asmx";
    /** Where the Swiftly API stand-in answers (GetSwiftlySettings hands it out as ApiUrl). */
    static final String SWIFTLY_PATH = "swiftly";
    static final String APPS_PATH = "BaseApps";
    private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** A SOAP method: the XML content of its MethodResult, or null for no result. */
    interface Method {
        String answer(Call call) throws Exception;
    }

    /** One SOAP call: the company of its URL and the request (the Body's first element). */
    static final class Call {
        final ManagerServer server;
        final Company company;
        final Element request;

        Call(ManagerServer server, Company company, Element request) {
            this.server = server;
            this.company = company;
            this.request = request;
        }

        /** The text of the parameter with this local name; "" when it is missing. */
        String param(String name) {
            return text(request, name);
        }
    }

    /** The methods of each service, by its path under the company. */
    final Map<String, Map<String, Method>> services = new HashMap<>();
    private final ManagerData data;
    private final HttpServer http;
    private PlacesServer places;
    private S3Server s3;
    /** Who downloaded each submission for review (DownloadAssessment), by its path in S3. */
    final Map<String, String> downloads = new HashMap<>();
    private EventLogServer eventLog;

    private ManagerServer(ManagerData data, HttpServer http, File dataDir) throws IOException {
        this.data = data;
        this.http = http;
        services.put(LOGIN_CHECK_PATH, new HashMap<>());
        services.put(SERVICE_PATH, new HashMap<>());
        ManagerMethods.register(services.get(LOGIN_CHECK_PATH), services.get(SERVICE_PATH));
        // No executor: one thread answers the calls in turn (the DOM of the data is not thread-safe).
        http.createContext("/", exchange -> {
            try {
                handle(exchange);
            } finally {
                exchange.close();
            }
        });
        File swiftlyData = new File(dataDir, "swiftly.xml");
        if (swiftlyData.isFile()) {
            http.createContext("/" + SWIFTLY_PATH + "/", new SwiftlyServer("/" + SWIFTLY_PATH, swiftlyData));
        }
        http.createContext("/" + APPS_PATH + "/", exchange -> {
            try {
                File app = new File(dataDir, APPS_PATH + "/" + new File(exchange.getRequestURI().getPath()).getName());
                if (app.isFile() && exchange.getRequestMethod().equals("GET")) {
                    send(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(app.toPath()));
                } else {
                    send(exchange, 404, "text/plain", "Not found: " + exchange.getRequestURI().getPath());
                }
            } finally {
                exchange.close();
            }
        });
    }

    /** Reads the data folder and serves on 127.0.0.1 (port 0: a free port). */
    public static ManagerServer start(int port, File dataDir) throws IOException {
        ManagerData data = ManagerData.load(dataDir);
        ManagerServer server = new ManagerServer(data,
                HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0), dataDir);
        server.http.start();
        if (new File(dataDir, "places.xml").isFile()) {
            server.places = PlacesServer.start(port == 0 ? 0 : port + 1, new File(dataDir, "places.xml"), PlacesServer.KEY_STORE);
        }
        server.s3 = S3Server.start(port == 0 ? 0 : port + 2, new File(dataDir, "s3"));
        server.eventLog = EventLogServer.start(port == 0 ? 0 : port + 3, dataDir, (code, pno, password) ->
                data.company(code) != null && data.company(code).checkLogin(pno, password) != null);
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** The Places stand-in's base address, or null without one. */
    public String getPlacesUrl() {
        return places == null ? null : places.getUrl();
    }

    public Certificate getPlacesCertificate() {
        return places == null ? null : places.getCertificate();
    }

    public S3Server getS3() {
        return s3;
    }

    /** The event-log REST API's base address. */
    public String getEventLogUrl() {
        return eventLog.getUrl();
    }

    public void stop() {
        s3.stop();
        eventLog.stop();
        if (places != null) {
            places.stop();
        }
        http.stop(0);
    }

    /** Arguments: port (default 8080), data folder (default stubs/standin/manager/data). */
    public static void main(String[] args) throws Exception {
        ManagerServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                new File(args.length > 1 ? args[1] : "stubs/standin/manager/data"));
        System.out.println(server.getBaseUrl());
        if (server.places != null) {
            System.out.println(server.getPlacesUrl());
        }
        System.out.println(server.s3.getUrl());
        System.out.println(server.getEventLogUrl());
        Thread.currentThread().join();
    }

    /** The company's web site address (its second-to-last segment is the company code). */
    String webAppUrl(Company company) {
        return getBaseUrl() + company.code + "/Website/";
    }

    String serviceUrl(Company company) {
        return getBaseUrl() + company.code + "/" + SERVICE_PATH;
    }

    /** The Swiftly API's base address (no trailing slash: the app appends "/gps-playback/.."). */
    String swiftlyUrl() {
        return getBaseUrl() + SWIFTLY_PATH;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        List<String> parts = new ArrayList<>(List.of(path.split("/")));
        parts.removeIf(String::isEmpty);
        Company company = parts.isEmpty() ? null : data.company(parts.get(0));
        String rest = String.join("/", parts.subList(Math.min(1, parts.size()), parts.size()));
        String service = company == null ? null
                : services.keySet().stream().filter(rest::equalsIgnoreCase).findFirst().orElse(null);
        String verb = exchange.getRequestMethod();
        File report = company == null || !rest.startsWith(EmployeeMethods.REPORTS_PATH) ? null
                : new File(company.dir, "reports/" + new File(rest.substring(EmployeeMethods.REPORTS_PATH.length())).getName());
        if (report != null && report.isFile() && verb.equals("GET")) {
            send(exchange, 200, "application/pdf", Files.readAllBytes(report.toPath()));
        } else if (service == null) {
            send(exchange, 404, "text/plain", "Not found: " + path);
        } else if (verb.equals("GET") || verb.equals("HEAD")) {
            String name = service.substring(service.lastIndexOf('/') + 1, service.length() - ".asmx".length());
            send(exchange, 200, "text/html", "<html><head><title>" + name + "</title></head><body><h1>" + name
                    + "</h1><p>Web service of " + Xml.escape(ManagerData.attr(company.element, "name")) + " ("
                    + company.code + ").</p></body></html>");
        } else if (!verb.equals("POST")) {
            send(exchange, 405, "text/plain", "Method not allowed");
        } else {
            soapCall(exchange, company, service);
        }
    }

    private void soapCall(HttpExchange exchange, Company company, String service) throws IOException {
        Element envelope;
        try {
            envelope = ManagerData.parse(new InputSource(exchange.getRequestBody()));
        } catch (IOException e) {
            fault(exchange, "soap:Client", e.getMessage());
            return;
        }
        Element request = first(first(envelope, "Body"), null);
        if (!SOAP_ENV.equals(envelope.getNamespaceURI()) || !"Envelope".equals(envelope.getLocalName()) || request == null) {
            fault(exchange, "soap:Client", "The request is not a SOAP 1.1 envelope with a method in its Body.");
            return;
        }
        String name = request.getLocalName();
        Method method = services.get(service).get(name);
        if (method == null) {
            fault(exchange, "soap:Client", "Server did not recognize the method " + name + " of " + service);
            return;
        }
        String result = null;
        Element auth = first(first(envelope, "Header"), "AuthHeader");
        if (service.equals(LOGIN_CHECK_PATH) || auth != null
                && text(auth, "Username").equals(company.setting("WebService", "username"))
                && text(auth, "Password").equals(company.setting("WebService", "password"))) {
            try {
                result = method.answer(new Call(this, company, request));
            } catch (Exception e) {
                fault(exchange, "soap:Server", "Server was unable to process request. " + e);
                return;
            }
        }
        String namespace = request.getNamespaceURI() == null ? "" : request.getNamespaceURI();
        Xml body = result == null ? new Xml().empty(name + "Response", "xmlns", namespace)
                : new Xml().open(name + "Response", "xmlns", namespace).open(name + "Result").raw(result)
                        .close(name + "Result").close(name + "Response");
        send(exchange, 200, "text/xml", envelope(body.toString()));
    }

    private static void fault(HttpExchange exchange, String code, String message) throws IOException {
        send(exchange, 500, "text/xml", envelope(new Xml().open("soap:Fault").leaf("faultcode", code)
                .leaf("faultstring", message).close("soap:Fault").toString()));
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_ENV
                + "\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
                + "<soap:Body>" + body + "</soap:Body></soap:Envelope>";
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        send(exchange, status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(status, head ? -1 : bytes.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
