/*
 * Runs both client kinds against local servers. A JDK HttpServer on an ephemeral port answers
 * /rest itself and passes /simple bodies to a WsfServer, whose account service opens a session on
 * login. Handlers record the session id each request carried, and the client's
 * ISessionStateListener records effective and invalid. Each test then asserts both the sessions
 * sent and the session events. setUp gives each test fresh servers, and tearDown stops them.
 */
package com.alibaba.wsf.client.android.http;

import android.app.Application;

import com.alibaba.wsf.client.android.DefaultAliServiceClientConfig;
import com.alibaba.wsf.client.android.IAliServiceClient;
import com.alibaba.wsf.client.android.ISessionStateListener;
import com.alibaba.wsf.client.android.factory.AliServiceClientFactory;
import com.alibaba.wsf.client.android.marshaller.JsonMarshaller;
import com.alibaba.wsf.client.android.simple.SimpleRequest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.WsfServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import com.alibaba.wsf.client.android.RequestHandleExecption;
import com.alibaba.wsf.client.android.IRequest;

/**
 * The "http" (REST, session in a header) and "simple" (frames posted over HTTP) clients. Robolectric
 * because OkHttp 2 takes its platform from the Android classes it finds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpClientsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private HttpServer http;
    private WsfServer wsf;
    /**
     * Written by the test thread and read by server handler threads, hence volatile.
     */
    private volatile boolean loggedOut;
    /**
     * Copy-on-write lists, because handlers add entries from server threads while the test thread
     * reads them.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<String> sentSessions = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws IOException {
        wsf = new WsfServer(0);
        wsf.handle("account", call -> {
            sentSessions.add(String.valueOf(call.sessionId()));
            if (call.method.equals("login")) {
                call.openSession();
            }
            return ("\"" + call.method + "\"").getBytes(StandardCharsets.UTF_8);
        });
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The request body goes to the WsfServer unchanged, and its answer is sent back as the
        // body with no session header.
        http.createContext("/simple", exchange -> reply(exchange, null, wsf.answer(readAll(exchange.getRequestBody()))));
        http.createContext("/rest", exchange -> {
            String sent = exchange.getRequestHeaders().getFirst("sessionId");
            sentSessions.add(String.valueOf(sent));
            String path = exchange.getRequestURI().getPath();
            // A session is handed out on login, and echoed back only while the client sends s-1
            // and loggedOut is false. Any other request gets a reply without a sessionId header.
            String session = path.endsWith("/login") || ("s-1".equals(sent) && !loggedOut) ? "s-1" : null;
            reply(exchange, session, ("\"" + path + "\"").getBytes(StandardCharsets.UTF_8));
        });
        http.start();
    }

    @After
    public void tearDown() {
        http.stop(0);
        wsf.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, String session, byte[] body) throws IOException {
        if (session != null) {
            exchange.getResponseHeaders().add("sessionId", session);
        }
        // sendResponseHeaders must come before the body is written; the declared length is the
        // body length.
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private IAliServiceClient client(String protocol, String path) throws IOException {
        DefaultAliServiceClientConfig config = new DefaultAliServiceClientConfig();
        config.setProtocol(protocol);
        // The path is part of the host, so a request path of login reaches /rest/login, as the
        // assertions show.
        config.setHost("http://127.0.0.1:" + http.getAddress().getPort() + path);
        config.setTempWorkPath(temp.newFolder().getPath());
        config.setMarshaller(JsonMarshaller.getInstance());
        config.setSessionStateListener(new ISessionStateListener() {
            @Override
            public void onSessionEffective() {
                events.add("effective");
            }

            @Override
            public void onSessionInvalid() {
                events.add("invalid");
            }
        });
        return AliServiceClientFactory.createAliServiceClient(config);
    }

    private static String get(IAliServiceClient client, String path) {
        return client.syncRequest(new HttpRequestBuilder.GETBuilder().path(path).build(), String.class);
    }

    @Test
    public void httpClientSendsTheSessionOnceGivenAndReportsItsLoss() throws Exception {
        IAliServiceClient client = client("http", "/rest");
        // Login sends no session (null), gets s-1 and fires effective. Profile sends s-1 and gets
        // it back with no new event. After loggedOut, the next profile sends s-1, gets no session
        // and fires invalid. The last one sends null and fires invalid again, giving null, s-1,
        // s-1, null.
        assertEquals("/rest/login", get(client, "login"));
        assertEquals("/rest/profile", get(client, "profile"));
        loggedOut = true;
        get(client, "profile");
        get(client, "profile");

        assertEquals(Arrays.asList("null", "s-1", "s-1", "null"), sentSessions);
        assertEquals(Arrays.asList("effective", "invalid", "invalid"), events);
    }

    @Test
    public void simpleClientPostsFramesAndKeepsTheSessionTheAnswerGives() throws Exception {
        IAliServiceClient client = client("simple", "/simple");
        assertEquals("login", client.syncRequest(new SimpleRequest("account", "login", "alice"), String.class));
        assertEquals("profile", client.syncRequest(new SimpleRequest("account", "profile", "bob"), String.class));
        wsf.invalidateSessions();
        // After invalidateSessions this call yields null. Only two session ids are expected at the
        // account handler, so this third call does not reach it, and invalid fires once.
        assertNull(client.syncRequest(new SimpleRequest("account", "profile", "bob"), String.class));

        assertEquals("null", sentSessions.get(0));
        assertNotEquals("null", sentSessions.get(1));
        assertEquals(2, sentSessions.size());
        assertEquals(Arrays.asList("effective", "invalid"), events);
    }

    @Test
    public void httpClientDropsTheSessionOnA401() throws Exception {
        // The JDK server picks the longest matching context, so /rest/expired takes precedence
        // over /rest here.
        http.createContext("/rest/expired", exchange -> {
            exchange.sendResponseHeaders(401, -1);
            exchange.close();
        });
        IAliServiceClient client = client("http", "/rest");
        get(client, "login");
        try {
            get(client, "expired");
            fail();
        } catch (RequestHandleExecption expected) {
        }
        get(client, "profile");
        // The 401 is expected to throw and drop the session, so the following profile sends none,
        // and invalid is expected twice after effective.
        assertEquals("null", sentSessions.get(sentSessions.size() - 1));
        assertEquals(Arrays.asList("effective", "invalid", "invalid"), events);
    }

    @Test
    public void resourceCacheKeepsOneEntryPerResultClass() throws Exception {
        // The String and byte[] reads of one request must differ. The first is decoded from the
        // JSON string, and the second is the raw body with its quotes, so a cached result of one
        // class is not returned for the other.
        ResourceCacheHttpClient cached = new ResourceCacheHttpClient((AliServiceHttpClient) client("http", "/rest"), 1 << 20, "text/plain");
        IRequest request = new HttpRequestBuilder.GETBuilder().path("login").head("Content-Type", "text/plain").build();
        assertEquals("/rest/login", cached.syncRequest(request, String.class));
        assertEquals("\"/rest/login\"", new String(cached.syncRequest(request, byte[].class), StandardCharsets.UTF_8));
    }
}
