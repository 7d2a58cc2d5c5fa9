/*
 * Stand-in for LoginAgent's natives: the native login client talking to the gateway stand-in
 * (see Gateway). It keeps the configured login parameters and, after a successful login, the
 * session (user, addresses, SSO token, service ticket). Certificates and key material go to the
 * persistent store. A login brings up the tunnel stand-in (ShadowNetStatusManager) and refreshes the
 * trackers (Bridge.javaBridge(0)), as the native client does; a logout takes the tunnel down.
 */
package stubs.natives;

import android.util.Base64;

import com.huawei.anyoffice.sdk.exception.AppNotAuthenticatedException;
import com.huawei.anyoffice.sdk.exception.UserNotAuthenticatedException;
import com.huawei.anyoffice.sdk.login.LoginAgent;
import com.huawei.anyoffice.sdk.login.LoginParam;
import com.huawei.anyoffice.sdk.tracker.Bridge;
import com.huawei.svn.sdk.webview.SvnWebViewProxy;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@Implements(LoginAgent.class)
public class ShadowLoginAgent {
    public static final int ADDRESS_INTERNET = 0;
    public static final int ADDRESS_INTRANET = 1;
    private static final String[] POLICY_KEYS = {"useSecureTransfer", "enableDataIsolation",
            "blockPopupWindow", "enableLocation", "reduceFlow", "clearPassWord", "clearCookie",
            "defaultZoom", "defaultEncoding", "disableScreenShot", "webappEnable", "trackerEnable",
            "secTrackerEnable", "screenShotLogEnable", "screenShotPicEnable"};

    /**
     * The parameters of the last login attempt (the native client's configuration). Its addresses
     * and user are also kept in the persistent store, where the client finds them after a restart.
     */
    private static LoginParam config = null;
    private static final String CONFIG = "native.loginConfig";
    private static String user = null;
    /** The password of the session's login, which the native client's user info carries. */
    private static String password = null;
    private static String ssoToken = null;
    private static String ticket = null;
    private static int addressType = ADDRESS_INTERNET;
    private static InetSocketAddress gateway = null;
    private static int appAuthResult = 2;
    private static String errorMessage = "";
    public static final List<String> trustedCAs = new ArrayList<>();

    public static void resetState() {
        config = null;
        user = null;
        password = null;
        ssoToken = null;
        ticket = null;
        gateway = null;
        appAuthResult = 2;
        errorMessage = "";
        trustedCAs.clear();
    }

    private static boolean hasHost(InetSocketAddress address) {
        return null != address && null != address.getHostString() && !address.getHostString().isEmpty();
    }

    private static LoginParam copy(LoginParam src) {
        LoginParam dst = new LoginParam();
        dst.setInternetAddress(src.getInternetAddress());
        dst.setIntranetAddress(src.getIntranetAddress());
        if (null != src.getUserInfo()) {
            LoginParam.UserInfo info = dst.new UserInfo();
            info.userName = src.getUserInfo().userName;
            info.password = src.getUserInfo().password;
            info.domain = src.getUserInfo().domain;
            dst.setUserInfo(info);
        }
        dst.setSuffix(src.getSuffix());
        dst.setServiceType(src.getServiceType());
        dst.setAppName(src.getAppName());
        dst.setUseSecureTransfer(src.isUseSecureTransfer());
        dst.setAutoLoginType(src.getAutoLoginType());
        return dst;
    }

    private static String address(InetSocketAddress address) {
        return hasHost(address) ? address.getHostString() + ":" + address.getPort() : null;
    }

    private static InetSocketAddress address(String value) {
        if (null == value) {
            return null;
        }
        int colon = value.lastIndexOf(':');
        return InetSocketAddress.createUnresolved(value.substring(0, colon),
                Integer.parseInt(value.substring(colon + 1)));
    }

    private static void keep(String key, String value) {
        if (null == value) {
            NativeStore.delete("private", CONFIG, key);
        } else {
            NativeStore.write("private", CONFIG, key, value);
        }
    }

    private static void setConfig(LoginParam param) {
        config = null == param ? null : copy(param);
        LoginParam.UserInfo info = null == param ? null : param.getUserInfo();
        keep("internet", null == param ? null : address(param.getInternetAddress()));
        keep("intranet", null == param ? null : address(param.getIntranetAddress()));
        keep("user", null == info ? null : info.userName);
        keep("domain", null == info ? null : info.domain);
    }

    /** The configuration in memory, or the one the store keeps from an earlier run. */
    private static LoginParam config() {
        if (null != config) {
            return config;
        }
        String user = NativeStore.read("private", CONFIG, "user");
        String internet = NativeStore.read("private", CONFIG, "internet");
        String intranet = NativeStore.read("private", CONFIG, "intranet");
        if (null != user || null != internet || null != intranet) {
            config = new LoginParam();
            config.setInternetAddress(address(internet));
            config.setIntranetAddress(address(intranet));
            if (null != user) {
                LoginParam.UserInfo info = config.new UserInfo();
                info.userName = user;
                info.domain = NativeStore.read("private", CONFIG, "domain");
                config.setUserInfo(info);
            }
        }
        return config;
    }

