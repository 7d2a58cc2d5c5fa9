/*
 * Holds the settings of a unified-account logout: the callback for the login that follows, whether
 * the session is cleared, and whether the logout runs in the background. It is a plain mutable
 * holder. The no-argument constructor leaves the callback null and both flags false.
 */
package com.huawei.anyoffice.sdk.login;

/**
 * 统一账号注销参数
 */
public class UAlogoutOption {

    /**注销后重新登录的结果回调*/
    private LoginCallback callback = null;
    /**是否清除会话*/
    private boolean cleanSession = false;
    /**是否后台注销，false表示注销后打开登录界面*/
    private boolean backgroud = false;

    public UAlogoutOption() {

    }

    public UAlogoutOption(LoginCallback callback, boolean cleanSession, boolean backgroud) {
        this.callback = callback;
        this.cleanSession = cleanSession;
        this.backgroud = backgroud;
    }

    public LoginCallback getCallback() {
        return callback;
    }

    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    public boolean isCleanSession() {
        return cleanSession;
    }

    public void setCleanSession(boolean cleanSession) {
        this.cleanSession = cleanSession;
    }

    public boolean isBackgroud() {
        return backgroud;
    }

    public void setBackgroud(boolean backgroud) {
        this.backgroud = backgroud;
    }
}
