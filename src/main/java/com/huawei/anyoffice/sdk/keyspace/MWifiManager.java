/*
 * Supplies a Wi-Fi MAC address for device identification and caches it through LoginAgent. The
 * constructor records whether Wi-Fi was on, together with the current connection info.
 * getMacAddress returns a cached MAC first, then the recorded info's MAC; otherwise it may re-read
 * the info, switching Wi-Fi on briefly when it was off. A result of "..." means no MAC was found,
 * and that value is not cached.
 */
package com.huawei.anyoffice.sdk.keyspace;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.huawei.anyoffice.sdk.log.Log;
import com.huawei.anyoffice.sdk.login.LoginAgent;

import java.util.Locale;

public class MWifiManager {
    private static final String LOGTAG = "MDMJAVA: MWifiManager";

    private WifiManager mWifiManager = null;

    private WifiInfo mWifiInfo = null;

    /**
     * Becomes true once Wi-Fi was on at construction or one refresh attempt has run. While it is
     * true, a missing MAC yields "..." instead of another attempt.
     */
    private boolean isGetInfoAtWifiEnable = false;

    public MWifiManager(Context context) {
        Log.i(LOGTAG, "---MWifiManager init method start!----");
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        isGetInfoAtWifiEnable = mWifiManager.isWifiEnabled();
        mWifiInfo = mWifiManager.getConnectionInfo();
        Log.i(LOGTAG, "---MWifiManager init method end!----");
    }
    
    public String getMacAddress() {
        Log.i(LOGTAG, "---getMacAddress method start!----");
        String macAddress = LoginAgent.getInstance().getWifi_mac_id();  
        if (null == macAddress) {
            Log.i(LOGTAG, "---getMacAddress method: mac address null in sharedpreference");
            if (null != mWifiInfo && null != mWifiInfo.getMacAddress()) {
                macAddress = mWifiInfo.getMacAddress();
            } else {
                if (isGetInfoAtWifiEnable) {
                    macAddress = "...";
                } else {
                    if (mWifiManager.isWifiEnabled()) {
                        mWifiInfo = mWifiManager.getConnectionInfo();
                    }else{
                        // On Samsung devices at API 16 the info is re-read without switching Wi-Fi
                        // on.
                        if(android.os.Build.MANUFACTURER.toLowerCase(Locale.US).contains("samsung") && Build.VERSION.SDK_INT == 16){
                            mWifiInfo = mWifiManager.getConnectionInfo();
                        }
                        else{
                            Log.i(LOGTAG,"---getMacAddress method: try setWifiEnabled");
                            // Otherwise Wi-Fi is switched on only long enough to fetch the
                            // connection info, then switched off again.
                            mWifiManager.setWifiEnabled(true);
                            mWifiInfo = mWifiManager.getConnectionInfo();
                            mWifiManager.setWifiEnabled(false);
                        }
                    }
                    isGetInfoAtWifiEnable = true;
                    macAddress = null == mWifiInfo.getMacAddress() ? "..." : mWifiInfo.getMacAddress();
                }
            }
            // Only real addresses are cached, so a later call tries again instead of reusing
            // "...".
            if (!"...".equals(macAddress)) {
                Log.i(LOGTAG, "---getMacAddress method: add mac address to sharedpreference");
                LoginAgent.getInstance().setWifi_mac_id(macAddress);
            }
        }
        Log.i(LOGTAG, "---getMacAddress method end!----");
        return macAddress;
    }
    
}