    private static int appAuth(String inetHost, String intraHost) {
        boolean any = (null != inetHost && !inetHost.isEmpty()) || (null != intraHost && !intraHost.isEmpty());
        appAuthResult = any ? 0 : 1;
        return appAuthResult;
    }

    @Implementation
    protected int nativeDoAppAuthentication(String inetHost, int inetPort, String intraHost, int intraPort) {
        return appAuth(inetHost, intraHost);
    }

    @Implementation
    protected int nativeDoAppAuthenticationWithoutParam() {
        LoginParam config = config();
        if (null == config) {
            return appAuth(null, null);
        }
        return appAuth(hasHost(config.getInternetAddress()) ? config.getInternetAddress().getHostString() : null,
                hasHost(config.getIntranetAddress()) ? config.getIntranetAddress().getHostString() : null);
    }

    @Implementation
    protected int nativeGetAppAuthResult() {
        return appAuthResult;
    }

    @Implementation
    protected int nativeDoGatewayAuthentication(int autoLoginType, LoginParam param) {
        if (null == param) {
            return Gateway.NO_GATEWAY_CONFIG;
        }
        setConfig(param);
        InetSocketAddress address = hasHost(param.getInternetAddress()) ? param.getInternetAddress()
                : hasHost(param.getIntranetAddress()) ? param.getIntranetAddress() : null;
        LoginParam.UserInfo info = param.getUserInfo();
        int ret = Gateway.authenticate(null == address ? null : address.getHostString(),
                null == info ? null : info.userName, null == info ? null : info.password);
        if (0 == ret && param.isCheckBindWhenLogin()) {
            ret = nativeCheckBindEx(param);
        }
        if (0 != ret) {
            errorMessage = Gateway.WRONG_PASSWORD == ret ? Gateway.account("message.wrongPassword") : "";
            return ret;
        }
        errorMessage = "";
        user = info.userName;
        password = info.password;
        gateway = address;
        addressType = address == param.getInternetAddress() ? ADDRESS_INTERNET : ADDRESS_INTRANET;
        ssoToken = UUID.randomUUID().toString();
        ticket = UUID.randomUUID().toString();
        Gateway.setLoggedIn(true);
        // The gateway pushes its lock-screen policy with the app policy, when its table has one.
        String lockPolicy = Gateway.policy("lockScreenPolicy");
        if (null != lockPolicy) {
            NativeStore.write("private", "GESTURE", "isOpenLockScreenPolicy", lockPolicy);
        }
        // ... and its VPN routing lists, through the calls the native policy code makes.
        String vpnList = Gateway.policy("vpnBlackList");
        SvnWebViewProxy.updateBlackListByPolicy(vpnList, null == vpnList ? 0 : vpnList.length());
        vpnList = Gateway.policy("vpnWhiteList");
        SvnWebViewProxy.updateWhiteListByPolicy(vpnList, null == vpnList ? 0 : vpnList.length());
        ShadowNetStatusManager.connectTunnel();
        Bridge.javaBridge(0);
        String status = Gateway.account("user." + user + ".status");
        if ("expiring".equals(status)) {
            LoginAgent.checkPswOverdue(4301);
        } else if ("expired".equals(status)) {
            LoginAgent.checkPswOverdue(4300);
        }
        return 0;
    }

    @Implementation
    protected int nativeLoginWithoutGatewayAuthentication(String userName) {
        if (null == userName || userName.isEmpty()) {
            return -1;
        }
        user = userName;
        password = null;
        return 0;
    }

    @Implementation
    protected LoginParam nativeGetLoginParam() {
        LoginParam config = config();
        if (null == config) {
            return null;
        }
        LoginParam param = copy(config);
        if (null != gateway) {
            param.setLoginAddressType(addressType);
            param.setLoginAddress(gateway);
            LoginParam.SSOInfo sso = param.new SSOInfo();
            sso.ssoToken = ssoToken;
            param.setSSOInfo(null == ssoToken ? null : sso);
        }
        return param;
    }

    @Implementation
    protected LoginParam.UserInfo nativeGetUserInfo() {
        if (null == user) {
            return null;
        }
        LoginParam.UserInfo info = new LoginParam().new UserInfo();
        info.userName = user;
        if (null != password) {
            info.password = password;
        }
        LoginParam config = config();
        if (null != config && null != config.getUserInfo() && user.equals(config.getUserInfo().userName)) {
            info.domain = config.getUserInfo().domain;
        }
        return info;
    }

    @Implementation
    protected String nativeGetAppPolicy(boolean bSyn) throws UserNotAuthenticatedException {
        if (!Gateway.isLoggedIn()) {
            throw new UserNotAuthenticatedException("no user is logged in");
        }
        JSONObject json = new JSONObject();
        try {
            for (String key : POLICY_KEYS) {
                json.put(key, Gateway.policy(key));
            }
        } catch (JSONException e) {
            return null;
        }
        return json.toString();
    }

    @Implementation
    protected String nativeGetEmailAddress() {
        return null == user ? null : Gateway.account("user." + user + ".email");
    }

