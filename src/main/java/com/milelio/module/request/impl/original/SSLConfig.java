/*
 * Pairs a socket factory with a hostname verifier. Both defaults are read from HttpsURLConnection
 * once, when this class is first loaded, so a later change to those defaults does not reach
 * DEFAULT_SSL_CONFIG.
 */
package com.milelio.module.request.impl.original;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * TLS settings applied to HTTPS connections; the default is the platform's socket factory and
 * hostname verifier.
 */
public class SSLConfig {

    public static final SSLSocketFactory DEFAULT_SSL_SOCKET_FACTORY = HttpsURLConnection.getDefaultSSLSocketFactory();

    public static final SSLConfig DEFAULT_SSL_CONFIG = new SSLConfig(DEFAULT_SSL_SOCKET_FACTORY, HttpsURLConnection.getDefaultHostnameVerifier());

    public final SSLSocketFactory mSSLSocketFactory;
    public final HostnameVerifier mHostnameVerifier;

    public SSLConfig(SSLSocketFactory sslSocketFactory, HostnameVerifier hostnameVerifier) {
        this.mSSLSocketFactory = sslSocketFactory;
        this.mHostnameVerifier = hostnameVerifier;
    }
}
