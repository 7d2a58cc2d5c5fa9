/*
 * Single-method callback that the host implements to receive the SDK's Message objects.
 */
package com.huawei.anyoffice.sdk;

import android.os.Message;

/**
 * 宿主App实现的消息处理接口，SDK通过SDKContext.sdkHandlerMessage把消息交给它
 * (网络变化时 what=2, obj=SSID)
 */
public interface ISDKMessageHandler {
    void handleMessage(Message msg);
}
