package com.huawei.anyoffice.sdk.network;

import com.huawei.anyoffice.sdk.SDKContext;
import com.huawei.anyoffice.sdk.log.Log;

/**
 * Process-wide access point for the tunnel status held by the native layer and for the status
 * change callback.
 */
public class NetStatusManager {

    /**
     * 隧道离线/断开状态.
     */
    public static final int NET_STATUS_OFFLINE = 0;

    /**
     * 隧道在线/连接状态.
     */
    public static final int NET_STATUS_ONLINE = 1;

    /**
     * 隧道连接或重连状态.
     */
    public static final int NET_STATUS_CONNECTING = 2;

    /**
     * Current network address type is unknown.
     */
    public static final int NET_ADDRESSTYPE_UNKNOWN = 0;

    /**
     * Current network address type is inner network address.
     */
    public static final int NET_ADDRESSTYPE_INNER = 1;

    /**
     * Current network address type is outer network address.
     */
    public static final int NET_ADDRESSTYPE_OUTER = 2;

    private static NetStatusManager instance = null;

    private NetChangeCallback callback = null;

    /**
     * constructor.
     */
    private NetStatusManager() {
    }

    /**
     * Lazy creation is unsynchronized; two threads calling this first at once can each build an
     * instance.
     */
    public static NetStatusManager getInstance() {
	if (null == instance) {
	    instance = new NetStatusManager();
	}
	return instance;
    }

    private native void nativeSetNetChangeCallback();

    private native int nativeGetNetStatus();

    private native void nativeTunnelReconnectIfUnavailable();

    /**
     * Gets the current tunnel status.
     * 
     * @return NET_STATUS_* value, offline if the SDK is not initialized yet
     */
    public int getNetStatus() {
	// Native calls are skipped before SDK init completes, so callers see offline instead of an
	// error.
	if (!SDKContext.getInstance().sdkInitComplete()) {
	    Log.e("SDK", "anyofficesdk init not complete");
	    return NetStatusManager.NET_STATUS_OFFLINE;
	}
	return nativeGetNetStatus();
    }

    /**
     * Registers the callback notified when the tunnel status changes.
     * 
     * @param callback
     *            net status callback
     */
    public void setNetChangeCallback(NetChangeCallback callback) {
	// The Java field is set before native registration so a notification fired during registration
	// already reaches the new callback.
	this.callback = callback;
	nativeSetNetChangeCallback();
    }

    /**
     * 隧道接口回调。.
     * 
     * @param oldStatus
     *            old status
     * @param newStatus
     *            new status
     * @param errCode
     *            error code
     * @return proc success or failed.
     */
    public boolean procNetChangeNotify(int oldStatus, int newStatus,
	    int errCode) {
	Log.i("SDK", "net change notify: old=" + oldStatus + ", new="
		+ newStatus + ", errCode=" + errCode);
	if (null != callback) {
	    callback.onNetChanged(oldStatus, newStatus, errCode);
	}
	return true;
    }

    /**
     * Reconnects the tunnel if it is unavailable.
     */
    public void detectAndSolve() {
	// Without a completed SDK init no reconnect is attempted and the call does nothing.
	if (true == SDKContext.getInstance().sdkInitComplete()) {
	    nativeTunnelReconnectIfUnavailable();
	}
    }

}
