/*
 * Runs a background reader loop that takes framed messages from the TCP client and routes each one
 * by its type. Server-initiated requests are handed to the downstream command listener on the
 * shared pool, and a reply is sent back under the server's message id. A disconnect command drops
 * the connection and session and then notifies a listener. Any other frame is stored by its
 * message id, and callers waiting on a reply poll getResponse until it appears, the timeout
 * passes, or the client state is Killed. start must run before any reply can be stored, and stop
 * only clears the loop flag, so the loop ends after its current iteration.
 */
package com.alibaba.wsf.client.android.simple.tcp;

import com.alibaba.wsf.client.android.IDisconnectCommandListener;
import com.alibaba.wsf.client.android.IDownstreamCommandListener;
import com.alibaba.wsf.client.android.cache.Cache;
import com.alibaba.wsf.client.android.cache.CountingWeigher;
import com.alibaba.wsf.client.android.cache.ICacheStateListener;
import com.alibaba.wsf.client.android.logging.Logger;
import com.alibaba.wsf.client.android.logging.LoggerFactory;
import com.alibaba.wsf.client.android.marshaller.IMarshaller;
import com.alibaba.wsf.client.android.util.NamingThreadFactory;
import com.alibaba.wsf.client.android.util.PropertyHolder;
import com.alibaba.wsf.common.MessageType;
import com.alibaba.wsf.common.RequestPayload;
import com.alibaba.wsf.common.ResponsePayload;
import com.alibaba.wsf.common.ResultCode;
import com.alibaba.wsf.common.SimpleMessage;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class TCPResponseParser {

    private static Logger logger = LoggerFactory
            .getInstance(TCPResponseParser.class);

    private TCPResponseParserTask command = null;

    private ExecutorService executor = null;

    private IMarshaller marshaller;

    private PropertyHolder deviceHolder;

    private PropertyHolder sessionHolder;

    private TCPAliServiceClient tcpAliServiceClient;

    private IDownstreamCommandListener downstreamCommandListener;

    private IDisconnectCommandListener disconnectCommandListener;

    /**
     * Replies keyed by message id; the reader loop fills it and getResponse drains it.
     */
    private Cache<Integer, byte[]> tcpResponses =
            new Cache<Integer, byte[]>(new CountingWeigher(10000),
                    ICacheStateListener.LAZY_CACHE_STATE_LISTENER);

    public TCPResponseParser(IDownstreamCommandListener downstreamCommandListener,
                             IMarshaller marshaller,
                             TCPAliServiceClient tcpAliServiceClient,
                             PropertyHolder sessionHolder,
                             PropertyHolder deviceHolder,
                             IDisconnectCommandListener disconnectCommandListener) {
        // One thread per available processor, plus the one the reader loop holds for as long as it
        // runs; downstream commands share the rest.
        this.executor =
                Executors.newFixedThreadPool(Runtime.getRuntime()
                        .availableProcessors() + 1, new NamingThreadFactory(
                        "TCPResponseParser"));
        this.downstreamCommandListener = downstreamCommandListener;
        this.marshaller = marshaller;
        this.tcpAliServiceClient = tcpAliServiceClient;
        this.sessionHolder = sessionHolder;
        this.deviceHolder = deviceHolder;
        // Substituting LAZY_LISTENER here lets the reader loop call onDisconnectCommand without a
        // null check.
        this.disconnectCommandListener =
                disconnectCommandListener == null ? IDisconnectCommandListener.LAZY_LISTENER
                        : disconnectCommandListener;
    }

    /**
     * Polls the reply cache every 50 ms; for example, SECONDS with 5 gives a 5000 ms limit, after
     * which it throws IllegalStateException, while an interrupt returns null instead.
     */
    byte[] getResponse(int messageId, TimeUnit timeUnit, int time, ClientState clientState) {
        long currentTime = System.currentTimeMillis();
        try {
            while (!clientState.equals(ClientState.Killed)) {
                // remove, not get, so each reply is handed to exactly one caller and does not
                // linger in the cache.
                byte[] responsePayload = tcpResponses.remove(messageId);
                if (responsePayload != null) {
                    return responsePayload;
                }

                if ((System.currentTimeMillis() - currentTime) > timeUnit.toMillis(time)) {
                    String msg = "could not get result for a long time! + messgaeId is " + messageId;
                    logger.error(msg);
                    throw new IllegalStateException(msg);
                }

                TimeUnit.MILLISECONDS.sleep(50);
            }
        }
        catch (InterruptedException e) {
            return null;
        }

        // Reached when the loop condition fails, so a Killed state, even at entry, throws rather
        // than returning null.
        throw new IllegalStateException("get response failed!,Connection is not available yet!");
    }

    void start() {
        // The task is bound to the same client this parser sends replies through, and it occupies
        // one pool thread for as long as it runs.
        command = new TCPResponseParserTask(tcpAliServiceClient);
        executor.execute(command);
    }

    void stop() {
        if (command != null) {
            command.stop();
        }
    }

    private class TCPResponseParserTask implements Runnable {

        private boolean runAble = true;

        private TCPAliServiceClient source = null;

        public TCPResponseParserTask(TCPAliServiceClient source) {
            this.source = source;
        }

        public void stop() {
            runAble = false;
        }

        @Override
        public void run() {
            while (runAble) {
                try {
                    // While the client is killed, the loop waits in 2-second steps without
                    // reading, so it survives until the client is usable again.
                    if (source.isKilled()) {
                        try {
                            TimeUnit.SECONDS.sleep(2);
                        }
                        catch (InterruptedException e) {
                            // ignore
                        }
                        continue;
                    }

                    logger.debug("begin to reviceData from server.");
                    byte[] bytes = source.reviceData(4, 4, false, true, SimpleMessage.MAGIC_CODE);

                    // A null read marks the client inactive and backs off 2 seconds before trying
                    // again.
                    if (bytes == null) {
                        logger.warn("end to reviceData from server. bytes is null.");
                        source.inactive();
                        try {
                            TimeUnit.SECONDS.sleep(2);
                        }
                        catch (InterruptedException e) {
                            logger.debug("interrupted.", e);
                        }
                        continue;
                    }
                    else {
                        logger.debug("end to reviceData from server. bytes length is " + bytes.length);
                    }
                    // Frame layout: the low 4 bits of the first byte hold the type, the next 4
                    // bytes hold a big-endian message id, and the rest is payload, so a 12-byte
                    // frame yields a 7-byte payload.
                    int messageLength = bytes.length;
                    ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
                    // A frame shorter than 5 bytes throws here or on getInt, and the catch below
                    // logs it and waits 2 seconds.
                    int messageType = byteBuffer.get() & 0xf;
                    int messageId = byteBuffer.getInt();
                    byte[] responsePayload = new byte[messageLength - 5];
                    byteBuffer.get(responsePayload);

                    logger.debug(
                            "Data byte has recived from server.messageId is {} , messageLength is {}  , messgeType is {} ,responsePayload is {}.",
                            messageId, messageLength, messageType, responsePayload);

                    if (messageType == MessageType.Request.getNum()) {
                        handleDownStreamCommand(messageId, responsePayload);
                    }
                    else if (messageType == MessageType.DisConnectCommand.getNum()) {
                        // The connection is closed and the session cleared before the listener
                        // runs, so the listener sees the client already disconnected.
                        source.disconnect();
                        source.clearSession();
                        disconnectCommandListener.onDisconnectCommand();
                    }
                    else {
                        tcpResponses.put(messageId, responsePayload);
                    }
                }
                catch (Exception e) {
                    logger.warn("read data from socket failed!" + e.getMessage());
                    try {
                        TimeUnit.SECONDS.sleep(2);
                    }
                    catch (InterruptedException e1) {
                        // ignore
                    }
                }
            }

        }

        /**
         * Runs on the parser's pool, so a slow listener never blocks the reader loop.
         */
        private void handleDownStreamCommand(final int messageId,
                                             final byte[] downStreamCommandPayload) {
            executor.execute(new Runnable() {

                @Override
                public void run() {

                    logger.debug(
                            "hanlde downstream command , messageid(server gennerated) is {} ,downStreamCommandPayload is {}.",
                            messageId, downStreamCommandPayload);

                    RequestPayload requestPayload =
                            RequestPayload.create(downStreamCommandPayload, "UTF-8");

                    // Each parameter is unmarshalled to the listener's command type, but only the
                    // first reaches onCommand, and none at all yields null.
                    List bytes = requestPayload.getParams();

                    Object[] params = new Object[bytes.size()];

                    try {
                        for (int i = 0; i < bytes.size(); i++) {
                            params[i] =
                                    marshaller.unmarshal((byte[]) bytes.get(i), downstreamCommandListener
                                            .getDownstreamCommandType());
                        }

                        ResponsePayload responsePayload;
                        SimpleMessage responseMessage;
                        Object downStreamCommand = null;
                        if (params.length > 0) {
                            downStreamCommand = params[0];
                        }
                        logger.debug(
                                "before invoke downstreamCommandListener onCommand method , downstreamCommandListener is {} , downstreamCommand is {}.",
                                downstreamCommandListener, downStreamCommand);
                        Object result = downstreamCommandListener.onCommand(downStreamCommand);
                        logger.debug(
                                "invoke downstreamCommandListener onCommand method sussessed, downstreamCommandListener is {} , downstreamCommand is {} , result is {} .",
                                downstreamCommandListener, downStreamCommand, result);
                        byte[] serializeObject = marshaller.marshal(result);

                        // Success replies carry the current session and device values and the
                        // marshalled result.
                        responsePayload =
                                new ResponsePayload(ResultCode.right.getCode(), sessionHolder.get(),
                                        deviceHolder.get(), serializeObject);

                        responseMessage =
                                new SimpleMessage(MessageType.Response.getNum(), responsePayload);
                        // The server-generated id is reused so the server can match this reply to
                        // its request.
                        responseMessage.setMessageId(messageId);
                        logger.debug(
                                "send downstream command response. messageid(server gennerated) is {} ,response is {}",
                                messageId, responseMessage);
                        tcpAliServiceClient.doSimpleRequest(responseMessage, false, TimeUnit.SECONDS, 5);
                    }
                    catch (Exception e) {
                        logger.warn("handle downStream command failed!", e);
                        // Any failure in unmarshalling, the listener, or sending leads to a
                        // serverError reply under the same id; if that reply also fails, it is
                        // only logged.
                        ResponsePayload responsePayload = new ResponsePayload(ResultCode.serverError.getCode());
                        SimpleMessage responseMessage = new SimpleMessage(MessageType.Response.getNum(), responsePayload);
                        responseMessage.setMessageId(messageId);
                        logger.debug(
                                "send error downstream command response. messageid(server gennerated) is {} ,response is {}",
                                messageId, responseMessage);
                        try {
                            tcpAliServiceClient.doSimpleRequest(responseMessage, true, TimeUnit.SECONDS, 5);
                        }
                        catch (Exception exception) {
                            logger.warn("send downstream command response failed!", exception);
                        }
                    }
                }
            });

        }

    }
}
