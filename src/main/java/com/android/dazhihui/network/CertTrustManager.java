/*
 * Implements an X509 trust manager whose decisions come from a BKS key store loaded from the
 * bundled asset "server.crt". The constructor builds a TrustManagerFactory with the platform
 * default algorithm over that store and keeps the first X509TrustManager it yields. All three
 * interface methods forward to that delegate.
 */
package com.android.dazhihui.network;

import com.android.dazhihui.app.ActivityTracker;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class CertTrustManager implements X509TrustManager {
    X509TrustManager delegate;

    public CertTrustManager() throws Exception {
        KeyStore localKeyStore = KeyStore.getInstance("BKS");
        // Requires ActivityTracker to already hold a context; the asset is opened through it.
        InputStream localInputStream = ActivityTracker.getInstance().getContext().getAssets().open("server.crt");
        try {
            // The store is loaded without a password.
            localKeyStore.load(localInputStream, null);
        } finally {
            // The stream is closed even if loading fails.
            localInputStream.close();
        }
        // Uses the platform's default trust manager algorithm and provider.
        TrustManagerFactory localTrustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        localTrustManagerFactory.init(localKeyStore);
        TrustManager[] arrayOfTrustManager = localTrustManagerFactory.getTrustManagers();
        int i = 0;
        // The first X509TrustManager in the factory's array is used and any others are skipped.
        while (i < arrayOfTrustManager.length) {
            if ((arrayOfTrustManager[i] instanceof X509TrustManager)) {
                this.delegate = ((X509TrustManager) arrayOfTrustManager[i]);
                return;
            }
            i++;
        }
        // Reached only when the factory yields no X509TrustManager, so the object is never built
        // without a delegate.
        throw new Exception("Couldn't initialize");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] paramArrayOfX509Certificate, String paramString) throws CertificateException {
        this.delegate.checkClientTrusted(paramArrayOfX509Certificate, paramString);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] paramArrayOfX509Certificate, String paramString) throws CertificateException {
        this.delegate.checkServerTrusted(paramArrayOfX509Certificate, paramString);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return this.delegate.getAcceptedIssuers();
    }
}
