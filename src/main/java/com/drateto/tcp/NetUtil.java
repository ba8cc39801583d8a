package com.drateto.tcp;

import android.util.Log;

import com.drateto.log.DebugLog;

import java.security.SecureRandom;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class NetUtil {
    public static SSLContext createSslContext() {
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLS");
            TrustManager[] trustManagers = {
                    new X509TrustManager() {
                        @Override
                        public void checkClientTrusted(X509Certificate[] x509Certificates, String authType) {
                        }

                        // Only checks that each certificate in the chain is currently valid
                        @Override
                        public void checkServerTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateExpiredException, CertificateNotYetValidException {
                            if (x509Certificates == null || x509Certificates.length == 0) {
                                Log.e("SSLContextUtil", "Certificate chain is invalid");
                            } else if (authType == null || authType.length() == 0) {
                                Log.e("SSLContextUtil", "Authentication type is invalid");
                            } else {
                                for (X509Certificate certificate : x509Certificates) {
                                    certificate.checkValidity();
                                }
                            }
                        }

                        @Override
                        public X509Certificate[] getAcceptedIssuers() {
                            return null;
                        }
                    }
            };
            sslContext.init(null, null, new SecureRandom());
        } catch (Exception e){
            DebugLog.logException(e);
        }
        return sslContext;
    }
}
