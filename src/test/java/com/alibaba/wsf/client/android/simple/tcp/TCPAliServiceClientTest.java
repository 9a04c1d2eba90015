/*
 * Drives the "simpletcp" client against a local WsfServer that answers the "account" service.
 * Every listener callback is recorded in events, and the session of every request is recorded in
 * seenSessions. Each test builds a fresh client through configure, then follows the session
 * through sign-in, server pushes, dropped connections, expired sessions, disconnect commands and
 * challenge-code handshakes with heartbeats. The last test uses Connection directly on a raw
 * socket to check how frames are found and joined. Both lists are CopyOnWriteArrayList because
 * client threads add to them while the test thread reads them.
 */
package com.alibaba.wsf.client.android.simple.tcp;

import com.alibaba.wsf.client.android.DefaultAliServiceClientConfig;
import com.alibaba.wsf.client.android.IAliServiceClient;
import com.alibaba.wsf.client.android.IDownstreamCommandListener;
import com.alibaba.wsf.client.android.ISecretKeyGennerator;
import com.alibaba.wsf.client.android.ISessionStateListener;
import com.alibaba.wsf.client.android.exception.SessionInvalidException;
import com.alibaba.wsf.client.android.factory.AliServiceClientFactory;
import com.alibaba.wsf.client.android.marshaller.JsonMarshaller;
import com.alibaba.wsf.client.android.simple.SimpleRequest;
import com.alibaba.wsf.client.android.task.ICallBack;
import com.alibaba.wsf.common.ResponsePayload;
import com.alibaba.wsf.common.ResultCode;
import com.alibaba.wsf.common.SimpleMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import standin.WsfServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The "simpletcp" client, made by AliServiceClientFactory as WSFNet makes it, against the WSF server stand-in. */
public class TCPAliServiceClientTest {

    /**
     * Gives each test's client its own work folder, which is removed after the test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private WsfServer server;
    /** What the client's listeners were told, in order. */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /** The session each "account" request arrived with. */
    private final List<String> seenSessions = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws IOException {
        // Port 0 binds a free port, which configure reads back with getPort.
        server = new WsfServer(0);
        // The session id is recorded through String.valueOf, so a request without one shows as
        // "null", and only "login" opens a session. The answer is the JSON string "method:param"
        // with quotes stripped from the JSON-encoded param, so login with "alice" answers
        // "login:alice".
        server.handle("account", call -> {
            seenSessions.add(String.valueOf(call.sessionId()));
            if (call.method.equals("login")) {
                call.openSession();
            }
            return ("\"" + call.method + ":" + new String(call.params.get(0), StandardCharsets.UTF_8).replace("\"", "") + "\"").getBytes(StandardCharsets.UTF_8);
        });
    }

    @After
    public void tearDown() {
        server.close();
    }

    private DefaultAliServiceClientConfig config() throws IOException {
        return configure(new DefaultAliServiceClientConfig());
    }

    /**
     * Points the config at the local server over plain sockets with JSON marshalling, and hooks
     * every listener into events. The push listener answers "done <command>" and throws for "bad",
     * which the push test expects to come back as a server error.
     */
    private DefaultAliServiceClientConfig configure(DefaultAliServiceClientConfig config) throws IOException {
        config.setProtocol("simpletcp");
        config.setHost("127.0.0.1:" + server.getPort());
        config.setTempWorkPath(temp.newFolder().getPath());
        config.enableSSL(false);
        config.setMarshaller(JsonMarshaller.getInstance());
        config.setPushCommandListener(new IDownstreamCommandListener() {
            @Override
            public Object onCommand(Object command) {
                events.add("command " + command);
                if (command.equals("bad")) {
                    throw new IllegalArgumentException("unknown command");
                }
                return "done " + command;
            }

            @Override
            public Class<?> getDownstreamCommandType() {
                return String.class;
            }
        });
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
        config.setLoginListener(() -> events.add("login"));
        config.setDisconnectCommandListener(() -> events.add("disconnect"));
        return config;
    }

    /**
     * Sends a blocking request to the "account" service. It returns null when the client drops the
     * request, as happens on an expired session.
     */
    private static String call(IAliServiceClient client, String method, String param) {
        return client.syncRequest(new SimpleRequest("account", method, param), String.class);
    }

