package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the platform's servers, which are not had here: one small HTTP server on 127.0.0.1 that answers
 * the endpoints the app calls from what it is sent and from its own files. Each area registers its endpoints
 * (see the *Endpoints classes beside this one). The start command and the tests start it; the mini-app's
 * extras point the platform hosts at it.
 */
public class LocalServer {

    /** One endpoint: gets the request, returns the response. */
    public interface Endpoint {
        Response handle(Request request) throws IOException;
    }

    public static class Request {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, java.util.List<String>> headers;
        public final byte[] body;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            query = exchange.getRequestURI().getRawQuery();
            headers = exchange.getRequestHeaders();
            body = readAll(exchange.getRequestBody());
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public String header(String name) {
            java.util.List<String> values = headers.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }
    }

    public static class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(String json) {
            return new Response(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    private final HttpServer server;
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();

    private LocalServer(HttpServer server) {
        this.server = server;
    }

    /** Starts a server on 127.0.0.1 (port 0 takes a free one) with every area's endpoints registered. */
    public static LocalServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        LocalServer local = new LocalServer(http);
        http.createContext("/", local::dispatch);
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        Endpoints.registerAll(local);
        http.start();
        return local;
    }

    /** Adds or replaces the endpoint for a path (exact match, or a prefix ending in '/'). */
    public LocalServer on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Endpoint endpoint = find(exchange.getRequestURI().getPath());
            response = endpoint == null
                    ? new Response(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8))
                    : endpoint.handle(new Request(exchange));
        } catch (Exception e) {
            response = new Response(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    private Endpoint find(String path) {
        Endpoint exact = endpoints.get(path);
        if (exact != null) {
            return exact;
        }
        String best = null;
        for (String key : endpoints.keySet()) {
            if (key.endsWith("/") && path.startsWith(key) && (best == null || key.length() > best.length())) {
                best = key;
            }
        }
        return best == null ? null : endpoints.get(best);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
