// Stand-in for Amazon S3 (an online storage service), written for this project from the app's
// callers (AWSUploader's TransferUtility upload through the served AWS SDK's AmazonS3Client, and the
// presigned URLs of S3FileTransferHelper that the event logger and the documents open): a small
// server on the JDK's HTTP server for path-style requests, that keeps each object as a file under
// its folder. Not Amazon's service.
package standin.s3;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import standin.swiftly.SwiftlyServer;

/**
 * {@code PUT /<bucket>/<key>} stores the body (an aws-chunked body, as the SDK signs a streamed
 * upload, is decoded first) as the file root/bucket/key and answers its MD5 as ETag, which the SDK
 * checks; {@code GET} or {@code HEAD} of it answers it, 404 NoSuchKey when there is none. A
 * request without a signature, in its Authorization header or in its query (a presigned URL:
 * X-Amz-Signature with X-Amz-Date and X-Amz-Expires, or Signature with Expires), gets 403
 * AccessDenied, as does a presigned URL past its expiry.
 */
public final class S3Server {
    private final HttpServer http;
    private final File root;

    private S3Server(HttpServer http, File root) {
        this.http = http;
        this.root = root;
        http.createContext("/", exchange -> {
            try {
                handle(exchange);
            } finally {
                exchange.close();
            }
        });
    }

    /** Serves the objects under root on 127.0.0.1 (port 0: a free port). */
    public static S3Server start(int port, File root) throws IOException {
        S3Server server = new S3Server(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0), root);
        server.http.start();
        return server;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The folder of the objects: bucket/key. */
    public File getRoot() {
        return root;
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8");
        File file = new File(root, path);
        String verb = exchange.getRequestMethod();
        Map<String, String> query = SwiftlyServer.query(exchange.getRequestURI().getRawQuery());
        if (exchange.getRequestHeaders().getFirst("Authorization") == null && !query.containsKey("X-Amz-Signature")
                && !query.containsKey("Signature")) {
            error(exchange, 403, "AccessDenied", "Access Denied");
        } else if (expiry(query) != null && expiry(query).isBefore(Instant.now())) {
            error(exchange, 403, "AccessDenied", "Request has expired");
        } else if (path.contains("..") || path.length() < 2) {
            error(exchange, 400, "InvalidRequest", "Invalid path " + path);
        } else if (verb.equals("PUT")) {
            byte[] body = readAll(exchange.getRequestBody());
            String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
            String sha = exchange.getRequestHeaders().getFirst("x-amz-content-sha256");
            if (encoding != null && encoding.contains("aws-chunked") || sha != null && sha.startsWith("STREAMING-")) {
                body = unchunk(body);
            }
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), body);
            exchange.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
            exchange.sendResponseHeaders(200, -1);
        } else if (verb.equals("GET") || verb.equals("HEAD")) {
            if (!file.isFile()) {
                error(exchange, 404, "NoSuchKey", "The specified key does not exist.");
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, verb.equals("HEAD") ? -1 : body.length);
            if (verb.equals("GET")) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        } else {
            error(exchange, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
        }
    }

    /** When a presigned URL expires; null for a request signed in its header. */
    private static Instant expiry(Map<String, String> query) {
        if (query.containsKey("X-Amz-Signature")) {
            return DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmssX").parse(query.get("X-Amz-Date"), Instant::from)
                    .plusSeconds(Long.parseLong(query.get("X-Amz-Expires")));
        }
        return query.containsKey("Signature") ? Instant.ofEpochSecond(Long.parseLong(query.get("Expires"))) : null;
    }

    /** The data of an aws-chunked body: chunks of "hex-size;chunk-signature=..\r\n data \r\n", the last empty. */
    static byte[] unchunk(byte[] body) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int at = 0;
        while (at < body.length) {
            int lineEnd = at;
            while (body[lineEnd] != '\r') {
                lineEnd++;
            }
            String header = new String(body, at, lineEnd - at, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";")[0].trim(), 16);
            if (size == 0) {
                break;
            }
            data.write(body, lineEnd + 2, size);
            at = lineEnd + 2 + size + 2;
        }
        return data.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void error(HttpExchange exchange, int status, String code, String message) throws IOException {
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>" + message
                + "</Message></Error>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(status, head ? -1 : bytes.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
