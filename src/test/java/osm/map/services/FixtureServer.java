/*
 * Runs a test HTTP server on the loopback address, started by the constructor and stopped at once
 * by close. Each serve call registers a path prefix that answers every request with status 200 and
 * a fixed UTF-8 body, and url builds addresses from the port the system picked.
 */
package osm.map.services;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Serves fixed bodies on 127.0.0.1 for the query tests; closed when the test is done.
 */
public class FixtureServer implements AutoCloseable {

    private final HttpServer server;

    public FixtureServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.start();
    }

    public FixtureServer serve(final String path, final String body) {
        // Encoded once, so the length header is the byte count; for example, "ü" counts as 2.
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        server.createContext(path, (exchange) -> {
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        return this;
    }

    public String url(final String base) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + base;
    }

    @Override
    public void close() {
        server.stop(0);
    }

}
