/*
 * Watches connectivity changes and reports the active network type and Wi-Fi SSID to the UI
 * handler and the native layer. Each broadcast triggers an immediate report. The first broadcast
 * also starts a shared background task that re-checks every 15 seconds and reports only when the
 * type differs from its last result. When the SDK option asks for it, each report first requests a
 * non-VPN cellular or Wi-Fi network and binds the whole process to it.
 */
package com.huawei.anyoffice.sdk.network;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Message;
import android.provider.Settings;

import com.huawei.anyoffice.sdk.SDKContext;
import com.huawei.anyoffice.sdk.log.Log;

import java.util.Arrays;

public class NetworkReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "NetworkReceiver";
    /**
     * The single outstanding non-VPN network request of this receiver. bypassVPN unregisters it
     * before registering a new one, so requests do not accumulate.
     */
    private ConnectivityManager.NetworkCallback networkCallback;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.i(LOG_TAG, "Active : The NetWork Changed!");
        // Only connectivity-change broadcasts are handled; null intents and other actions are
        // ignored.
        if (null == intent) {
            return;
        }
        String action = intent.getAction();
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            return;
        }
        // With checkPositively false the state is always reported, even when the type did not
        // change.
        int type = checkNetWorkState(false, 0);

        // The task is static, so only the first broadcast in the process starts a thread. Later
        // broadcasts only report, and the running thread keeps its own last type.
        if (null == checkNetworkStateTask) {
            checkNetworkStateTask = new CheckNetStateTask(type);
            Thread checkNetState = new Thread(checkNetworkStateTask, "CheckNetState");
            checkNetState.start();
        }
    }

    /**
     * Shared by all receiver instances and never cleared, since the polling loop never exits.
     */
    private static CheckNetStateTask checkNetworkStateTask = null;

    /**
     * check network connection state.
     *
     * @param checkPositively boolean whether check positively
     * @param origNetworkType network type of the previous check
     * @return network type
     */
    private synchronized int checkNetWorkState(boolean checkPositively, int origNetworkType) {
        // The SSID keeps this default text unless the active network is Wi-Fi with connection
        // info, and it is still sent on.
        NetStatusUtils.NetworkType networkType = NetStatusUtils.NetworkType._unAvailable;
        String ssid = "...";
        Context context = SDKContext.getInstance().getAppContext();
        // Without an app context nothing is reported, and unavailable is returned.
        if (null == context) {
            return NetStatusUtils.NetworkType._unAvailable.getTag();
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
            if (null != activeNetworkInfo) {
                // Wi-Fi maps to _WIFI together with its SSID, mobile maps to _3G, any other type
                // maps to _other, and no active network maps to _unAvailable.
                int sysNetworkType = activeNetworkInfo.getType();
                if (sysNetworkType == ConnectivityManager.TYPE_WIFI) {
                    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();

                    networkType = NetStatusUtils.NetworkType._WIFI;
                    if (null != wifiInfo) {
                        ssid = wifiInfo.getSSID();
                    }
                } else if (sysNetworkType == ConnectivityManager.TYPE_MOBILE) {
                    networkType = NetStatusUtils.NetworkType._3G;
                } else {
                    networkType = NetStatusUtils.NetworkType._other;
                }
            } else {
                networkType = NetStatusUtils.NetworkType._unAvailable;
            }
            // In polling mode an unchanged type returns at once, skipping the VPN bypass, the UI
            // message and the native update; for example, Wi-Fi before and Wi-Fi now returns
            // silently. A change of SSID alone is therefore not reported by polling.
            if (checkPositively) {
                if (origNetworkType == networkType.getTag()) {
                    return networkType.getTag();
                }
            }
            // A non-VPN network is requested only when some network is active and the SDK option
            // asks for it.
            if (networkType != NetStatusUtils.NetworkType._unAvailable) {
                if (SDKContext.getInstance().getOption().isNeedByPassVPN()) {
                    bypassVPN(cm);
                }
            }
            Log.i(LOG_TAG,
                "NetworkReceiver : network changed! Active network is: " + activeNetworkInfo + ", networkType="
                    + networkType.getTag());
            // The UI is notified only when a handler is registered, and the message carries the
            // SSID as obj.
            if (SDKContext.getInstance().getMessageHandler() != null) {
                Log.d(LOG_TAG, "sendMessageToUI NetWrok Changed");
                Message msg = new Message();
                msg.what = 2;
                msg.obj = ssid;
                SDKContext.getInstance().sdkHandlerMessage(msg);
            }
            NetStatusUtils.nativeSetNetStatus(networkType.getTag(), ssid);
        } catch (UnsatisfiedLinkError e) {
            Log.e(LOG_TAG, Arrays.toString(e.getStackTrace()));
        }
        return networkType.getTag();
    }

    /**
     * Polls forever, feeding each returned type back in as the previous one so that only changes
     * are reported.
     */
    public class CheckNetStateTask implements Runnable {
        private int origNetworkType = NetStatusUtils.NetworkType._unAvailable.getTag();

        public CheckNetStateTask(int origNetworkType) {
            this.origNetworkType = origNetworkType;
        }

        @Override
        public void run() {
            while (true) {
                try {
                    Thread.sleep(15000);
                } catch (InterruptedException e) {
                    Log.e(LOG_TAG, Arrays.toString(e.getStackTrace()));
                }
                origNetworkType = checkNetWorkState(true, origNetworkType);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void bypassVPN(ConnectivityManager cm) {
        Context context = SDKContext.getInstance().getAppContext();
        if (null == context) {
            Log.i(LOG_TAG, "sdk not initialized yet! Failed to bypass vpn");
            return;
        }
        // On API 23 and later the write-settings permission is required; without it the bypass is
        // skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(context)) {
                Log.i(LOG_TAG, "write settings permission not granted!");
                return;
            }
        }
        // Network requests need API 21, so older systems only log.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.i(LOG_TAG, "sdk version=" + Build.VERSION.SDK_INT + ", bypass virtual network not supported");
            return;
        }
        if (null != networkCallback) {
            cm.unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        }
        // Asks for a cellular or Wi-Fi network that has internet access, is not restricted and is
        // not a VPN, so the VPN itself cannot satisfy the request.
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);

        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED);
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN);
        NetworkRequest networkRequest = builder.build();

        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                boolean result = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    result = cm.bindProcessToNetwork(network);
                    Network boundNetwork = cm.getBoundNetworkForProcess();
                    NetworkInfo boundNetworkInfo = cm.getNetworkInfo(boundNetwork);
                    Log.i(LOG_TAG, String.format("after bypass vpn, result=%s, boundNetwork[%s]:%s",
                        String.valueOf(result), boundNetwork, boundNetworkInfo));
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    result = ConnectivityManager.setProcessDefaultNetwork(network);
                    Network defaultNetwork = ConnectivityManager.getProcessDefaultNetwork();
                    NetworkInfo defaultNetworkInfo = cm.getNetworkInfo(defaultNetwork);
                    Log.i(LOG_TAG, String.format("after bypass vpn, result=%s, boundNetwork[%s]:%s",
                        String.valueOf(result), defaultNetwork, defaultNetworkInfo));
                }
            }
        };

        // The request stays active until the next bypass unregisters this callback.
        cm.requestNetwork(networkRequest, networkCallback);
    }
}
