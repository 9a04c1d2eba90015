/*
 * Computes MD5 digests as lowercase hex, either of a file's bytes or of a string's UTF-8 bytes,
 * and checks a file against an expected digest. bytesToHex turns each 16-byte digest into 32
 * characters.
 */
package com.aliyun.alink.business.acache.ocache.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5校验工具
 */
public class MD5Tool {

    /**
     * Each byte is masked to 0..255 and padded to two digits: 0x0A gives "0a", and -1 becomes 255,
     * giving "ff". A null or empty array gives null.
     */
    private String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder("");
        if (bytes == null || bytes.length <= 0) {
            return null;
        }

        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                sb.append(0);
            }
            sb.append(hv);
        }

        return sb.toString();
    }

    /**
     * A null, missing, empty or unreadable file gives null; a read failure after opening gives an
     * empty string.
     */
    public String hash(File file) throws NoSuchAlgorithmException, IOException {
        if (file == null || !file.exists() || file.length() == 0 || !file.canRead()) {
            return null;
        }

        String hash = "";
        MessageDigest md5Tool = MessageDigest.getInstance("MD5");
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            DigestInputStream digestInputStream = new DigestInputStream(is, md5Tool);
            byte[] buffer = new byte[1024];
            int len = 0;
            // Reading through the DigestInputStream feeds every byte into the digest; the buffer
            // contents themselves are discarded.
            while (true) {
                len = digestInputStream.read(buffer);
                if (!(len > 0)) {
                    break;
                }
            }
            byte[] digest = digestInputStream.getMessageDigest().digest();
            hash = bytesToHex(digest);
        } catch (Exception e) {
            // 读取失败时返回空字符串
        } finally {
            if (is != null) {
                is.close();
            }
        }

        return hash;
    }

    /**
     * 读取文件内容并MD5校验
     *
     * @param file 需要校验的文件路径。
     * @param md5  MD5校验码。
     * @return 校验成功/失败；MD5算法不可用时返回true
     */
    public boolean valid(File file, String md5) {
        // An empty or unreadable file hashes to null, which equals only a null md5. The comparison
        // is case-sensitive, so the expected value must be lowercase hex to match.
        try {
            String hash = hash(file);
            return TextUtils.equals(hash, md5);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Hashes the UTF-8 bytes of str; null input or an unavailable algorithm gives null.
     */
    public String hash(String str) {
        if (str == null) {
            return null;
        }

        try {
            byte[] bytes = str.getBytes("utf-8");
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            return bytesToHex(messageDigest.digest(bytes));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }
}
