/*
 * Holds the settings a caller fills in before a login: server addresses, user credentials, an SSO
 * token, feature switches and display text. Each value sits in a field with a getter and setter
 * and is read back by login code elsewhere. Nothing here checks or combines values, so every field
 * keeps whatever the last setter stored, starting from the default in its declaration. The nested
 * UserInfo and SSOInfo carry the credentials, and the two enums map choices to the integer codes
 * returned by getType. toString builds a one-line summary that reports whether a user name and
 * password are present without printing them.
 */
package com.huawei.anyoffice.sdk.login;

import android.annotation.SuppressLint;

import java.net.InetSocketAddress;

/**
 * 登录参数 <br/>
 */
@SuppressLint("NewApi")
public class LoginParam {

	/**
	 * Declared without static, so an instance needs an enclosing LoginParam, e.g. param.new
	 * UserInfo(); its three fields start as empty strings rather than null.
	 */
	public class UserInfo {
		public String domain = "";
		public String userName = "";
		public String password = "";
	}
	
	/**
	 * Public, with a setter named setuserType and no getter, so callers read the field directly.
	 */
	public String userType = "";
	
	/**
	 * Also an inner, non-static class that needs an enclosing LoginParam; ssoToken starts as an
	 * empty string.
	 */
	public class SSOInfo {
		public String ssoToken = "";
	}
	
        /**
         * 自动登录类型 Desc：用户输入密码后，是否采用免登录的方式
         */
        public enum AutoLoginType {
        	/**
        	 * Each constant passes its code to the constructor, so getType returns 1 here, 0 for
        	 * auto_login_disable and 999 for auto_login_default.
        	 */
        	auto_login_enable (1),//自动登录
        	auto_login_disable (0),//不自动登录
        	auto_login_default (999);
        	
        	/**
        	 * The constructor always overwrites this 999 initializer, so the initializer never
        	 * shows through getType.
        	 */
        	private int type = 999;
        	
        	AutoLoginType(int type) {
        		this.type = type;
        	}

        	public int getType() {
        		return type;
        	}
        }
	
	
        /**
         *连接类型 Desc：各业务客户端取自身连接类型
         */
        public enum ConnectType {
        	connect_type_sdk (0),//sdk接入
        	connect_type_anyoffice (1),//安办接入
		/**
		 * Codes run 0 to 3 in declaration order, with 999 kept for connect_type_default, the value
		 * a new LoginParam starts with.
		 */
		connect_type_mtm(2), // MTM接入
		connect_type_e2e(3), // E2E接入
		connect_type_default(999);        	
        	private int type = 999;
        	
        	ConnectType(int type) {
        		this.type = type;
        	}

        	public int getType() {
        		return type;
        	}
        }

	/** 业务类型*/
	private String serviceType = "SDK";
	
    /**
     * Starts true, so the setting stays on unless setUseSecureTransfer(false) is called.
     */
    private boolean useSecureTransfer = true;
    
    private boolean authGateway = false;// 默认没有网关
	
    public boolean isAuthGateway() {
        return authGateway;
    }

    public void setAuthGateway(boolean authGateway) {
        this.authGateway = authGateway;
    }

    /**外网地址*/
	private InetSocketAddress internetAddress;
	/**内网地址*/
	private InetSocketAddress intranetAddress;
    /**用户信息*/
	public UserInfo userInfo = null;
    /**
     * Null until setSSOInfo is called; getSSOInfo and getSsoInfo both return this same field.
     */
    private SSOInfo ssoInfo = null;
	/**是否后台登录*/
	private boolean loginBackground = false; //是否后台登录，默认是false.
    
	/**登录窗口title*/
	private String loginTitle = "";
	/**sdk版本*/
	private String version = "";
        /**是否支持免密登录*/
        private boolean tokenEnable = true;
        
        /**登录时采用的自动登录类型*/
        private AutoLoginType autoLoginType = AutoLoginType.auto_login_default;
        /**各业务客户端取自身连接类型,取ConnectType中的枚举常量*/
        private ConnectType connectType = ConnectType.connect_type_default;
        
        
        
