/*
 * STAND-IN for the Privonor backend, which cannot be had here: a small working replacement on the
 * plain JDK HTTP server, answering the SDK's BackendClient. It authorises only the device ids
 * (advertising ids) it was started with, records test users, stores data dumps under a new report
 * id each, and records events and partner-app lists.
 *
 * Start: java stubs/privonor/PrivonorBackend.java <port> <device id>[,<device id>...]
 * and point the app's meta-data io.privonor.sdk.BACKEND_URL at http://127.0.0.1:<port>/.
 *
 *   POST /v1/devices/{id}/authorize   200 {"authorized":true}, 403 for another device
 *   POST /v1/devices/{id}/test-user   201 {"test_users":n}
 *   POST /v1/devices/{id}/dumps       201 {"report_id":"...","created_at":millis}
 *   POST /v1/events                   201 {"event_id":n}
 *   POST /v1/partner-apps             200 {"posts":n}
 * Every body must be a JSON object (400 otherwise); other paths give 404.
 */
package privonor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class PrivonorBackend {
    private final HttpServer server;
    private final Set<String> devices;
    /** The route of each request handled, in order: authorize, test-user, dumps, events, partner-apps. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    public final List<String> testUsers = Collections.synchronizedList(new ArrayList<>());
    /** Report id to the dump's body. */
    public final Map<String, String> dumps = new ConcurrentHashMap<>();
    public final List<String> events = Collections.synchronizedList(new ArrayList<>());
    public final List<String> partnerApps = Collections.synchronizedList(new ArrayList<>());

    public PrivonorBackend(int port, Collection<String> devices) throws IOException {
        this.devices = new HashSet<>(devices);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v1/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getRawPath().split("/");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        String route = path[path.length - 1];
        if (!"POST".equals(ex.getRequestMethod()) || !body.startsWith("{") || !body.endsWith("}")) {
            reply(ex, 400, "{\"error\":\"a JSON object is expected\"}");
            return;
        }
        requests.add(route);
        if (path.length == 5 && "devices".equals(path[2])) {
            String device = URLDecoder.decode(path[3], StandardCharsets.UTF_8);
            if (!devices.contains(device)) {
                reply(ex, 403, "{\"error\":\"device not authorised\"}");
            } else if ("authorize".equals(route)) {
                reply(ex, 200, "{\"authorized\":true}");
            } else if ("test-user".equals(route)) {
                testUsers.add(device);
                reply(ex, 201, "{\"test_users\":" + testUsers.size() + "}");
            } else if ("dumps".equals(route)) {
                String reportId = UUID.randomUUID().toString();
                long createdAt = System.currentTimeMillis();
                dumps.put(reportId, body);
                reply(ex, 201, "{\"report_id\":\"" + reportId + "\",\"created_at\":" + createdAt + "}");
            } else {
                reply(ex, 404, "{\"error\":\"unknown route\"}");
            }
        } else if (path.length == 3 && "events".equals(route)) {
            events.add(body);
            reply(ex, 201, "{\"event_id\":" + events.size() + "}");
        } else if (path.length == 3 && "partner-apps".equals(route)) {
            partnerApps.add(body);
            reply(ex, 200, "{\"posts\":" + partnerApps.size() + "}");
        } else {
            reply(ex, 404, "{\"error\":\"unknown route\"}");
        }
    }

    private static void reply(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java stubs/privonor/PrivonorBackend.java <port> <device id>[,<device id>...]");
            System.exit(2);
        }
        PrivonorBackend backend = new PrivonorBackend(Integer.parseInt(args[0]), Arrays.asList(args[1].split(",")));
        backend.start();
        System.out.println("Privonor backend stand-in on " + backend.baseUrl() + " for " + backend.devices);
    }
}
