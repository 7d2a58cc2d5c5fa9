/*
 * Single-method interface that reports one tunnel status change with its error code.
 */
package com.huawei.anyoffice.sdk.network;

/**
 * 宿主App实现的隧道状态回调，状态取值见NetStatusManager.NET_STATUS_*
 */
public interface NetChangeCallback {
    void onNetChanged(int oldStatus, int newStatus, int errCode);
}