    @Implementation
    protected String nativeGetLoginErrorMessage() {
        return errorMessage;
    }

    @Implementation
    protected String nativeAuthErrorMsg() {
        return errorMessage;
    }

    @Implementation
    protected int nativeGetAddressType() {
        return addressType;
    }

    @Implementation
    protected String nativeGetServiceTicket() {
        return ticket;
    }

    @Implementation
    protected int nativeSetTicket(String value) {
        if (null == value || value.isEmpty()) {
            return -1;
        }
        ticket = value;
        return 0;
    }

    @Implementation
    protected void nativeClearTicket() {
        ticket = null;
    }

    @Implementation
    protected LoginParam.SSOInfo nativeGetSSOInfo() throws AppNotAuthenticatedException {
        if (!Gateway.isLoggedIn()) {
            throw new AppNotAuthenticatedException("no user is logged in");
        }
        if (null == ssoToken) {
            return null;
        }
        LoginParam.SSOInfo sso = new LoginParam().new SSOInfo();
        sso.ssoToken = ssoToken;
        return sso;
    }

    @Implementation
    protected void nativeClearSSOSession() {
        ssoToken = null;
    }

    @Implementation
    protected int nativeCheckMDMValid() {
        return "false".equals(Gateway.account("device.mdmValid")) ? 0 : 1;
    }

    @Implementation
    protected int nativeSetMdmEndFlag() {
        return 0;
    }

    private static int logout(boolean cleanSession) {
        if (null == user) {
            return -1;
        }
        user = null;
        password = null;
        gateway = null;
        ssoToken = null;
        ticket = null;
        Gateway.setLoggedIn(false);
        ShadowNetStatusManager.dropTunnel(0);
        if (cleanSession) {
            setConfig(null);
        }
        return 0;
    }

    @Implementation
    protected int nativeLogoutUnifiedAccount() {
        return logout(false);
    }

    @Implementation
    protected int nativeLogoutUACleanSession(int cleanSession) {
        return logout(1 == cleanSession);
    }

    @Implementation
    protected String nativeGetUnifiedAccount() {
        return null == user ? "" : user;
    }

    @Implementation
    protected int nativeGetUnifiedAccountStatus(String userName) {
        if (null == userName) {
            return 3;
        }
        if (null == user) {
            return 1;
        }
        return user.equals(userName) ? 0 : 2;
    }

    @Implementation
    protected String nativeGetBindUser() {
        return Gateway.account("device.boundUser");
    }

    @Implementation
    protected int nativeCheckBindEx(LoginParam param) {
        String bound = Gateway.account("device.boundUser");
        String name = null == param.getUserInfo() ? null : param.getUserInfo().userName;
        return (null == bound || bound.isEmpty() || bound.equals(name)) ? 0 : Gateway.BOUND_TO_OTHER_USER;
    }

    @Implementation
    protected String nativeGetCurrentGatewayIp() {
        return null == gateway ? null : gateway.getHostString();
    }

    @Implementation
    protected String nativeGetCurrentGatewayIpPort() {
        return null == gateway ? null : gateway.getHostString() + ":" + gateway.getPort();
    }

    @Implementation
    protected String nativeGetLoginIP() {
        return null == user ? null : InetAddress.getLoopbackAddress().getHostAddress();
    }

    @Implementation
    protected void nativeAddTrustCAModulus(String modulus) {
        trustedCAs.add(modulus);
    }

    @Implementation
    protected void nativeRemoveAllTrustCAs() {
        trustedCAs.clear();
    }

    private static void checkAuthenticated() throws AppNotAuthenticatedException {
        if (null == user && 0 != appAuthResult) {
            throw new AppNotAuthenticatedException("neither the app nor a user is authenticated");
        }
    }

    @Implementation
    protected boolean nativeHasCertificate() {
        return null != user && null != NativeStore.read("private", "native.cert", user + ".cert");
    }

    @Implementation
    protected boolean nativeSetCertificate(String userName, String certData, String pkeyData) {
        return null != userName && NativeStore.write("private", "native.cert", userName + ".cert", certData)
                && NativeStore.write("private", "native.cert", userName + ".key", pkeyData);
    }

    private static byte[] stored(String name) {
        String value = NativeStore.read("private", "native.cert", name);
        return null == value ? null : value.getBytes();
    }

    @Implementation
    protected byte[] nativeGetCertificate(String userName) throws AppNotAuthenticatedException {
        checkAuthenticated();
        return stored(userName + ".cert");
    }

    @Implementation
    protected byte[] nativeGetPrivateKey(String userName) throws AppNotAuthenticatedException {
        checkAuthenticated();
        return stored(userName + ".key");
    }

    private static byte[] material(String name) {
        String value = NativeStore.read("private", "native.keys", name);
        if (null == value) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            value = Base64.encodeToString(bytes, Base64.NO_WRAP);
            NativeStore.write("private", "native.keys", name, value);
        }
        return Base64.decode(value, Base64.NO_WRAP);
    }

    @Implementation
    protected byte[] nativeGetKey() {
        return material("certKey");
    }

    @Implementation
    protected byte[] nativeGetIV() {
        return material("certIv");
    }
}
