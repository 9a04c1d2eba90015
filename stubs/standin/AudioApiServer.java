// Stands in for the Aliyun IoT audio API that BluetoothDeviceBusiness fetches
// (https://iot.aliyun.com/device/audio/getChannel and getPlayMeta), where that URL points (iot.aliyun.com:443)
// over TLS with the stand-ins' certificate. A few channels of a few items each; the media are half a second
// of silence.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AudioApiServer {
    public static final String HOST = "https://iot.aliyun.com";
    /** id, name, channel type (6 subscription, 5 music), number of items. */
    private static final Object[][] CHANNELS = {{11, "Subscription", 6, 3}, {12, "Music", 5, 4}, {13, "Stories", 1, 2}};
    private static final int BOOT_PLAY = 1, CHANGE_CHANNEL = 2, NEXT_PLAY = 4, LAST_PLAY = 5;

    private final HttpsServer server;
    /** Every request's path and query, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public AudioApiServer() throws Exception {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("iot.aliyun.com"), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(Tls.context()));
        server.createContext("/device/audio/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getQuery();
        requests.add(path + "?" + raw);
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            int i = kv.indexOf('=');
            q.put(i < 0 ? kv : kv.substring(0, i), i < 0 ? "" : kv.substring(i + 1));
        }
        try {
            if (path.startsWith("/device/audio/media/")) {
                Http.send(ex, 200, "audio/wav", TulingServer.silence());
            } else if (path.equals("/device/audio/getChannel")) {
                JSONArray data = new JSONArray();
                for (Object[] c : CHANNELS) {
                    data.put(new JSONObject().put("id", c[0]).put("name", c[1]).put("channelType", c[2]));
                }
                Http.send(ex, 200, "application/json", result(1000, data).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/device/audio/getPlayMeta")) {
                Http.send(ex, 200, "application/json", playMeta(q).toString().getBytes(StandardCharsets.UTF_8));
            } else {
                ex.sendResponseHeaders(404, -1);
            }
        } catch (Exception e) {
            ex.sendResponseHeaders(500, -1);
        }
        ex.close();
    }

    private JSONObject playMeta(Map<String, String> q) throws Exception {
        Object[] channel = null;
        for (Object[] c : CHANNELS) {
            if (String.valueOf(c[0]).equals(q.get("channelId"))) {
                channel = c;
            }
        }
        if (channel == null) {
            // unknown channel: the client falls back to its music channel
            return result(2014, null);
        }
        int n = (int) channel[3];
        int item = Integer.parseInt(q.get("itemId"));
        int type = Integer.parseInt(q.get("playType"));
        int index = item <= 0 || type == CHANGE_CHANNEL ? 0 : (item % 100) - 1;
        if (type != BOOT_PLAY && type != CHANGE_CHANNEL && item > 0) {
            index = (index + (type == LAST_PLAY ? n - 1 : type == NEXT_PLAY || type == 3 ? 1 : 0)) % n;
        }
        int id = (int) channel[0] * 100 + index + 1;
        String name = channel[1] + " " + (index + 1);
        JSONObject data = new JSONObject().put("id", id).put("name", name).put("playMode", 1)
                .put("duration", String.format("%02d:%02d", 3, 10 + index))
                .put("playUrl", HOST + "/device/audio/media/" + id + ".mp3");
        if ("true".equals(q.get("needTTS")) && type != 3) {
            data.put("ttsUrl", HOST + "/device/audio/media/tts-" + id + ".mp3");
        }
        return result(1000, data);
    }

    private static JSONObject result(int code, Object data) throws Exception {
        JSONObject r = new JSONObject().put("code", code);
        if (data != null) {
            r.put("data", data);
        }
        return new JSONObject().put("result", r);
    }
}
