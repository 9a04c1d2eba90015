package com.alibaba.wsf.common;

import org.junit.Test;

import java.nio.BufferUnderflowException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/** Frames and payloads as the client writes them and reads them back. */
public class SimpleMessageTest {

    private static SimpleMessage roundTrip(int type, IPayload payload) {
        SimpleMessage message = new SimpleMessage(type, payload);
        SimpleMessage read = SimpleMessage.create(message.getBytes("UTF-8"), "UTF-8");
        assertEquals(type, read.getMessageType());
        assertEquals(message.getMessageId(), read.getMessageId());
        return read;
    }

    @Test
    public void requestAndResponseFramesRoundTrip() {
        RequestPayload request = (RequestPayload) roundTrip(MessageType.Request.getNum(), new RequestPayload("devService.request",
                "s1", null, "key", Arrays.asList("a".getBytes(StandardCharsets.UTF_8), new byte[] {1, 2})))
                .getPayload();
        assertEquals("devService", request.getClassName());
        assertEquals("request", request.getMethodName());
        assertEquals("s1", request.getSessionId());
        assertNull(request.getDeviceId());
        assertEquals("key", request.getSecretKey());
        assertArrayEquals(new byte[] {1, 2}, request.getParams().get(1));

        ResponsePayload response = (ResponsePayload) roundTrip(MessageType.Response.getNum(),
                new ResponsePayload(ResultCode.loginError.getCode(), null, "d1", new byte[] {9})).getPayload();
        assertEquals(ResultCode.loginError, ResultCode.getResultCode(response.getResultCode()));
        assertNull(response.getSessionId());
        assertEquals("d1", response.getDeviceId());
        assertArrayEquals(new byte[] {9}, response.getResultData());
    }

    @Test
    public void handshakeAndEmptyFramesRoundTrip() {
        ActiveRequestPayload active = (ActiveRequestPayload) roundTrip(MessageType.ActiveRequest.getNum(),
                new ActiveRequestPayload(null, "d1", "key", 30)).getPayload();
        assertNull(active.getSessionId());
        assertEquals("d1", active.getDeviceId());
        assertEquals(30, active.getHeartbeatInterval());

        ChallengeCodeRequestPayload challenge = (ChallengeCodeRequestPayload) roundTrip(
                MessageType.ChallengeCodeRequest.getNum(), new ChallengeCodeRequestPayload("key")).getPayload();
        assertEquals("key", challenge.getSecretKey());
        ChallengeCodeResponsePayload code = ChallengeCodeResponsePayload.create(new ChallengeCodeResponsePayload(0, -5).getBytes("UTF-8"), "UTF-8");
        assertEquals(-5, code.getChallengeCode());
        ActiveResponsePayload activeResponse = ActiveResponsePayload.create(new ActiveResponsePayload(2, "d1").getBytes("UTF-8"), "UTF-8");
        assertEquals(ResultCode.sessionInvalid.getCode(), activeResponse.getResultCode());

        // heartbeat and disconnect frames carry no body: magic, length, type and id only
        assertEquals(13, new SimpleMessage(MessageType.HeartbeatRequest.getNum(), HeartbeatPayload.getInstance()).getBytes("UTF-8").length);
        roundTrip(MessageType.DisConnectCommand.getNum(), DisconnectCommandPayload.getInstance());
    }

    @Test
    public void malformedInputIsRefused() {
        byte[] frame = new SimpleMessage(MessageType.HeartbeatRequest.getNum(), null).getBytes("UTF-8");
        frame[8] = 9;
        try {
            SimpleMessage.create(frame, "UTF-8");
            fail("unknown type");
        } catch (IllegalArgumentException expected) {
        }
        frame[0] = 'X';
        try {
            SimpleMessage.create(frame, "UTF-8");
            fail("bad magic");
        } catch (IllegalArgumentException expected) {
        }
        byte[] response = new ResponsePayload(0, null, null, new byte[4]).getBytes("UTF-8");
        try {
            ResponsePayload.create(Arrays.copyOf(response, response.length - 1), "UTF-8");
            fail("data shorter than its length");
        } catch (BufferUnderflowException expected) {
        }
    }
}
