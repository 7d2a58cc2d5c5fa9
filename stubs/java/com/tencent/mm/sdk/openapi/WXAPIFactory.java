/*
 * Stand-in for the chat app's SDK (com.tencent.mm.sdk, WXAPIFactory), which no registry here
 * serves. The chat app can't run here: the handle asks the PackageManager whether package
 * com.tencent.mm is installed, and a request it delivers is kept where a run can read it.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public final class WXAPIFactory {
    private static final String CHAT_APP = "com.tencent.mm";

    private static SendMessageToWX.Req lastReq = null;

    private WXAPIFactory() {
    }

    /**
     * checkSignature is ignored here, whereas the real SDK then checks the signature of the
     * installed chat app.
     */
    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String registered = null;

            @Override
            public boolean registerApp(String id) {
                registered = id;
                return isWXAppInstalled();
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(CHAT_APP, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                if (null == req || null == registered || !isWXAppInstalled()) {
                    return false;
                }
                synchronized (WXAPIFactory.class) {
                    lastReq = req;
                }
                return true;
            }
        };
    }

    /** The last request the chat app received (stand-in only), or null. */
    public static synchronized SendMessageToWX.Req lastRequest() {
        return lastReq;
    }

    /** Forgets the last request (stand-in only). */
    public static synchronized void forgetRequests() {
        lastReq = null;
    }
}
