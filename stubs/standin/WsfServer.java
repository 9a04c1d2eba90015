// Stand-in for the WSF cloud server (the "simpletcp" end the WSF client connects to), which can't be had.
// Plain TCP (or TLS, given an SSL context) on a loopback address: answers challenge-code, active and heartbeat requests,
// hands requests to the handler registered for their service name, pushes downstream commands (to the latest
// client or to a WSF device id's connection) and sends disconnect commands.
package standin;

import com.alibaba.wsf.common.ActiveRequestPayload;
import com.alibaba.wsf.common.ActiveResponsePayload;
import com.alibaba.wsf.common.ChallengeCodeResponsePayload;
import com.alibaba.wsf.common.HeartbeatPayload;
import com.alibaba.wsf.common.IPayload;
import com.alibaba.wsf.common.MessageType;
import com.alibaba.wsf.common.RequestPayload;
import com.alibaba.wsf.common.ResponsePayload;
import com.alibaba.wsf.common.ResultCode;
import com.alibaba.wsf.common.SimpleMessage;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLContext;

public class WsfServer implements Closeable {

    private static final String CHARSET = "UTF-8";

    /** Answers one request; the bytes returned are the response data. A throw answers serverError. */
    public interface Handler {
        byte[] handle(Call call) throws Exception;
    }

    /** One request as a handler sees it: "service.method" split, the params as sent. */
    public class Call {
        public final String method;
        public final List<byte[]> params;
        public final String deviceId;
        private String sessionId;

        Call(String method, List<byte[]> params, String deviceId, String sessionId) {
            this.method = method;
            this.params = params;
            this.deviceId = deviceId;
            this.sessionId = sessionId;
        }

        public String sessionId() {
            return sessionId;
        }

        /** Opens a session for the caller (a sign-in); the response hands it over. */
        public String openSession() {
            sessionId = UUID.randomUUID().toString();
            sessions.add(sessionId);
            return sessionId;
        }
    }

    private final ServerSocket serverSocket;
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final Map<String, Socket> deviceClients = new ConcurrentHashMap<>();
    private final ThreadLocal<Socket> current = new ThreadLocal<>();
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private final Map<Integer, CompletableFuture<ResponsePayload>> pushes = new ConcurrentHashMap<>();
    private final AtomicInteger devices = new AtomicInteger();
    private final AtomicInteger accepted = new AtomicInteger();
    private final AtomicInteger heartbeats = new AtomicInteger();
    private final SecureRandom random = new SecureRandom();

    public WsfServer(int port) throws IOException {
        this(InetAddress.getByName("127.0.0.1"), port, null);
    }

