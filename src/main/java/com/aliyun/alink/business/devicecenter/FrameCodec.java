package com.aliyun.alink.business.devicecenter;

/**
 * Fits a broadcast frame for the packet-length code: SendTask sends each byte as
 * slot * 128 + byte, so every byte after the length byte is kept to 7 bits.
 */
public class FrameCodec {
    public static void encode(byte[] frame) {
        for (int i = 1; i < frame.length; i++) {
            frame[i] = (byte) (frame[i] & 0x7F);
        }
    }
}
