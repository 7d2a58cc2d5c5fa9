package com.huawei.anyoffice.sdk.login;

/**
 * 登录错误码 <br/>
 * 登录时返回登录错误码
 *
 */
public class LoginErrorCode {
    /**
     * 登录成功
     */
    public static final int LOGIN_OK = 0;

    /**
     * 认证成功
     */
    public static final int AUTH_OK = 0;

    /**
     * 网络错误
     */
    public static final int LOGIN_ERR_NETWORK = 1;

    /**
     * 用户密码错误
     */
    public static final int LOGIN_ERR_PASSWORD = 2;

    /**
     * APP未经过授权
     */
    public static final int LOGIN_ERR_APP_NOTAUTH = 3;

    /**
     * 未知错误
     */
    public static final int LOGIN_ERR_UNKNOWN = 0x111;
}
