/*
 * Builds one WifiConfiguration from a series of numbered requests passed to response(), then saves
 * it among the platform's configured networks and enables it on a background thread. On API levels
 * above 17, enterprise settings go through a WiFiEnterpriseConfig built around the same
 * configuration object. On API 17 and below, they are written by reflection, through the
 * EnterpriseField setValue/value methods and the WifiConfiguration fields that the constructor
 * looks up. The CA certificate, client certificate and private key come from static fields that
 * must be set before the matching requests, and are shared by every instance.
 * addNetworkAndSaveConfig stores netId, which MyHandler later reads when it calls
 * enableNetworkMethod; originalWifiState records whether the radio was off so that callers can
 * turn it back off.
 */
package com.huawei.anyoffice.sdk.wifi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.huawei.anyoffice.sdk.log.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Locale;

/**
 * Manager of Wi-Fi Config
 */
public class WiFiConfigManager {

    /**
     * mLogTag
     */
    private static final String LOGTAG = "WIFI_SDK:WiFiConfigManager";

    /** 返回结果，一般作为返回值 */
    public static final int OK = 0;

    /** 返回结果，一般作为返回值 */
    public static final int ERROR = 1;

    /** 设置ssid */
    public static final int REQUEST_TYPE_SETSSID = 1;

    /** 设置是否隐藏ssid */
    public static final int REQUEST_TYPE_HIDDENSSID = 2;

    /** 设置加密类型 */
    public static final int REQUEST_TYPE_SETSECURITYTYPE = 3;

    /** 设置Eap */
    public static final int REQUEST_TYPE_SETEAP = 4;

    /** 设置Phase2 */
    public static final int REQUEST_TYPE_SETPHASE2 = 5;

    /** 设置匿名ID */
    public static final int REQUEST_TYPE_SETANONYMOUSID = 6;

    /** 设置CaCert */
    public static final int REQUEST_TYPE_SETCACERT = 7;

    /** 设置私钥 */
    public static final int REQUEST_TYPE_SETPRIVATEKEY = 8;

    /** 设置身份码 */
    public static final int REQUEST_TYPE_SETIDENTITY = 9;

    /** 设置i密码 */
    public static final int REQUEST_TYPE_SETIPASSWORD = 10;

    /** 设置客户端证书 */
    public static final int REQUEST_TYPE_SETCLIENTCERT = 11;

    /** 添加到wifi配置 */
    public static final int REQUEST_TYPE_ADDWIFICONFIG = 12;

    /** 检查wifi配置 */
    public static final int REQUEST_TYPE_CHECKWIFICONF = 13;

    /** 删除wifi配置 */
    public static final int REQUEST_TYPE_DELETEWIFICONFIG = 14;

    /** 申请证书的status 下载完成的回调 */
    public static final int REQUEST_TYPE_APPLY_CERT_STATE = 21;

    /** 安全类型：开放网络 */
    private static final int SECURITY_NONE = 0;

    /** 安全类型：WEP */
    private static final int SECURITY_WEP = 1;

    /** 安全类型：WPA/WPA2 PSK */
    private static final int SECURITY_PSK = 2;

    /** 安全类型：EAP */
    private static final int SECURITY_EAP = 3;

    /** Enterprise */
    private static final String INT_ENTERPRISEFIELD_NAME = "android.net.wifi.WifiConfiguration$EnterpriseField";

    /** eap */
    private static final String INT_EAP = "eap";

    /** phase2 */
    private static final String INT_PHASE2 = "phase2";

    /** INT_ANONYMOUS_IDENTITY */
    private static final String INT_ANONYMOUS_IDENTITY = "anonymous_identity";

    /** INT_CA_CERT */
    private static final String INT_CA_CERT = "ca_cert";

    /** INT_PRIVATE_KEY */
    private static final String INT_PRIVATE_KEY = "private_key";

    /** INT_IDENTITY */
    private static final String INT_IDENTITY = "identity";

    /** INT_PWD */
    private static final String INT_PWD = "password";

    /** INT_CLIENT_CERT */
    private static final String INT_CLIENT_CERT = "client_cert";

    /** INT_KEY_ID */
    private static final String INT_KEY_ID = "key_id";

    /** INT_ENGINE_ID */
    private static final String INT_ENGINE_ID = "engine_id";

    /** INT_ENGINE */
    private static final String INT_ENGINE = "engine";

    /** KEYSTORE_SPACE */
    private static final String KEYSTORE_SPACE = "keystore://";

    /** CA_CERTIFICATE */
    private static final String CA_CERTIFICATE = "CACERT_";

    /** USER_PRIVATE_KEY */
    private static final String USER_PRIVATE_KEY = "USRPKEY_";

    /** USER_CERTIFICATE */
    private static final String USER_CERTIFICATE = "USRCERT_";

    /** KEYSTORE_ENGINE_ID */
    public static final String KEYSTORE_ENGINE_ID = "keystore";

    /** ENGINE_ENABLE */
    public static final String ENGINE_ENABLE = "1";

    /** Identify whether the mWifiConfiguration has client certificate */
    private boolean hasUserCert = false;

    /** ADD_NETWORK_RETVAL_ERROR */
    public static final int ADD_NETWORK_ERROR = -1;

    /** mWifiManager */
    WifiManager mWifiManager = null;

    /** mWifiConfiguration */
    WifiConfiguration mWifiConfiguration = null;

    /** API17 */
    public static final int API17 = 17;

    /** anonymousId */
    Field anonymousId = null;

    /** caCert */
    Field caCert = null;

    /** clientCert */
    Field clientCert = null;

    /** eap */
    Field eap = null;

    /** identity */
    Field identity = null;

    /** password */
    Field password = null;

    /** phase2 */
    Field phase2 = null;

    /** privateKey */
    Field privateKey = null;

    /** keyId */
    Field keyId = null;

    /** engineId */
    Field engineId = null;

    /** engine */
    Field engine = null;

    /** setValue */
    Method setValue = null;

    /** value */
    Method value = null;

    /** the state the wifi */
    Boolean originalWifiState = true;

    /** message code that triggers enableNetworkMethod */
    public static final int ADD_NETWORK = 1;

    /** WiFiEnterpriseConfig */
    WiFiEnterpriseConfig wifiEnterpriseConfig = null;

    /** userCertificate */
    private static X509Certificate userCertificate = null;

    /**
     * userCertificate
     * @return  userCertificate
     */
    public static X509Certificate userCertificate() {
        // Returns the static certificate shared by all instances; the only reader is setPrivateKey
        // on API 18 and above, where it is paired with userPrivateKey.
        return  userCertificate;
    }

    /**
     * setUserCertificate
     * @param cert cert param
     */
    public static void setUserCertificate(X509Certificate cert) {
        // Static, so the value stays visible to every instance until it is replaced; set it before
        // a REQUEST_TYPE_SETPRIVATEKEY request on API 18 and above.
        userCertificate = cert;
    }

    /** userPrivateKey */
    private static PrivateKey userPrivateKey = null;

    /**
     * userPrivateKey
     * @return  userPrivateKey
     */
    public static PrivateKey userPrivateKey() {
        // Shared static key; the only reader is the API 18+ branch of setPrivateKey, which passes
        // it to setClientKeyEntry together with userCertificate.
        return  userPrivateKey;
    }

