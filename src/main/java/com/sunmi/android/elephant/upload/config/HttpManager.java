/*
 * Builds one TLS socket factory and its trust manager on first use and caches them in a static
 * field for every later caller.
 */
package com.sunmi.android.elephant.upload.config;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TLS settings of the upload and download clients: the platform's trusted certificates.
 */
public class HttpManager {

    public static class SSLParams {
        public SSLSocketFactory sSLSocketFactory;
        public X509TrustManager trustManager;
    }

    private static SSLParams sslParams;

    /**
     * Synchronized so concurrent first calls build the params only once; later calls return the
     * same object.
     */
    public static synchronized SSLParams getSslSocketFactory() {
        if (sslParams == null) {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the platform's default trusted
                // certificates.
                factory.init((KeyStore) null);
                X509TrustManager trustManager = null;
                // If several X509TrustManager entries are present, the last one found is kept.
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        trustManager = (X509TrustManager) manager;
                    }
                }
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, new TrustManager[]{trustManager}, null);
                SSLParams params = new SSLParams();
                params.trustManager = trustManager;
                params.sSLSocketFactory = context.getSocketFactory();
                sslParams = params;
            } catch (GeneralSecurityException e) {
                // A setup failure becomes an unchecked exception and leaves sslParams null, so the
                // next call tries again.
                throw new IllegalStateException(e);
            }
        }
        return sslParams;
    }
}
