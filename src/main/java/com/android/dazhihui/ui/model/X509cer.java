/*
 * Checks whether X.509 certificate bytes belong to the expected server by pulling the common name
 * out of the certificate's DER-encoded subject and matching its prefix. A second entry point
 * parses a certificate from a stream once and keeps it. Both methods store their result in public
 * static fields, so the values are shared across the process.
 */
package com.android.dazhihui.ui.model;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class X509cer {
    /**
     * Set by setX509 as soon as parsing succeeds, even when the name check that follows fails.
     */
    public static X509Certificate x509cer;
    /**
     * Stays null until setCer parses a certificate; after that, setCer never replaces it.
     */
    public static X509Certificate cer = null;
    // DER encoding of the common name attribute OID (2.5.4.3)
    private static final byte[] commonNameOid = {6, 3, 85, 4, 3};

    public static boolean setX509(byte[] cers) {
        if (cers == null || cers.length == 0) {
            return false;
        }
        InputStream certstream = new ByteArrayInputStream(cers);
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            x509cer = (X509Certificate) certificateFactory.generateCertificate(certstream);
        } catch (CertificateException e) {
            Functions.logException(e);
            return false;
        }
        try {
            certstream.close();
        } catch (IOException e2) {
            Functions.logException(e2);
        }
        byte[] subjects = x509cer.getSubjectX500Principal().getEncoded();
        if (subjects == null || subjects.length == 0) {
            return false;
        }
        // Find the common name OID; the value's length byte follows the OID and the string tag
        int pos = 0;
        while (true) {
            if (pos + 4 < subjects.length && subjects[pos] == commonNameOid[0] && subjects[pos + 1] == commonNameOid[1] && subjects[pos + 2] == commonNameOid[2] && subjects[pos + 3] == commonNameOid[3] && subjects[pos + 4] == commonNameOid[4]) {
                // Skips the five OID bytes plus the string tag byte to land on the value's length
                // byte; an OID found at index 7 gives pos 13.
                pos += 6;
                break;
            }
            pos++;
            if (pos >= subjects.length) {
                // Zero marks "not found", which the pos > 0 test below treats as failure.
                pos = 0;
                break;
            }
        }
        if (pos > 0 && pos < subjects.length) {
            int size = subjects[pos];
            pos++;
            // A length byte of 0x80 or more reads as negative, so long-form lengths are rejected,
            // as is any length running past the end; a length byte of 16 yields 8 UTF-16BE
            // characters.
            if (size < 0 || size > subjects.length - pos) {
                return false;
            }
            byte[] name = new byte[size];
            System.arraycopy(subjects, pos, name, 0, size);
            try {
                String str = new String(name, "UTF-16BE");
                // True only when the decoded name starts with the AppConfig.getQsFlag() value
                // followed by the fixed text.
                if (str.indexOf(AppConfig.getQsFlag() + "委托服务器证书") == 0) {
                    return true;
                }
            } catch (UnsupportedEncodingException e3) {
                Functions.logException(e3);
            }
        }
        return false;
    }

    public static void setCer(InputStream certstream) {
        // The stream is closed even when a certificate is already stored and nothing is read from
        // it.
        if (certstream != null) {
            if (cer == null) {
                try {
                    CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                    cer = (X509Certificate) certificateFactory.generateCertificate(certstream);
                } catch (CertificateException e) {
                    Functions.logException(e);
                }
            }
            try {
                certstream.close();
            } catch (IOException e2) {
                Functions.logException(e2);
            }
        }
    }
}
