// Stand-in for the MTOP gateway SDK (mtopsdk, not served): sends one call to
// <gateway>/<api>/<version>/ with its data as the "data" parameter and reports the reply to the
// listener on a worker thread. No request signing (the signing store is not available).
package mtopsdk.mtop.intf;

import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mtopsdk.mtop.common.MtopCallback;
import mtopsdk.mtop.common.MtopFinishEvent;
import mtopsdk.mtop.common.MtopListener;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.global.SDKConfig;

public class MtopBuilder {
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private final Mtop mtop;
    private final MtopRequest request;
    private final String ttid;
    private MtopListener listener;
    private MethodEnum method = MethodEnum.GET;

    MtopBuilder(Mtop mtop, MtopRequest request, String ttid) {
        this.mtop = mtop;
        this.request = request;
        this.ttid = ttid;
    }

    public MtopBuilder addListener(MtopListener listener) {
        this.listener = listener;
        return this;
    }

    public MtopBuilder reqMethod(MethodEnum method) {
        this.method = method;
        return this;
    }

    /**
     * This stub's asyncRequest returns nothing, unlike the MTOP SDK, where asyncRequest returns an
     * ApiID handle for the call that was started.
     */
    public void asyncRequest() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                MtopResponse response = syncRequest();
                if (listener instanceof MtopCallback.MtopFinishListener) {
                    ((MtopCallback.MtopFinishListener) listener).onFinished(new MtopFinishEvent(response), null);
                }
            }
        });
    }

    public MtopResponse syncRequest() {
        String api = request.getApiName();
        String v = request.getVersion();
        HttpURLConnection conn = null;
        try {
            String data = "data=" + URLEncoder.encode(request.getData(), "UTF-8");
            String url = SDKConfig.getInstance().getGatewayUrl() + api + "/" + v + "/";
            if (method == MethodEnum.GET) {
                url += "?" + data;
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod(method.name());
            conn.setRequestProperty("x-ttid", Uri.encode(ttid));
            conn.setRequestProperty("x-t", String.valueOf(System.currentTimeMillis() / 1000));
            if ((request.isNeedEcode() || request.isNeedSession()) && mtop.sid != null) {
                conn.setRequestProperty("x-sid", mtop.sid);
                conn.setRequestProperty("x-uid", mtop.userId);
            }
            if (method == MethodEnum.POST) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(data.getBytes("UTF-8"));
                out.close();
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            byte[] body = in != null ? readAll(in) : new byte[0];
            return parse(api, v, code, body);
        } catch (UnknownHostException e) {
            return new MtopResponse(api, v, MtopResponse.NO_NETWORK, e.toString());
        } catch (IOException e) {
            return new MtopResponse(api, v, MtopResponse.NETWORK_ERROR, e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static MtopResponse parse(String api, String v, int httpCode, byte[] body) {
        String retCode = "FAIL_SYS_SERVICE_INNER_FAULT";
        String retMsg = "HTTP " + httpCode;
        try {
            JSONObject json = JSON.parseObject(new String(body, "UTF-8"));
            JSONArray ret = json != null ? json.getJSONArray("ret") : null;
            if (ret != null && !ret.isEmpty()) {
                String first = ret.getString(0);
                int sep = first.indexOf("::");
                retCode = sep >= 0 ? first.substring(0, sep) : first;
                retMsg = sep >= 0 ? first.substring(sep + 2) : "";
            }
        } catch (Exception e) {
            retMsg = "bad reply: " + e.getMessage();
        }
        MtopResponse response = new MtopResponse(api, v, retCode, retMsg);
        response.setResponseCode(httpCode);
        response.setBytedata(body);
        return response;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
