package com.alibaba.wsf.common;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Frame layout: [MAGIC_CODE 4][length 4][type byte][messageId 4][payload]. The length counts the
 * whole frame, magic and length field included, which is what the TCP reader subtracts them from.
 * The low 4 bits of the type byte hold the MessageType number.
 */
public class SimpleMessage {
    public static final byte[] MAGIC_CODE = new byte[] { 'W', 'S', 'F', 1 };

    /**
     * Magic 4 + length 4 + type 1 + id 4 = 13 bytes; a frame with no payload is exactly this long.
     */
    private static final int HEAD_LENGTH = 4 + 4 + 1 + 4;

    /**
     * Shared by all messages in the process; incrementAndGet makes the first id 1.
     */
    private static final AtomicInteger ID_GENERATOR = new AtomicInteger(0);

    private final int      messageType;
    private final IPayload payload;
    private int            messageId;

    /**
     * Each new message takes the next id, which the reply carries back.
     */
    public SimpleMessage(int messageType, IPayload payload) {
        this.messageType = messageType;
        this.payload     = payload;
        this.messageId   = ID_GENERATOR.incrementAndGet();
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public int getMessageType() {
        return messageType;
    }

    public IPayload getPayload() {
        return payload;
    }

    public byte[] getBytes(String charset) {
        byte[] body = payload == null ? null : payload.getBytes(charset);
        int length = HEAD_LENGTH + (body == null ? 0 : body.length);

        ByteBuffer buff = ByteBuffer.allocate(length);
        buff.put(MAGIC_CODE);
        // Example: a 12-byte payload gives a length of 25.
        buff.putInt(length);
        // Only the low 4 bits are kept; a type of 16 or more would be written as a different type.
        buff.put((byte) (messageType & 0xf));
        buff.putInt(messageId);
        if (body != null) {
            buff.put(body);
        }
        return buff.array();
    }

    /**
     * Reads one whole frame, as getBytes writes it, and decodes the payload by message type.
     */
    public static SimpleMessage create(byte[] data, String charset) {
        ByteBuffer buff = ByteBuffer.wrap(data);
        byte[] magic = new byte[MAGIC_CODE.length];
        buff.get(magic);
        // Checked first, so a foreign or misaligned stream fails before its length field is used.
        if (!Arrays.equals(magic, MAGIC_CODE)) {
            throw new IllegalArgumentException("not a simple message, magic code is " + Arrays.toString(magic));
        }
        int length = buff.getInt();
        int messageType = buff.get() & 0xf;
        int messageId = buff.getInt();
        // The body is everything after the 13-byte head up to the frame length; any bytes in data
        // past the frame are ignored.
        byte[] body = new byte[length - HEAD_LENGTH];
        buff.get(body);

        IPayload payload;
        if (messageType == MessageType.Request.getNum()) {
            payload = RequestPayload.create(body, charset);
        } else if (messageType == MessageType.Response.getNum()) {
            payload = ResponsePayload.create(body, charset);
        } else if (messageType == MessageType.ChallengeCodeRequest.getNum()) {
            payload = ChallengeCodeRequestPayload.create(body, charset);
        } else if (messageType == MessageType.ActiveRequest.getNum()) {
            payload = ActiveRequestPayload.create(body, charset);
        } else if (messageType == MessageType.HeartbeatRequest.getNum()) {
            // These two types take no payload from the body; their body bytes are read but not
            // decoded.
            payload = HeartbeatPayload.getInstance();
        } else if (messageType == MessageType.DisConnectCommand.getNum()) {
            payload = DisconnectCommandPayload.getInstance();
        } else {
            throw new IllegalArgumentException("unknown message type " + messageType);
        }

        SimpleMessage message = new SimpleMessage(messageType, payload);
        // The constructor assigns a fresh id, so the id read from the frame is set afterwards;
        // decoding still uses up one generator value.
        message.setMessageId(messageId);
        return message;
    }
}
