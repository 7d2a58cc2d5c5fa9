package com.huawei.anyoffice.sdk.login;

import android.util.Base64;

import com.huawei.anyoffice.sdk.log.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Enumeration;

/**
 * 证书与私钥的解析和编码. The stored form of a certificate or private key is the Base64 text of
 * its DER (X.509) or PKCS#8 encoding.
 */
public class CertificateUtils {

    private static final String LOGTAG = "CertificateUtils";

    /**
     * Parses a certificate; encoded true means the data is the Base64 text written by
     * encodeCertificate, false means DER bytes. Returns null for null or empty data.
     */
    public static X509Certificate generateCertificate(boolean encoded, byte[] data) throws CertificateException {
        // null or empty data gives null, not an exception, so callers must check the result.
        if (null == data || 0 == data.length) {
            return null;
        }
        if (!encoded) {
            return generateCertificate(data);
        }
        byte[] der;
        try {
            der = Base64.decode(data, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            // Malformed Base64 is reported as CertificateException, the only checked failure this
            // method declares.
            throw new CertificateException("invalid base64 certificate data", e);
        }
        // If the text decodes to no bytes, the DER overload returns null.
        return generateCertificate(der);
    }

    /**
     * Parses a DER (or PEM) X.509 certificate. Returns null for null or empty data.
     */
    public static X509Certificate generateCertificate(byte[] der) throws CertificateException {
        if (null == der || 0 == der.length) {
            return null;
        }
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        // Only the first certificate in the data is read; the X.509 factory returns an
        // X509Certificate.
        return (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(der));
    }

    /**
     * Parses a PKCS#8 RSA private key. Returns null for null or empty data.
     */
    public static RSAPrivateKey generatePrivateKey(byte[] pkcs8) throws NoSuchAlgorithmException, InvalidKeySpecException {
        if (null == pkcs8 || 0 == pkcs8.length) {
            return null;
        }
        KeyFactory factory = KeyFactory.getInstance("RSA");
        // Data that is not an RSA PKCS#8 key fails in generatePrivate with
        // InvalidKeySpecException, so the cast holds.
        return (RSAPrivateKey) factory.generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
    }

    /**
     * Loads a PKCS#12 container and returns its first private key entry, or null when the data
     * cannot be read, the password is wrong or there is no key entry.
     */
    public static KeyStore.PrivateKeyEntry loadPrivateKeyEntry(byte[] p12, String password) throws KeyStoreException, CertificateException {
        if (null == p12 || 0 == p12.length) {
            return null;
        }
        // A null password becomes an empty one; the same chars open the store and each key entry.
        char[] pwd = (null == password) ? new char[0] : password.toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // KeyStoreException and CertificateException from load are not caught and reach the
        // caller.
        try {
            keyStore.load(new ByteArrayInputStream(p12), pwd);
            Enumeration<String> aliases = keyStore.aliases();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                // Certificate-only entries are skipped.
                if (keyStore.isKeyEntry(alias)) {
                    // A key entry under another password throws UnrecoverableEntryException, which
                    // ends the search and returns null.
                    KeyStore.Entry entry = keyStore.getEntry(alias, new KeyStore.PasswordProtection(pwd));
                    if (entry instanceof KeyStore.PrivateKeyEntry) {
                        return (KeyStore.PrivateKeyEntry) entry;
                    }
                }
            }
            Log.e(LOGTAG, "no private key entry in p12 data");
        } catch (IOException e) {
            Log.e(LOGTAG, "load p12 data failed: " + e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            Log.e(LOGTAG, "load p12 data failed: " + e.getMessage());
        } catch (UnrecoverableEntryException e) {
            Log.e(LOGTAG, "recover private key failed: " + e.getMessage());
        }
        return null;
    }

    /**
     * Returns the Base64 text of the certificate's DER encoding, or null for a null certificate.
     */
    public static String encodeCertificate(X509Certificate certificate) throws CertificateEncodingException {
        if (null == certificate) {
            return null;
        }
        // NO_WRAP gives one line without line breaks, which generateCertificate(true, ...)
        // decodes.
        return Base64.encodeToString(certificate.getEncoded(), Base64.NO_WRAP);
    }

    /**
     * Returns the Base64 text of the key's PKCS#8 encoding, or null when the key is null or has
     * no encoding.
     */
    public static String encodePrivateKey(RSAPrivateKey privateKey) {
        if (null == privateKey) {
            return null;
        }
        byte[] encoded = privateKey.getEncoded();
        // getEncoded gives null for a key with no encoding.
        if (null == encoded) {
            return null;
        }
        return Base64.encodeToString(encoded, Base64.NO_WRAP);
    }
}