        /**
         * 获取连接类型
         * @return
         */
        public ConnectType getConnectType() {
            return connectType;
        }
        
      /**
       * 设置连接类型
       * @param connectType
       */
        public void setConnectType(ConnectType connectType) {
            // Stores whatever is passed, null included; the integer code is read later through
            // getType on the stored constant.
            this.connectType = connectType;
        }
        
        
        /**
         * {@Chinese 获取SSO信息. }
         * @return
         */
        public SSOInfo getSSOInfo() {
            return ssoInfo;
        }

        /**
         * {@Chinese 设置SSO信息. }
         * @param ssoInfo
         */
        public void setSSOInfo(SSOInfo ssoInfo) {
            this.ssoInfo = ssoInfo;
        }


	//用户设置的参数：默认采用加速协议， false表示关闭加速
    public boolean isUseSecureTransfer() {
        return useSecureTransfer;
    }

    // true表示打开加速，false表示关闭加速
    public void setUseSecureTransfer(boolean useSecureTransfer) {
        this.useSecureTransfer = useSecureTransfer;
    }

    /**
     * {@Chinese 获取外网地址. }
     * 
     * @return
     */
    public InetSocketAddress getInternetAddress() {
        return internetAddress;
    }

    /**
     * {@Chinese 设置外网地址. }
     * 
     * @param internetAddress
     */
    public void setInternetAddress(InetSocketAddress internetAddress) {
        this.internetAddress = internetAddress;
    }

    /**
     * {@Chinese 获取内网地址. }
     * 
     * @return
     */
    public InetSocketAddress getIntranetAddress() {
        return intranetAddress;
    }

    /**
     * {@Chinese 设置内网地址. }
     * 
     * @param intranetAddress
     */
    public void setIntranetAddress(InetSocketAddress intranetAddress) {
        this.intranetAddress = intranetAddress;
    }

    
    /**
     * {@Chinese 获取用户信息. }
     * 
     * @return
     */
    public UserInfo getUserInfo() {
        // userInfo is also a public field, so this getter and direct field access see the same
        // reference, which is null until something assigns it.
        return userInfo;
    }

