// Stand-in for the MTOP gateway and the Alink cloud (servers that command other machines, which can't be had).
// Plain, where the app's URLs point (https://mtop-online.example/gw/, release.example:443, each on its loopback
// address): answers the gateway APIs the app calls from state it keeps (users' bound devices, IoT tokens,
// channel items, router config, binding auth tokens), and the device JSON-RPC service "devService" on a WSF
// server stand-in speaking TLS, as WSFNet's client does. Quick play commands the device through a WSF push.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps products, devices, bindings, tokens, items and router config in maps guarded by the
 * instance lock, which the gateway handler, the devService handler and the synchronized public
 * methods all take. A gateway call is named by the path segment after /gw/, takes its params from
 * the data field of the query or POST body, and has a user only when x-sid is non-empty; business
 * codes travel inside a SUCCESS ret. A device call other than getAlinkTime needs a time within 300
 * seconds and a valid product signature; methods past register and unregister need a known uuid
 * and, except loginDevice, a prior login.
 */
public class MtopServer {
    /** Device JSON-RPC result codes: device not logged in, time out of sync, bad sign, unknown device. */
    public static final String DEVICE_NOT_LOGIN = "3001", TIME_OUT_OF_SYNC = "3071", BAD_SIGN = "3005", NO_DEVICE = "3006";
    /** Gateway business codes: the device is already bound (binding auth token), no such device or item. */
    public static final String ALREADY_BOUND = "3086", NOT_FOUND = "4301";

    static class Device {
        String uuid, productKey, wsfDeviceId;
        JSONObject info;
        boolean online;
        String lastData;
    }

    private final Map<String, String> products = new HashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<String, Set<String>> bindings = new HashMap<>();
    private final Map<String, String> iotTokens = new HashMap<>();
    private final List<JSONObject> items = new ArrayList<>();
    private final JSONObject routers = new JSONObject(), packages = new JSONObject();
    /** While set, the gateway answers every call as a service that is down. */
    public volatile boolean unavailable;
    private HttpsServer http;
    private WsfServer wsf;