    /**
     * Polls up to 100 times, 20 ms apart (about 2 s), for the client to notice the drop. It
     * returns without failing if the client is still active, so the next call shows the outcome.
     */
    private static void awaitInactive(IAliServiceClient client) throws InterruptedException {
        for (int i = 0; i < 100 && ((TCPAliServiceClient) client).isActived(); i++) {
            Thread.sleep(20);
        }
    }

    @Test
    public void handshakeThenAsyncRequestAndResponse() throws Exception {
        IAliServiceClient client = AliServiceClientFactory.createAliServiceClient(config());
        final CompletableFuture<String> result = new CompletableFuture<>();
        client.asyncRequest(new SimpleRequest("account", "login", "alice"), new ICallBack<String>() {
            @Override
            public Class<String> getResultClass() {
                return String.class;
            }

            @Override
            public void handleFailed(Object request, Throwable exception) {
                result.completeExceptionally(exception);
            }

            @Override
            public void handleSuccess(Object request, String value) {
                result.complete(value);
            }
        });

        assertEquals("login:alice", result.get(10, TimeUnit.SECONDS));
        // no stored session at the handshake: the app is asked to sign in; the answer then carries one
        assertEquals(Arrays.asList("login", "effective"), events);
        assertEquals("profile:bob", call(client, "profile", "bob"));
        // Both requests shared one connection; the first carried no session and the second carried
        // the one that login opened.
        assertEquals(1, server.connectionCount());
        assertEquals("null", seenSessions.get(0));
        assertNotEquals("null", seenSessions.get(1));
    }

    @Test
    public void pushReachesDownstreamListenerAndFailureAnswersServerError() throws Exception {
        IAliServiceClient client = AliServiceClientFactory.createAliServiceClient(config());
        call(client, "login", "alice");

        // The payload is a JSON string literal, so the listener receives "on", and its return
        // value is JSON-encoded back into the answer.
        ResponsePayload answer = server.push("devService.push", "\"on\"".getBytes(StandardCharsets.UTF_8), 5000);
        assertEquals(ResultCode.right.getCode(), answer.getResultCode());
        assertEquals("\"done on\"", new String(answer.getResultData(), StandardCharsets.UTF_8));

        answer = server.push("devService.push", "\"bad\"".getBytes(StandardCharsets.UTF_8), 5000);
        assertEquals(ResultCode.serverError.getCode(), answer.getResultCode());
        assertTrue(events.contains("command on") && events.contains("command bad"));
    }

    @Test
    public void reconnectsWithItsSessionAfterTheServerDrops() throws Exception {
        IAliServiceClient client = AliServiceClientFactory.createAliServiceClient(config());
        call(client, "login", "alice");
        server.drop();
        awaitInactive(client);

        assertEquals("profile:bob", call(client, "profile", "bob"));
        assertEquals(2, server.connectionCount());
        assertNotEquals("null", seenSessions.get(1));
        // The reconnect reused the stored session, so the app was not asked to sign in a second
        // time.
        assertEquals(1, events.stream().filter("login"::equals).count());
    }

    @Test
    public void invalidSessionIsReportedOnRequestAndOnReconnect() throws Exception {
        IAliServiceClient client = AliServiceClientFactory.createAliServiceClient(config());
        call(client, "login", "alice");
        server.invalidateSessions();

        // a request on an expired session is refused with loginError: the client drops it and reports it
        assertNull(call(client, "profile", "bob"));
        assertEquals(Arrays.asList("login", "effective", "invalid"), events);
        // Only the login reached the handler; the refused profile request never did.
        assertEquals(1, seenSessions.size());

        // a stored session refused at the active handshake fails the request
        call(client, "login", "alice");
        // Expires the new session and drops the connection, so the next request must handshake
        // with a session the server refuses.
        server.invalidateSessions();
        server.drop();
        awaitInactive(client);
        try {
            call(client, "profile", "bob");
            fail();
        } catch (SessionInvalidException expected) {
            assertEquals("invalid", events.get(events.size() - 1));
        }
        // without a session the next handshake succeeds and asks for a sign-in; an answer without a
        // session counts as invalid again
        assertEquals("profile:bob", call(client, "profile", "bob"));
        assertEquals(Arrays.asList("login", "invalid"), events.subList(events.size() - 2, events.size()));
    }

