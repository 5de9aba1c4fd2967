/*
 * STAND-IN for the AppsPrize backend, which can't be had here: a small JDK HTTP server, not the real
 * service. It serves the campaigns it was started with and records the session events it receives.
 *
 *   GET  /campaigns  -> {"campaigns": <the campaigns file's JSON array>}
 *   POST /session    -> the body (one session event, JSON) is recorded and printed; answers 204
 *
 * Start: java stubs/appsprize/AppsPrizeBackend.java <port> <campaigns.json>
 * Tests start it in-process on 127.0.0.1 with port 0 (any free port).
 */
package appsprize;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class AppsPrizeBackend {
    private final HttpServer server;
    private final String campaignsJson;
    private final List<String> sessionEvents = new ArrayList<>();

    /** Serves [campaignsJson], a JSON array of campaigns, on 127.0.0.1:[port] (0: any free port). */
    public AppsPrizeBackend(int port, String campaignsJson) throws IOException {
        String array = campaignsJson.trim();
        if (!array.startsWith("[") || !array.endsWith("]")) {
            throw new IllegalArgumentException("campaigns must be a JSON array");
        }
        this.campaignsJson = array;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/campaigns", this::campaigns);
        server.createContext("/session", this::session);
        server.start();
    }

    /** The address the SDK's base-address setting points at. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The bodies of the session events received so far, in order. */
    public synchronized List<String> sessionEvents() {
        return new ArrayList<>(sessionEvents);
    }

    public void stop() {
        server.stop(0);
    }

    private void campaigns(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("GET")) {
            reply(exchange, 405, null);
            return;
        }
        reply(exchange, 200, "{\"campaigns\":" + campaignsJson + "}");
    }

    private void session(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("POST")) {
            reply(exchange, 405, null);
            return;
        }
        String event = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        synchronized (this) {
            sessionEvents.add(event);
        }
        System.out.println("session event: " + event);
        reply(exchange, 204, null);
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        if (json == null) {
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java stubs/appsprize/AppsPrizeBackend.java <port> <campaigns.json>");
            System.exit(2);
        }
        AppsPrizeBackend backend = new AppsPrizeBackend(
                Integer.parseInt(args[0]), Files.readString(Path.of(args[1])));
        System.out.println("AppsPrize stand-in backend at " + backend.baseUrl());
    }
}
