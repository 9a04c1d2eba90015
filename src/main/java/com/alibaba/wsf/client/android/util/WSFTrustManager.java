/*
 * X509TrustManager that builds a platform trust manager once, in its constructor, and forwards
 * every check to it. With a stream, a fresh in-memory key store holding only those certificates
 * takes the place of the system store as the source of trust.
 */
package com.alibaba.wsf.client.android.util;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts the X.509 certificates (PEM or DER) read from the given stream; with a null stream, the
 * system's trusted certificates.
 */
public class WSFTrustManager implements X509TrustManager {
    private final X509TrustManager delegate;

    public WSFTrustManager(InputStream certFileStream) throws GeneralSecurityException, IOException {
        KeyStore keyStore = null;
        if (certFileStream != null) {
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // A key store must be loaded before entries can be set; loading with null and null
            // creates an empty one.
            keyStore.load(null, null);
            int i = 0;
            for (Certificate cert : CertificateFactory.getInstance("X.509").generateCertificates(certFileStream)) {
                // Distinct aliases wsf-ca-0, wsf-ca-1 and so on keep every certificate as its own
                // entry. The stream is read to its end here but not closed.
                keyStore.setCertificateEntry("wsf-ca-" + i++, cert);
            }
        }
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // With a null key store the factory falls back to the platform's default trusted
        // certificates.
        factory.init(keyStore);
        // The cast relies on the first manager being an X509TrustManager, as the default
        // algorithm's factory provides.
        delegate = (X509TrustManager) factory.getTrustManagers()[0];
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        delegate.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        delegate.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return delegate.getAcceptedIssuers();
    }
}
