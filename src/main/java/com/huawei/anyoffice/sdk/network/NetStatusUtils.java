/*
 * Classifies the device's active network into a small integer tag. getNetworkStatus reads it from
 * ConnectivityManager through the SDK's application context. nativeSetNetStatus passes a type and
 * SSID down to native code.
 */
package com.huawei.anyoffice.sdk.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.huawei.anyoffice.sdk.SDKContext;

/**
 * 网络类型工具：把当前承载网络类型和SSID告诉native层，并给出当前网络类型的标记
 */
public class NetStatusUtils {

    public enum NetworkType {
        /**
         * getNetworkStatus returns these tags: 0, 1, 2 or 3.
         */
        _unAvailable(0), _WIFI(1), _3G(2), _other(3);

        private final int tag;

        NetworkType(int tag) {
            this.tag = tag;
        }

        public int getTag() {
            return tag;
        }
    }

    /**
     * 通知native层当前网络类型和SSID（非Wi-Fi时为"..."）
     */
    static native void nativeSetNetStatus(int type, String ssid);

    /**
     * @return 当前网络类型的标记，与NetworkReceiver的判断方式相同；SDK未初始化时为不可用
     */
    public static int getNetworkStatus() {
        Context context = SDKContext.getInstance().getAppContext();
        if (null == context) {
            return NetworkType._unAvailable.getTag();
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No ConnectivityManager, or no active network, both count as unavailable.
        NetworkInfo info = (null == cm) ? null : cm.getActiveNetworkInfo();
        if (null == info) {
            return NetworkType._unAvailable.getTag();
        }
        if (ConnectivityManager.TYPE_WIFI == info.getType()) {
            return NetworkType._WIFI.getTag();
        }
        if (ConnectivityManager.TYPE_MOBILE == info.getType()) {
            return NetworkType._3G.getTag();
        }
        // Any other transport, such as ethernet, falls here.
        return NetworkType._other.getTag();
    }
}