    /**
     * setUserPrivateKey
     * @param key key param
     */
    public static void setUserPrivateKey(PrivateKey key) {
        // Must be set before REQUEST_TYPE_SETPRIVATEKEY on API 18 and above, because setPrivateKey
        // reads the static field and not its string argument there.
        userPrivateKey = key;
    }

    /** caCertificate */
    private static X509Certificate caCertificate = null;

    /**
     * caCertificate
     * @return  caCertificate
     */
    public static X509Certificate caCertificate() {
        // Static CA certificate; the only reader is setCaCert on API levels above 17, where it
        // replaces the alias string the caller passes.
        return  caCertificate;
    }

    /**
     * setCaCertificate
     * @param cert cert param
     */
    public static void setCaCertificate(X509Certificate cert) {
        // Set this before REQUEST_TYPE_SETCACERT on newer API levels; setCaCert only logs its
        // string argument there and applies this certificate.
        caCertificate = cert;
    }

    /** getKeyIdForCredentials */
    Method getKeyIdForCredentials = null;

    /** 添加申请到的成功后的networkID */
    private int netId = -1;

    /**
     * @param isCreatorParam isCreatorParam
     */
    public static void setIsCreator(boolean isCreatorParam) {
        // Static flag. removeAllExitSameNetWork resets it to true on every call and sets it to
        // false when a matching saved network was created by another uid; on API 23+
        // addNetworkAndSaveConfig reads it to decide on a second addNetwork attempt.
        isCreator = isCreatorParam;
    }

    /** isCreator */
    private static boolean isCreator = true;

    /** isCreator */
    public static boolean isCreator() {
        // Reflects the last run of removeAllExitSameNetWork for any instance, because the flag is
        // static.
        return  isCreator;
    }

    /** Wlan无法enable*/
    private static boolean isWlanDisabled = false;

    /** 应用上下文 */
    private Context context;

    /**
     * isWlanDisabled
     * @return  isWlanDisabled
     */
    public static boolean isWlanDisabled() {
        // Static and shared by all instances: enableWifi sets it to true when the radio still
        // reports off after its wait, and nothing in this class sets it back to false.
        return  isWlanDisabled;
    }

    /**
     * setWlanDisabled
     * @param isWlanDisabledParam 参数
     */
    public static void setWlanDisabled(boolean isWlanDisabledParam) {
        // Any caller can clear the flag through this setter; enableWifi only ever passes true.
        isWlanDisabled = isWlanDisabledParam;
    }

