/*
 * Symmetric byte transform keyed by a secret key string; LAZY_ENCRYPTOR ignores the key and
 * returns the given array itself in both directions.
 */
package com.alibaba.wsf.common;

public interface IEncryptor {
    byte[] encrypt(String secretKey, byte[] data);

    byte[] decrypt(String secretKey, byte[] data);

    public static final IEncryptor LAZY_ENCRYPTOR = new IEncryptor() {
        @Override
        public byte[] encrypt(String secretKey, byte[] data) {
            return data;
        }

        @Override
        public byte[] decrypt(String secretKey, byte[] data) {
            return data;
        }
    };
}
