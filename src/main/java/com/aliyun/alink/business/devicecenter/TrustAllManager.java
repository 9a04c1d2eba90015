/*
 * Certificate checker that forwards each check to the platform's default X509 trust manager,
 * looked up once per instance through TrustManagerFactory with the default algorithm and the
 * system key store. When none is found, both checks throw and no issuers are accepted.
 */
package com.aliyun.alink.business.devicecenter;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 使用系统默认的证书校验.
 */
final class TrustAllManager implements X509TrustManager {
    private final X509TrustManager systemTrustManager = loadSystemTrustManager();

    private static X509TrustManager loadSystemTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store.
            factory.init((KeyStore) null);
            // Takes the first X509TrustManager the factory returns; an error is printed and leaves
            // null.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        // Throwing here means a missing system manager rejects every chain instead of skipping the
        // check.
        if (systemTrustManager == null) {
            throw new CertificateException("no system trust manager");
        }
        systemTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        if (systemTrustManager == null) {
            throw new CertificateException("no system trust manager");
        }
        systemTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return systemTrustManager != null ? systemTrustManager.getAcceptedIssuers() : new X509Certificate[0];
    }
}
