// Stand-in for the app's log upload server (https://upload.speaker.example:9553/upload), which can't be had.
// Stores each uploaded file part under <folder>/<username>/<file name> and answers {"ret":0}; HTTPS with the
// stand-ins' certificate (Tls); 127.0.0.1 only.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UploadServer {

    private final File folder;
    private HttpsServer server;

    public UploadServer(File folder) {
        this.folder = folder;
    }

    public UploadServer start(int port) throws Exception {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(Tls.context()));
        server.createContext("/upload", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = Http.fields(exchange.getRequestURI().getRawQuery());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        int stored = 0;
        if (b.find()) {
            // bytes kept one to one in ISO-8859-1 so the parts can be cut as text
            String body = new String(Http.read(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
            for (String part : body.split("--" + Pattern.quote(b.group(1)))) {
                int head = part.indexOf("\r\n\r\n");
                if (head < 0) continue;
                Matcher name = Pattern.compile("name=\"file\"; filename=\"([^\"]+)\"").matcher(part.substring(0, head));
                if (!name.find()) continue;
                String content = part.substring(head + 4, part.length() - 2);
                File dir = new File(folder, String.valueOf(query.get("username")));
                dir.mkdirs();
                Files.write(new File(dir, new File(name.group(1)).getName()).toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
                stored++;
            }
        }
        byte[] reply = (stored > 0 ? "{\"ret\":0}" : "{\"ret\":-1,\"msg\":\"no file\"}").getBytes(StandardCharsets.UTF_8);
        Http.send(exchange, 200, "application/json", reply);
    }
}