    /**
     * Listens where the app's own URLs point: the gateway on https://mtop-online.example/gw/ and the
     * device service on release.example:443 (the hosts file gives each its own loopback address).
     */
    public MtopServer start() throws Exception {
        http = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("mtop-online.example"), 443), 0);
        http.setHttpsConfigurator(new HttpsConfigurator(Tls.context()));
        http.createContext("/gw/", this::handle);
        http.start();
        wsf = new WsfServer(InetAddress.getByName("release.example"), 443, Tls.context());
        wsf.handle("devService", call -> {
            String reply;
            synchronized (this) {
                reply = device(JSON.parseObject(JSON.parseObject(call.params.get(0), String.class)), call.deviceId);
            }
            return JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8);
        });
        return this;
    }

    public void stop() {
        http.stop(0);
        wsf.close();
    }

    public WsfServer wsf() {
        return wsf;
    }

    /** A product (device model) the cloud knows, with the secret its devices sign with. */
    public synchronized void addProduct(String key, String secret) {
        products.put(key, secret);
    }

    /** A channel item that the channel list pages through and quick play plays. */
    public synchronized void addItem(String id, String collectionId, String name, String playUrl) {
        JSONObject item = new JSONObject(true);
        item.put("id", id);
        item.put("collectionId", collectionId);
        item.put("name", name);
        item.put("logo", "");
        item.put("playUrl", playUrl);
        item.put("outId", id);
        items.add(item);
    }

    /** Sets one router of the app's router config; the config's update time moves on. */
    public synchronized void putRouter(String bizCode, String routerJson) {
        routers.put(bizCode, JSON.parseObject(routerJson));
        routers.put("updatetime", System.currentTimeMillis());
    }

    /** Sets one package (by name) of the app's offline package config. */
    public synchronized void putPackage(String name, String packageJson) {
        packages.put(name, JSON.parseObject(packageJson));
    }

    public synchronized Set<String> boundDevices(String userId) {
        Set<String> set = bindings.get(userId);
        return set == null ? new LinkedHashSet<String>() : new LinkedHashSet<>(set);
    }

    public synchronized String lastDeviceData(String uuid) {
        Device device = devices.get(uuid);
        return device == null ? null : device.lastData;
    }

    public synchronized boolean isRegistered(String uuid) {
        return devices.containsKey(uuid);
    }

    public synchronized boolean isOnline(String uuid) {
        Device device = devices.get(uuid);
        return device != null && device.online;
    }

    public synchronized Set<String> iotTokens() {
        return new LinkedHashSet<>(iotTokens.keySet());
    }

    // ---- device JSON-RPC (WSF "devService.request") ----

    private String device(JSONObject req, String wsfDeviceId) {
        JSONObject system = req.getJSONObject("system");
        JSONObject request = req.getJSONObject("request");
        JSONObject params = req.getJSONObject("params");
        String method = req.getString("method");
        long now = System.currentTimeMillis() / 1000;
        if ("getAlinkTime".equals(method)) {
            JSONObject data = new JSONObject();
            data.put("time", String.valueOf(now));
            return result(req, "1000", data);
        }
        if (Math.abs(system.getLongValue("time") - now) > 300) {
            return result(req, TIME_OUT_OF_SYNC, null);
        }
        String secret = products.get(system.getString("key"));
        if (secret == null || !sign(request, system.getString("time"), system.getString("alink"), secret).equals(system.getString("sign"))) {
            return result(req, BAD_SIGN, null);
        }
        if ("registerDevice".equals(method)) {
            JSONObject data = new JSONObject();
            data.put("uuid", registerDevice(system.getString("key"), params));
            return result(req, "1000", data);
        }
        if ("unregisterDevice".equals(method)) {
            Device device = find(params);
            if (device == null) {
                return result(req, NO_DEVICE, null);
            }
            devices.remove(device.uuid);
            for (Set<String> bound : bindings.values()) {
                bound.remove(device.uuid);
            }
            return result(req, "1000", null);
        }
        Device device = devices.get(request.getString("uuid"));
        if (device == null) {
            return result(req, NO_DEVICE, null);
        }
        if ("loginDevice".equals(method)) {
            device.online = true;
            device.wsfDeviceId = wsfDeviceId;
            return result(req, "1000", null);
        }
        if (!device.online) {
            return result(req, DEVICE_NOT_LOGIN, null);
        }
        if ("logoutDevice".equals(method)) {
            device.online = false;
            return result(req, "1000", null);
        }
        if ("postDeviceData".equals(method)) {
            device.lastData = params.toJSONString();
            return result(req, "1000", null);
        }
        throw new IllegalArgumentException("no method " + method);
    }

    /** A device of the product registers (model, sn, mac): the uuid the cloud knows it by, the same on every registration. */
    public synchronized String registerDevice(String productKey, JSONObject params) {
        Device device = find(params);
        if (device == null) {
            device = new Device();
            device.uuid = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
            device.productKey = productKey;
            devices.put(device.uuid, device);
        }
        device.info = params;
        return device.uuid;
    }

    private Device find(JSONObject params) {
        for (Device device : devices.values()) {
            if (device.info != null && equal(device.info, params, "model") && equal(device.info, params, "sn") && equal(device.info, params, "mac")) {
                return device;
            }
        }
        return null;
    }

    private static boolean equal(JSONObject a, JSONObject b, String key) {
        return String.valueOf(a.get(key)).equals(String.valueOf(b.get(key)));
    }

    /** The device signature: request entries sorted by key as "key:value,", then "time:T"; HMAC-MD5 for alink 1.0.1, else MD5 with ",secret:S". */
    static String sign(JSONObject request, String time, String version, String secret) {
        List<String> keys = new ArrayList<>(request.keySet());
        java.util.Collections.sort(keys);
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            Object value = request.get(key);
            text.append(key).append(':').append(value == null ? "" : value).append(',');
        }
        text.append("time:").append(time);
        try {
            byte[] digest;
            if ("1.0.1".equals(version)) {
                Mac mac = Mac.getInstance("HmacMD5");
                mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
                digest = mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                text.append(",secret:").append(secret);
                digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String result(JSONObject req, String code, Object data) {
        JSONObject result = new JSONObject();
        result.put("code", code);
        result.put("msg", "1000".equals(code) ? "success" : "error " + code);
        if (data != null) {
            result.put("data", data);
        }
        JSONObject reply = new JSONObject();
        reply.put("id", req.get("id"));
        reply.put("result", result);
        return reply.toJSONString();
    }

    // ---- MTOP gateway: /gw/<api>/<version>/ with the call's params as "data" ----

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String api = path.length > 2 ? path[2].replaceFirst("^mtop\\.alink\\.", "mtop.openalink.") : "";
        String form = "POST".equals(exchange.getRequestMethod()) ? new String(Http.read(exchange.getRequestBody()), StandardCharsets.UTF_8)
                : exchange.getRequestURI().getRawQuery();
        String data = "{}";
        for (String pair : (form == null ? "" : form).split("&")) {
            if (pair.startsWith("data=")) {
                data = URLDecoder.decode(pair.substring(5), "UTF-8");
            }
        }
        String sid = exchange.getRequestHeaders().getFirst("x-sid");
        String uid = exchange.getRequestHeaders().getFirst("x-uid");
        JSONObject reply = new JSONObject(true);
        reply.put("api", path.length > 2 ? path[2] : "");
        reply.put("v", path.length > 3 ? path[3] : "");
        Object[] answer;
        try {
            synchronized (this) {
                answer = unavailable ? new Object[]{"FAIL_SYS_SERVICE_UNAVAILABLE::service unavailable", null}
                        : gateway(api, JSON.parseObject(data), sid == null || sid.isEmpty() ? null : uid);
            }
        } catch (Exception e) {
            answer = new Object[]{"FAIL_SYS_SERVICE_INNER_FAULT::" + e, null};
        }
        JSONArray ret = new JSONArray();
        ret.add(answer[0]);
        reply.put("ret", ret);
        if (answer[1] != null) {
            reply.put("data", answer[1]);
        }
        byte[] body = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        Http.send(exchange, 200, "application/json;charset=utf-8", body);
    }

    /** Returns {ret, data}: ret "CODE::message", data {code, msg, data}. */
    private Object[] gateway(String api, JSONObject p, String userId) throws Exception {
        switch (api) {
            case "mtop.openalink.auth.user.login":
                if (isEmpty(p.getString("bizToken")) || isEmpty(p.getString("userId"))) {
                    return biz("3084", null);
                }
                String token = UUID.randomUUID().toString();
                iotTokens.put(token, p.getString("userId"));
                JSONObject t = new JSONObject();
                t.put("token", token);
                return biz("1000", t);
            case "mtop.openalink.auth.user.logout":
                return biz("1000", null);
            case "mtop.openalink.alinkapp.dsir.get.routers": {
                JSONObject config = new JSONObject();
                if (!routers.isEmpty()) config.put("routers", routers);
                if (!packages.isEmpty()) {
                    // the offline package config: its items, and an md5 that changes with them
                    JSONArray items = new JSONArray(new ArrayList<Object>(packages.values()));
                    JSONObject offline = new JSONObject();
                    offline.put("md5", new java.math.BigInteger(1, MessageDigest.getInstance("MD5").digest(items.toJSONString().getBytes(StandardCharsets.UTF_8))).toString(16));
                    offline.put("items", items);
                    config.put("packages", offline);
                }
                return biz("1000", config);
            }
            case "mtop.openalink.alinkapp.dsir.get.router": {
                JSONObject router = routers.getJSONObject(p.getString("bizCode"));
                if (router == null) return biz(NOT_FOUND, null);
                JSONObject config = new JSONObject();
                config.put("router", router);
                return biz("1000", config);
            }
        }
        if (userId == null) {
            return new Object[]{"FAIL_SYS_SESSION_EXPIRED::session expired", null};
        }
        Set<String> bound = bindings.get(userId);
        if (bound == null) {
            bindings.put(userId, bound = new LinkedHashSet<>());
        }
        Device device = devices.get(p.getString("uuid"));
        switch (api) {
            case "mtop.openalink.app.core.devices.getbyuser": {
                JSONArray list = new JSONArray();
                for (String uuid : bound) {
                    JSONObject d = new JSONObject(devices.get(uuid).info);
                    d.put("uuid", uuid);
                    d.put("online", devices.get(uuid).online);
                    list.add(d);
                }
                return biz("1000", list);
            }
            case "mtop.openalink.app.core.user.binddevice":
                if (device == null) return biz(NOT_FOUND, null);
                bound.add(device.uuid);
                return biz("1000", null);
            case "mtop.openalink.app.core.user.unbinddevice":
                if (device == null || !bound.remove(device.uuid)) return biz(NOT_FOUND, null);
                return biz("1000", null);
            case "mtop.openalink.uc.binding.authtoken.get": {
                if (device == null) return biz(NOT_FOUND, null);
                if (bound.contains(device.uuid)) return biz(ALREADY_BOUND, null);
                bound.add(device.uuid);
                JSONObject a = new JSONObject();
                a.put("authToken", UUID.randomUUID().toString());
                return biz("1000", a);
            }
            case "mtop.openalink.pal.channeldetaillist.get": {
                if (device == null) return biz(NOT_FOUND, null);
                String from = p.getString("from");
                int start = 0;
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getString("id").equals(from)) start = i + 1;
                }
                JSONObject page = new JSONObject();
                page.put("datas", new JSONArray(new ArrayList<Object>(items.subList(Math.min(start, items.size()),
                        Math.min(start + p.getIntValue("size"), items.size())))));
                return biz("1000", page);
            }
            case "mtop.openalink.pal.quick.play": {
                if (device == null || !bound.contains(device.uuid) || !device.online) return biz(NOT_FOUND, null);
                JSONObject command = new JSONObject(true);
                command.put("method", "setDeviceStatus");
                JSONObject params = new JSONObject(true);
                params.put("attrSet", JSON.parseArray("[\"SwitchChannel\",\"SwitchAudio\"]"));
                params.put("SwitchChannel", value(p.getString("collectionId")));
                params.put("SwitchAudio", value(p.getString("itemId")));
                command.put("params", params);
                wsf.push(device.wsfDeviceId, "devService.push", JSON.toJSONString(command.toJSONString()).getBytes(StandardCharsets.UTF_8), 5000);
                return biz("1000", null);
            }
        }
        return new Object[]{"FAIL_SYS_API_NOT_FOUNDED::no api " + api, null};
    }

    private static JSONObject value(String v) {
        JSONObject o = new JSONObject();
        o.put("value", v);
        return o;
    }

    private static Object[] biz(String code, Object data) {
        JSONObject d = new JSONObject(true);
        d.put("code", code);
        d.put("msg", "1000".equals(code) ? "success" : "error " + code);
        d.put("data", data);
        return new Object[]{"SUCCESS::ok", d};
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
