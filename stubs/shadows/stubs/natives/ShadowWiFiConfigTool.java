/*
 * Stand-in for WiFiConfigTool's natives: the native Wi-Fi client. It asks the gateway stand-in (its
 * Wi-Fi table, see Gateway) for the configuration and the CA certificate and hands them to Java
 * through the methods the real layer calls back (setWiFiConfigData, setWiFiCertData, installCert,
 * wifiConfigResponse, setInstallWiFiConfigState). It keeps the configuration it installed, for the
 * state check and the wipe.
 */
package stubs.natives;

import com.huawei.anyoffice.sdk.wifi.WiFiConfigManager;
import com.huawei.anyoffice.sdk.wifi.WiFiConfigOptions;
import com.huawei.anyoffice.sdk.wifi.WiFiConfigTool;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.charset.StandardCharsets;

@Implements(WiFiConfigTool.class)
public class ShadowWiFiConfigTool {
    /** The tool that started the certificate installer; the installer's report goes to it. */
    private static WiFiConfigTool client = null;
    /** The configuration served by the last request, its user and its certificate (PEM). */
    private static JSONObject config = null;
    private static String configUser = null;
    private static String certPem = null;
    /** The configuration the stand-in installed, and for whom. */
    private static JSONObject installed = null;
    private static String installedUser = null;

    @RealObject
    private WiFiConfigTool tool;

    public static void resetState() {
        client = null;
        config = null;
        configUser = null;
        certPem = null;
        installed = null;
        installedUser = null;
    }

