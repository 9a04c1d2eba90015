// Stand-in for the app's banner server (http://banner-server.example:6699/files/ad), which can't be had.
// Plain, on the loopback address the hosts file gives banner-server.example: holds banner images per company
// type, answers a request for `num` banners of a company type with their image addresses, and serves the images.
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class BannerServer {
    private static final String BASE = "http://banner-server.example:6699/files/";

    private final Map<String, List<String>> banners = new LinkedHashMap<>();
    private final Map<String, byte[]> images = new LinkedHashMap<>();
    /** The image names fetched, in order. */
    public final List<String> fetched = new CopyOnWriteArrayList<>();
    private HttpServer server;

    public BannerServer start() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("banner-server.example"), 6699), 0);
        server.createContext("/files/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** A banner of the company type, shown after those added before it. */
    public synchronized void addBanner(String companyType, String name, byte[] image) {
        banners.computeIfAbsent(companyType, k -> new ArrayList<>()).add(name);
        images.put(name, image);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        byte[] body;
        synchronized (this) {
            if ("ad".equals(name)) {
                Map<String, String> form = Http.fields(new String(Http.read(exchange.getRequestBody()), StandardCharsets.UTF_8));
                List<String> names = banners.getOrDefault(form.get("companyType"), new ArrayList<>());
                JSONArray data = new JSONArray();
                for (String banner : names.subList(0, Math.min(names.size(), Integer.parseInt(form.getOrDefault("num", "0"))))) {
                    data.add(new JSONObject().fluentPut("img", BASE + banner));
                }
                body = new JSONObject().fluentPut("ret", 0).fluentPut("data", data).toJSONString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
            } else {
                body = images.get(name);
                fetched.add(name);
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
