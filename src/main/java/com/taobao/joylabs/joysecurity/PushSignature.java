/*
 * Signs request parameters. setSignature adds a random nonce and a timestamp in seconds.
 * calcSignature builds a normalized text from the method, the URL and the sorted parameters, and
 * hands it with a 16-byte key to native code. The single instance is created when the class loads,
 * and its constructor registers the native methods only when Config.AUTO_LOAD_LIBS is set. If the
 * native call throws, calcSignature returns null and setSignature returns false without touching
 * params.
 */
package com.taobao.joylabs.joysecurity;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.taobao.joylabs.joysecurity.utils.NdkHelper;
import com.taobao.speech.asr.internal.common.Config;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PushSignature {
    private static String NONCE_KEY = "nonce";
    private static String SIGNATURE_KEY = "signature";
    private static String TS_KEY = "timestamp";
    /**
     * One SecureRandom, shared by all calls, supplies the nonces.
     */
    private static SecureRandom sRandom = new SecureRandom();

    private static PushSignature sPushSignature = new PushSignature();

    private PushSignature() {
        if (Config.AUTO_LOAD_LIBS) {
            try {
                // Any exception from registration is ignored; a later failing native call is
                // caught in calcSignature.
                NdkHelper.getInstance().registerJNI(this, 0);
            } catch (Exception e) {
            }
        }
    }

    public static PushSignature getInstance() {
        return sPushSignature;
    }

    private native String calcSig(byte[] data);

    private native String calcSigWithInitedSecKey(byte[] data, byte[] secKey);

    /**
     *  32个字母，代表16进制数
     */
    private static int SECKEY_LENGTH = 32;

    /**
     * 将32个字母的16进制数转换为16个字节
     * @param key
     * @return
     */
    private static byte[] hexStringToByteArray(String key) {
        // Only a key of exactly SECKEY_LENGTH characters is converted; anything else gives null.
        if (TextUtils.isEmpty(key) || key.length() != SECKEY_LENGTH) {
            return null;
        }
        int len = key.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            // Each pair of hex digits forms one byte, high digit first: "0a" gives (0 << 4) + 10 =
            // 10, so 32 digits fill 16 bytes.
            data[i / 2] = (byte) ((Character.digit(key.charAt(i), 16) << 4)
                    + Character.digit(key.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * 为URL参数添加三个sig保护参数，如果成功了返回true，否则返回false，params会添加(nonce,ts,signature)
     *
     * @param params
     * @param post
     * @param url
     * @return
     */
    public boolean setSignature(List<NameValuePair> params, boolean post, String url,
                                String secKey) {
        if (params == null) {
            return false;
        }
        String method = "GET";
        if (post) {
            method = "POST";
        }
        // 64 random bits printed in hex without leading zeros, so the nonce has at most 16
        // characters.
        String nonce = new BigInteger(64, sRandom).toString(16);
        // Unix time in whole seconds.
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        String signature = PushSignature.getInstance().calcSignature(method, ts, nonce, url, params,
                secKey);

        // On failure nothing is added, so params stays as the caller passed it.
        if (signature == null) {
            return false;
        }
        // Appended in this order after the caller's pairs; nonce and timestamp are also inside the
        // signed text, the signature itself is not.
        params.add(new BasicNameValuePair(NONCE_KEY, nonce));
        params.add(new BasicNameValuePair(TS_KEY, ts));
        params.add(new BasicNameValuePair(SIGNATURE_KEY, signature));
        return true;
    }

    /**
     *  计算签名，如果成功返回签名内容，否则返回null
     * @param method
     * @param ts
     * @param nonce
     * @param url
     * @param keyValues key不为空， value可以为空。
     * @param secKey    32个字母，代表16进制数
     * @return
     */
    public String calcSignature(String method, String ts, String nonce, String url,
                                List<NameValuePair> keyValues, String secKey) {
        // 1. 待签名字符串
        String text = getNormalizedStr(method, ts, nonce, url, keyValues);
        // The key length is checked only after the text is built, so method and the pairs list
        // must already be non-null to reach this point.
        if (secKey == null || secKey.length() != SECKEY_LENGTH) {
            return null;
        }
        // 2. 签名
        String signature = null;
        byte[] rawSecKey = hexStringToByteArray(secKey);
        try {
            // The text bytes use the platform default charset; the key bytes come from
            // hexStringToByteArray.
            signature = calcSigWithInitedSecKey(text.getBytes(), rawSecKey);
        } catch (Exception | UnsatisfiedLinkError e) {
            // without the native library the call fails with an Error: null, as the ctor intends
        }
        return signature;
    }


    @SuppressLint("DefaultLocale")
    private String getNormalizedStr(String method, String ts, String nonce, String url, List<NameValuePair> pairs) {
        StringBuilder baseString = new StringBuilder();
        // Copies the pairs so sorting and the added nonce and timestamp leave the caller's list
        // unchanged.
        List<NameValuePair> keyValues = new ArrayList<NameValuePair>(pairs.size() + 2);
        for (NameValuePair pair : pairs) {
            keyValues.add(pair);
        }

        keyValues.add(new BasicNameValuePair(NONCE_KEY, nonce));
        keyValues.add(new BasicNameValuePair(TS_KEY, ts));

        baseString.append(method.toUpperCase(Locale.ENGLISH)).append(PROTOCOL_PARAM_JOIN)
                .append(encode(url));

        Collections.sort(keyValues, new Comparator<Object>() {
            @Override
            public int compare(Object object1, Object object2) {
                int result = 0;
                NameValuePair left = (NameValuePair) object1;
                NameValuePair right = (NameValuePair) object2;

                // Sorts by name, then by value, with case-sensitive String.compareTo, so uppercase
                // names come before lowercase ones.
                result = left.getName().compareTo(right.getName());
                if (result != 0) {
                    return result;
                }

                result = left.getValue().compareTo(right.getValue());
                return result;
            }
        });

        StringBuilder encodedString = new StringBuilder();
        for (NameValuePair pair : keyValues) {
            // Names and values go in unencoded; the whole joined string is URL-encoded once
            // further down.
            encodedString.append(pair.getName()).append("=").append(pair.getValue())
                    .append(PARAMETERS_SEPARATOR);
        }
        // deleteCharAt()用来删除指定位置的字符，这里删除的是最后添加的&符号
        encodedString.deleteCharAt(encodedString.length() - 1);
        baseString.append(PROTOCOL_PARAM_JOIN).append(encode(encodedString.toString()));

        return baseString.toString();
    }

    private String encode(String value) {
        String result = null;
        try {
            // URLEncoder uses form encoding, so a space becomes '+' rather than %20; UTF-8 is
            // always supported, so the catch is not reached.
            result = URLEncoder.encode(value, ENCODING);
        } catch (UnsupportedEncodingException e) {
        }
        return result;
    }

    private static final String ENCODING = "UTF-8";
    /**
     * Both the section join and the pair separator are '&'.
     */
    private static final char PROTOCOL_PARAM_JOIN = '&';
    private static final char PARAMETERS_SEPARATOR = '&';
}
