/*
 * Hex-encodes an MD5 digest into a 32-character lower-case string.
 */
package com.taobao.applink.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MessageDigestUtil {

    /**
     * Lower-case hex MD5 of the bytes.
     */
    public static String digest(byte[] data) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder(md5.length * 2);
            for (byte b : md5) {
                // Masking with 0xff keeps negative bytes in the range 0..255, so -1 prints as
                // "ff"; %02x pads, so 0x0a prints as "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide MD5, so the checked exception is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}
