// Stands in for an Alink Wi-Fi device's firmware (device firmware can't be had). Plain, on 127.0.0.1:
// hears the broadcast packet-length code (one UDP port per sequence slot), the soft AP's TCP JSON and
// the vendor SDK stand-ins' link; once it has the credentials it sends its notice (protocol 1.0, 1.1
// or 1.6) to the phone every 300 ms until the phone's ack comes; answers getDeviceInfo, getWifiList
// and switchAp on the phone-hotspot port; announces itself over mDNS (JmDNS) when asked.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

public class DeviceServer {
    public final String model;
    public final String mac;
    public final String sn;
    /** "1.0", "1.1" or "1.6": the notice the device sends once it has joined. */
    public String protocol = "1.6";
    /** Credentials the device got, by whichever way. */
    public volatile String ssid, password;
    public volatile boolean acked;
    /** Wi-Fi networks the device reports to getWifiList: ssid, rssi, auth. */
    public final List<String[]> wifiList = new ArrayList<>();
    public String switchCode = "0";

    private final InetAddress lo = InetAddress.getLoopbackAddress();
    private final List<Thread> threads = new ArrayList<>();
    private final List<java.io.Closeable> closeables = new ArrayList<>();
    private volatile boolean running = true;
    private int noticePort;
    private boolean noticing;
    private JmDNS jmdns;

    public DeviceServer(String model, String mac, String sn) {
        this.model = model;
        this.mac = mac;
        this.sn = sn;
    }

    /** Where the phone hears notices (UDP) and where its ack comes to (UDP). */
    public DeviceServer notices(int noticePort, int ackPort) throws Exception {
        this.noticePort = noticePort;
        final DatagramSocket ack = bindUdp(ackPort);
        loop(new Body() {
            public void run() throws Exception {
                DatagramPacket p = new DatagramPacket(new byte[2048], 2048);
                ack.receive(p);
                JSONObject o = JSON.parseObject(new String(p.getData(), 0, p.getLength(), "UTF-8"));
                if ("success".equals(o.getString("status"))) acked = true;
            }
        });
        return this;
    }

    /** Hears the broadcast code: ports base+1 .. base+slots, slot = port - base. */
    public DeviceServer broadcast(final int base, int slots) throws Exception {
        final Selector selector = Selector.open();
        closeables.add(selector);
        for (int i = 1; i <= slots; i++) {
            DatagramChannel ch = DatagramChannel.open();
            ch.bind(new InetSocketAddress(lo, base + i));
            ch.configureBlocking(false);
            ch.register(selector, SelectionKey.OP_READ, base + i);
            closeables.add(ch);
        }
        final TreeMap<Integer, Integer> lengths = new TreeMap<>();
        final ByteBuffer buf = ByteBuffer.allocate(2048);
        loop(new Body() {
            public void run() throws Exception {
                selector.select(200);
                for (SelectionKey k : selector.selectedKeys()) {
                    buf.clear();
                    ((DatagramChannel) k.channel()).receive(buf);
                    int slot = (Integer) k.attachment() - base;
                    if (slot == 1) lengths.clear();
                    lengths.put(slot, buf.position());
                }
                selector.selectedKeys().clear();
                if (ssid == null) decode(lengths);
            }
        });
        return this;
    }

    /** Slots 1-6 sync (1248); then frame bytes as (idx % 8 + 2) * 128 + b, two markers after every 8. */
    private void decode(Map<Integer, Integer> lengths) throws Exception {
        for (int s = 1; s <= 6; s++) if (!Integer.valueOf(1248).equals(lengths.get(s))) return;
        List<Integer> frame = new ArrayList<>();
        int slot = 7;
        for (int idx = 0; ; idx++) {
            Integer len = lengths.get(slot++);
            if (len == null) return;
            frame.add(len - (idx % 8 + 2) * 128);
            if (idx % 8 == 7) slot += 2;
            if (frame.size() == frame.get(0)) break;
        }
        int ssidLen = frame.get(2), pwdLen = frame.get(3);
        byte[] s = new byte[ssidLen], p = new byte[pwdLen];
        for (int i = 0; i < ssidLen; i++) s[i] = (byte) (frame.get(4 + i) + 32);
        for (int i = 0; i < pwdLen; i++) p[i] = (byte) (frame.get(4 + ssidLen + i) + 32);
        joined(new String(s, "UTF-8"), new String(p, "UTF-8"));
    }