    /**
     * {@Chinese 设置用户信息. }
     * 
     * @param userInfo
     */
    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }


    /**
     * 获取业务类型
     * @return
     */
    public String getServiceType(){
    	return serviceType;
    }

    /**
     * 设置业务类型
     * @param serviceType
     */
    public void setServiceType(String serviceType){
    	// serviceType starts as "SDK" and is the first value toString prints.
    	this.serviceType = serviceType;
    }
    
    /**
     * 是否后台登录 true表示后台登录
     * @return
     */
    public boolean isLoginBackground() {
		return loginBackground;
	}
    
    public void setLoginBackground(boolean loginBackground) {
		this.loginBackground = loginBackground;
	}
	
	/**
	 * 设置自动登录类型
	 * @param autoLoginType
	 */
	public void setAutoLoginType(AutoLoginType autoLoginType) {
		this.autoLoginType = autoLoginType;
	}
	
	/**
	 * 获取自动登录类型
	 */
	public AutoLoginType getAutoLoginType() {
		// Returns auto_login_default unless setAutoLoginType stored another constant; a null
		// passed to the setter is returned as is and prints as "null" in toString.
		return this.autoLoginType;
	}
	
	/**
	 * 获取SSO Token
	 */
	public SSOInfo getSsoInfo() {
		return this.ssoInfo;
	}

        
     /**
     * 设置登录标题
     * 
     * @param title 登录标题
     */
    public void setLoginTitle(String title) {
        loginTitle = title;
    }
    
    /**
     * 获取登录标题
     * 
     * @return String登录标题
     */
    public String getLoginTitle() {
        return loginTitle;
    }


    /**
     * 获取sdk版本
     * 
     * @return String sdk版本
     */
    public String getVersion() {
        return version;
    }
    
    public void setVersion(String version) {
        this.version = version;
    }
    
    public void setuserType(String userType) {
        this.userType = userType;
    }
    
    /**
     * 获取免密登录开关
     * @return
     */
    public boolean getTokenEnable() {
        return tokenEnable;
    }

    /**
     * 设置免密登录开关
     * @param tokenEnable
     */
    public void setTokenEnable(boolean tokenEnable) {
        // The flag starts true, so password-free login stays enabled until this is called with
        // false.
        this.tokenEnable = tokenEnable;
    }

    /**用户名后缀*/
    public String suffix = "";
    /**当前网关地址，格式为 ip:port*/
    public String gatewayIP = "";

    /**是否检测root*/
    private boolean rootCheck = false;
    /**登录时是否检查MDM*/
    private boolean checkMdmWhenLogin = false;
    /**登录时是否检查AnyOffice已安装*/
    private boolean checkAnyOfficeWhenLogin = false;
    /**AnyOffice包名*/
    private String anyOfficePackageName = "";
    /**AnyOffice显示名*/
    private String anyOfficeDisplayName = "";
    /**是否使用安全键盘*/
    private boolean useSecKeyboard = false;
    /**登录时是否检查设备绑定*/
    private boolean checkBindWhenLogin = false;
    /**应用名*/
    private String appName = "";
    /**
     * These four flags have no comments of their own; each starts false and is read and written
     * only through its matching is/set pair.
     */
    private boolean authGatewayEx = false;
    private boolean useMDMModule = false;
    private boolean useMailModule = false;
    private boolean useBrowserModule = false;
    /**第三方设备ID*/
    private String thirdPartDeviceID = "";
    /**登录所用地址的类型*/
    private int loginAddressType = 0;
    /**登录所用地址*/
    private InetSocketAddress loginAddress;

    /**
     * 是否检测root
     * @return
     */
    public boolean isRootCheck() {
        return rootCheck;
    }

    public void setRootCheck(boolean rootCheck) {
        this.rootCheck = rootCheck;
    }

    /**
     * 登录时是否检查MDM
     * @return
     */
    public boolean isCheckMdmWhenLogin() {
        return checkMdmWhenLogin;
    }

    public void setCheckMdmWhenLogin(boolean checkMdmWhenLogin) {
        this.checkMdmWhenLogin = checkMdmWhenLogin;
    }

    /**
     * 登录时是否检查AnyOffice已安装
     * @return
     */
    public boolean getCheckAnyOfficeWhenLogin() {
        return checkAnyOfficeWhenLogin;
    }

    public void setCheckAnyOfficeWhenLogin(boolean checkAnyOfficeWhenLogin) {
        this.checkAnyOfficeWhenLogin = checkAnyOfficeWhenLogin;
    }

    /**
     * 获取AnyOffice包名
     * @return
     */
    public String getAnyOfficePackageName() {
        return anyOfficePackageName;
    }

    public void setAnyOfficePackageName(String anyOfficePackageName) {
        this.anyOfficePackageName = anyOfficePackageName;
    }

    /**
     * 获取AnyOffice显示名
     * @return
     */
    public String getAnyOfficeDisplayName() {
        return anyOfficeDisplayName;
    }

    public void setAnyOfficeDisplayName(String anyOfficeDisplayName) {
        this.anyOfficeDisplayName = anyOfficeDisplayName;
    }

    /**
     * 是否使用安全键盘
     * @return
     */
    public boolean useSecKeyboard() {
        return useSecKeyboard;
    }

    public void setUseSecKeyboard(boolean useSecKeyboard) {
        this.useSecKeyboard = useSecKeyboard;
    }

    /**
     * 登录时是否检查设备绑定
     * @return
     */
    public boolean isCheckBindWhenLogin() {
        return checkBindWhenLogin;
    }

    public void setCheckBindWhenLogin(boolean checkBindWhenLogin) {
        this.checkBindWhenLogin = checkBindWhenLogin;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    /**
     * 获取应用名
     * @return
     */
    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public boolean isAuthGatewayEx() {
        return authGatewayEx;
    }

    public void setAuthGatewayEx(boolean authGatewayEx) {
        this.authGatewayEx = authGatewayEx;
    }

    public boolean isUseMDMModule() {
        return useMDMModule;
    }

    public void setUseMDMModule(boolean useMDMModule) {
        this.useMDMModule = useMDMModule;
    }

    public boolean isUseMailModule() {
        return useMailModule;
    }

    public void setUseMailModule(boolean useMailModule) {
        this.useMailModule = useMailModule;
    }

    public boolean isUseBrowserModule() {
        return useBrowserModule;
    }

    public void setUseBrowserModule(boolean useBrowserModule) {
        this.useBrowserModule = useBrowserModule;
    }

    /**
     * 获取第三方设备ID
     * @return
     */
    public String getThirdPartDeviceID() {
        return thirdPartDeviceID;
    }

    public void setThirdPartDeviceID(String thirdPartDeviceID) {
        this.thirdPartDeviceID = thirdPartDeviceID;
    }

    /**
     * 获取登录所用地址的类型
     * @return
     */
    public int getLoginAddressType() {
        // Starts at 0; no constants in this class name its values, so the integer meanings must be
        // agreed with the code that reads it.
        return loginAddressType;
    }

    public void setLoginAddressType(int loginAddressType) {
        this.loginAddressType = loginAddressType;
    }

    /**
     * 获取登录所用地址
     * @return
     */
    public InetSocketAddress getLoginAddress() {
        return loginAddress;
    }

    public void setLoginAddress(InetSocketAddress loginAddress) {
        this.loginAddress = loginAddress;
    }

    /**
     * Leaves every field at its declared default: the three addresses, userInfo and ssoInfo null,
     * most strings empty, serviceType "SDK", useSecureTransfer and tokenEnable true, the other
     * flags false.
     */
    public LoginParam () {
    	
    }
    
    /**
     * InetSocketAddress.getHostString is missing on older Android API levels, which the NewApi
     * lint check flags; it returns the host name or literal address without a reverse lookup.
     */
    @SuppressLint("NewApi")
	@Override
    public String toString(){
		String ret = "";

		// Parts are appended in a fixed order, each ending in ", "; connectType, version,
		// tokenEnable, ssoInfo and the other switches are left out of the summary.
		ret += "LoginParam : service type " + serviceType + ", ";

		ret += "login background " + loginBackground + ", ";
		// The enum prints its constant name, e.g. "auto login flag auto_login_default, ".
		ret += "auto login flag " + autoLoginType + ", ";
		ret += "login title " + loginTitle + ", ";

		// Example: a host named gw on port 443 appends "internet address gw, port 443, "; a null
		// address appends "null internet address, ".
		if (null != internetAddress && null != internetAddress.getHostString()) {
			ret += "internet address " + internetAddress.getHostString() + ", ";
			ret += "port " + internetAddress.getPort() + ", ";
		} else {
			ret += "null internet address, ";
		}

		if (null != intranetAddress && null != intranetAddress.getHostString()) {
			ret += "intranet address " + intranetAddress.getHostString() + ", ";
			ret += "port " + intranetAddress.getPort() + ", ";
		} else {
			ret += "null intranet address, ";
		}

		// Only the presence of a user name is written, never its text; a null userInfo, a null
		// name or an empty string all give "does not exist".
		if (null != userInfo && null != userInfo.userName && !userInfo.userName.isEmpty()) {
			ret += "user name exist, ";
		} else {
			ret += "user name does not exist, ";
		}

		// The password gets the same presence-only check, so the summary carries no credential
		// text.
		if (null != userInfo && null != userInfo.password && !userInfo.password.isEmpty()) {
			ret += "user password exist, ";
		} else {
			ret += "user password does not exist, ";
		}
		ret += " the end";
		
		return ret;		
	}
}
