/*
 * Pins a server certificate: the DER encoding of the SslCertificate is hashed with SHA-256 and
 * compared byte for byte with a fixed 32-byte digest. Only an exact match returns true; a missing
 * encoding or any parsing or hashing exception returns false.
 */
package com.solrotra.hjtworker.util;

import android.net.http.SslCertificate;
import android.os.Bundle;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;

public class CertifiUtils {
    // 获取证书sha256 哈希值
    public static byte[] getCrtSha256() {
        return new byte[]{2, -43, -18, -76, 123, -20, 45, -42, 65, 89, -64, -95, 64, 125, -42, 18, 88, 113, -72, -39, 35, 50, 109, 30, -57, -87, -100, -86, -59, -120, 43, 47};
    }

    // 检验服务端证书是否为伪造
    public static boolean chkMySSLCNCert(SslCertificate certificate) {
        byte[] cersha256 = getCrtSha256();
        // saveState stores the DER bytes under "x509-certificate"; if they are absent the check
        // falls through to false.
        Bundle state = SslCertificate.saveState(certificate);
        byte[] certBytes = state.getByteArray("x509-certificate");
        if (certBytes != null) {
            try {
                CertificateFactory factory = CertificateFactory.getInstance("X.509");
                Certificate cert = factory.generateCertificate(new ByteArrayInputStream(certBytes));
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                // The digest covers the whole encoded certificate, so any change to it gives a
                // mismatch.
                byte[] encoded = cert.getEncoded();
                byte[] digest = md.digest(encoded);
                if (Arrays.equals(digest, cersha256)) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }
}
