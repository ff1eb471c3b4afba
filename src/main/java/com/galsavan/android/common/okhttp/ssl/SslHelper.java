/*
 * Builds the TLS trust manager and socket factory once each and caches them in static fields. Both
 * getters are synchronized on the class. The socket factory is built from the cached trust
 * manager, so the first getSslSocketFactory call also creates the trust manager. Setup failures
 * are rethrown as IllegalStateException rather than returned as null.
 */
package com.galsavan.android.common.okhttp.ssl;

import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TLS setup of the shared OkHttp client: the platform's default trust store, no pinning.
 */
public class SslHelper {

    private static X509TrustManager trustManager;
    private static SSLSocketFactory socketFactory;

    private SslHelper() {
    }

    /**
     * Lazy creation happens under the class lock, so concurrent first calls build the manager only
     * once.
     */
    public static synchronized X509TrustManager getTrustManager() {
        if (trustManager == null) {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the platform's default trusted
                // certificates.
                factory.init((KeyStore) null);
                // The first X509TrustManager found is kept. If none is returned, the field stays
                // null, this call returns null, and the next call searches again.
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        trustManager = (X509TrustManager) manager;
                        break;
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("no default trust manager", e);
            }
        }
        return trustManager;
    }

    public static synchronized SSLSocketFactory getSslSocketFactory() {
        if (socketFactory == null) {
            try {
                SSLContext context = SSLContext.getInstance("TLS");
                // A null key-manager array means no client certificate is offered, and a null
                // SecureRandom lets the context pick its default source. The nested
                // getTrustManager call re-enters the same class lock, which Java allows.
                context.init(null, new TrustManager[]{getTrustManager()}, null);
                socketFactory = context.getSocketFactory();
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException("TLS not available", e);
            } catch (java.security.KeyManagementException e) {
                throw new IllegalStateException("TLS not available", e);
            }
        }
        return socketFactory;
    }
}
