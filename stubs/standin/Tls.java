// The stand-in servers' TLS identity (not a server itself): the key and self-signed certificate of
// src/test/resources/standin/tls.p12 (password "standin"), made for the stand-in hosts that the app reaches
// over https and wss (mtop-online.example, release.example, speech.example, speech-api.example,
// upload.speaker.example, static.example, iot.aliyun.com). Runs and tests trust it through surefire's javax.net.ssl.trustStore,
// as a phone trusts the real servers' certificates.
package standin;

import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Tls {
    private static final char[] PASS = "standin".toCharArray();

    private Tls() {
    }

    /** A server context with the stand-in key, from the host's first TLS provider. */
    public static SSLContext context() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Tls.class.getResourceAsStream("/standin/tls.p12")) {
            ks.load(in, PASS);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }
}