    /** With an SSL context the server speaks TLS, as the client does when enableSSL is set. */
    public WsfServer(InetAddress address, int port, SSLContext ssl) throws IOException {
        serverSocket = ssl == null ? new ServerSocket(port, 50, address)
                : ssl.getServerSocketFactory().createServerSocket(port, 50, address);
        Thread acceptor = new Thread(this::accept, "WsfServer-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void handle(String serviceName, Handler handler) {
        handlers.put(serviceName, handler);
    }

    /** Connections accepted so far; a reconnecting client adds one. */
    public int connectionCount() {
        return accepted.get();
    }

    public int heartbeatCount() {
        return heartbeats.get();
    }

    /** Every session ends, as when the server expires them; the next use is refused. */
    public void invalidateSessions() {
        sessions.clear();
    }

    /** Sends a downstream command to the latest client and waits for its answer. */
    public ResponsePayload push(String serviceName, byte[] command, long timeoutMillis) throws Exception {
        return push(latestClient(), serviceName, command, timeoutMillis);
    }

    /** Sends a downstream command to the connection of that WSF device id (as its active request gave). */
    public ResponsePayload push(String deviceId, String serviceName, byte[] command, long timeoutMillis) throws Exception {
        Socket client = deviceClients.get(deviceId);
        if (client == null || !clients.contains(client)) {
            throw new IllegalStateException("device " + deviceId + " not connected");
        }
        return push(client, serviceName, command, timeoutMillis);
    }

    private ResponsePayload push(Socket client, String serviceName, byte[] command, long timeoutMillis) throws Exception {
        RequestPayload payload = new RequestPayload(serviceName, null, null, null, Collections.singletonList(command));
        SimpleMessage message = new SimpleMessage(MessageType.Request.getNum(), payload);
        CompletableFuture<ResponsePayload> answer = new CompletableFuture<>();
        pushes.put(message.getMessageId(), answer);
        try {
            write(client, message.getBytes(CHARSET));
            return answer.get(timeoutMillis, TimeUnit.MILLISECONDS);
        } finally {
            pushes.remove(message.getMessageId());
        }
    }

    /** Tells every client to disconnect; the client drops its session. */
    public void sendDisconnect() throws IOException {
        for (Socket client : clients) {
            write(client, new SimpleMessage(MessageType.DisConnectCommand.getNum(), null).getBytes(CHARSET));
        }
    }

    /** Closes every client connection, as a server restart or network loss would. */
    public void drop() {
        for (Socket client : clients) {
            closeQuietly(client);
        }
    }

    @Override
    public void close() {
        closeQuietly(serverSocket);
        drop();
    }

    private Socket latestClient() {
        if (clients.isEmpty()) {
            throw new IllegalStateException("no client connected");
        }
        return clients.get(clients.size() - 1);
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket client = serverSocket.accept();
                accepted.incrementAndGet();
                clients.add(client);
                Thread reader = new Thread(() -> serve(client), "WsfServer-client");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(Socket client) {
        try {
            current.set(client);
            DataInputStream in = new DataInputStream(client.getInputStream());
            while (true) {
                byte[] reply = answer(readFrame(in));
                if (reply != null) {
                    write(client, reply);
                }
            }
        } catch (IOException | RuntimeException e) {
            // connection closed or not speaking the protocol
        } finally {
            clients.remove(client);
            closeQuietly(client);
        }
    }

    private static byte[] readFrame(DataInputStream in) throws IOException {
        byte[] head = new byte[8];
        in.readFully(head);
        if (!Arrays.equals(Arrays.copyOf(head, 4), SimpleMessage.MAGIC_CODE)) {
            throw new IOException("bad magic code");
        }
        int length = ByteBuffer.wrap(head, 4, 4).getInt();
        byte[] frame = Arrays.copyOf(head, length);
        in.readFully(frame, 8, length - 8);
        return frame;
    }

    /**
     * Answers one whole frame as the TCP end does (also for the "simple" client, which posts frames
     * over HTTP); null when no answer is due.
     */
    public byte[] answer(byte[] frame) {
        SimpleMessage message = SimpleMessage.create(frame, CHARSET);
        IPayload answer = answer(message);
        if (answer == null) {
            return null;
        }
        SimpleMessage reply = new SimpleMessage(MessageType.Response.getNum(), answer);
        reply.setMessageId(message.getMessageId());
        return reply.getBytes(CHARSET);
    }

    private IPayload answer(SimpleMessage message) {
        IPayload payload = message.getPayload();
        int type = message.getMessageType();
        if (type == MessageType.ChallengeCodeRequest.getNum()) {
            return new ChallengeCodeResponsePayload(ResultCode.right.getCode(), random.nextInt());
        } else if (type == MessageType.ActiveRequest.getNum()) {
            ActiveRequestPayload active = (ActiveRequestPayload) payload;
            String deviceId = active.getDeviceId() != null ? active.getDeviceId() : "device-" + devices.incrementAndGet();
            boolean valid = active.getSessionId() == null || sessions.contains(active.getSessionId());
            if (current.get() != null) {
                deviceClients.put(deviceId, current.get());
            }
            return new ActiveResponsePayload((valid ? ResultCode.right : ResultCode.sessionInvalid).getCode(), deviceId);
        } else if (type == MessageType.HeartbeatRequest.getNum()) {
            heartbeats.incrementAndGet();
            return HeartbeatPayload.getInstance();
        } else if (type == MessageType.Request.getNum()) {
            return request((RequestPayload) payload);
        } else if (type == MessageType.Response.getNum()) {
            CompletableFuture<ResponsePayload> push = pushes.get(message.getMessageId());
            if (push != null) {
                push.complete((ResponsePayload) payload);
            }
        }
        return null;
    }

    private ResponsePayload request(RequestPayload request) {
        String sessionId = request.getSessionId();
        if (sessionId != null && !sessions.contains(sessionId)) {
            return new ResponsePayload(ResultCode.loginError.getCode(), null, request.getDeviceId(), null);
        }
        Call call = new Call(request.getMethodName(), request.getParams(), request.getDeviceId(), sessionId);
        Handler handler = handlers.get(request.getClassName());
        try {
            if (handler == null) {
                throw new IllegalArgumentException("no service " + request.getClassName());
            }
            byte[] data = handler.handle(call);
            return new ResponsePayload(ResultCode.right.getCode(), call.sessionId, call.deviceId, data);
        } catch (Exception e) {
            return new ResponsePayload(ResultCode.serverError.getCode(), call.sessionId, call.deviceId, null);
        }
    }

    private static void write(Socket client, byte[] bytes) throws IOException {
        synchronized (client) {
            OutputStream out = client.getOutputStream();
            out.write(bytes);
            out.flush();
        }
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
