/*
 * Starts a throwaway HTTP server on the loopback interface, on a port the system picks. It records
 * each request's URI, headers and UTF-8 body in arrival order, and answers either with a redirect
 * or with the fixed JSON reply. Tests create it in try-with-resources and address it through url.
 * After making their calls they inspect requests, and close stops the server at once.
 */
package net.calbedex;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * HTTP server on 127.0.0.1 for the tests. It records every request; "/moved" answers 302 to
 * "/target", any other path 200 with {@link #REPLY}.
 */
public class RecordingHttpServer implements AutoCloseable {

    public static final String REPLY = "{\"origen\":\"123\",\"mensaje\":\"hola\"}";

    public static class Request {
        public final String uri;
        public final Headers headers;
        public final String body;

        Request(String uri, Headers headers, String body) {
            this.uri = uri;
            this.headers = headers;
            this.body = body;
        }
    }

    /**
     * Copy-on-write because the handler adds entries on the server's dispatcher thread while the
     * test thread reads them; index i is the i-th request received, redirect hops included.
     */
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    public final String url;
    private final HttpServer server;

    public RecordingHttpServer() throws IOException {
        // Port 0 lets the system pick a free port so separate runs don't clash; a backlog of 0
        // asks for the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            requests.add(new Request(exchange.getRequestURI().toString(), exchange.getRequestHeaders(),
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            if (exchange.getRequestURI().getPath().equals("/moved")) {
                exchange.getResponseHeaders().add("Location", url + "/target");
                exchange.sendResponseHeaders(302, -1);
            } else {
                byte[] reply = REPLY.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, reply.length);
                exchange.getResponseBody().write(reply);
            }
            exchange.close();
        });
        server.start();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
