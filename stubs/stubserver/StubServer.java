package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Stands in for the app's web service (its string resources point here): GET /apps.json (the app
// lists), POST /register (the one-time registration), GET /privacy.html, and the logos
// /logo1.png, /logo2.png. Listens on 127.0.0.1, port from the system property stub.port
// (default 18089).
public class StubServer {

    private HttpServer server;
    private ExecutorService executor;
    private final List<String> registered = new ArrayList<String>();

    public static StubServer start() throws IOException {
        return start(Integer.getInteger("stub.port", 18089));
    }

    // Port 0 picks a free port; baseUrl() tells which.
    public static StubServer start(int port) throws IOException {
        final StubServer stub = new StubServer();
        stub.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        stub.executor = Executors.newFixedThreadPool(4);
        stub.server.setExecutor(stub.executor);
        stub.server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                stub.handle(exchange);
            }
        });
        stub.server.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // Packages posted to /register so far, oldest first.
    public synchronized List<String> registeredPackages() {
        return new ArrayList<String>(registered);
    }

    private synchronized void register(String packageName) {
        registered.add(packageName);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        if (method.equals("GET") && path.equals("/apps.json")) {
            // Logo urls in the file are written against {base}, so they follow the actual port.
            String json = new String(resource("apps.json"), "UTF-8").replace("{base}", baseUrl());
            send(exchange, 200, "application/json; charset=utf-8", json.getBytes("UTF-8"));
        } else if (method.equals("GET") && (path.equals("/logo1.png") || path.equals("/logo2.png"))) {
            send(exchange, 200, "image/png", resource(path.substring(1)));
        } else if (method.equals("GET") && path.equals("/privacy.html")) {
            send(exchange, 200, "text/html; charset=utf-8", resource("privacy.html"));
        } else if (method.equals("POST") && path.equals("/register")) {
            String packageName = formField(new String(readAll(exchange.getRequestBody()), "UTF-8"), "package");
            if (packageName == null) {
                send(exchange, 400, "text/plain; charset=utf-8", "missing package".getBytes("UTF-8"));
                return;
            }
            register(packageName);
            send(exchange, 200, "text/plain; charset=utf-8", "registered".getBytes("UTF-8"));
        } else {
            send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes("UTF-8"));
        }
    }

    // The value of one field of an application/x-www-form-urlencoded body, or null.
    private static String formField(String body, String name) throws IOException {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    private static byte[] resource(String name) throws IOException {
        InputStream in = StubServer.class.getClassLoader().getResourceAsStream("stubserver/" + name);
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    // Runs the server alone until the process is killed.
    public static void main(String[] args) throws Exception {
        StubServer stub = start();
        System.out.println("Stub server at " + stub.baseUrl());
        Thread.currentThread().join();
    }
}
