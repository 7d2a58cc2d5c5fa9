/*
 * Collects CA certificates from the platform's default trust store (optionally) plus two
 * caller-supplied lists, and returns them all as PEM strings. addTrustCAs and
 * addTrustAnyOfficeSrvCAs each replace their static list with a copy of the given list, or empty
 * it on null or empty input. getSystemTrustCAs reads both lists at call time, so it reflects
 * whatever was last set. der2Pem converts each certificate from DER to PEM.
 */
package com.huawei.anyoffice.sdk.cert;

import android.util.Base64;
import android.util.Log;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 该类功能为，加上AnyOfficeSrv证书后一起认为是系统可信CA
 *
 */
 public class AnyOfficeTrustManager {

    /**
     * The trailing newline puts the base64 body on its own line. END_CERT has no newline, so every
     * PEM string ends right after the closing dashes.
     */
    private static final String BEGIN_CERT = "-----BEGIN CERTIFICATE-----\n";
    private static final String END_CERT = "-----END CERTIFICATE-----";

    /**
     * Replaced wholesale by addTrustCAs with a copy of the caller's list; getSystemTrustCAs
     * returns it followed by the AnyOfficeSrv certificates.
     */
    static ArrayList<X509Certificate> externalCaList = new ArrayList<>();
    /**
     * Set through addTrustAnyOfficeSrvCAs by the same replace-or-clear rule. Its entries are
     * appended after externalCaList in the output.
     */
    static ArrayList<X509Certificate> externalAnyOfficeSrvCaList = new ArrayList<>();
    private static final String TAG = "AnyOfficeTrustManager";

    /**
     * Returns true only for a non-empty list. It stores a new ArrayList, so later changes to the
     * caller's list do not reach this class. Null or empty input clears the current list and
     * returns false.
     */
    public static  boolean addTrustCAs(List<X509Certificate> x509Certificates) {
        if (null != x509Certificates && x509Certificates.size() > 0) {
            externalCaList = new ArrayList<X509Certificate>(x509Certificates);
            return true;
        } else {
            externalCaList.clear();
            return false;
        }

    }
    /**
     * Same rule as addTrustCAs, applied to the AnyOfficeSrv list.
     */
    public static boolean addTrustAnyOfficeSrvCAs(List<X509Certificate> anyOfficeSrvCaList) {

        if (null != anyOfficeSrvCaList && anyOfficeSrvCaList.size() > 0) {
            externalAnyOfficeSrvCaList = new ArrayList<X509Certificate>(anyOfficeSrvCaList);
            return true;
        } else {
            externalAnyOfficeSrvCaList.clear();
            return false;
        }
    }

    /**
     * 获取系统的可信根证书列表(可选)以及外部设置的CA和AnyOfficeSrv证书，均转换为PEM格式
     *
     * @param includeSystemCAs 是否包含系统可信根证书
     * @return PEM格式的证书列表，出错时返回空数组
     */
    public static String[] getSystemTrustCAs(boolean includeSystemCAs) {

        Log.e(TAG, "getSystemTrustCAs: start");
        // The AnyOfficeSrv certificates are added to a copy, so the stored lists stay as set.
        ArrayList<X509Certificate> trustedCaList = new ArrayList<>(externalCaList);
        if (externalAnyOfficeSrvCaList.size() > 0)
        {
            // duplicate certs in trustedCaList are tolerated
            Log.e(TAG, "getSystemTrustCAs: add AnyOfficeSrvCa to externalCaList");
            trustedCaList.addAll(externalAnyOfficeSrvCaList);
        }
        TrustManagerFactory tmf = null;

        String[] returnValue;
        String[] emptyRet = new String[0];
        try {
            // Starts empty, so when system CAs are excluded the loops below cover only
            // trustedCaList.
            X509Certificate[] certificates = new X509Certificate[0];
            if (includeSystemCAs)  {
                tmf = TrustManagerFactory.getInstance(TrustManagerFactory
                        .getDefaultAlgorithm());
                // A null KeyStore makes the factory load the platform's default trust store.
                tmf.init((KeyStore) null);
                com.huawei.anyoffice.sdk.log.Log.i(TAG, "getSystemTrustCAs: init TrustManagerFactory");
                X509TrustManager tm = (X509TrustManager) tmf.getTrustManagers()[0];
                certificates = tm.getAcceptedIssuers();
            }

            // System certificates fill indices 0 to n-1, and trustedCaList follows. For example,
            // 150 system, 2 external and 1 AnyOfficeSrv certificate give length 153, with the
            // external ones at 150 and 151 and AnyOfficeSrv at 152.
            returnValue = new String[certificates.length + trustedCaList.size()];
            for (int i = 0; i < certificates.length; i++) {
                // convert cert style
                try {
                    // If encoding fails, this slot stays null and the array keeps its full length.
                    returnValue[i] = der2Pem(certificates[i].getEncoded());
                } catch (CertificateEncodingException e) {
                    com.huawei.anyoffice.sdk.log.Log.e(TAG, "getSystemTrustCAs: " + e.getMessage());
                }
            }

            for (int i = certificates.length; i < certificates.length + trustedCaList.size(); i++) {
                try {
                    // Subtracting certificates.length maps the array index back to trustedCaList,
                    // starting at 0.
                    returnValue[i] = der2Pem(trustedCaList.get(i - certificates.length).getEncoded());
                } catch (CertificateEncodingException e) {
                    com.huawei.anyoffice.sdk.log.Log.e(TAG, "getSystemTrustCAs: " + e.getMessage());
                }
            }


            com.huawei.anyoffice.sdk.log.Log.i(TAG, "getSystemTrustCAs: convert cert style success " + (certificates.length + trustedCaList.size()));
            return returnValue;
        } catch (NoSuchAlgorithmException e) {
            com.huawei.anyoffice.sdk.log.Log.e(TAG, "getSystemTrustCAs: " + e.getMessage());
            com.huawei.anyoffice.sdk.log.Log.e(TAG, "getSystemTrustCAs: NoSuchAlgorithmException");
        } catch (KeyStoreException e) {
            com.huawei.anyoffice.sdk.log.Log.e(TAG, "getSystemTrustCAs: " + e.getMessage());
            com.huawei.anyoffice.sdk.log.Log.e(TAG, "getSystemTrustCAs: KeyStoreException");
        }

        return emptyRet;
    }

    /**
     * 证书转码，DER格式转换为PEM格式
     *
     * @param cert 需要转换的证书
     * @return 转换为PEM格式后的证书
     */
    public static String der2Pem(byte[] cert) {

        String pem;
        // DEFAULT inserts line breaks. They are stripped so the body can be rewrapped at 64
        // characters.
        String certBase64 = Base64.encodeToString(cert, Base64.DEFAULT); // Base64编码后转为字符串
        certBase64 = certBase64.replace("\n", "");
        int index = 0;
        StringBuffer sb = new StringBuffer();
        sb.append(BEGIN_CERT);
        // Emits only full 64-character lines. A 1000-character body gives 15 lines (960
        // characters) and leaves 40 for the remainder below. Exactly 128 characters gives two
        // lines and no remainder.
        while (index <= certBase64.length() - 64) {
            sb.append(certBase64.substring(index, index + 64) + "\n");
            index += 64;
        }
        pem = sb.toString();
        // A short last line is added only when characters remain. Empty input yields the header
        // followed directly by END_CERT.
        if (index < certBase64.length()) {
            pem += certBase64.substring(index) + "\n";
        }
        pem += END_CERT;
        return pem;
    }


}
