/*
 * Wraps the platform's default X509 trust manager so that it can be passed wherever an
 * X509TrustManager instance is needed. All three methods forward unchanged, so a chain the system
 * rejects throws the same CertificateException here.
 */
package com.calnotro.mhdtv;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust manager of the player's stream client. Every check is delegated to the platform default
 * trust manager, as {@link PlatformHostnameVerifier} does for host names. The constructor throws
 * when the platform has none; the player then falls back to a default OkHttpClient.
 */
public final class PlatformTrustManager implements X509TrustManager {
    private final X509TrustManager platformManager;

    public PlatformTrustManager() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the system's default trust store.
        factory.init((KeyStore) null);
        // The first manager the factory returns is taken and cast to X509TrustManager.
        platformManager = (X509TrustManager) factory.getTrustManagers()[0];
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platformManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platformManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return platformManager.getAcceptedIssuers();
    }
}
