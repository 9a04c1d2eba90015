// Stand-in for the app's update server (HttpUrls.HOST_URL_APKUPDATE, http://203.0.113.10/upgrade/), which can't be had.
// Serves the files of a folder (update.json and the builds it names) under /upgrade/; listens on 127.0.0.1 only.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class UpdateServer {

    private final File root;
    private HttpServer server;

    public UpdateServer(File root) {
        this.root = root;
    }

    public UpdateServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/upgrade/", this::handle);
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath().substring("/upgrade/".length()));
        if (!file.isFile() || !file.getCanonicalPath().startsWith(root.getCanonicalPath())) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        Http.send(exchange, 200, file.getName().endsWith(".json") ? "application/json" : "application/octet-stream", body);
    }
}