    /** Calls one of the tool's Java methods that the native layer calls. */
    private static int callJava(WiFiConfigTool target, String method, Object... args) {
        ClassParameter<?>[] params = new ClassParameter<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            Class<?> type = args[i] instanceof Integer ? int.class : args[i] instanceof byte[] ? byte[].class : String.class;
            params[i] = new ClassParameter(type, args[i]);
        }
        return (Integer) ReflectionHelpers.callInstanceMethod(target, method, params);
    }

    private static boolean request(WiFiConfigTool target, int type, int iParam, String sParam) {
        return WiFiConfigManager.OK == callJava(target, "wifiConfigResponse", type, iParam, sParam);
    }

    /** Sends a configuration's settings (request types 1-11) to WiFiConfigManager. */
    private static boolean sendSettings(WiFiConfigTool target, JSONObject settings) {
        boolean ok = request(target, WiFiConfigManager.REQUEST_TYPE_SETSSID, 0, settings.optString("ssid"))
                && request(target, WiFiConfigManager.REQUEST_TYPE_HIDDENSSID, settings.optInt("hidden"), null)
                && request(target, WiFiConfigManager.REQUEST_TYPE_SETSECURITYTYPE, settings.optInt("securityType"),
                        settings.optString("securityPassword"));
        if (ok && 3 == settings.optInt("securityType")) {
            ok = request(target, WiFiConfigManager.REQUEST_TYPE_SETEAP, 0, settings.optString("eap"))
                    && request(target, WiFiConfigManager.REQUEST_TYPE_SETPHASE2, 0, settings.optString("phase2"))
                    && request(target, WiFiConfigManager.REQUEST_TYPE_SETIDENTITY, 0, settings.optString("identity"))
                    && request(target, WiFiConfigManager.REQUEST_TYPE_SETIPASSWORD, 0, settings.optString("iPassword"))
                    && (settings.optString("caCert").isEmpty()
                            || request(target, WiFiConfigManager.REQUEST_TYPE_SETCACERT, 0, settings.optString("caCert")));
        }
        return ok;
    }

    /** Installs the served configuration: 0 OK, WIFI_EXCEPTION_CONFIG for a bad one, 5 when the add failed. */
    private static int installConfig(WiFiConfigTool target) {
        if (!sendSettings(target, config)) {
            return WiFiConfigTool.WIFI_EXCEPTION_CONFIG;
        }
        if (!request(target, WiFiConfigManager.REQUEST_TYPE_ADDWIFICONFIG, 0, null)) {
            return WiFiConfigTool.WIFI_CONFIG_INSTALL_SETTINGERROR;
        }
        installed = config;
        installedUser = configUser;
        return WiFiConfigTool.WIFI_CONFIG_INSTALL_OK;
    }

    /** The certificate installer's report (see ShadowWiFiCertInstaller): then the configuration goes in. */
    static void certInstallState(int state) {
        if (null != client && null != config) {
            int code = WiFiConfigTool.WIFI_CONFIG_INSTALL_OK == state ? installConfig(client) : state;
            callJava(client, "setInstallWiFiConfigState", code);
        }
    }

    @Implementation
    protected void nativeInitWifi(String packageName) {
        // nothing to set up: the stand-in serves the gateway's table to any package
    }

    @Implementation
    protected int nativeGetWiFiConfig(WiFiConfigOptions options) {
        String user = options.getUserName();
        if (!Gateway.isLoggedIn() || null == Gateway.account("user." + user + ".password")) {
            return WiFiConfigTool.WIFI_GET_USERINFO_FAILED;
        }
        String json = Gateway.wifiConfig(user);
        if (null == json) {
            return WiFiConfigTool.WIFI_GATEWAY_CONFIG_ERROR;
        }
        if (WiFiConfigTool.WIFI_OK != callJava(tool, "setWiFiConfigData", json)) {
            return WiFiConfigTool.WIFI_EXCEPTION_CONFIG;
        }
        try {
            config = new JSONObject(json);
        } catch (JSONException e) {
            return WiFiConfigTool.WIFI_EXCEPTION_CONFIG;
        }
        configUser = user;
        certPem = null;
        return WiFiConfigTool.WIFI_OK;
    }

    @Implementation
    protected int nativeGetCert() {
        String pem = Gateway.wifiCaCertificate();
        if (null == config || null == pem || config.optString("caCert").isEmpty()) {
            return WiFiConfigTool.WIFI_OP_FAIL_CERT;
        }
        // the file may have a line of text before the certificate
        String block = pem.contains("-----BEGIN") ? pem.substring(pem.indexOf("-----BEGIN")) : pem;
        String body = block.replace("-----BEGIN CERTIFICATE-----", "").replace("-----END CERTIFICATE-----", "").trim();
        if (WiFiConfigTool.VOS_OK != callJava(tool, "setWiFiCertData", body)) {
            return WiFiConfigTool.WIFI_OP_FAIL_BADDATA;
        }
        certPem = block;
        return WiFiConfigTool.WIFI_APPLYCERT_OK;
    }

    @Implementation
    protected int nativeInstallConfigAndCert() {
        if (null == config) {
            return WiFiConfigTool.WIFI_CONFIG_INSTALL_ERROR;
        }
        int code;
        if (null == certPem) {
            code = installConfig(tool);
        } else {
            // Once the installer is up, it reports through ShadowWiFiCertInstaller.
            client = tool;
            code = WiFiConfigTool.VOS_OK == callJava(tool, "installCert", config.optString("caCert"), certPem.getBytes(StandardCharsets.US_ASCII), 0, null)
                    ? WiFiConfigTool.WIFI_OK : WiFiConfigTool.WIFI_CONFIG_INSTALL_CERTERROR;
            if (WiFiConfigTool.WIFI_OK == code) {
                return code;
            }
        }
        // WIFI_EXCEPTION_CONFIG is reported by the Java side itself.
        if (WiFiConfigTool.WIFI_EXCEPTION_CONFIG != code) {
            callJava(tool, "setInstallWiFiConfigState", code);
        }
        return code;
    }

    @Implementation
    protected int nativeCheckWiFiConfigState() {
        if (null == installed || !sendSettings(tool, installed)
                || !request(tool, WiFiConfigManager.REQUEST_TYPE_CHECKWIFICONF, 0, null)) {
            return WiFiConfigTool.WIFI_CONFIG_STATE_UNINSTALLED;
        }
        return installed.toString().equals(Gateway.wifiConfig(installedUser)) ? WiFiConfigTool.WIFI_CONFIG_STATE_INSTALLED
                : WiFiConfigTool.WIFI_CONFIG_STATE_UPDATE;
    }

    @Implementation
    protected int nativeWipeWiFiConfig() {
        if (null != installed) {
            if (!request(tool, WiFiConfigManager.REQUEST_TYPE_DELETEWIFICONFIG, 0, installed.optString("ssid"))) {
                return WiFiConfigTool.VOS_ERR;
            }
            installed = null;
        }
        return WiFiConfigTool.VOS_OK;
    }
}
