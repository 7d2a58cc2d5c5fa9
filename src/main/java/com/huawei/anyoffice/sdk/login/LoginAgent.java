/*
 * Keeps a single login agent over a native login library: it authenticates the app and the
 * gateway, merges caller login settings into one cached LoginParam, stores and reads user
 * certificates, and logs the unified account out. Gateway login works like this:
 * doGatewayAuthenticationSync reloads the native LoginParam and merges the caller's values into
 * it. It then either authenticates in native code or opens LoginAuthActivity and blocks on the
 * shared notify array until notifySendMessage releases it. loginSync runs that step and then
 * fetches the app policy on a background thread. The certificate methods take a 16-byte key and IV
 * from native code to encrypt private keys or decrypt PKCS#12 data with AES-CBC, gated by a stored
 * pin code. Password-overdue codes go through a main-looper Handler that shows a dialog.
 */
package com.huawei.anyoffice.sdk.login;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.huawei.anyoffice.sdk.CommonErrorCode;
import com.huawei.anyoffice.sdk.SDKContext;
import com.huawei.anyoffice.sdk.exception.AppNotAuthenticatedException;
import com.huawei.anyoffice.sdk.exception.UserNotAuthenticatedException;
import com.huawei.anyoffice.sdk.keyspace.KeySpace;
import com.huawei.anyoffice.sdk.lockscreen.AgentApplication;
import com.huawei.anyoffice.sdk.lockscreen.TimeOutReLoginManager;
import com.huawei.anyoffice.sdk.log.Log;
import com.huawei.anyoffice.sdk.mdm.DeviceManager;
import com.huawei.anyoffice.sdk.ui.CustomAlertDialog;
import com.huawei.anyoffice.sdk.ui.LoginAuthActivity;
import com.huawei.anyoffice.sdk.ui.SDKStrings;
import com.huawei.anyoffice.sdk.ui.Utils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.InetSocketAddress;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class LoginAgent {
    
    /**
     * checkBindWith returns this without calling native code when the param is null or has neither
     * gateway address.
     */
    private static final int ASSERT_BINDED_OTHERERR = 65535;
    private static final int ANYOFFICE_APPAUTH_CHECKOK = 0; // 应用验证成功
    private static final int ANYOFFICE_APPAUTH_CHECKERR = 1; // 应用验证失败
    private static final int ANYOFFICE_APPAUTH_NOCHECK = 2;// 免验证
    /**
     * KeySpace group that holds the certificate pin code; setEncryptedCertificate writes it and
     * getEncryptedPrivateKey compares against it.
     */
    private static final String GROUP_CERTIFICATE = "grp_crt";
    private static final int ENUM_SECURE_TRANSFER_DISABLE = 0;
    private static final int ENUM_SECURE_TRANSFER_ENABLE = 1;
    /**
     * logoutUnifiedAccount(UAlogoutOption) passes this value or the next one to
     * nativeLogoutUACleanSession, chosen by isCleanSession.
     */
    private static final int LOGOUT_UA_CLEANSESSION_DISABLE = 0; // 0:不需要清理会话
    private static final int LOGOUT_UA_CLEANSESSION_ENABLE = 1; // 1：需要清理会话
    /**
     * These are the results of logoutUnifiedAccount(UAlogoutOption), so success there is 1, while
     * the native call reports success as 0.
     */
    private static final int LOGOUT_UA_SUCCESS = 1;
    private static final int LOGOUT_UA_FAILED = 0;
    private static final int ERROR_CODE_NO_GATEWAY_CONFIG = -3007;
    private static final int ERROR_CODE_NO_USER_CONFIG = -3006;
    /**
     * Created lazily by getInstance.
     */
    private static LoginAgent instance = null;
    private static String LOGTAG = "LoginAgent"; 
    private boolean hasLogin = false;
    private boolean tunnelCreated = false;
    private boolean appAuthenticated = false;
    /**
     * Cached login settings. Every doGatewayAuthenticationSync replaces this with the native
     * LoginParam and merges into it; a failed background login sets it to null; both
     * logoutUnifiedAccount variants that take arguments clear its user info.
     */
    private LoginParam loginParam = null;
    /**
     * Set through setLoginCallback or by the logout methods, and read back through
     * getLoginCallback.
     */
    private LoginCallback loginCallback = null;
    
    private native int nativeDoAppAuthentication(String authInternetServerAddress, int authInternetServerPort, String authIntranetServerAddress, int authIntranetServerPort);
    private native int nativeGetAppAuthResult();
    private native int nativeDoAppAuthenticationWithoutParam();
    private native void nativeClearSSOSession();
    public native int nativeDoGatewayAuthentication(int aType, LoginParam loginParam);
    public native int nativeLoginWithoutGatewayAuthentication(String userName);
    private native String nativeGetAppPolicy(boolean bSyn);
    private native String nativeGetEmailAddress();
    private native String nativeGetLoginErrorMessage();
    private native int nativeGetAddressType();
    private native String nativeGetServiceTicket();
    private native int nativeSetTicket(String ticket);
    private native void nativeClearTicket();
    private native LoginParam.UserInfo nativeGetUserInfo();
    public native int nativeCheckMDMValid();
    private native int nativeSetMdmEndFlag();
    private native LoginParam.SSOInfo nativeGetSSOInfo();
    private native int nativeLogoutUnifiedAccount();
    private native int nativeLogoutUACleanSession(int cleanSession);
    private native String nativeGetUnifiedAccount();
    private native int nativeGetUnifiedAccountStatus(String userName); 
    
    public native LoginParam nativeGetLoginParam();
    
    private native boolean  nativeHasCertificate();
    /**
     * Both certificate getters can throw AppNotAuthenticatedException from native code.
     */
    private native byte[] nativeGetCertificate(String userName) throws AppNotAuthenticatedException;
    private native byte[] nativeGetPrivateKey(String userName) throws AppNotAuthenticatedException;
    private native boolean nativeSetCertificate(String userName, String certData, String pkeyData);
    private native String nativeGetBindUser();
    private native String nativeGetCurrentGatewayIp();
    private native String nativeGetCurrentGatewayIpPort();
    private native String nativeGetLoginIP();
    private native int nativeGetDeviceType();
    private native byte[] nativeGetIV();
    private native byte[] nativeGetKey();
    private native void nativeAddTrustCAModulus(String modulus);
    private native void nativeRemoveAllTrustCAs();
    private native int nativeCheckBindEx(LoginParam param);
    private native String nativeAuthErrorMsg();
    
    public LoginCallback getLoginCallback(){
     return this.loginCallback;   
    }
    
    public void setLoginCallback(LoginCallback callback){
          this.loginCallback= callback;
    }
    
    /**
     * Stays null until the first addCustomSetting call, so getCustomSettingView can return null.
     */
    private HashMap<String,String> customSettingView = null;
    
    private LoginAgent(){
        
    }
    
    
    /**
     * Only stored and returned through the accessor pair below.
     */
    public String wifi_mac_id=null;
    
    public String getWifi_mac_id(){
        return wifi_mac_id;
    }
    
    public void setWifi_mac_id(String macId){
        wifi_mac_id=macId;
    }

    
    
    /**
     * A one-element array that serves as both monitor and flag: "wait" keeps
     * doGatewayAuthenticationSync blocked after it opens the login screen, and notifySendMessage
     * changes it to "notify".
     */
    private String [] notify = {"wait"};
    
    /**
     * The flag is changed before the wakeup, so the waiting loop sees the change even if this runs
     * before the waiter reaches notify.wait(); the waiter then skips waiting.
     */
    public void notifySendMessage(){
        synchronized (notify) {
            notify[0] = "notify";
            notify.notifyAll();
        }
    }
    
    /**
     * Checks for null, then checks again under the class lock, so two threads that race here
     * create only one instance.
     */
    public static LoginAgent getInstance(){
        if (null == instance) {
            synchronized (LoginAgent.class) {
                if (null == instance) {
                    instance = new LoginAgent();
                }
            }
        }
        return instance;
    }
    
    /**
     * This method shares the instance lock with loginSync and doGatewayAuthenticationSync, so it
     * waits while a login is blocked on the login screen.
     */
    public synchronized int doAppAuthentication(){
        return nativeDoAppAuthenticationWithoutParam();
    }
    
    /**
     * A null address is passed as a null host and port 0. getHostString returns the host as given
     * without a reverse lookup, and it needs API level 19.
     */
    @SuppressLint("NewApi")
    @TargetApi(19)
    public int doAppAuthentication(InetSocketAddress authServerInternetAddress, InetSocketAddress authServerIntranetAddress){
        
        return nativeDoAppAuthentication(
                authServerInternetAddress != null ? authServerInternetAddress.getHostString() : null,
                authServerInternetAddress != null ? authServerInternetAddress.getPort() : 0,
                authServerIntranetAddress != null ? authServerIntranetAddress.getHostString() : null,
                authServerIntranetAddress != null ? authServerIntranetAddress.getPort() : 0);
    }
    
    public int getAppAuthResult(){
        return nativeGetAppAuthResult();
    }
    
    /**
     * A null param means the policy fetch uses secure transfer. A nonzero gateway result is
     * returned at once. Otherwise the policy is fetched on a new thread and 0 is returned without
     * waiting for it. Note that the login-screen path also yields 0.
     */
    public synchronized int loginSync(Context context, final LoginParam loginParam){
        
        int iRet = 0;
        final boolean isUseSecureTransfer; 
        if (null == loginParam) {
            isUseSecureTransfer = true;
        } else {
            isUseSecureTransfer = loginParam.isUseSecureTransfer();
        }
        iRet = doGatewayAuthenticationSync(context, loginParam);
        if( 0 != iRet ){
            return iRet;
        }
        // Policy failure is only logged; UserNotAuthenticatedException ends the thread quietly.
        Thread getAppPolicy = new Thread() {
            public void run() {
                try{
                    String strPolicy = getAppPolicySync(isUseSecureTransfer);
                    if (null == strPolicy) {
                        Log.e("SDK", "get app policy failed");
                    }
                }catch (UserNotAuthenticatedException e) {
                    return;
                }
            };
        };
        getAppPolicy.start();
        return 0;
    }
    
    /**
     * The context is not used. userInfo is dereferenced, so it must not be null. Returns true only
     * when the native call gives 0.
     */
    public boolean loginWithoutAuth(Context context, LoginParam.UserInfo userInfo){
        int ret = 0;
        Log.d(LOGTAG, "Begin to login without gateway authentication");
        ret = nativeLoginWithoutGatewayAuthentication(userInfo.userName);
        if (0 != ret) {
            Log.e(LOGTAG, "Failed to login without gateway authentication, error code " + ret);
            return false;
        }
        Log.d(LOGTAG, "Finish logining without gateway authentication");
        return true;
    }
    
    /**
     * Merges loginParamSrc into the cached param and creates an empty one first if none is cached.
     * A null source leaves the cache as it is. Most string values are copied only when non-empty,
     * while the boolean flags further down are copied unconditionally. Always returns true.
     */
    @TargetApi(19)
    private boolean updateLoginParam(LoginParam loginParamSrc){
        
        if( null == this.loginParam ){
            this.loginParam = new LoginParam();
        }
       
        if( null == loginParamSrc ){
            return true;
        }
        
        this.loginParam.setRootCheck(loginParamSrc.isRootCheck());
        this.loginParam.setCheckMdmWhenLogin(loginParamSrc.isCheckMdmWhenLogin());
        this.loginParam.setCheckAnyOfficeWhenLogin(loginParamSrc.getCheckAnyOfficeWhenLogin());
        this.loginParam.setAnyOfficePackageName(loginParamSrc.getAnyOfficePackageName());
        this.loginParam.setAnyOfficeDisplayName(loginParamSrc.getAnyOfficeDisplayName());
        this.loginParam.setUseSecKeyboard(loginParamSrc.useSecKeyboard());
        this.loginParam.setCheckBindWhenLogin(loginParamSrc.isCheckBindWhenLogin());
        
        // An address replaces the cached one only when its host string is non-empty, so a caller
        // without addresses keeps the native ones.
        InetSocketAddress internetAddress = loginParamSrc.getInternetAddress();
        InetSocketAddress intranetAddress = loginParamSrc.getIntranetAddress();
        if( null != internetAddress && !TextUtils.isEmpty(internetAddress.getHostString()) ){
            this.loginParam.setInternetAddress(internetAddress);
        }
        if( null != intranetAddress && !TextUtils.isEmpty(intranetAddress.getHostString()) ) {
            this.loginParam.setIntranetAddress(intranetAddress);
        }
        
        // There are three cases. If both user names are non-empty and differ, the source user info
        // replaces the cached one and the SSO info is dropped. If both user infos exist otherwise,
        // non-empty fields are copied one by one. If no user info is cached, the source one is
        // taken whole. Example: cached name "a" with password "x" and source name "" with password
        // "y" fail the first test, reach the combine branch, and leave name "a" with password "y".
        if(null != loginParamSrc.getUserInfo() && null != loginParamSrc.getUserInfo().userName &&  !loginParamSrc.getUserInfo().userName.isEmpty()                
                && null != this.loginParam.getUserInfo() && null != this.loginParam.getUserInfo().userName &&  !this.loginParam.getUserInfo().userName.isEmpty()
                && !loginParamSrc.getUserInfo().userName.equals(this.loginParam.getUserInfo().userName)){
            Log.i("LoginParam","LoginAgent -> updateloginparam diff username");
            this.loginParam.setSSOInfo(null);
            this.loginParam.setUserInfo(loginParamSrc.getUserInfo());
            
        }else if( null != loginParamSrc.getUserInfo() && null != this.loginParam.getUserInfo() ){
            
            if(!TextUtils.isEmpty(loginParamSrc.getUserInfo().userName)){
                this.loginParam.getUserInfo().userName=loginParamSrc.getUserInfo().userName;

            }
            if(!TextUtils.isEmpty(loginParamSrc.getUserInfo().domain)){
                this.loginParam.getUserInfo().domain=loginParamSrc.getUserInfo().domain;

            }
            if(!TextUtils.isEmpty(loginParamSrc.getUserInfo().password)){
                this.loginParam.getUserInfo().password=loginParamSrc.getUserInfo().password;

            }
            Log.i("LoginParam","LoginAgent -> updateloginparam combine");
        
        }else if(null != loginParamSrc.getUserInfo() && null == this.loginParam.getUserInfo()){
            this.loginParam.setUserInfo(loginParamSrc.getUserInfo());

        }
   
        if( !TextUtils.isEmpty(loginParamSrc.suffix) ) {
            this.loginParam.suffix = loginParamSrc.suffix;
        }

        // The token flag and bind-check flag are copied even when the source holds defaults.
        this.loginParam.setTokenEnable((loginParamSrc.getTokenEnable()));
        this.loginParam.setCheckBindWhenLogin(loginParamSrc.isCheckBindWhenLogin());
        if( !TextUtils.isEmpty(loginParamSrc.userType) ) {
            this.loginParam.userType = loginParamSrc.userType;
        }
        
        if( null != loginParamSrc.getServiceType() && false==("".equals(loginParamSrc.getServiceType())) ) {
            this.loginParam.setServiceType(loginParamSrc.getServiceType());
        }
        
        // With no app name given, the app name falls back to the service type that is now cached,
        // which may have just been updated above.
        if( null != loginParamSrc.getAppName() && false==("".equals(loginParamSrc.getAppName())) ) {
            this.loginParam.setAppName(loginParamSrc.getAppName());
        }else{
            this.loginParam.setAppName(this.loginParam.getServiceType());
        }
        
        // SSO info is replaced only when the source carries a non-empty token; otherwise the
        // cached token stays, unless the user-switch branch above cleared it.
        if( null != loginParamSrc.getSSOInfo() && null != loginParamSrc.getSSOInfo().ssoToken && !loginParamSrc.getSSOInfo().ssoToken.isEmpty() ) {
            this.loginParam.setSSOInfo(loginParamSrc.getSSOInfo());
        }
       
        // The default auto-login type is treated as "not given", so it never overwrites the cached
        // type.
        if ((LoginParam.AutoLoginType.auto_login_default.getType()) !=  loginParamSrc.getAutoLoginType().getType()) {
            this.loginParam.setAutoLoginType(loginParamSrc.getAutoLoginType());
        }
        if(null != loginParamSrc.getLoginTitle() && !loginParamSrc.getLoginTitle().isEmpty()){
            this.loginParam.setLoginTitle(loginParamSrc.getLoginTitle());
        }
        
        // These module and mode flags overwrite the cached ones unconditionally, so a caller that
        // leaves them at their defaults resets them.
        this.loginParam.setLoginBackground(loginParamSrc.isLoginBackground());
        this.loginParam.setAuthGateway(loginParamSrc.isAuthGateway());
        this.loginParam.setAuthGatewayEx(loginParamSrc.isAuthGatewayEx());
        this.loginParam.setUseSecureTransfer(loginParamSrc.isUseSecureTransfer());
        this.loginParam.setUseMDMModule(loginParamSrc.isUseMDMModule());
        this.loginParam.setUseMailModule(loginParamSrc.isUseMailModule());
        this.loginParam.setUseBrowserModule(loginParamSrc.isUseBrowserModule());

        // 以autologin 否定方式来表示关闭版本锁屏
        if ( "0".equals(KeySpace.getGroupItemPrivate("GESTURELOGIN", "autologin")) ) {
            // This runs after the copies above, so a stored "0" overrides the caller's auto-login
            // type and background flag.
            this.loginParam.setAutoLoginType(LoginParam.AutoLoginType.auto_login_disable);
            this.loginParam.setLoginBackground(false);
        }
        // Copied even when null.
        this.loginParam.setThirdPartDeviceID(loginParamSrc.getThirdPartDeviceID());
        return true;
    }
    
    /**
     * Return values: 2 for a password without a user name, a native error code when auth fails in
     * the background or with the stored flag off and no foreground activity, the native result 0
     * on direct success, and 0 after the login screen finishes. The last case says nothing about
     * what the user did on that screen.
     */
    public synchronized int doGatewayAuthenticationSync(Context context, LoginParam loginParam){
        
        int iRet = 0;
        
        if( null != loginParam ) {
            Log.e(LOGTAG , "[force print] do gateway authentication with input param");
            // a password without a user name is rejected
            if( null != loginParam.userInfo
                    && (null == loginParam.userInfo.userName || loginParam.userInfo.userName.isEmpty())
                    && (null != loginParam.userInfo.password && !loginParam.userInfo.password.isEmpty())
                    ){
                return 2;
            }
        }
        else {
            Log.e(LOGTAG , "[force print] do gateway authentication without input param");
        }
        
        // The native param replaces anything set earlier through setLoginParam, and the caller's
        // values are then merged over it; a null native result leads updateLoginParam to create an
        // empty param.
        setLoginParam(nativeGetLoginParam());
        
        if( null != this.loginParam ) {
            Log.e(LOGTAG, "[force print] get native login param");
        }
        
        updateLoginParam(loginParam);
        if( null != this.getLoginParam() ) {
            Log.e(LOGTAG, "[force print] after update gateway authentication with param");
        }
		
		// LOGIN_ERR_UNKNOWN is returned when no login param is available after the merge.
		if(null == this.getLoginParam()){
            return LoginErrorCode.LOGIN_ERR_UNKNOWN;
		}
        
        // A stored value of "0" here makes native auth run even when the auto-login type is
        // disabled, and it changes the failure handling below.
        String lockFlagForRelogin = KeySpace.getGroupItemPrivate("GESTURELOGIN","autologin");
        boolean openMdmTask = false;

		// If the MDM check is on and native reports 0, auth is skipped and the screen opens with
		// openMdmTask true and iRet 0. Native auth is attempted only when the stored flag is "0",
		// the login is in the background, or auto-login is not disabled; otherwise control also
		// falls through to the screen with iRet 0.
		if (this.loginParam.isCheckMdmWhenLogin() && 0 == nativeCheckMDMValid()) {
            Log.e(LOGTAG, "doGatewayAuthenticationSync: mdm unvalid goto loginauth");
            openMdmTask = true;
            Log.e(LOGTAG, "doGatewayAuthenticationSync: mdm unvalid set  openMdmTask true");
        } else if ( "0".equals(lockFlagForRelogin)
                || true == this.loginParam.isLoginBackground()
                || (LoginParam.AutoLoginType.auto_login_disable.getType()) != this.loginParam.getAutoLoginType().getType() ) {

            // These pre-checks replace the native call. A required package that is not installed
            // gives -4302, and a rooted device with the root check on gives -1011; both then
            // follow the failure handling below.
            if(true == this.loginParam.getCheckAnyOfficeWhenLogin()
                    && !Utils.isAppInstalled(context, this.loginParam.getAnyOfficePackageName())){
                iRet = -4302;
            }
            else if(true == this.loginParam.isRootCheck() && DeviceManager.getInstance().isRoot()) {
                iRet = -1011;
            }
            else {
                Log.i(LOGTAG, "do native gateway authentication with param");
                // The type comes from the caller's param when one is given. A caller's default
                // type, which the merge skipped, is still the one sent here.
                LoginParam typeSource = (null != loginParam) ? loginParam : this.loginParam;
                iRet = nativeDoGatewayAuthentication(typeSource.getAutoLoginType().getType(), this.loginParam);
            }
            
            if( iRet == 0 ) {
                
                // On success the native result is copied back over the merged values: credentials,
                // login and gateway addresses, suffix and SSO info, plus the current gateway ip
                // and port.
                LoginParam nativeLoginParam = nativeGetLoginParam();
                if( null != nativeLoginParam ) {
                    if( null != nativeLoginParam.userInfo ) {
                        // UserInfo is an inner class, so a missing one is created through the
                        // cached param.
                        if( null == this.loginParam.userInfo ) {
                            this.loginParam.userInfo = this.loginParam.new UserInfo();
                        }
                        this.loginParam.userInfo.userName = nativeLoginParam.userInfo.userName;
                        this.loginParam.userInfo.password = nativeLoginParam.userInfo.password;
                        this.loginParam.userInfo.domain = nativeLoginParam.userInfo.domain;
                    }
                    this.loginParam.setLoginAddressType(nativeLoginParam.getLoginAddressType());
                    this.loginParam.setLoginAddress(nativeLoginParam.getLoginAddress());
                    this.loginParam.setInternetAddress(nativeLoginParam.getInternetAddress());
                    this.loginParam.setIntranetAddress(nativeLoginParam.getIntranetAddress());
                    this.loginParam.setSuffix(nativeLoginParam.getSuffix());
                    this.loginParam.setSSOInfo(nativeLoginParam.getSSOInfo());
                    this.loginParam.gatewayIP = getCurrentGatewayIPandPort();
                    
                    
                }
                // When the relogin view mode is 2, the current time in milliseconds is stored
                // under GESTURE/unlocktime.
                if( TimeOutReLoginManager.getTimeOutReLoginView() == 2 ) {
                    
                    long unLockTime = System.currentTimeMillis();
                    String unLockTimeTmp = String.valueOf(unLockTime);
                    Log.e(LOGTAG, "unLockTime is " + unLockTimeTmp);
                    KeySpace.setGroupItemPrivate( "GESTURE",
                                                   "unlocktime",
                                                  unLockTimeTmp );
                    
                }
                
                Log.e(LOGTAG, "do native gateway authentication with ret " + iRet);
                
                return iRet;
            } else if( -110 == iRet ){
                // A -110 result is not returned; it drops through and is passed to the login
                // screen as iRet.
                Log.e(LOGTAG, "do native gateway authentication with ret " + iRet);
            }else{
                // Other failures return the code without a screen in two cases. A background login
                // also discards the whole cached param. With the stored flag "0", the code is
                // returned when the app is not in the foreground. In every other case the screen
                // opens carrying the code.
                if( true == this.loginParam.isLoginBackground() ){
                    this.loginParam = null;
                    Log.e(LOGTAG, "do native gateway authentication with ret " + iRet);
                    return iRet;
                }else if(( "0".equals(lockFlagForRelogin) )&&(!(AgentApplication.getInstance().isForeground()))){
                    Log.e(LOGTAG, "do native gateway authentication with ret " + iRet + "for no Activity in resume.");
                    return iRet;
                }
            }
        }
        Log.i(LOGTAG, "[force print] do gateway auth , begin to start activity");
        // The screen reads iRet and openMdmTask. Android requires FLAG_ACTIVITY_NEW_TASK to start
        // an activity from a context that is not an Activity.
        Intent intent = new Intent(context, LoginAuthActivity.class);
        intent.putExtra("iRet", iRet);
        intent.putExtra("openMdmTask", openMdmTask);
        if(!(context instanceof Activity)){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The flag is reset before the screen starts, so a notify left over from an earlier login
        // cannot release this wait early and one sent by the new screen is never lost.
        synchronized (notify) {
            notify[0] = "wait";
        }
        context.startActivity(intent);
        
        // Waits until notifySendMessage changes the flag. An interrupt is only logged and the loop
        // waits again. wait() releases only the notify monitor, so the instance lock stays held
        // and other synchronized methods block until the screen signals.
        synchronized (notify) {
            Log.i(LOGTAG, "do gateway auth , notify finish");
            while(notify[0].equals("wait")){
                try {
                    notify.wait();
                } catch (InterruptedException e) {
                    Log.i(LOGTAG, "doGatewayAuthenticationSync() InterruptedException");
                }
            }
        }
        
        return 0;
        
    }
    
    /**
     * Same as getAppPolicySync(true).
     */
    public String getAppPolicySync() throws UserNotAuthenticatedException{
        return nativeGetAppPolicy(true);
    }
    
    public String getAppPolicySync(boolean useSecureTransfer) throws UserNotAuthenticatedException{
        return nativeGetAppPolicy(useSecureTransfer);
    }
    
    /**
     * Same native call as getSsoInfo.
     */
    public LoginParam.SSOInfo getSSOInfo() throws AppNotAuthenticatedException{
        return nativeGetSSOInfo();
    }
    
    public LoginParam.SSOInfo getSsoInfo() throws AppNotAuthenticatedException {
        return nativeGetSSOInfo();
    }
    
    /**
     * doGatewayAuthenticationSync overwrites this with the native param before merging.
     */
    public void setLoginParam(LoginParam param){
        this.loginParam = param;
    }
    
    /**
     * Reads the user info from native code, not from the cached loginParam.
     */
    public LoginParam.UserInfo getUserInfo(){
        return nativeGetUserInfo();
    }
    
    public LoginParam getLoginParam(){
        return this.loginParam;
    }
    
    public String getEmailAddress(){
        return nativeGetEmailAddress();
    }
    
    public String getLoginErrorMessage(){
        return nativeGetLoginErrorMessage();
    }
    
    public int getAddressType() {
        return nativeGetAddressType();
    }
    
    public String getServiceTicket() {
        return nativeGetServiceTicket();
    }
    
    public String getBindUser() {
        return nativeGetBindUser();
    }
    
    public boolean hasCertificate() {
        return nativeHasCertificate();
    }
    
    /**
     * The native certificate bytes are parsed by CertificateUtils with the flag true.
     */
    public X509Certificate getCertificate(String username) throws AppNotAuthenticatedException, CertificateException{
        
        byte[] certData = nativeGetCertificate(username);
        
        return CertificateUtils.generateCertificate(true, certData);
    }
    
    /**
     * A null pin is treated as "". It must equal the pin stored under grp_crt, so a missing stored
     * pin also yields null. The native private key is then AES-CBC encrypted with the first 16
     * bytes of the native key and IV. Key or IV material shorter than 16 bytes makes arraycopy
     * throw.
     */
    public byte[] getEncryptedPrivateKey(String username, String pinCode) throws AppNotAuthenticatedException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException{
        if (null == pinCode) { 
            pinCode = "";
        }
        String savedPinCode = KeySpace.getGroupItem(GROUP_CERTIFICATE, "pinCode");
        if(!pinCode.equals(savedPinCode)){
            Log.e(LOGTAG, "pinCode is not matched, getPrivateKey failed!");
            return null;
        }
        byte[] pkeyData = nativeGetPrivateKey(username);
        byte[] keyMaterial = getKey();
        byte[] ivMaterial = getIV();
        if (null == keyMaterial || 0 == keyMaterial.length) {
            Log.e(LOGTAG, "keyMaterial is null, getPrivateKey failed!");
            return null;
        }
        if (null == ivMaterial || 0 == ivMaterial.length) {
            Log.e(LOGTAG, "ivMaterial is null, getPrivateKey failed!");
            return null;
        }
        // Only bytes 0 to 15 are used; for example, 32-byte key material gives a 16-byte AES-128
        // key.
        byte[] key = new byte[16];
        byte[] iv = new byte[16];
        System.arraycopy(keyMaterial, 0, key, 0, 16);
        System.arraycopy(ivMaterial, 0, iv, 0, 16);
        return EncryptAESUtil.AES_CBC_Encrypt(pkeyData, key, iv);
    }
    
    /**
     * The PKCS#12 data is opened with pswd. The casts require an X.509 certificate and an RSA
     * private key, and a ClassCastException is thrown otherwise.
     */
    public boolean setCertificate(String userName, byte[] p12Data, String pswd) throws KeyStoreException, CertificateException{
        
        KeyStore.PrivateKeyEntry pkEntry = CertificateUtils.loadPrivateKeyEntry(p12Data, pswd);
        
        if (null == pkEntry) {
            Log.e(LOGTAG, "private key entry is null");
            return false;
        }
        
        X509Certificate certificate = (X509Certificate)pkEntry.getCertificate();
        RSAPrivateKey privateKey = (RSAPrivateKey)pkEntry.getPrivateKey();
        return setCertificate(userName, certificate, privateKey);
    }
    
    /**
     * Both values are parsed before either is checked, so a parse exception from either one ends
     * the call before the null checks.
     */
    public boolean setCertificate(String userName, byte[] certData, byte[] pkeyData) throws CertificateException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchProviderException{
        
        X509Certificate certificate = CertificateUtils.generateCertificate(certData);
        RSAPrivateKey privateKey =CertificateUtils.generatePrivateKey(pkeyData);
        
        if (null == certificate) {
            Log.e(LOGTAG, "x509 certificate is null");
            return false;
        }
        
        if (null == privateKey) {
            Log.e(LOGTAG, "rsa private key is null");
            return false;
        }
        
        return setCertificate(userName, certificate, privateKey);
    }
    
    /**
     * Both parts are encoded to strings and stored in native code under userName; the native
     * boolean is returned.
     */
    public boolean setCertificate(String userName, X509Certificate certificate, RSAPrivateKey privateKey) throws CertificateEncodingException{
        
        String certEncodeData = CertificateUtils.encodeCertificate(certificate);
        String pkeyEncodeData = CertificateUtils.encodePrivateKey( privateKey);
        
        if (null == certEncodeData) {
            Log.e(LOGTAG, "x509 certificate encoded is null");
            return false;
        }
        
        if (null == pkeyEncodeData) {
            Log.e(LOGTAG, "private key encoded is null");
            return false;
        }
        
        return nativeSetCertificate(userName, certEncodeData, pkeyEncodeData);
    }
    
    /**
     * The pin, with null taken as "", is saved first, so it stays saved even when a later step
     * fails. Decryption uses the same 16-byte key and IV as getEncryptedPrivateKey, and the result
     * goes to setCertificate with pswd.
     */
    public boolean setEncryptedCertificate(String userName, byte[] p12EncryptedData, String pswd, String pinCode) throws KeyStoreException, CertificateException, InvalidKeyException, NoSuchAlgorithmException, 
                    NoSuchProviderException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException{
        if (null == pinCode) {
            pinCode = "";
        }
        KeySpace.setGroupItem(GROUP_CERTIFICATE, "pinCode", pinCode);
        byte[] keyMaterial = getKey();
        byte[] ivMaterial = getIV();
        if (null == keyMaterial || 0 == keyMaterial.length) {
            Log.e(LOGTAG, "keyMaterial is null, setEncryptedCertificate failed!");
            return false;
        }
        if (null == ivMaterial || 0 == ivMaterial.length) {
            Log.e(LOGTAG, "ivMaterial is null, setEncryptedCertificate failed!");
            return false;
        }
        byte[] key = new byte[16];
        byte[] iv = new byte[16];
        System.arraycopy(keyMaterial, 0, key, 0, 16);
        System.arraycopy(ivMaterial, 0, iv, 0, 16);
        byte[] p12Data = EncryptAESUtil.AES_CBC_Decrypt(p12EncryptedData, key, iv);
        if (null == p12Data || 0 == p12Data.length) {
            Log.e(LOGTAG, "Decrypt p12Data is null, setEncryptedCertificate failed!");
            return false;
        }
        boolean result = setCertificate(userName, p12Data, pswd);
        if(false == result){
            Log.e(LOGTAG, "p12Data save sandbox failed, setEncryptedCertificate failed!");
            return false;
        }
        return true;
    }
    
    private byte[] getIV(){
        return nativeGetIV();
    }
    
    private byte[] getKey(){
        return nativeGetKey();
    }
    
    /**
     * A repeated title replaces its earlier view name. Always returns true.
     */
    public boolean addCustomSetting(String title, String viewName){
        
        if( null == customSettingView )
        {
            customSettingView = new HashMap<String, String>();
        }
        customSettingView.put(title, viewName);
        
        return true;
    }
    
    public HashMap<String,String> getCustomSettingView(){
        return customSettingView;
    }
    
    /**
     * Empty until setDisplayVersion is called.
     */
    private String version = "";
    
    public void setDisplayVersion(String version){
        this.version = version;
    }
    
    public String getDisplayVersion(){
        return version;
    }
    
    /**
     * Both message setters hand the map to the CommonErrorCode singleton.
     */
    public void setChMsgByErrorCode(HashMap<Integer,String> sdkErrorString_ch){
        CommonErrorCode.getInstance().setChMsgByErrorCode(sdkErrorString_ch);
    }
    
    public void setEnMsgByErrorCode(HashMap<Integer,String> sdkErrorString_en){
        CommonErrorCode.getInstance().setEnMsgByErrorCode(sdkErrorString_en);
    }
    
    public void clearSSOSession(){
        nativeClearSSOSession();
    }
    
    /**
     * Only a native 0 counts as success.
     */
    public boolean setTicket(String ticket) {
        if (0 == nativeSetTicket(ticket)) {
            return true;
        }
        else{
            return false;
        }
    }
    
    public void clearTicket() {
        nativeClearTicket();
    }
    
    
    /**
     * Returns -1007 for a null option, otherwise LOGOUT_UA_SUCCESS (1) or LOGOUT_UA_FAILED (0).
     * The cached user info, if any, is cleared even when logout fails.
     */
    public int logoutUnifiedAccount(UAlogoutOption logoutoption){
        if(null == logoutoption){
            return -1007;//A params is invalid
        }
        
        if (null != this.loginParam) {
            this.loginParam.setUserInfo(null);
        }
        
        // Without a callback in the option, the previously set callback remains.
        if( null != logoutoption.getCallback() ) {
            setLoginCallback(logoutoption.getCallback());
        }
        
        int ret ;
        if(true == logoutoption.isCleanSession()){
            ret = nativeLogoutUACleanSession(LOGOUT_UA_CLEANSESSION_ENABLE);
        }else{
            ret = nativeLogoutUACleanSession(LOGOUT_UA_CLEANSESSION_DISABLE);
        }
        // Native 0 maps to LOGOUT_UA_SUCCESS. Unless the option is background, the login screen is
        // then started from the app context as a new task.
        if (0 == ret) {
            if(false == logoutoption.isBackgroud()){
                
                Intent intent = new Intent();
                intent.setClass(SDKContext.getInstance().getAppContext(), LoginAuthActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                SDKContext.getInstance().getAppContext().startActivity(intent);
            }
            return LOGOUT_UA_SUCCESS;
        } else {
            return LOGOUT_UA_FAILED;
        }
    }
    
    
    /**
     * Clears the cached user info first, if any. The callback is set only for a foreground
     * logout.
     */
    public boolean logoutUnifiedAccount(boolean background,LoginCallback callback){
        
        if (null != this.loginParam) {
            this.loginParam.setUserInfo(null);
        }
        
        // Unlike the option-based overload, this call offers no session-cleaning choice.
        int logout = nativeLogoutUnifiedAccount();
        if (0 == logout) {
            if(false == background){
                setLoginCallback(callback);
                
                Intent intent = new Intent();
                intent.setClass(SDKContext.getInstance().getAppContext(), LoginAuthActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                SDKContext.getInstance().getAppContext().startActivity(intent);
            }
            return true;
        } else {
            return false;
        }
    }
    /**
     * Returns the native result unchanged.
     */
    public int SetMdmEndFlag() {
        return nativeSetMdmEndFlag();
    }
    /**
     * This one neither clears the cached user info nor opens a screen.
     */
    public boolean logoutUnifiedAccount() {
        if (nativeLogoutUnifiedAccount() == 0) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Posts the code as msg.what to the main-looper handler, so the dialog is built on the UI
     * thread whichever thread calls this.
     */
    public static void checkPswOverdue(int errorCode) {
        Message msg = new Message();
        msg.what = errorCode;
        pswOverdueHandler.sendMessage(msg);
    }
    
    /**
     * The current activity is found through Utils.getGlobleActivity; each reflection exception is
     * logged and ends the call. The cast means the result must be an Activity or null. Only 4301
     * (will-overdue text) and 4300 (overdue text) show a dialog, and any other code or a null
     * context does nothing.
     */
    public static void doCheckPswOverdue(int errorCode) {
        Context context = null;
        Activity activity = null;
        try {
            context = Utils.getGlobleActivity();
        } catch (ClassNotFoundException e) {
            Log.e(LOGTAG,  "doCheckPswOverdue " + e.getMessage());
            return;
        } catch (IllegalArgumentException e) {
            Log.e(LOGTAG,  "doCheckPswOverdue " + e.getMessage());
            return;
        } catch (SecurityException e) {
            Log.e(LOGTAG,  "doCheckPswOverdue " + e.getMessage());
            return;
        } catch (IllegalAccessException e) {
            Log.e(LOGTAG,  "doCheckPswOverdue " + e.getMessage());
            return;
        } catch (InvocationTargetException e) {
            Log.e(LOGTAG,  "doCheckPswOverdue " + e.getMessage());
            return;
        } catch (NoSuchMethodException e) {
            Log.e(LOGTAG,  "doCheckPswOverdue " + e.getMessage());
            return;
        } catch (NoSuchFieldException e) {
            Log.e(LOGTAG,  "doCheckPswOverdue " + e.getMessage());
            return;
        }
        activity = (Activity)context;
        if (errorCode == 4301 && context != null) {
            final CustomAlertDialog alertDialog =new CustomAlertDialog(context, activity);
            alertDialog.setMessage(SDKStrings.getInstance().get_anyoffice_password_will_overdue());
            alertDialog.setPositiveButton(SDKStrings.getInstance().get_anyoffice_common_confirm(),new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
        }else if (errorCode == 4300 && context != null) {
            final CustomAlertDialog alertDialog =new CustomAlertDialog(context, activity);
            alertDialog.setMessage(SDKStrings.getInstance().get_anyoffice_password_overdue());
            alertDialog.setPositiveButton(SDKStrings.getInstance().get_anyoffice_common_confirm(),new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();

        }
    }
    
    /**
     * An empty result maps to null; otherwise the native getter is called again and its value
     * returned.
     */
    public String getUnifiedAccount(){
        if (Utils.isEmpty(nativeGetUnifiedAccount())){
            return null;
        }
       else{
           return nativeGetUnifiedAccount();
       }
    }
    
    
    /**
     * Native 0, 1 and 2 map to NORMOL, LOGOUT and CHANGE; any other value, for example -1, maps to
     * UNIFIED_ACCOUNT_ERROR.
     */
    public UnifiedAccountStatus GetUnifiedAccountStatus(String userName){
        int result = nativeGetUnifiedAccountStatus(userName);
        if (result == 0){
            return UnifiedAccountStatus.UNIFIED_ACCOUNT_NORMOL;
        }else if (result == 1){
            return UnifiedAccountStatus.UNIFIED_ACCOUNT_LOGOUT;
        }else if (result == 2){
            return UnifiedAccountStatus.UNIFIED_ACCOUNT_CHANGE;
        }else{
            return UnifiedAccountStatus.UNIFIED_ACCOUNT_ERROR;
        }
    }
    
    /**
     * getType returns the code each constant was built with; ERROR carries 3, though
     * GetUnifiedAccountStatus gives ERROR for any native value outside 0 to 2.
     */
    public enum UnifiedAccountStatus{
        UNIFIED_ACCOUNT_LOGOUT(1),
        UNIFIED_ACCOUNT_NORMOL(0),
        UNIFIED_ACCOUNT_CHANGE(2),
        UNIFIED_ACCOUNT_ERROR(3);
        
        
        private UnifiedAccountStatus(int type) {  
            this.type = type;
        }  
        private int type = 0;
        public int getType() {return type;}
    }
    
    
    /**
     * Bound to the main looper, so handleMessage runs on the UI thread.
     */
    private static Handler pswOverdueHandler = new Handler(Looper.getMainLooper()){
        public void handleMessage(android.os.Message msg){
            doCheckPswOverdue(msg.what);
        };
    };
    
    
    
    /**
     * return current connected gateway ip
     */
    public String getCurrentGatewayIP(){
        
        return nativeGetCurrentGatewayIp();
    }
    
    /**
     * return current connected gateway ip and port
     */
    public String getCurrentGatewayIPandPort(){
        return nativeGetCurrentGatewayIpPort();
    }
    
    public String getLoginIP(){
        
        return nativeGetLoginIP();
    }

    public int getDeviceType() {
        return nativeGetDeviceType();
    }
    
    /**
     * add trusted CA certificate
     */
    public void addTrustCAModulus(String modulus) {
        nativeAddTrustCAModulus(modulus);
    }
    
    /**
     * remove all trusted CA certificates 
     */
    public void removeAllTrustCAs() {
        nativeRemoveAllTrustCAs();
    }
    
    /**
     * A param without any gateway address gets 65535 at once; otherwise the native bind check
     * decides.
     */
    public int checkBindWith(LoginParam loginParam) {
        if( null == loginParam || ( null == loginParam.getInternetAddress() && null == loginParam.getIntranetAddress())) {
            Log.e(LOGTAG, "checkBindWith loginParam or Gateway ip is null.");
            return ASSERT_BINDED_OTHERERR;//需要输入用户名密码界面
        }
        return nativeCheckBindEx(loginParam);
    }
    
    /**
     * Returns the native auth error message unchanged.
     */
    public String authErrorMsg(){
        return nativeAuthErrorMsg();
    }
    
}
