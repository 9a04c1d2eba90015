// Stands in for the Tuling IoT API (iot-ai.tuling123.com: chat, device binding, MQTT topic, status
// notify, audio list, the assistant's web page) and its OSS audio host, on 127.0.0.1. Chat replies
// come from a small rule table over the text; spoken questions are not recognised (no ASR here).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TulingServer {
    public static final String OSS = "http://turing-iot.oss-cn-beijing.aliyuncs.com";
    private static final String[][] TRACKS = {{"Little Star", "little-star"}, {"Rain Song", "rain-song"}, {"Sea Breeze", "sea-breeze"}};

    /** Rule table: pattern over the question, intent code, operate state, action emotion, reply. */
    private static final Object[][] RULES = {
            {"下一首|next", 100302, 2006, "quavidex_music_next", "好的，下一首"},
            {"上一首|previous", 100302, 2005, "quavidex_music_pre", "好的，上一首"},
            {"暂停|pause", 100302, 1200, "quavidex_music_pause", "已暂停"},
            {"继续|resume", 100302, 1300, "quavidex_music_play", "继续播放"},
            {"(?:播放|play)\\s*(.+)", 200101, 1010, null, "为你播放%s"},
            {"(?:我叫|my name is)\\s*(.+)", 100000, 0, null, "你好，%s"},
    };

    private final HttpServer server;
    public final Set<String> bound = ConcurrentHashMap.newKeySet();
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> trackOf = new ConcurrentHashMap<>();

    public TulingServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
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
        String body = new String(Http.read(ex.getRequestBody()), StandardCharsets.UTF_8);
        requests.add(path + " " + body);
        try {
            if (path.startsWith("/tts/") || path.startsWith("/media/")) {
                // Any name under /tts/ or /media/ gets this same silent WAV, even when the name
                // ends in .mp3; a real OSS host serves the stored object of that name.
                send(ex, 200, "audio/wav", silence());
            } else if (path.equals("/jump/app/source")) {
                Map<String, String> q = form(ex.getRequestURI().getRawQuery());
                String page = "<html><head><title>Tuling</title></head><body><h1>Tuling assistant</h1><p>device "
                        + q.get("uid") + (bound.contains(q.get("uid")) ? " bound" : " not bound") + "</p></body></html>";
                send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/app-author/bind_status")) {
                json(ex, new JSONObject().put("code", 0).put("payload", bound.contains(form(body).get("deviceId")) ? 1 : 0));
            } else if (path.equals("/app-author/bind")) {
                bound.add(form(body).get("deviceId"));
                json(ex, new JSONObject().put("code", 0).put("desc", "success"));
            } else if (path.equals("/app-author/unbind")) {
                boolean was = bound.remove(form(body).get("deviceId"));
                json(ex, new JSONObject().put("code", 0).put("desc", was ? "success" : "not bound"));
            } else if (path.equals("/iot/mqtt/topic")) {
                String device = new JSONObject(body).getString("deviceId");
                json(ex, new JSONObject().put("code", 0).put("payload",
                        new JSONObject().put("clientId", "app_" + device).put("topic", "tuling/device/" + device)));
            } else if (path.equals("/iot/status/notify")) {
                json(ex, new JSONObject().put("code", 0).put("desc", "success"));
            } else if (path.equals("/v2/iot/audio")) {
                JSONObject in = new JSONObject(body);
                json(ex, in.has("data") ? chat(in.getJSONObject("data")) : track(in));
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Audio list: type 0 next, 1 previous, over a small catalogue, per device. */
    private JSONObject track(JSONObject in) throws Exception {
        String device = in.optString("deviceId");
        int n = TRACKS.length;
        int i = trackOf.containsKey(device) ? (trackOf.get(device) + (in.optInt("type") == 1 ? n - 1 : 1)) % n : 0;
        trackOf.put(device, i);
        return new JSONObject().put("code", 0).put("payload", new JSONObject().put("id", i + 1)
                .put("name", TRACKS[i][0]).put("url", OSS + "/media/" + TRACKS[i][1] + ".mp3").put("tip", TRACKS[i][0]));
    }

    private JSONObject chat(JSONObject data) throws Exception {
        JSONObject content = data.getJSONArray("content").getJSONObject(0);
        String text = content.optString("data");
        if (content.optInt("type") == 2) {
            // a spoken chunk: the stand-in recognises no speech; the closing chunk (negative index)
            // gets an empty answer, which the client reads as "not heard"
            return new JSONObject().put("intent", new JSONObject().put("code", 0)).put("results", new JSONArray());
        }
        for (Object[] rule : RULES) {
            Matcher m = Pattern.compile((String) rule[0], Pattern.CASE_INSENSITIVE).matcher(text);
            if (!m.find()) {
                continue;
            }
            String reply = m.groupCount() > 0 ? String.format((String) rule[4], m.group(1).trim()) : (String) rule[4];
            JSONObject values = new JSONObject().put("text", reply).put("ttsUrl", new JSONArray().put(tts(reply)));
            if (rule[3] != null) {
                values.put("action", new JSONObject().put("emotion", rule[3]));
            }
            if ((int) rule[1] == 200101) {
                values.put("voice", OSS + "/media/" + TRACKS[Math.abs(reply.hashCode()) % TRACKS.length][1] + ".mp3");
            }
            return answer((int) rule[1], (int) rule[2], text, values);
        }
        // no rule: the question is answered by repeating what was understood
        String reply = "你说的是：" + text;
        return answer(100000, 0, text, new JSONObject().put("text", reply).put("ttsUrl", new JSONArray().put(tts(reply))));
    }

    private static JSONObject answer(int code, int state, String asr, JSONObject values) throws Exception {
        return new JSONObject().put("intent", new JSONObject().put("code", code).put("operateState", state)
                .put("asrs", new JSONArray().put(asr))).put("results", new JSONArray().put(new JSONObject().put("values", values)));
    }

    private static String tts(String text) {
        return OSS + "/tts/tts-" + Integer.toHexString(text.hashCode()) + ".mp3";
    }

    /** Half a second of 16 kHz mono silence as WAV: the audio of every TTS and media URL. */
    public static byte[] silence() {
        int samples = 8000;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + samples * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(samples * 2);
        return b.array();
    }

    private static Map<String, String> form(String s) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (s != null) {
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                }
            }
        }
        return m;
    }

    private static void json(HttpExchange ex, JSONObject o) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
