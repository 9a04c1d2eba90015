/*
 * Computes an MD5 digest of a string's bytes in a given charset and returns it as uppercase hex,
 * or null when encoding or hashing fails.
 */
package com.taobao.joylabs.joysecurity;

import java.security.MessageDigest;
import java.util.Locale;

public class Digest {

    /**
     * 使用utf-8获取md5摘要
     *
     * @param plainText
     * @return
     */
    public static String digestMD5(String plainText) {
        return digestMD5(plainText, "utf-8");
    }

    /**
     * 使用指定编码获取md5摘要
     *
     * @param plainText
     * @param charset
     * @return
     */
    public static String digestMD5(String plainText, String charset) {
        String ret = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("md5");
            messageDigest.update(plainText.getBytes(charset));
            byte[] b = messageDigest.digest();
            StringBuffer messageDigestStrings = new StringBuffer();
            for (byte element : b) {
                // Setting the upper bits makes toHexString always give eight digits, so
                // substring(6) keeps the last two with zero padding: byte 0x0A becomes ffffff0a,
                // then 0a.
                String s = Integer.toHexString(element & 0xFF | 0xFFFFFF00).substring(6);
                messageDigestStrings.append(s);
            }
            ret = messageDigestStrings.toString().toUpperCase(Locale.ENGLISH);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null plainText or unknown charset throws inside the try and is caught, so the result
        // stays null.
        return ret;
    }

}