    /** The soft AP's TCP service: {ssid, bssid, passwd} in, {"code":0} out. */
    public DeviceServer softAp(int port) throws Exception {
        final ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(lo, port));
        closeables.add(server);
        loop(new Body() {
            public void run() throws Exception {
                try (Socket s = server.accept()) {
                    InputStream in = s.getInputStream();
                    byte[] buf = new byte[1024];
                    int n = in.read(buf);
                    JSONObject o = JSON.parseObject(new String(buf, 0, n, "UTF-8"));
                    OutputStream out = s.getOutputStream();
                    out.write("{\"code\":0,\"msg\":\"ok\"}".getBytes("UTF-8"));
                    out.flush();
                    joined(o.getString("ssid"), o.getString("passwd"));
                }
            }
        });
        return this;
    }

    /** The hotspot protocol: getDeviceInfo, getWifiList, switchAp; replies to the sender. */
    public DeviceServer phoneAp(int port) throws Exception {
        answerJson(port, new Answer() {
            public JSONObject to(JSONObject req) throws Exception {
                JSONObject rsp = new JSONObject();
                String method = req.getString("method");
                rsp.put("method", method + "Result");
                if ("getDeviceInfo".equals(method)) {
                    rsp.put("model", model);
                    rsp.put("security", "1");
                    rsp.put("sn", sn);
                    rsp.put("mac", mac);
                } else if ("getWifiList".equals(method)) {
                    rsp.put("id", req.getString("id"));
                    List<Map<String, Object>> list = new ArrayList<>();
                    for (String[] w : wifiList) {
                        Map<String, Object> m = new HashMap<>();
                        m.put("xssid", hex(w[0].getBytes("UTF-8")));
                        m.put("rssi", Integer.parseInt(w[1]));
                        m.put("auth", w[2]);
                        list.add(m);
                    }
                    rsp.put("list", list);
                } else if ("switchAp".equals(method)) {
                    rsp.put("code", switchCode);
                    rsp.put("msg", "0".equals(switchCode) ? "ok" : "refused");
                    if ("0".equals(switchCode)) {
                        ssid = req.getString("ssid");
                        password = req.getString("passwd");
                    }
                } else {
                    return null;
                }
                return rsp;
            }
        });
        return this;
    }

    /** The link of the vendor SDK stand-ins (standin.DeviceLink). */
    public DeviceServer vendorLink(int port) throws Exception {
        answerJson(port, new Answer() {
            public JSONObject to(JSONObject req) {
                JSONObject rsp = new JSONObject();
                if ("discover".equals(req.getString("method"))) {
                    List<String> macs = new ArrayList<>();
                    if (password != null) macs.add(mac);
                    rsp.put("macs", macs);
                } else {
                    ssid = req.getString("ssid");
                    password = req.getString("passwd");
                    rsp.put("mac", mac);
                    rsp.put("model", model);
                    rsp.put("sn", sn);
                }
                return rsp;
            }
        });
        return this;
    }

    private interface Answer {
        /** The reply to a request, or null for none. */
        JSONObject to(JSONObject req) throws Exception;
    }

    /** Each JSON datagram on port is answered to its sender. */
    private void answerJson(int port, final Answer answer) throws Exception {
        final DatagramSocket socket = bindUdp(port);
        loop(new Body() {
            public void run() throws Exception {
                DatagramPacket p = new DatagramPacket(new byte[4096], 4096);
                socket.receive(p);
                JSONObject rsp = answer.to(JSON.parseObject(new String(p.getData(), 0, p.getLength(), "UTF-8")));
                if (rsp == null) return;
                byte[] out = rsp.toJSONString().getBytes("UTF-8");
                socket.send(new DatagramPacket(out, out.length, p.getAddress(), p.getPort()));
            }
        });
    }

    /** ACP: any packet on port (the script's multicast send) is answered with {mac, model} to replyPort. */
    public DeviceServer acp(int port, final int replyPort) throws Exception {
        final DatagramSocket socket = bindUdp(port);
        loop(new Body() {
            public void run() throws Exception {
                DatagramPacket p = new DatagramPacket(new byte[4096], 4096);
                socket.receive(p);
                password = new String(p.getData(), 0, p.getLength(), "UTF-8");
                reply(replyPort, "{\"mac\":\"" + mac + "\",\"model\":\"" + model + "\"}");
            }
        });
        return this;
    }

    /** Binding auth token the phone handed over, once it did; the uuid the cloud gave the device when it registered. */
    public volatile String authToken, uuid;

    /**
     * Local binding on 127.0.0.1:port. The phone binds the same port (on every address), so each reply
     * is sent with the device's socket closed, when only the phone's socket can take it.
     */
    public DeviceServer auth(final int port) {
        loop(new Body() {
            public void run() throws Exception {
                DatagramSocket s = bindUdp(port);
                DatagramPacket p = new DatagramPacket(new byte[2048], 2048);
                try {
                    s.setSoTimeout(500);
                    s.receive(p);
                } finally {
                    s.close();
                }
                JSONObject req = JSON.parseObject(new String(p.getData(), 0, p.getLength(), "UTF-8"));
                String method = req.getString("method");
                if ("getUuid".equals(method)) {
                    reply(port, "{\"method\":\"getUuidResult\",\"uuid\":\"" + uuid + "\"}");
                } else if ("setBindingAuthToken".equals(method)) {
                    authToken = req.getString("authToken");
                    reply(port, "{\"method\":\"setBindingAuthTokenResult\",\"code\":\"0\"}");
                    reply(port, "{\"method\":\"notifyBindingResult\",\"code\":\"0\"}");
                } else if ("notifyBindingResultResponse".equals(method)) {
                    acked = true;
                }
            }
        });
        return this;
    }

    /** Sends json to 127.0.0.1:port from a socket of its own. */
    private void reply(int port, String json) throws Exception {
        try (DatagramSocket s = new DatagramSocket(0, lo)) {
            byte[] out = json.getBytes("UTF-8");
            s.send(new DatagramPacket(out, out.length, lo, port));
        }
    }

    /** Announces the info record (and for 1.1 the auth record) over mDNS on 127.0.0.1. */
    public DeviceServer announce(String version, int authPort) throws Exception {
        jmdns = JmDNS.create(lo, "alinkdevice");
        Map<String, String> txt = new HashMap<>();
        txt.put("version", version);
        txt.put("macAddr", mac);
        txt.put("sn", sn);
        txt.put("model", model);
        txt.put("devName", "dev-" + sn);
        jmdns.registerService(ServiceInfo.create("_alinkdevice-info._tcp.local.", "dev-" + sn, 80, 0, 0, txt));
        if ("1.1".equals(version)) {
            Map<String, String> auth = new HashMap<>();
            auth.put("version", version);
            jmdns.registerService(ServiceInfo.create("_alinkdevice-auth._udp.local.", "dev-" + sn, authPort, 0, 0, auth));
        }
        return this;
    }

    /** The device has the credentials: it joins and sends its notice until the phone acks it. */
    public synchronized void joined(String ssid, String password) {
        this.ssid = ssid;
        this.password = password;
        if (noticePort == 0 || noticing) return;
        noticing = true;
        acked = false;
        final JSONObject notice = new JSONObject();
        notice.put("model", model);
        if ("1.0".equals(protocol)) {
            notice.put("mac", mac);
            notice.put("sn", sn);
        } else if ("1.1".equals(protocol)) {
            notice.put("version", "1.1");
            notice.put("macAddr", mac);
        } else {
            notice.put("version", protocol);
            notice.put("mac", mac);
            notice.put("sn", sn);
        }
        final int[] sent = {0};
        loop(new Body() {
            public void run() throws Exception {
                if (acked || sent[0] > 100) {
                    Thread.sleep(300);
                    return;
                }
                reply(noticePort, notice.toJSONString());
                sent[0]++;
                Thread.sleep(300);
            }
        });
    }

    public void stop() {
        running = false;
        for (java.io.Closeable c : closeables) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
        if (jmdns != null) {
            try {
                jmdns.close();
            } catch (Exception ignored) {
            }
        }
        for (Thread t : threads) t.interrupt();
    }

    private DatagramSocket bindUdp(int port) throws Exception {
        DatagramSocket s = new DatagramSocket(null);
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress(lo, port));
        closeables.add(s);
        return s;
    }

    private interface Body {
        void run() throws Exception;
    }

    private void loop(final Body body) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                while (running) {
                    try {
                        body.run();
                    } catch (InterruptedException e) {
                        return;
                    } catch (Exception e) {
                        if (!running) return;
                    }
                }
            }
        }, "device-standin");
        t.setDaemon(true);
        threads.add(t);
        t.start();
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x));
        return sb.toString();
    }
}
