package com.huawei.anyoffice.sdk.web;

/**
 * The web-app access list that the gateway gives the signed-in user: the urls that web apps may
 * open through the VPN. The list is held by the native layer.
 */
public class WebViewBridge {
    private static WebViewBridge instance = null;

    private WebViewBridge() {
    }

    /**
     * Synchronized so that two threads calling first at the same moment cannot each create an
     * instance.
     */
    public static synchronized WebViewBridge getInstance() {
        if (null == instance) {
            instance = new WebViewBridge();
        }
        return instance;
    }

    /**
     * @return true when the access list lets web apps open the url
     */
    public boolean containedInWhiteList(String url) {
        // A null url is answered false here and never reaches the native check.
        if (null == url) {
            return false;
        }
        return nativeContainedInWhiteList(url);
    }

    private native boolean nativeContainedInWhiteList(String url);
}
