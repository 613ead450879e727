/*
 * Stand-in for the PD account/pay server (the game's server is not rebuilt): a small HTTP server on
 * 127.0.0.1 with its accounts in memory. The SDK posts forms to http://127.0.0.1:PORT/PATH (the
 * PD properties' server_url); each path is answered by an endpoint that AccountEndpoints,
 * PlatformEndpoints and UserCenterEndpoints register.
 */
package pdserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PdServer {
    /** The port of server_url in the PD properties asset. */
    public static final int DEFAULT_PORT = 18765;

    /** One path's answer: the reply body for the posted form. */
    public interface Endpoint {
        String handle(Map<String, String> form) throws Exception;
    }

    /** Accounts by login name; each is a JSON object whose fields the endpoints agree on. */
    public final Map<String, JSONObject> accounts = new ConcurrentHashMap<>();
    /** Login name by session token. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Every request received, as "path form", in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private final HttpServer server;
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();

    private PdServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        AccountEndpoints.register(this);
        PlatformEndpoints.register(this);
        UserCenterEndpoints.register(this);
    }

    public static PdServer start() throws IOException {
        PdServer s = new PdServer(DEFAULT_PORT);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    /** Answers path (without the leading slash, e.g. "user/login"). */
    public void handle(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** The account whose session token the form carries, or null. */
    JSONObject byToken(Map<String, String> form) {
        return accounts.get(tokens.getOrDefault(form.getOrDefault("token", ""), ""));
    }

    /** The reply shape of most PD requests: {"status":status,"info":info,"data":data}. */
    public static String reply(int status, int info, JSONObject data) {
        try {
            return new JSONObject().put("status", status).put("info", info)
                    .put("data", data == null ? new JSONObject() : data).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String ok(JSONObject data) {
        return reply(1, 1, data);
    }

    public static String fail(int status, JSONObject data) {
        return reply(status, 0, data);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> form = parseForm(query == null ? body : query + "&" + body);
        requests.add(path + " " + form);
        Endpoint endpoint = endpoints.get(path);
        int code = 200;
        String reply;
        if (endpoint == null) {
            code = 404;
            reply = "no such path";
        } else {
            try {
                reply = endpoint.handle(form);
            } catch (Exception e) {
                code = 500;
                reply = String.valueOf(e);
            }
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    static Map<String, String> parseForm(String text) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return form;
    }
}
