package com.huawei.anyoffice.sdk.ui;

/**
 * Single sign-on hook of the host app for SDKWebview (WebApp.setSSOCallback): before an http load
 * that shouldExcuteCallback accepts, ssoCallback runs on a worker thread and the load follows when
 * it returns.
 */
public interface ISDKWebViewSSO {
    /**
     * Signs in for the url (e.g. sets the web app's cookies); null on the periodic run.
     */
    void ssoCallback(String url);

    /**
     * Whether ssoCallback must run before the url loads.
     */
    boolean shouldExcuteCallback(String url);
}