    /**
     * enable wifi
     */
    public void enableWifi() {
        // the state before each call: Wi-Fi the user has turned on since an earlier call stays on
        originalWifiState = mWifiManager.isWifiEnabled();
        // When the radio was already on, nothing else runs and isWlanDisabled keeps its previous
        // value.
        if (!originalWifiState) {
            mWifiManager.setWifiEnabled(true);
            int timeOut = 0;
            // Polls at most 20 times at 100 ms, so it waits about 2 seconds for Wi-Fi to come up.
            // originalWifiState is false before the wait, so that callers can restore the
            // radio to off afterwards.
            while (timeOut < 20) {
                // Leaves the loop as soon as the radio reports enabled, so a fast start costs less
                // than one 100 ms sleep.
                if (!mWifiManager.isWifiEnabled()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // An interrupt is only logged; the counter still advances, so the wait
                        // ends after 20 polls in any case and the interrupt status is not
                        // restored.
                        Log.e(LOGTAG, "enableWifi InterruptedException");
                    }
                    timeOut++;
                } else {
                    break;
                }
            }
            // A radio that is still off after the wait marks WLAN as disabled through the static
            // setter, so every instance sees it.
            if (!mWifiManager.isWifiEnabled()) {
                setWlanDisabled(true);
            }
            Log.i(LOGTAG, "enableWifi done");
        }
    }

    /**
     * init
     */
    public void init() {
        // Idempotent: the configuration is created once and the enterprise wrapper once, so
        // calling init again from setSsid keeps values that were already set.
        if (null == mWifiConfiguration) {
            mWifiConfiguration = new WifiConfiguration();
        }
        // API17 < SDK_INT means API 18 and above. This is the same split setPrivateKey uses, and
        // wifiEnterpriseConfig exists only on these levels, so every API 18+ branch in this class
        // depends on this step.
        if (API17 < Build.VERSION.SDK_INT) {
            if (null == wifiEnterpriseConfig) {
                wifiEnterpriseConfig = new WiFiEnterpriseConfig(mWifiConfiguration);
            }

        }
    }

    /**
     * @param contextParam   context Param
     */
    public WiFiConfigManager(Context contextParam) {
        Log.i(LOGTAG, "WifiConfigManager construct!");

        this.context = contextParam;
        // The Wi-Fi system service is fetched once here and used by every method that queries or
        // changes saved networks.
        this.mWifiManager = (WifiManager) contextParam.getSystemService(Context.WIFI_SERVICE);
        init();
        // On API 18+ the only reflective lookup is getKeyIdForCredentials. On older levels the
        // EnterpriseField accessors and the public fields are gathered instead, for the setters'
        // reflective branches.
        if (API17 < Build.VERSION.SDK_INT) {
            for (Method m : WifiConfiguration.class.getDeclaredMethods()) {
                // Method names are compared after trimming, and the first declared method that
                // matches is kept.
                if (m.getName().trim().equals("getKeyIdForCredentials")) {
                    getKeyIdForCredentials = m;
                    break;
                }
            }
            // A missing method only logs and returns; init has already run, so the enterprise
            // wrapper is still in place.
            if (null == getKeyIdForCredentials) {
                Log.e(LOGTAG, "--get getKeyIdForCredentials failed");
                return ;
            } else {
                Log.i(LOGTAG, "--get getKeyIdForCredentials ok");
            }
        } else {
            Class<?> enterpriseFieldClass = null;
            // getClasses lists the public member classes, including nested ones, so the search
            // uses the binary name with '$' that Class.getName returns.
            final Class<?>[] enterpriseFieldArray = WifiConfiguration.class.getClasses();
            if (null == enterpriseFieldArray) {
                return ;}
            for (Class<?> myClass : enterpriseFieldArray) {
                if ((INT_ENTERPRISEFIELD_NAME).equals(myClass.getName())) {
                    enterpriseFieldClass = myClass;
                    break;
                }
            }
            // If the nested class is not found, setValue and value stay null and the setters'
            // reflective branches cannot be used on that device.
            if (null != enterpriseFieldClass && null != enterpriseFieldClass.getMethods()) {
                for (Method m : enterpriseFieldClass.getMethods()) {
                    // setValue writes an EnterpriseField's string and value reads it back; both
                    // are invoked on the field object taken from a WifiConfiguration, as the
                    // setters and checkConfigInNetwork do.
                    if (m.getName().trim().equals("setValue")) {
                        setValue = m;
                    } else if (m.getName().trim().equals("value")) {
                        value = m;
                    }
                }
            }
            // getFields returns only public fields, including inherited ones; getClassFields picks
            // the enterprise ones out by name.
            final Field[] fields = WifiConfiguration.class.getFields();
            getClassFields(fields);
        }
    }

    /**
     * 遍历字段
     * @param fields fields
     */
    private void getClassFields(Field[] fields) {
        Field field;
        // Each field name is trimmed and compared with the eleven INT_ constants. Other fields are
        // ignored, and a constant with no matching field leaves its member null.
        for (int i = 0; i < fields.length; i++) {
            field = fields[i];
            if (field.getName().trim().equals(INT_EAP)) {
                eap = field;
            } else if (field.getName().trim().equals(INT_PHASE2)) {
                phase2 = field;
            } else if (field.getName().trim().equals(INT_ANONYMOUS_IDENTITY)) {
                anonymousId = field;
            } else if (field.getName().trim().equals(INT_CA_CERT)) {
                caCert = field;
            } else if (field.getName().trim().equals(INT_PRIVATE_KEY)) {
                privateKey = field;
            } else if (field.getName().trim().equals(INT_IDENTITY)) {
                identity = field;
            } else if (field.getName().trim().equals(INT_PWD)) {
                password = field;
            } else if (field.getName().trim().equals(INT_CLIENT_CERT)) {
                clientCert = field;
            } else if (field.getName().trim().equals(INT_KEY_ID)) {
                keyId = field;
            } else if (field.getName().trim().equals(INT_ENGINE_ID)) {
                engineId = field;
            } else if (field.getName().trim().equals(INT_ENGINE)) {
                engine = field;
            }
        }
    }

    /**
     * Set ssid
     * @param ssid  ssid
     */
    public void setSsid(String ssid) {
        init();
        // Stores the SSID in the quoted form the platform uses for text SSIDs, for example MyNet
        // becomes "MyNet". A null argument becomes the quoted text null through string
        // concatenation.
        mWifiConfiguration.SSID = "\"" + ssid + "\"";
        Log.i(LOGTAG, "--setSsid");
    }

    /**
     * Set hidden Config SSID
     * @param hiddenSSID hiddenSSID
     */
    public void setHiddenConfigSSID(boolean hiddenSSID) {
        // Writes directly to the configuration without calling init; the constructor has already
        // created it.
        mWifiConfiguration.hiddenSSID = hiddenSSID;
        Log.i(LOGTAG, "--setHiddenSSID"
                + "-hiddenSSID = " + hiddenSSID);
    }

    /**
     * Set security type
     * @param securityType  securityType
     * @param password  password
     * @return boolean
     */
    public boolean setSecurityType(int securityType, String password) {
        Log.i(LOGTAG, "--setSecurityType"
                + "-securityType = " + securityType);
        // Types 0 to 3 match the private SECURITY_ constants, and anything else returns false,
        // which response turns into ERROR. Bits are only ever set here, so two calls add up: PSK
        // and then EAP leaves WPA_PSK, WPA_EAP and IEEE8021X all set.
        switch(securityType) {
            case SECURITY_NONE:
            {
                mWifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                return true;
            }
            case SECURITY_WEP:
            {
                // WEP keeps key management NONE, allows both open and shared authentication, and
                // uses only key slot 0.
                mWifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                mWifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                mWifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                // A null password throws NullPointerException, which response does not catch; an
                // empty one leaves wepKeys[0] unset.
                if (password.length() != 0) {
                    int length = password.length();
                    // A hex key of 10, 26 or 58 digits is stored raw, for example 0123456789. Any
                    // other text is quoted as a passphrase, so abcde becomes "abcde", and so does
                    // a 10-character string that is not hex.
                    if ((length == 10 || length == 26 || length == 58)
                            && password.matches("[0-9A-Fa-f]*")) {
                        mWifiConfiguration.wepKeys[0] = password;
                    } else {
                        mWifiConfiguration.wepKeys[0] = "\"" + password + "\"";
                    }
                }
                return true;
            }
            case SECURITY_PSK:
            {
                mWifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                if (password.length() != 0) {
                    // Exactly 64 hex digits are taken as a raw key and stored unquoted. Anything
                    // else is quoted, so mypassword becomes "mypassword"; the char '"' plus a
                    // String gives string concatenation. A null password throws, as in the WEP
                    // case.
                    if (password.matches("[0-9A-Fa-f]{64}")) {
                        mWifiConfiguration.preSharedKey = password;
                    } else {
                        mWifiConfiguration.preSharedKey = '"' + password + '"';
                    }
                }
                return true;
            }
            case SECURITY_EAP:
            {
                // EAP sets both WPA_EAP and IEEE8021X. The method, identity, certificates and keys
                // come from later requests, numbers 4 to 11.
                mWifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
                mWifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
                return true;
            }
            default:
            {
                Log.e(LOGTAG, "--setSecurityType"
                + "--the securityType is wrong!"
                + "The securityType is " + securityType);
                return false;
            }
        }
    }

    /**
     * Set EAP
     * @param eapStr eapStr
     * @return  boolean
     * @throws IllegalArgumentException IllegalArgumentException
     * @throws IllegalAccessException IllegalAccessException
     * @throws InvocationTargetException InvocationTargetException
     */
    public boolean setEap(String eapStr) throws IllegalArgumentException, 
    IllegalAccessException, InvocationTargetException {
        String myEap = eapStr;
        Log.i(LOGTAG, "--setEap"
                + "-Eap = " + myEap.toUpperCase(Locale.US));

        // Only the exact string LEAP is renamed, before the lookup; the lookup compares
        // case-sensitively, while the log shows the upper-cased name.
        if (myEap.equals("LEAP")) {
            myEap = "PWD";
        }
        // On API 18+ the method number is the index of the matching name in
        // WiFiEnterpriseConfig.Eap.getStrings(); a name that is not in that list leaves Eap.NONE.
        if (Build.VERSION.SDK_INT > API17) {
            int eapMethod = WiFiEnterpriseConfig.Eap.NONE;
            String[] eapStrings = WiFiEnterpriseConfig.Eap.getStrings();
            Log.i(LOGTAG, "eap eapStrings length = " + eapStrings.length);
            for (int i = 0 ; i < eapStrings.length; i++) {
                if (myEap.equals(eapStrings[i])) {
                    Log.i(LOGTAG, "eap string = " + eapStrings[i]);
                    eapMethod = i;
                    break;
                }
            }
            Log.i(LOGTAG, "eap eapMethod = " + eapMethod);
            wifiEnterpriseConfig.setEapMethod(eapMethod);
        } else {
            // On older levels eap.get returns the EnterpriseField object held by the
            // configuration, and setValue stores the upper-cased name in it.
            setValue.invoke(eap.get(mWifiConfiguration), myEap.toUpperCase(Locale.US));
        }
        return true;
    }

    /**
     * Set phase2
     * @param phase2Str  phase2Str
     * @return   boolean
     * @throws IllegalArgumentException  IllegalArgumentException
     * @throws IllegalAccessException  IllegalAccessException
     * @throws InvocationTargetException InvocationTargetException
     */
    public boolean setPhase2(String phase2Str) throws IllegalArgumentException,
    IllegalAccessException,InvocationTargetException {
        Log.i(LOGTAG, "--setPhase2"
                + "-Phase2 = " + phase2Str);

        // The index lookup runs on every API level. Older levels use it only to decide whether to
        // write: a name that is not in the list writes nothing, and a match X is stored as auth=X.
        int phase2Method = WiFiEnterpriseConfig.Phase2.NONE;
        for (int i = 0 ; i < WiFiEnterpriseConfig.Phase2.getStrings().length; i++) {
            if (phase2Str.equals(WiFiEnterpriseConfig.Phase2.getStrings()[i])) {
                phase2Method = i;
                break;
            }
        }
        if (Build.VERSION.SDK_INT > API17) {
            // On API 18+ the index is applied even when it is NONE, so an unknown phase2 name
            // resets the method to NONE.
            wifiEnterpriseConfig.setPhase2Method(phase2Method);
        } else if (WiFiEnterpriseConfig.Phase2.NONE != phase2Method) {
            // The auth= prefix here is what convertPhase2 strips back off when the saved values
            // are compared.
            setValue.invoke(phase2.get(mWifiConfiguration), ("auth=" + phase2Str));
        }

        return true;
    }

    /**
     * @param anonymousIdStr anonymousIdStr
     * @return boolean
     * @throws IllegalArgumentException IllegalArgumentException
     * @throws IllegalAccessException IllegalAccessException
     * @throws InvocationTargetException InvocationTargetException
     */
    public boolean setAnonymousId(String anonymousIdStr) throws IllegalArgumentException,
    IllegalAccessException, InvocationTargetException {
        Log.i(LOGTAG, "--setAnonymousId-myAnonymousId = " + anonymousIdStr);
        if (Build.VERSION.SDK_INT > API17) {
            // Both branches store the string as given; a null value goes to the wrapper or the
            // EnterpriseField unchanged.
            wifiEnterpriseConfig.setAnonymousIdentity(anonymousIdStr);
        } else {
            setValue.invoke(anonymousId.get(mWifiConfiguration), anonymousIdStr);
        }
        return true;
    }

    /**
     * @param caCertStr caCertStr
     * @return  boolean
     * @throws IllegalArgumentException IllegalArgumentException
     * @throws IllegalAccessException IllegalAccessException
     * @throws InvocationTargetException InvocationTargetException
     */
    public boolean setCaCert(String caCertStr) throws IllegalArgumentException,
    IllegalAccessException, InvocationTargetException {
        Log.i(LOGTAG, "--setCaCert-CaCert = " + caCertStr);
        if (Build.VERSION.SDK_INT > API17) {
            wifiEnterpriseConfig.setCaCertificate(caCertificate);
        } else {
            setValue.invoke(caCert.get(mWifiConfiguration), (KEYSTORE_SPACE + CA_CERTIFICATE + caCertStr));
        }
        return true;
    }

    /**
     * @param privateKeyStr  privateKeyStr
     * @return boolean
     * @throws IllegalArgumentException  IllegalArgumentException
     * @throws IllegalAccessException IllegalAccessException
     * @throws InvocationTargetException InvocationTargetException
     */
    public boolean setPrivateKey(String privateKeyStr) throws IllegalArgumentException,
    IllegalAccessException,InvocationTargetException {
        Log.i(LOGTAG, "--setPrivateKey-PrivateKey = " + privateKeyStr);
        if (Build.VERSION.SDK_INT < 16) {
            setValue.invoke(privateKey.get(mWifiConfiguration), (KEYSTORE_SPACE + USER_PRIVATE_KEY
                    + privateKeyStr));
        } else if (Build.VERSION.SDK_INT < 18) {
            setValue.invoke(engineId.get(mWifiConfiguration), KEYSTORE_ENGINE_ID);
            setValue.invoke(keyId.get(mWifiConfiguration), (USER_PRIVATE_KEY + privateKeyStr));
            setValue.invoke(engine.get(mWifiConfiguration), ENGINE_ENABLE);
        } else {
            wifiEnterpriseConfig.setClientKeyEntry(userPrivateKey, userCertificate);
        }
        // Set on every branch and never cleared for this instance; it makes checkConfigInNetwork
        // require a full field match instead of just SSID and key management.
        hasUserCert = true;
        return true;
    }

    /**
     * @param identityStr identityStr
     * @return boolean
     * @throws IllegalArgumentException IllegalArgumentException
     * @throws IllegalAccessException IllegalAccessException
     * @throws InvocationTargetException InvocationTargetException
     */
    public boolean setIdentity(String identityStr) throws IllegalArgumentException,
    IllegalAccessException, InvocationTargetException {
        Log.i(LOGTAG, "--setIdentity-Identity = " + identityStr);
        if (Build.VERSION.SDK_INT > API17) {
            wifiEnterpriseConfig.setIdentity(identityStr);
        } else {
            setValue.invoke(identity.get(mWifiConfiguration), identityStr);
        }
        return true;
    }

    /**
     * @param iPasswordStr iPasswordStr
     * @return boolean
     * @throws IllegalArgumentException IllegalArgumentException
     * @throws IllegalAccessException IllegalAccessException
     * @throws InvocationTargetException InvocationTargetException
     */
    public boolean setIPassword(String iPasswordStr) throws IllegalArgumentException,
    IllegalAccessException, InvocationTargetException {
        // Unlike the other setters, the value is not logged.
        if (Build.VERSION.SDK_INT > API17) {
            wifiEnterpriseConfig.setPassword(iPasswordStr);
        } else {
            setValue.invoke(password.get(mWifiConfiguration), iPasswordStr);
        }
        return true;
    }

    /**
     * @param clientCertParam clientCertParam
     * @return boolean
     * @throws IllegalArgumentException IllegalArgumentException
     * @throws IllegalAccessException IllegalAccessException
     * @throws InvocationTargetException InvocationTargetException
     */
    public boolean setClientCert(String clientCertParam) throws IllegalArgumentException,
    IllegalAccessException, InvocationTargetException {
        Log.i(LOGTAG, "--setClientCert-ClientCert = " + clientCertParam);
        if (Build.VERSION.SDK_INT <= API17) {
            setValue.invoke(clientCert.get(mWifiConfiguration), KEYSTORE_SPACE
                    + USER_CERTIFICATE + clientCertParam);
        }
        hasUserCert = true;
        return true;
    }

    /**
     * @param str1   String 1
     * @param str2   String 2
     * @return boolean
     */
    public boolean stringEquals(String str1, String str2) {
        // Null-safe equality: two nulls are equal, and one null against a non-null string is not.
        if (null != str1 && null != str2) {
            return str1.equals(str2);
        } else if (null == str1 && null == str2) {
            return true;
        }
        return false;
    }

    /**
     * @param phase2 phase2
     * @return String   phase2 string format
     */
    public String convertPhase2(String phase2) {
        // Treats a bare prefix as no phase2, so that AUTH= or auth= compare equal to a missing
        // value, while auth=X is returned unchanged.
        if (null == phase2) {
            return null;
        }
        return phase2.toLowerCase(Locale.US).equals("auth=") ? null : phase2;
    }

    /**
     * @return boolean
     */
    public boolean checkConfigInNetwork() {
        Log.i(LOGTAG, "checkConfigInNetwork"
                        + " originalWifiState:" + originalWifiState
                        + ", SDK_INT:" + Build.VERSION.SDK_INT);
        // The radio is turned on only for the query. It is switched back off when enableWifi found
        // it off, using the originalWifiState it has just recorded.
        enableWifi();
        final List<WifiConfiguration> wcs = mWifiManager.getConfiguredNetworks();
        if (!originalWifiState) {
            mWifiManager.setWifiEnabled(false);
        }

        // With no list of saved networks, the check fails.
        if (null == wcs) {
            return false;
        }
        Log.i(LOGTAG, "hasUserCert="+hasUserCert);
        if (Build.VERSION.SDK_INT > API17) {
            WiFiEnterpriseConfig wec = null;
            for (final WifiConfiguration wc : wcs) {
                try {
                    wec = new WiFiEnterpriseConfig(wc);
                    // Without a user certificate, the same SSID and identical key-management bits
                    // are enough. Otherwise the SSID, PSK, WEP slot 0, identity, EAP method and
                    // phase2 method must all match; certificates are not compared on this branch.
                    if (!hasUserCert && stringEquals(wc.SSID, mWifiConfiguration.SSID)
                            && null != wc.allowedKeyManagement
                            && wc.allowedKeyManagement.equals(mWifiConfiguration.allowedKeyManagement)) {
                        Log.i(LOGTAG, "checkConfigInNetwork ok");
                        return true;
                    } else if (stringEquals(wc.SSID, mWifiConfiguration.SSID)
                            && stringEquals(wc.preSharedKey, mWifiConfiguration.preSharedKey)
                            && stringEquals(wc.wepKeys[0], mWifiConfiguration.wepKeys[0])
                            && stringEquals(wifiEnterpriseConfig.getIdentity(), wec.getIdentity())
                            && wifiEnterpriseConfig.getEapMethod() == wec.getEapMethod()
                            && wifiEnterpriseConfig.getPhase2Method() == wec.getPhase2Method()) {
                        Log.i(LOGTAG, "checkConfigInNetwork ok");
                        return true;
                    }
                } catch (IllegalArgumentException e) {
                    // A failure on one saved entry is logged and the scan moves on to the next
                    // entry.
                    Log.i(LOGTAG, "checkConfigInNetwork IllegalArgumentException");
                }
            }
        } else {
            for (WifiConfiguration wc : wcs) {
                try {
                    // Same first test as above; the second test reads each EnterpriseField's text
                    // through value.invoke and compares the CA cert, client cert, EAP, identity
                    // and phase2 after normalising phase2.
                    if (!hasUserCert && stringEquals(wc.SSID, mWifiConfiguration.SSID)
                            && null != wc.allowedKeyManagement
                            && wc.allowedKeyManagement.equals(mWifiConfiguration.allowedKeyManagement)) {
                        Log.i(LOGTAG, "checkConfigInNetwork ok");
                        return true;
                    } else if (stringEquals(wc.SSID, mWifiConfiguration.SSID)
                            && stringEquals(wc.preSharedKey, mWifiConfiguration.preSharedKey)
                            && stringEquals(wc.wepKeys[0], mWifiConfiguration.wepKeys[0])
                            && stringEquals((String) value.invoke(caCert.get(wc)),
                                    (String) value.invoke(caCert.get(mWifiConfiguration)))
                            && stringEquals((String) value.invoke(clientCert.get(wc)),
                                    (String) value.invoke(clientCert.get(mWifiConfiguration)))
                            && stringEquals((String) value.invoke(eap.get(wc)),
                                    (String) value.invoke(eap.get(mWifiConfiguration)))
                            && stringEquals((String) value.invoke(identity.get(wc)),
                                    (String) value.invoke(identity.get(mWifiConfiguration)))
                            && stringEquals(convertPhase2((String) value.invoke(phase2.get(wc))),
                                    convertPhase2((String) value.invoke(phase2.get(mWifiConfiguration))))) {
                        Log.i(LOGTAG, "checkConfigInNetwork ok");
                        return true;
                    }
                } catch (IllegalArgumentException e) {
                    // Reflective failures skip only the current entry; the method returns false if
                    // no later entry matches.
                    Log.i(LOGTAG, "checkConfigInNetwork IllegalArgumentException");
                } catch (IllegalAccessException e) {
                    Log.i(LOGTAG, "checkConfigInNetwork IllegalAccessException");
                } catch (InvocationTargetException e) {
                    Log.i(LOGTAG, "checkConfigInNetwork InvocationTargetException");
                }
            }
        }
        Log.i(LOGTAG, "checkConfigInNetwork ERROR");
        return false;
    }

    /**
     * @param wm WifiManager
     * @param ssid SSID
     */
    public void deleteNetWorkBySsid(WifiManager wm, String ssid) {
        // Compares the unquoted saved SSID case-insensitively, so a saved "MyNet" matches mynet.
        // Each match is removed, followed by a 1 s pause and a save, so several matches cost
        // several seconds. A null ssid argument throws.
        if (wm.getConfiguredNetworks() != null) {
            for (WifiConfiguration wc : wm.getConfiguredNetworks()) {
                String savedSsid = getPrintbaleSsid(wc.SSID);
                if (savedSsid.toUpperCase(Locale.US).equals(ssid.toUpperCase(Locale.US))) {
                    Log.e(LOGTAG, "deleteNetWorkBySsid netId ");
                    wm.removeNetwork(wc.networkId);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Log.e(LOGTAG, "deleteNetWorkBySsid InterruptedException");
                    }
                    Log.e(LOGTAG, "deleteNetWorkBySsid save config");
                    wm.saveConfiguration();
                }
            }
        }
    }

    /**
     * @param wifiManager  wifiManager
     * @param ssid  ssid
     * @return Integer
     */
    private Integer findNetworkInExistingConfig(WifiManager wifiManager, String ssid) {
        List<WifiConfiguration> existingConfigs =  wifiManager.getConfiguredNetworks();
        if (existingConfigs != null) {
            for (WifiConfiguration existingConfig : existingConfigs) {
                // Matches the SSID as given or wrapped in quotes, ignoring case. Callers here pass
                // the already quoted SSID, so the plain test does the work.
                if (existingConfig.SSID.equalsIgnoreCase(ssid) || existingConfig.SSID.equalsIgnoreCase("\""
                        + ssid + "\"")) {
                    Log.i(LOGTAG, "existingConfig ssid = " + ssid + ", priority = " + existingConfig.priority);
                    // Side effect: the new configuration gets one more than the found priority,
                    // for example 5 becomes 6, even if the old entry is then removed.
                    mWifiConfiguration.priority = existingConfig.priority + 1;
                    return existingConfig.networkId;
                }
            }
        }
        return null;
    }

    /**
     * @return  boolean
     */
    public boolean addNetworkAndSaveConfig() {
        Boolean res = false;
        // Reset before anything can fail, so a failure leaves -1 for enableNetworkMethod to see.
        netId = -1;
        // The detailed dump runs only on API 18+, because the enterprise wrapper exists only
        // there; secrets are logged only as present or absent.
        if (Build.VERSION.SDK_INT >= 18) {
            Log.i(LOGTAG, "--AddNetworkAndSaveConfig"
                    + ":  SSID:"
                    + "\npreShareKey:"
                    + "\n"
                    + "allowedAuthAlgorithms:"
                    + mWifiConfiguration.allowedAuthAlgorithms
                    + "\n"
                    + "allowedGroupCiphers:"
                    + mWifiConfiguration.allowedGroupCiphers
                    + "\n"
                    + "allowedKeyManagement:"
                    + mWifiConfiguration.allowedKeyManagement
                    + "\n"
                    + "allowedPairwiseCiphers:"
                    + mWifiConfiguration.allowedPairwiseCiphers
                    + "\n"
                    + "allowedProtocols:"
                    + mWifiConfiguration.allowedProtocols
                    + "\n"
                    + "wepKeys:"
                    + (null != mWifiConfiguration.wepKeys[0])
                    + "mWifiConfiguration.networkId:"
                    + mWifiConfiguration.networkId
                    + "mWifiConfiguration.BSSID:"
                    + mWifiConfiguration.BSSID
                    + "mWifiConfiguration.preSharedKey:"
                    + (null != mWifiConfiguration.preSharedKey)
                    + "mWifiConfiguration.priority:"
                    + mWifiConfiguration.priority
                    + "mWifiConfiguration.status:"
                    + mWifiConfiguration.status
                    + "mWifiConfiguration.wepTxKeyIndex:"
                    + mWifiConfiguration.wepTxKeyIndex
                    + "\n");
            Log.i(LOGTAG, "--AddNetworkAndSaveConfig"
                    + ":  AnonymousIdentity:"
                    + wifiEnterpriseConfig.getAnonymousIdentity()
                    + "\n"
                    + "EapMethod:"
                    + wifiEnterpriseConfig.getEapMethod()
                    + "\n"
                    + "Identity:"
                    + wifiEnterpriseConfig.getIdentity()
                    + "\n"
                    + "Password:"
                    + "\n"
                    + "Phase2Method:"
                    + wifiEnterpriseConfig.getPhase2Method()
                    + "\n"
                    + "CaCertificate:"
                    + (wifiEnterpriseConfig.getCaCertificate() != null)
                    + "\n"
                    + "ClientCertificate:"
                    + (wifiEnterpriseConfig.getClientCertificate() != null));
        }

        // Unlike checkConfigInNetwork, the radio is left on here; enableNetwork switches it back
        // off if the SSID is not visible in a scan.
        enableWifi();
        Integer foundNetworkID = findNetworkInExistingConfig(mWifiManager, mWifiConfiguration.SSID);
        if (null != foundNetworkID) {
            Log.i(LOGTAG, "Removing old configuration for network ");
            // On a device whose model string matches isMate7(), an existing entry is updated in
            // place rather than removed and re-added: the found entry's id, which the enable
            // message posted below then enables.
            if (isMate7()) {
                mWifiConfiguration.networkId = foundNetworkID;
                // If updateNetwork returns -1, the update path is abandoned and the code falls
                // through to remove and re-add.
                if (-1 != (netId = mWifiManager.updateNetwork(mWifiConfiguration))) {
                    if (false == mWifiManager.saveConfiguration()) {
                        Log.e(LOGTAG, "addNetworkAndSaveConfig"
                                + " -> save the configuration failed");
                    } else {
                        res = true;
                    }
                    // enable the network on a background thread
                    HandlerThread handlerThread = new HandlerThread("handler_thread");
                    handlerThread.start();
                    if (handlerThread.getLooper() != null) {
                        final MyHandler myHandler = new MyHandler(handlerThread.getLooper());
                        Message msg = myHandler.obtainMessage();
                        msg.what = ADD_NETWORK;
                        msg.sendToTarget();
                    }
                    // This returns before addNetwork, so an updated entry is never added a second
                    // time.
                    return res;
                }
            }
            // Removes every saved entry with this SSID; it also recomputes isCreator, which the
            // Android 6.0 retry below depends on.
            removeAllExitSameNetWork(mWifiManager, mWifiConfiguration.SSID);
        }
        netId = mWifiManager.addNetwork(mWifiConfiguration);
        // adapt to android6.0
        if (-1 == netId) {
            // Retried only on API 23+ when a removed entry belonged to another uid.
            // providerFriendlyName is set by reflection to the current time in milliseconds as
            // text, and the second addNetwork runs even if setting the field failed.
            if (!isCreator() && Build.VERSION.SDK_INT >= 23) {
                Log.i(LOGTAG, "<wifi>(Android6.0) normal addNetwork fail"
                        + " ,not creator . need use providerFriendlyName to addNetwork again");

                try {
                    Field providerFriendlyNameField;
                    providerFriendlyNameField = mWifiConfiguration.getClass().getDeclaredField("providerFriendlyName");
                    providerFriendlyNameField.set(mWifiConfiguration, "" + System.currentTimeMillis());
                } catch (IllegalAccessException e) {
                    Log.e(LOGTAG, "<wifi>"
                            + " mWifiConfiguration getDeclaredField(providerFriendlyName)"
                            + " IllegalAccessException:" + e);
                } catch (IllegalArgumentException e) {
                    Log.e(LOGTAG, "<wifi>"
                                    + " mWifiConfiguration getDeclaredField(providerFriendlyName)"
                                    + " IllegalArgumentException:" + e);
                } catch (NoSuchFieldException e) {
                    Log.e(LOGTAG, "<wifi>"
                                    + " mWifiConfiguration getDeclaredField(providerFriendlyName)"
                                    + " NoSuchFieldException:" + e);
                }
                netId = mWifiManager.addNetwork(mWifiConfiguration);
                Log.i(LOGTAG, "<wifi> second addNetwork return netId:" + netId);
            }
        }
        Log.i(LOGTAG, "<wifi>--AddNetworkAndSaveConfig"
                + "-netId = " + netId);

        // Success needs both a valid netId and a successful save; a failed save still keeps netId,
        // so the network is still enabled later.
        if (-1 == netId) {
            Log.e(LOGTAG, "<wifi> --AddNetworkAndSaveConfig-addNetwork failed");
        } else {
            if (false == mWifiManager.saveConfiguration()) {
                Log.e(LOGTAG, "--AddNetworkAndSaveConfig"
                        + "-save" + " the Configuration failed");
            } else {
                res = true;
            }
        }

        // enable the network on a background thread
        HandlerThread handlerThread = new HandlerThread("handler_thread");
        // The enable message is posted even when netId is -1, in which case enableNetworkMethod
        // only logs. res is returned without waiting for the enable.
        handlerThread.start();
        if (handlerThread.getLooper() != null) {
            MyHandler myHandler = new MyHandler(handlerThread.getLooper());
            Message msg = myHandler.obtainMessage();
            msg.what = ADD_NETWORK;
            msg.sendToTarget();
        }
        return res;
    }

    /**
     * @throws RemoteException  RemoteException
     */
    public void enableNetworkMethod() throws RemoteException {
        // Runs on the handler thread, so its sleeps do not block the caller. It uses the netId
        // that addNetworkAndSaveConfig stored before posting the message.
        Log.e(LOGTAG, "enableNetworkMethod begin.");
        // delay
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            Log.e(LOGTAG, "enableNetwork InterruptedException");
        }
        if (netId != -1) {
            // The second argument disables other networks while this one connects; the result is
            // only logged.
            boolean isSuccess = mWifiManager.enableNetwork(netId, true);
            if (isSuccess) {
                Log.i(LOGTAG, "enableNetworkMethod success.");
            } else {
                Log.i(LOGTAG, "enableNetworkMethod fail.");
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Log.e(LOGTAG, "--enableNetwork-InterruptedException");
            }
            // After enabling, the saved entries for the two fixed SSIDs are removed, compared
            // case-insensitively; each removal adds another 1 s pause.
            deleteNetWorkBySsid(mWifiManager, "Huawei-Init");
            deleteNetWorkBySsid(mWifiManager, "Huawei-Guest");
        } else {
            Log.e(LOGTAG, "enableNetworkMethod netId is -1.");
        }
        Log.e(LOGTAG, "enableNetworkMethod end.");
    }

    /**
     * Scans, waits 1 s and reads the results. If the target SSID is visible, every saved entry
     * with that SSID is enabled and the two fixed SSIDs are removed. If results exist but none
     * match, the radio goes back off when it was off originally. The startScan result is only
     * logged.
     */
    public void enableNetwork() throws RemoteException {
        boolean success = mWifiManager.startScan();
        Log.e(LOGTAG, "enableNetwork startScan success=" + success);
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            Log.e(LOGTAG, "enableNetwork InterruptedException");
        }
        List<ScanResult> scanResults = mWifiManager.getScanResults();
        if (null != scanResults && scanResults.size() > 0) {
            for (ScanResult sr : scanResults) {
                // Both sides are unquoted before the exact, case-sensitive comparison, so a scan
                // SSID MyNet matches the stored "MyNet".
                if (stringEquals(getPrintbaleSsid(sr.SSID), getPrintbaleSsid(mWifiConfiguration.SSID))) {
                    Log.i(LOGTAG, "--enableNetwork-find the signal of SSID");
                    if (mWifiManager.getConfiguredNetworks() != null) {
                        for (WifiConfiguration wc : mWifiManager.getConfiguredNetworks()) {
                            // Saved entries are compared in quoted form, exactly as setSsid stored
                            // the SSID.
                            if (stringEquals(wc.SSID, mWifiConfiguration.SSID)) {
                                boolean isSuccess = mWifiManager.enableNetwork(wc.networkId, true);
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    Log.e(LOGTAG, "--enableNetwork-InterruptedException");
                                }
                                Log.i(LOGTAG, "enableNetwork->wc.networkId="
                                                + wc.networkId + ",isSuccess=" + isSuccess);
                                deleteNetWorkBySsid(mWifiManager, "Huawei-Init");
                                deleteNetWorkBySsid(mWifiManager, "Huawei-Guest");
                            }
                        }
                    }
                    // Returns after the first visible match, so any further scan results are
                    // ignored.
                    return;
                }
            }
            Log.i(LOGTAG, "--enableNetwork-can not find the SSID");
            // The rollback happens only when results exist but none match; with null or empty
            // results the radio is left as it is.
            if (!originalWifiState) {
                Log.i(LOGTAG, "--enableNetwork-roll back wifi state to disable");
                mWifiManager.setWifiEnabled(false);
            }
            return;
        } else {
            Log.e(LOGTAG, "enableNetwork scanResults = 0");
        }
    }

    /**
     * SSID
     * @param ssid wifi ssid
     * @return SSID
     */
    public String getPrintbaleSsid(String ssid) {
        // Null becomes an empty string. "MyNet" in quotes gives MyNet, while a string of length 2
        // or less, such as a bare pair of quotes, is returned unchanged.
        if (ssid == null) {
            return "";
        }
        final int length = ssid.length();
        if (length > 2 && ssid.charAt(0) == '"' && ssid.charAt(length - 1) == '"') {
            return ssid.substring(1, length - 1);
        }
        return ssid;
    }

    /**
     * @param requestType     requestType param 1
     * @param iParam             requestType param 2
     * @param sParam             requestType param 3
     * @return int  response requset
     */
    public int response(final int requestType, final int iParam, String sParam) {
        // Dispatches on requestType, where iParam carries the hidden flag or security type and
        // sParam the text value. Reflective exceptions from the setters become ERROR, while other
        // runtime exceptions propagate to the caller.
        try {
            boolean isSetOK = false;
            switch(requestType) {
            case REQUEST_TYPE_SETSSID:
            {
                setSsid(sParam);
                Log.i(LOGTAG, "--response--setSsid OK!");
                return OK;
            }
            case REQUEST_TYPE_HIDDENSSID:
            {
                // Only 0 and 1 are accepted; any other value returns ERROR without touching the
                // configuration.
                if (0 == iParam) {
                    setHiddenConfigSSID(false);
                    Log.i(LOGTAG, "--response--setHiddenSSID OK!");
                    return OK;
                } else if (1 == iParam) {
                    setHiddenConfigSSID(true);
                    Log.i(LOGTAG, "--response--setHiddenSSID OK!");
                    return OK;
                } else {
                    Log.e(LOGTAG, "--response--setHiddenSSID ERROR!");
                    return ERROR;
                }
            }
            case REQUEST_TYPE_SETSECURITYTYPE:
            {
                // iParam selects the security type and sParam is the password, which only WEP and
                // PSK read.
                isSetOK = setSecurityType(iParam, sParam);
                if (true == isSetOK) {
                    Log.i(LOGTAG, "--response--setSecurityType OK!");
                    return OK;
                } else {
                    Log.e(LOGTAG, "--response--setSecurityType ERROR!");
                    return ERROR;
                }
            }
            case REQUEST_TYPE_SETEAP:
            {
                setEap(sParam);
                Log.i(LOGTAG, "--response--setEap OK!");
                return OK;
            }
            case REQUEST_TYPE_SETPHASE2:
            {
                setPhase2(sParam);
                Log.i(LOGTAG, "--response--setPhase2 OK!");
                return OK;
            }
            case REQUEST_TYPE_SETANONYMOUSID:
            {
                setAnonymousId(sParam);
                Log.i(LOGTAG, "--response--setCaCert OK!");
                return OK;
            }
            case REQUEST_TYPE_SETCACERT:
            {
                setCaCert(sParam);
                Log.i(LOGTAG, "--response--setCaCert OK!");
                return OK;
            }
            case REQUEST_TYPE_SETPRIVATEKEY:
            {
                setPrivateKey(sParam);
                Log.i(LOGTAG, "--response--setPrivateKey OK!");
                return OK;
            }
            case REQUEST_TYPE_SETIDENTITY:
            {
                setIdentity(sParam);
                Log.i(LOGTAG, "--response--setIdentity OK!");
                return OK;
            }
            case REQUEST_TYPE_SETIPASSWORD:
            {
                setIPassword(sParam);
                Log.i(LOGTAG, "--response--setIPassword OK!");
                return OK;
            }
            case REQUEST_TYPE_SETCLIENTCERT:
            {
                setClientCert(sParam);
                Log.i(LOGTAG, "--response--setClientCert OK!");
                return OK;
            }
            case REQUEST_TYPE_ADDWIFICONFIG:
            {
                isSetOK = addNetworkAndSaveConfig();
                if (true == isSetOK) {
                    Log.i(LOGTAG, "--response--AddNetworkAndSaveConfig OK!");
                    return OK;
                } else {
                    Log.e(LOGTAG, "--response--AddNetworkAndSaveConfig failed!");
                    return ERROR;
                }
            }
            case REQUEST_TYPE_CHECKWIFICONF:
            {
                isSetOK = checkConfigInNetwork();
                if (true == isSetOK) {
                    Log.i(LOGTAG, "--response--checkConfigInNetwork OK!");
                    return OK;
                } else {
                    Log.e(LOGTAG, "--response--checkConfigInNetwork failed!");
                    return ERROR;
                }
            }
            case REQUEST_TYPE_DELETEWIFICONFIG:
            {
                // Matches the quoted SSID exactly and acts only on the first match. Disable,
                // remove and save must all succeed, and a failure stops the rest through
                // short-circuiting. No saved list, or no match, still returns OK.
                List<WifiConfiguration> wcs = mWifiManager.getConfiguredNetworks();
                if (null != wcs) {
                    for (WifiConfiguration wc : wcs) {
                        if (stringEquals(wc.SSID, "\"" + sParam + "\"")) {
                            Log.i(LOGTAG, "--response-find the wificonfig, and begin to disable and detele it!");
                            if (mWifiManager.disableNetwork(wc.networkId)
                                    && mWifiManager.removeNetwork(wc.networkId)
                                    && mWifiManager.saveConfiguration()) {
                                Log.i(LOGTAG, "--response-disable OK");
                                Log.i(LOGTAG, "--response-remove OK");
                                Log.i(LOGTAG, "--response-save OK");
                                return OK;
                            }
                            Log.e(LOGTAG, "--response-disable or remove failed");
                            return ERROR;
                        }
                    }
                    Log.i(LOGTAG, "--response-no such wificonfig(" + sParam + "),so do nothing");
                    return OK;
                }
                Log.i(LOGTAG, "--response-can not find any wificonfig,so do nothing");
                return OK;
            }
            case REQUEST_TYPE_APPLY_CERT_STATE:
            {
                // Leaves the switch, so this request type returns ERROR, as an unknown type does.
                break;
            }
            default:
            {
                Log.e(LOGTAG, "--response--No such requestType!");
                break;
            }
            }
        } catch (IllegalArgumentException e) {
            Log.e(LOGTAG, "response IllegalArgumentException");
        } catch (IllegalAccessException e) {
            Log.e(LOGTAG, "response IllegalAccessException");
        } catch (InvocationTargetException e) {
            Log.e(LOGTAG, "response InvocationTargetException");
        }
        Log.e(LOGTAG, "--response--Sorry,response failed!");
        return ERROR;
    }
    /**
     * MyHandler
     */
    @SuppressLint("HandlerLeak")
    class MyHandler extends Handler {

        /**
         * construct
         */
        public MyHandler() {
            // With no looper argument, Handler binds to the looper of the thread that constructs
            // it.
            super();
        }

        /**
         * construct
         * @param looper looper param
         */
        public MyHandler(Looper looper) {
            // addNetworkAndSaveConfig passes the looper of a freshly started HandlerThread, so
            // handleMessage runs off the calling thread.
            super(looper);
        }

        public void handleMessage(Message msg) {
            // Only ADD_NETWORK does any work; a RemoteException from enableNetworkMethod is logged
            // and the thread carries on.
            switch (msg.what) {
                case ADD_NETWORK:
                    try {
                        enableNetworkMethod();
                    } catch (RemoteException e) {
                        Log.e(LOGTAG, "enableNetwork() RemoteException:");
                    }
                break;
                default:
                break;
            }
        }
    }

    /**
     * Obtain the currently running user ID of this program
     * @return MyUID
     */
    private int getMyUID() {
        try {
            PackageManager pm = context.getPackageManager();
            // Reads the uid assigned to this app's own package.
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            final int uid = ai.uid;
            Log.i(LOGTAG, "<wifi> my UID:" + uid);
            return uid;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOGTAG, "getMyUID NameNotFoundException msg:" + e.getMessage());
            // Returns 0 when the package cannot be found, which then differs from most creator
            // uids and marks this app as not the creator.
            return 0;
        }
    }

    /**
     * Remove every saved network configuration with the same SSID
     * @param wifiManager param
     * @param ssid param
     */
    private void removeAllExitSameNetWork(WifiManager wifiManager, String ssid) {
        List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();
        //To initialize the state every time, to prevent a change
        setIsCreator(true);
        // Holds the id of the last matched entry, used only for the removal and logging.
        int retNetWorkId = -1;
        if (null != existingConfigs) {
            for (WifiConfiguration existingConfig : existingConfigs) {
                Log.i(LOGTAG, "<wifi> existingConfig toString:" + existingConfig.toString());
                try {
                    // Below API 23, matching entries are removed directly. From 23 on, the creator
                    // and last-update fields are read by reflection for each entry before the SSID
                    // test, so a missing field skips that entry, including its removal.
                    if (Build.VERSION.SDK_INT < 23) {
                        if (existingConfig.SSID.equalsIgnoreCase(ssid)
                                || existingConfig.SSID.equalsIgnoreCase("\"" + ssid + "\"")) {
                            retNetWorkId = existingConfig.networkId;
                            Log.i(LOGTAG, "<wifi> find same networkId:" + retNetWorkId + ",need to remove it");
                            boolean isRemoveOk = mWifiManager.removeNetwork(retNetWorkId);
                            Log.i(LOGTAG, "<wifi> removeNetWork->isRemoveOk:" + isRemoveOk);
                        }
                    } else {
                    	final Class<WifiConfiguration> cls = WifiConfiguration.class;
                        Field creatorUidField = cls.getDeclaredField("creatorUid");
                        creatorUidField.setAccessible(true);
                        // The field is unboxed to an int; a null value would throw
                        // NullPointerException, which the catches here do not handle.
                        int creatorUid = (Integer)creatorUidField.get(existingConfig);

                        Field creatorNameField = cls.getDeclaredField("creatorName");
                        creatorNameField.setAccessible(true);
                        String creatorName = (String)creatorNameField.get(existingConfig);

                        Field lastUpdateUidField = cls.getDeclaredField("lastUpdateUid");
                        lastUpdateUidField.setAccessible(true);
                        int lastUpdateUid = (Integer)lastUpdateUidField.get(existingConfig);

                        Field lastUpdateNameField = cls.getDeclaredField("lastUpdateName");
                        lastUpdateNameField.setAccessible(true);
                        String lastUpdateName = (String)lastUpdateNameField.get(existingConfig);

                        Log.i(LOGTAG, "<wifi> creatorUid:" + creatorUid
                                + ",creatorName:" + creatorName
                                + ",lastUpdateUid:" + lastUpdateUid
                                + ",lastUpdateName:" + lastUpdateName);

                        if (existingConfig.SSID.equalsIgnoreCase(ssid)
                            || existingConfig.SSID.equalsIgnoreCase("\"" + ssid + "\"")) {
                            // If another uid created this entry, creatorUid on the local copy is
                            // overwritten with this app's uid before the removal is requested.
                            if (getMyUID() != creatorUid) {
                                Log.i(LOGTAG, "<wifi> getMyUID:" + getMyUID()
                                        + ",not equals creatorUid:" + creatorUid);
                                setIsCreator(false);
                                creatorUidField.setAccessible(true);
                                creatorUidField.set(existingConfig, getMyUID());
                                int uid = (Integer)creatorUidField.get(existingConfig);
                                Log.i(LOGTAG, "<wifi> after set  uid:" + uid);
                            }
                            retNetWorkId = existingConfig.networkId;
                            Log.i(LOGTAG, "<wifi>"
                                            + " find same networkId:" + existingConfig.networkId
                                            + ",need to remove it");

                            Log.e(LOGTAG, "<wifi> Removing old configuration for network ");
                            // Removal is requested whether or not this app created the entry; the
                            // result is only logged.
                            boolean isRemoveOk = mWifiManager.removeNetwork(retNetWorkId);
                            Log.i(LOGTAG, "<wifi> removeNetWork->isRemoveOk:" + isRemoveOk);
                        }
                    }
                    Log.i(LOGTAG, "<wifi> this return is end");
                } catch (NoSuchFieldException e) {
                    Log.e(LOGTAG, "NoSuchFieldException:" + e);
                } catch (IllegalAccessException e) {
                    Log.e(LOGTAG, "IllegalAccessException:" + e);
                } catch (IllegalArgumentException e) {
                    Log.e(LOGTAG, "IllegalArgumentException:" + e);
                }
            }
        }
    }
    /**
     * isMate 7
     * @return boolean
     */
    public static boolean isMate7() {
        // Substring test on the device model string; true selects the update-in-place path in
        // addNetworkAndSaveConfig.
        if (Build.MODEL.contains("HUAWEI MT7")) {
            return true;
        } else {
            return false;
        }
    } 
}
