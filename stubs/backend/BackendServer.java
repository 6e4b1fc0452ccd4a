/*
 * Stand-in for the shop's backend server, which can't be had here: a small HTTP server on the
 * loopback port set in API.HOST. It answers a GET with what was last POSTed (or PUT) to the same
 * path, and 404 for a path that holds nothing. The app reads API.APP_CONFIG, API.APP_VERSION and
 * API.NEWEST_ORDER from it, and images to save from any other path.
 */
package backend;

import cn.calsaza.hnbusiness.business.API;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BackendServer {

    private final Map<String, byte[]> held = new ConcurrentHashMap<>();
    private final HttpServer server;

    private BackendServer() throws IOException {
        int port = Integer.parseInt(API.HOST.substring(API.HOST.indexOf(':') + 1));
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            if ("GET".equals(exchange.getRequestMethod())) {
                body = held.get(path);
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            } else {
                held.put(path, body);
                body = null;
                exchange.sendResponseHeaders(204, -1);
            }
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    public static BackendServer start() throws IOException {
        return new BackendServer();
    }

    public void stop() {
        server.stop(0);
    }
}
