// Stands in for the radio link the vendor provisioning SDKs use to reach a device: one UDP JSON
// request to the device stand-in (DeviceServer) on 127.0.0.1, port standin.vendor.port.
package standin;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class DeviceLink {
    /** The device's JSON reply, or null when none came within the timeout. */
    public static String exchange(String json, int timeoutMs) {
        try (DatagramSocket socket = new DatagramSocket()) {
            byte[] out = json.getBytes("UTF-8");
            socket.send(new DatagramPacket(out, out.length, InetAddress.getByName("127.0.0.1"),
                    Integer.getInteger("standin.vendor.port", 65130)));
            socket.setSoTimeout(timeoutMs);
            byte[] buf = new byte[4096];
            DatagramPacket in = new DatagramPacket(buf, buf.length);
            socket.receive(in);
            return new String(in.getData(), in.getOffset(), in.getLength(), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    static String provisionRequest(String vendor, String ssid, String pwd) {
        return "{\"method\":\"vendorProvision\",\"vendor\":\"" + vendor + "\",\"ssid\":\"" + (ssid == null ? "" : ssid)
                + "\",\"passwd\":\"" + (pwd == null ? "" : pwd) + "\"}";
    }

    /** Runs a provisioning exchange on its own thread; reply or null to the sink. */
    public static void provisionAsync(final String vendor, final String ssid, final String pwd, final Sink sink) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                sink.done(exchange(provisionRequest(vendor, ssid, pwd), 10000));
            }
        }, "standin-" + vendor).start();
    }

    public interface Sink {
        void done(String reply);
    }
}
