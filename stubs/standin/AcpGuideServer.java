// Stands in for the Alink cloud's ACP provisioning guide (iot.aliyun.com/device/network/guide) and the
// cloud check its scripts call, which can't be had. Plain HTTP on 127.0.0.1: /device/network/guide?model=
// answers the action script kept for that model; /device/network/check?...&data=<base64 of what the
// device sent> answers COMPLETE with the device's mac.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class AcpGuideServer {
    public final Map<String, String> scripts = new HashMap<>();
    private HttpServer server;

    public AcpGuideServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/device/network/", this::handle);
        server.start();
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/device/network/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = Http.fields(ex.getRequestURI().getRawQuery());
        String path = ex.getRequestURI().getPath();
        String body;
        int code = 200;
        if (path.endsWith("/guide") && scripts.containsKey(q.get("model"))) {
            body = scripts.get(q.get("model"));
        } else if (path.endsWith("/check") && q.get("data") != null) {
            JSONObject device = JSON.parseObject(new String(Base64.getMimeDecoder().decode(q.get("data")), StandardCharsets.UTF_8));
            JSONObject data = new JSONObject();
            data.put("mac", device.getString("mac"));
            JSONObject rsp = new JSONObject();
            rsp.put("event", "COMPLETE");
            rsp.put("data", data);
            body = rsp.toJSONString();
        } else {
            code = 404;
            body = "";
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
