/*
 * Stand-in for the chat app's SDK (com.tencent.mm.sdk, IWXAPI), which no registry here serves.
 * Only the members the SDK calls are present; WXAPIFactory holds the working object.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/** The app's handle to the chat app. */
public interface IWXAPI {

    /** Registers the app ID with the chat app. */
    boolean registerApp(String appId);

    /** @return whether the chat app (package com.tencent.mm) is installed */
    boolean isWXAppInstalled();

    /** Hands a request to the chat app; false when it can't be delivered. */
    boolean sendReq(SendMessageToWX.Req req);
}