    @Test
    public void disconnectCommandDropsTheSession() throws Exception {
        IAliServiceClient client = AliServiceClientFactory.createAliServiceClient(config());
        call(client, "login", "alice");
        server.sendDisconnect();
        // Waits up to about 2 s for the disconnect listener, because the command is handled
        // asynchronously.
        for (int i = 0; i < 100 && !events.contains("disconnect"); i++) {
            Thread.sleep(20);
        }

        assertEquals("profile:bob", call(client, "profile", "bob"));
        // After the disconnect the client holds no session, so the request goes out without one
        // and the app is asked to sign in again.
        assertEquals("null", seenSessions.get(1));
        assertEquals(2, server.connectionCount());
        assertEquals(2, events.stream().filter("login"::equals).count());
    }

    @Test
    public void challengeCodeHandshakeAndHeartbeatOnlyAfterIdleInterval() throws Exception {
        // The overrides turn on the challenge code with a fixed secret and a single heartbeat
        // interval of 2.
        DefaultAliServiceClientConfig config = configure(new DefaultAliServiceClientConfig() {
            @Override
            public boolean enableChallengeCode() {
                return true;
            }

            @Override
            public ISecretKeyGennerator getSecretKeyGennerator() {
                return () -> "secret";
            }

            @Override
            public int[] getHeatbeatInterval() {
                return new int[] {2};
            }
        });
        TCPAliServiceClient client = (TCPAliServiceClient) AliServiceClientFactory.createAliServiceClient(config);

        // Sends a request every 200 ms for 3.5 s, longer than the interval, so any heartbeat seen
        // here would mean traffic did not reset the idle timer.
        long end = System.currentTimeMillis() + 3500;
        while (System.currentTimeMillis() < end) {
            call(client, "profile", "bob");
            Thread.sleep(200);
        }
        // The challenge handshake leaves a key that is a signed decimal integer.
        assertTrue(client.getEncryptKey().matches("-?\\d+"));
        assertEquals("traffic postpones the heartbeat", 0, server.heartbeatCount());

        // Then idles for up to 60 polls of 100 ms (6 s) until the server sees a heartbeat.
        for (int i = 0; i < 60 && server.heartbeatCount() == 0; i++) {
            Thread.sleep(100);
        }
        assertTrue(server.heartbeatCount() > 0);
    }

    @Test
    public void frameReaderSkipsToMagicCodeAndJoinsSplitFrames() throws Exception {
        try (ServerSocket peer = new ServerSocket(0)) {
            // Connection is used directly against a raw server socket so the test can write exact
            // bytes.
            Connection connection = new Connection("127.0.0.1", peer.getLocalPort(), false, null);
            connection.connect();
            // Builds a 16-byte frame: magic code, declared total length 16, one byte, the int 7
            // and three data bytes. The 13 is the header size and the 3 is the data, which makes
            // the magic code 4 bytes.
            byte[] frame = ByteBuffer.allocate(13 + 3).put(SimpleMessage.MAGIC_CODE).putInt(16)
                    .put((byte) 1).putInt(7).put(new byte[] {1, 2, 3}).array();
            try (Socket socket = peer.accept()) {
                OutputStream out = socket.getOutputStream();
                // Three leading bytes that do not start a frame must be skipped until the magic
                // code is found.
                out.write(new byte[] {'W', 'S', 9});
                // The frame is split after 10 bytes with a 100 ms pause, so the reader has to join
                // two reads.
                out.write(frame, 0, 10);
                out.flush();
                Thread.sleep(100);
                out.write(frame, 10, 6);
                // A second header declares length 4, which is less than the 8 bytes of magic code
                // and length field.
                out.write(SimpleMessage.MAGIC_CODE);
                out.write(new byte[] {0, 0, 0, 4});
                out.flush();

                // The result is the frame after its 8 header bytes: the byte 1, the int 7 and the
                // three data bytes.
                assertArrayEquals(Arrays.copyOfRange(frame, 8, 16), connection.reviceData(4, 4, false, true, SimpleMessage.MAGIC_CODE));
                try {
                    connection.reviceData(4, 4, false, true, SimpleMessage.MAGIC_CODE);
                    fail();
                } catch (IOException expected) {
                    // declared length shorter than magic and length field
                }
                socket.shutdownOutput();
                // Once the peer shuts its output, reading at end of stream gives null instead of
                // an exception.
                assertNull(connection.reviceData(4, 4, false, true, SimpleMessage.MAGIC_CODE));
            }
        }
    }
}
