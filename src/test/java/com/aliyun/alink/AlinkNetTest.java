/*
 * Exercises the Alink SDK's device, gateway, MTOP, IoT token and login paths against a local
 * MtopServer that also carries the WSF channel, and checks what each path reports to its listener.
 * setUp clears static device state that would otherwise carry over from one test to the next.
 * tearDown disconnects the SDK's WSF client before stopping the server. Results that land on the
 * main looper are collected with await, which runs that looper between polls, while device link
 * results are queued by Heard.
 */
package com.aliyun.alink;

import android.content.Context;

import com.alibaba.wsf.client.android.simple.tcp.TCPAliServiceClient;
import com.aliyun.alink.business.account.TaobaoLoginBusiness;
import com.aliyun.alink.business.alink.ALinkBusinessEx;
import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.business.login.IAlinkLoginCallback;
import com.aliyun.alink.business.mtop.IMTopRequest;
import com.aliyun.alink.business.mtop.MTopBusiness;
import com.aliyun.alink.business.mtop.MTopResponse;
import com.aliyun.alink.device.AlinkDevice;
import com.aliyun.alink.device.AlinkDeviceParams;
import com.aliyun.alink.device.alink.AlinkConfig;
import com.aliyun.alink.device.alink.DeviceLinkBusiness;
import com.aliyun.alink.device.alink.DeviceLinkRequest;
import com.aliyun.alink.device.alink.DeviceLinkResponse;
import com.aliyun.alink.linksdk.IotTokenHelper;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.IOnPushListener;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;
import com.aliyun.alink.sdk.net.anet.wsf.WSFNet;
import com.quavidex.btsmartlittedream.aliyun.CustomLoginBusiness;
import com.quavidex.btsmartlittedream.utils.SharePreferecnceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

