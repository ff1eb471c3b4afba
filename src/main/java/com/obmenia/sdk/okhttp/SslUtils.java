/*
 * Supplies the TLS pieces that OkHttpManger installs: an SSLContext initialised with the
 * platform's default trust managers, the matching X509TrustManager, and the platform default
 * hostname verifier.
 */
package com.obmenia.sdk.okhttp;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslUtils {
    /**
     * Any failure is printed and yields null, which OkHttpManger treats as keeping defaults. The
     * socket factory and trust manager come from one call so that OkHttp receives a matching pair.
     */
    public static SslConfig createSslConfig() {
        try {
            SslConfig config = new SslConfig();
            SSLContext sc = SSLContext.getInstance("SSL");

            TrustManager[] trustManagers = createTrustManagers();
            // The default factory's first trust manager is taken as the X509 one that is passed
            // alongside the socket factory.
            X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
            sc.init(null, trustManagers, new SecureRandom());

            config.socketFactory = sc.getSocketFactory();
            config.trustManager = trustManager;
            return config;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 使用系统默认的证书校验
    private static TrustManager[] createTrustManagers() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the system's installed CA certificates.
        factory.init((KeyStore) null);
        return factory.getTrustManagers();
    }

    public static HostnameVerifier createHostnameVerifier() {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }

    /**
     * Pairs a socket factory with the trust manager that its context was initialised with.
     */
    public static class SslConfig {
        public SSLSocketFactory socketFactory;
        public X509TrustManager trustManager;
    }
}
