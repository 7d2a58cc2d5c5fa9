package com.huawei.anyoffice.sdk.login;

/**
 * 登录结果回调
 */
public interface LoginCallback {

    /**
     * Receives the login result; 0 means the login succeeded.
     *
     * @param result 登录结果
     */
    void receiveLoginResult(int result);
}