import mtopsdk.mtop.intf.Mtop;
import standin.MtopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The Alink SDK as AlinkSDK.init (run by CSmartApplication) starts it, against the MTOP/Alink cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AlinkNetTest {
    /**
     * The product key and secret that setUp registers with the server; a request signed with any
     * other key fails the signature check.
     */
    public static final String KEY = "speakerKey", SECRET = "speakerSecret";

    private MtopServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = new MtopServer().start();
        server.addProduct(KEY, SECRET);
        // These are static fields, so without this reset a uuid, clock offset or version from an
        // earlier test would carry over.
        DeviceLinkBusiness.uuid = null;
        AlinkConfig.utcDiff = 0L;
        AlinkConfig.alinkVersion = null;
    }

    @After
    public void tearDown() {
        stop(server);
    }

    /** Stops the server; the SDK's WSF client is told to stay disconnected (no reconnects to the closed port). */
    public static void stop(MtopServer server) {
        ((TCPAliServiceClient) WSFNet.getInstance().getClient()).disconnect();
        server.stop();
    }

    /** Signs the app user in as the login page leaves it: the account server's reply, stored. */
    public static void signIn(String userId) {
        // Stores a reply whose token is "tok-" plus the user id, and refreshContent loads it, so
        // signing in "u4" later gives the session ID "tok-u4".
        SharePreferecnceUtils.setLoginInfo("{\"ret\":0,\"data\":{\"userId\":\"" + userId + "\",\"token\":\"tok-" + userId + "\"}}");
        CustomLoginBusiness.getInstance().refreshContent();
    }

    static AlinkDeviceParams params(String key, String secret) {
        // Model, serial and MAC are fixed; only the product key and secret vary between tests.
        AlinkDeviceParams params = new AlinkDeviceParams();
        params.model = "SPEAKER_PHONE";
        params.sn = "SN-1";
        params.mac = "02:00:00:00:00:01";
        params.productKey = key;
        params.productSecret = secret;
        return params;
    }

    /** Runs the main looper until the condition holds (results that need the UI thread land there). */
    public static <T> T await(Callable<T> value) throws Exception {
        return await(value, 500);
    }

    /** The same, for up to tries runs of the main looper, 20 ms apart. */
    public static <T> T await(Callable<T> value, int tries) throws Exception {
        // Each try drains the main looper first, then checks the condition. A null or
        // Boolean.FALSE counts as not ready, so a Callable may return either a boolean condition
        // or the value itself. After the given number of tries (500 by default, 20 ms apart) it
        // fails with an AssertionError.
        for (int i = 0; i < tries; i++) {
            ShadowLooper.idleMainLooper();
            T v = value.call();
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** What a DeviceLinkBusiness listener heard: the response, or "error <code>/<sub code>". */
    static class Heard implements DeviceLinkBusiness.BusinessListener {
        /**
         * Responses and error strings share one queue in arrival order, so next returns whichever
         * came first.
         */
        final BlockingQueue<Object> results = new LinkedBlockingQueue<>();

        public void onResponse(DeviceLinkRequest request, DeviceLinkResponse response) {
            results.add(response);
        }

        public void onError(DeviceLinkRequest request, AError error) {
            results.add("error " + error.getCode() + "/" + error.getSubCode());
        }

        public boolean needUiThread() {
            return false;
        }

        /**
         * Waits up to 20 s and gives null if nothing has arrived.
         */
        Object next() throws InterruptedException {
            return results.poll(20, java.util.concurrent.TimeUnit.SECONDS);
        }
    }

    @Test
    public void deviceRegistersLogsInOverTheWsfChannelAndReceivesPushes() throws Exception {
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();
        // The callback queues the init result and then the login result, and the test takes them
        // in that order.
        AlinkDevice.getInstance().startDevice(context, params(KEY, SECRET), new AlinkDevice.IStartDeviceCallback() {
            public void onInitResult(boolean success, AError error) {
                events.add("init " + success);
            }

            public void onLoginResult(boolean success, String uuid, AError error) {
                events.add("login " + success + " " + uuid);
            }
        });
        assertEquals("init true", events.take());
        assertTrue(events.poll(20, java.util.concurrent.TimeUnit.SECONDS).startsWith("login true "));
        String uuid = AlinkDevice.getInstance().getDeviceUUID();
        assertTrue(server.isOnline(uuid));

        // The filter admits only commands that mention attrSet, so the first push below must not
        // reach onCommand.
        IOnPushListener listener = new IOnPushListener() {
            public void onCommand(String command) {
                events.add(command);
            }

            public boolean filter(String command) {
                return command.contains("attrSet");
            }
        };
        AlinkDevice.getInstance().registerDevicePushListener(listener, false);
        try {
            // Each payload is a JSON string literal that holds a JSON object, and the listener
            // receives the inner object text.
            server.wsf().push("devService.push", "\"{\\\"method\\\":\\\"x\\\"}\"".getBytes(StandardCharsets.UTF_8), 5000);
            server.wsf().push("devService.push", "\"{\\\"params\\\":{\\\"attrSet\\\":[]}}\"".getBytes(StandardCharsets.UTF_8), 5000);
            // take blocks until a command arrives; getting the attrSet one proves the first push
            // was filtered out.
            assertEquals("{\"params\":{\"attrSet\":[]}}", events.take());
        } finally {
            AlinkDevice.getInstance().unRegisterDevicePushListener(listener);
        }
        AlinkDevice.getInstance().stopDevice();
        // Stopping the device takes it offline on the server, which the await polls for.
        await(() -> !server.isOnline(uuid));
    }

    @Test
    public void deviceRequestsRegisterFirstLogInOn3001AndSyncTimeOn3071() throws Exception {
        Heard heard = new Heard();
        // DeviceLinkBusiness reads its identity and signing keys from these static fields.
        DeviceLinkBusiness.deviceParams = params(KEY, SECRET);
        AlinkConfig.alinkKey = KEY;
        AlinkConfig.alinkSecret = SECRET;
        AlinkConfig.alinkVersion = "1.0.1";
        // no uuid yet -> registerDevice first; the device is not logged in -> 3001 -> loginDevice, then again
        new DeviceLinkBusiness(heard).request(post("30"));
        assertTrue(heard.next() instanceof DeviceLinkResponse);
        assertEquals("{\"SoundVolume\":\"30\"}", server.lastDeviceData(DeviceLinkBusiness.uuid));
        assertTrue(server.isOnline(DeviceLinkBusiness.uuid));
        // the clock is an hour off -> 3071 -> getAlinkTime, then again, signed with the server's time
        AlinkConfig.utcDiff = -3600L;
        new DeviceLinkBusiness(heard).request(post("40"));
        assertTrue(heard.next() instanceof DeviceLinkResponse);
        // The retry corrected the offset from -3600 to within 5 of the server's clock.
        assertTrue(Math.abs(AlinkConfig.utcDiff) < 5);
        assertEquals("{\"SoundVolume\":\"40\"}", server.lastDeviceData(DeviceLinkBusiness.uuid));
    }

    static DeviceLinkRequest post(String volume) {
        // The server records these params as JSON; for example, "30" is stored as
        // {"SoundVolume":"30"}.
        Map<String, Object> data = new HashMap<>();
        data.put("SoundVolume", volume);
        DeviceLinkRequest post = new DeviceLinkRequest("postDeviceData");
        post.setParams(data);
        return post;
    }

    @Test
    public void deviceRequestErrorsReachTheListener() throws Exception {
        Heard heard = new Heard();
        // unknown product: the cloud refuses the signature
        DeviceLinkBusiness.deviceParams = params("otherKey", SECRET);
        AlinkConfig.alinkKey = "otherKey";
        AlinkConfig.alinkSecret = SECRET;
        new DeviceLinkBusiness(heard).request(new DeviceLinkRequest("postDeviceData"));
        assertEquals("error 4103/" + MtopServer.BAD_SIGN, heard.next());
        // no device identity at all: nothing is sent
        DeviceLinkBusiness.deviceParams = null;
        new DeviceLinkBusiness(heard).request(new DeviceLinkRequest("postDeviceData"));
        assertEquals("error " + com.aliyun.alink.device.DeviceError.registerParamsError.getCode() + "/0", heard.next());
    }

    /** Calls the gateway as ALinkManager and CloudFragment do; gives "ok <data>" or "failed <code>/<sub code>". */
    public static String gateway(String method, String... params) throws Exception {
        // Params come as alternating names and values; an odd count leaves the last name without a
        // value and throws ArrayIndexOutOfBoundsException.
        TransitoryRequest request = new TransitoryRequest();
        request.setMethod(method);
        for (int i = 0; i < params.length; i += 2) {
            request.putParam(params[i], params[i + 1]);
        }
        // A one-element array lets the callbacks hand back a result, which await polls while
        // running the main looper.
        final String[] result = new String[1];
        new ALinkBusinessEx().request(request, new ALinkBusinessEx.IListener() {
            public void onSuccess(TransitoryRequest r, TransitoryResponse response) {
                result[0] = "ok " + response.data;
            }

            public void onFailed(TransitoryRequest r, AError error) {
                result[0] = "failed " + error.getCode() + "/" + error.getSubCode();
            }
        });
        return await(() -> result[0]);
    }

    @Test
    public void gatewayCallsCarryTheSessionAndMapResultCodes() throws Exception {
        // Clears the stored sign-in and the gateway client's session, so the first call goes out
        // with neither.
        SharePreferecnceUtils.setLoginInfo(null);
        CustomLoginBusiness.getInstance().refreshContent();
        Mtop.instance(null).registerSessionInfo(null, null); // a gateway client that never had a session
        // no session: the gateway answers session expired -> 4001
        assertEquals("failed 4001/104", gateway("mtop.openalink.app.core.devices.getbyuser"));
        signIn("u1");
        // After signIn the same call succeeds, and since the user has no bound devices yet, the
        // data is an empty list.
        assertEquals("ok []", gateway("mtop.openalink.app.core.devices.getbyuser"));
        // a business error code -> 4103 with the code as sub code
        assertEquals("failed 4103/" + MtopServer.NOT_FOUND, gateway("mtop.openalink.app.core.user.binddevice", "uuid", "nope"));
        // an api the gateway does not know -> 105 -> 4201
        assertEquals("failed 4201/105", gateway("mtop.openalink.no.such.api"));
        // no method at all: refused before sending
        assertEquals("failed 4201/0", gateway(null));
    }

    @Test
    public void iotTokenNeedsLoginAndIsStored() throws Exception {
        // The listener writes into the holder; a failure records only its code.
        final String[] result = new String[1];
        IotTokenHelper.IotTokenListener listener = new IotTokenHelper.IotTokenListener() {
            public void onSuccess(String token) {
                result[0] = "token " + token;
            }

            public void onFailure(int code, String msg) {
                result[0] = "failure " + code;
            }
        };
        SharePreferecnceUtils.setLoginInfo(null);
        CustomLoginBusiness.getInstance().refreshContent();
        IotTokenHelper.registerIotToken(listener);
        // Without a sign-in the failure is reported before registerIotToken returns, so no await
        // is needed.
        assertEquals("failure -1", result[0]);

        signIn("u2");
        result[0] = null;
        IotTokenHelper.registerIotToken(listener);
        // The token arrives on the main looper; the text after "token " is the token itself.
        String token = await(() -> result[0]).substring("token ".length());
        assertTrue(server.iotTokens().contains(token));
        assertEquals(token, IotTokenHelper.getIotToken());
        // The token is also persisted in the iotTokenPre shared preferences under the key
        // iotToken.
        assertEquals(token, context.getSharedPreferences("iotTokenPre", 0).getString("iotToken", null));
        assertFalse(IotTokenHelper.isRefreshing());

        result[0] = null;
        // Unregistering tells the listener success with a null token and clears the token the
        // helper holds.
        IotTokenHelper.unregisterIotToken(listener);
        assertEquals("token null", await(() -> result[0]));
        assertNull(IotTokenHelper.getIotToken());
    }

    /** An MTOP request bean as the devicecenter and router code write them. */
    static class BindRequest implements IMTopRequest {
        /**
         * The API name, version and login and session flags sit in fields without getters; the
         * test's listeners read back only uuid.
         */
        private String apiName = "mtop.alink.app.core.user.binddevice";
        private String version = "1.0";
        private boolean needLogin = true;
        private boolean needSession = true;
        private String requestContext;
        private String uuid;

        BindRequest(String uuid) {
            this.uuid = uuid;
        }

        public String getRequestContext() {
            return requestContext;
        }

        public void setRequestContext(String context) {
            requestContext = context;
        }
    }

    @Test
    public void mtopBusinessSendsItsBeanAndReportsTheBusinessCode() throws Exception {
        // The bind API needs a signed-in user.
        signIn("u3");
        final String[] result = new String[1];
        MTopBusiness business = new MTopBusiness(new MTopBusiness.IListener() {
            public void onSuccess(IMTopRequest request, MTopResponse response) {
                result[0] = "success " + response.getData().code + " " + ((BindRequest) request).uuid;
            }

            public void onFailed(IMTopRequest request, MTopResponse response) {
                result[0] = "failed " + response.getData().code + " " + ((BindRequest) request).uuid;
            }

            public boolean needUISafety() {
                return false;
            }
        });
        // Binding an unknown uuid fails, and the response data carries the server's NOT_FOUND
        // business code.
        business.request(new BindRequest("nope"), null);
        assertEquals("failed " + MtopServer.NOT_FOUND + " nope", await(() -> result[0]));

        // Starts a device so that a real uuid exists; the callbacks are ignored because the await
        // below polls the server instead.
        AlinkDevice.getInstance().startDevice(context, params(KEY, SECRET), new AlinkDevice.IStartDeviceCallback() {
            public void onInitResult(boolean success, AError error) {
            }

            public void onLoginResult(boolean success, String uuid, AError error) {
            }
        });
        // Polls until the static uuid is online on the server, then yields it.
        String uuid = await(() -> server.isOnline(String.valueOf(DeviceLinkBusiness.uuid)) ? DeviceLinkBusiness.uuid : null);
        result[0] = null;
        business.request(new BindRequest(uuid), null);
        // With an online device the bind succeeds with code 1000, and the server then lists the
        // device under u3.
        assertEquals("success 1000 " + uuid, await(() -> result[0]));
        assertTrue(server.boundDevices("u3").contains(uuid));
    }

    @Test
    public void loginGoesThroughTheAdaptorAndTellsLoginListeners() throws Exception {
        final List<String> heard = new CopyOnWriteArrayList<>();
        IAlinkLoginCallback callback = new IAlinkLoginCallback() {
            public void onSuccess() {
                heard.add("ok");
            }

            public void onFailure(int code, String msg) {
                heard.add("failed");
            }
        };
        AlinkLoginBusiness login = AlinkLoginBusiness.getInstance();
        // This listener hears login state changes as "login true" or "login false", separately
        // from the per-call callback.
        login.registerLoginListener(isLogin -> heard.add("login " + isLogin), false);
        // the Taobao adaptor: the member SDK (a sign-in service stand-in) never signs in
        TaobaoLoginBusiness taobao = new TaobaoLoginBusiness();
        // With TaobaoLoginBusiness as the adaptor, sign-in never succeeds, so both login and
        // refreshSession report failure.
        login.init(context, taobao);
        login.login(context, callback);
        login.refreshSession(context, 1, callback);
        assertEquals(Arrays.asList("failed", "failed"), heard);
        assertFalse(login.isLogin());
        assertEquals("TAOBAO", login.getAccountType());
        // Logout tells the listener "login false" before the callback reports success.
        login.logout(context, callback);
        assertEquals(Arrays.asList("failed", "failed", "login false", "ok"), heard);

        // the app's own adaptor, with a stored sign-in
        heard.clear();
        signIn("u4");
        // With CustomLoginBusiness and a stored sign-in, login succeeds at once and the stored
        // token becomes the session ID.
        login.init(context, CustomLoginBusiness.getInstance());
        login.login(context, callback);
        assertEquals(Arrays.asList("login true", "ok"), heard);
        assertEquals("tok-u4", login.getSessionID());
    }
}
