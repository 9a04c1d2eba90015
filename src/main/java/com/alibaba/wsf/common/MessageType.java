package com.alibaba.wsf.common;

/**
 * Message kinds; the number travels in the low 4 bits of the type byte of a frame.
 */
public enum MessageType {
    /**
     * Numbers must stay unique and below 16 to fit in the four type bits of a frame.
     */
    Request(0),
    Response(1),
    ChallengeCodeRequest(2),
    ActiveRequest(3),
    HeartbeatRequest(4),
    DisConnectCommand(5);

    private final int num;

    MessageType(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }
}
