/*
 * Builds a JSON description of the device and app, pushes it to the native layer tagged with a
 * tracker type, and forwards events with a timestamp. Each refresh re-reads the enable flag from
 * policy, rebuilds the info, optionally adds user name and device id, then stores and pushes the
 * string. The base singleton uses type 0 and SecTracker uses 1, and the constructor records the
 * type before its first refresh. send drops events while disabled, and basicInfo stays null until
 * a refresh finds an app context.
 */
package com.huawei.anyoffice.sdk.tracker;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.google.gson.JsonObject;
import com.huawei.anyoffice.sdk.SDKContext;
import com.huawei.anyoffice.sdk.SDKPolicy;
import com.huawei.anyoffice.sdk.exception.UserNotAuthenticatedException;
import com.huawei.anyoffice.sdk.keyspace.DeviceIdInfo;
import com.huawei.anyoffice.sdk.log.Log;
import com.huawei.anyoffice.sdk.login.LoginAgent;
import com.huawei.anyoffice.sdk.login.LoginParam;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;

/**
 * This class provides the method of sending customer behavior data through the native layer.<br>
 * Basic device and app information is attached to every event.<br>
 */
public class Tracker {
    /**
     * JSON keys of the basic info object.
     */
    protected static final String USERNAME = "username";
    protected static final String DEVICEID = "deviceid";
    protected static final String PACKAGENAME = "packagename";
    protected static final String OS = "os";
    protected static final String DEVICEINFO = "deviceinfo";
    protected static final String SDKVERSION = "sdkversion";
    protected static final String VERSION = "version";
    protected static final String TIMEZONE = "zone";
    protected static final String DEVICEIP = "deviceIP";
    /**
     * Stays false until a policy read succeeds.
     */
    protected boolean trackerEnable = false;
    protected boolean shouldGetUserInfo = false;
    /**
     * Last string pushed to native; send passes it along, so it is null if no refresh has
     * completed.
     */
    protected String basicInfo = null;
    /**
     * Passed to every native call so the native side can tell the trackers apart.
     */
    protected int type = 0;
    private static Tracker mTracker = null;

    /**
     * Tracker is disable by default. The field is set from the trackerEnable
     * value in policy; it stays unchanged if the user is not authenticated.<br>
     */
    protected void reFreshPolicy() {
        try {
            trackerEnable = SDKPolicy.getInstance().trackerEnable();
        } catch (UserNotAuthenticatedException e) {
        }
    }

    /**
     * The policy is read first, so the enable flag is updated even when the info can't be built.
     */
    protected void reFreshInfo() {

        reFreshPolicy();

        JsonObject basic = createBasicInfo();
        // No app context: nothing is pushed and the previous basicInfo is kept.
        if (null == basic) {
            return;
        }

        if (shouldGetUserInfo) {
            // The user name is added only when the login agent has a user, while the device id is
            // added whenever the flag is set.
            LoginParam.UserInfo userinfo = LoginAgent.getInstance().getUserInfo();
            if (null != userinfo) {
                String username = userinfo.userName;
                basic.addProperty(USERNAME, username);
            }

            String deviceid = DeviceIdInfo.getDeviceId();
            basic.addProperty(DEVICEID, deviceid);
        }

        // The field is stored and pushed together, so send always passes the same string the
        // native side last received.
        setBasicInfo(basic.toString());
    }

    protected void setBasicInfo(String basicInfo) {
        this.basicInfo = basicInfo;
        nativeSetBasicInfo(this.basicInfo, type);
    }

    /**
     * The pattern gives a 24-hour year-month-day hour:minute:second string, and with no zone set
     * SimpleDateFormat formats in the default time zone.
     */
    protected String getUTCTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date());
    }

    /**
     * Created on first call, and that constructor's refresh may push info; later calls return the
     * same instance.
     */
    public static Tracker getTracker() {
        if (null == mTracker) {
            mTracker = new Tracker();
        }

        return mTracker;
    }

    /**
     * Acts on the base tracker only. Turning the flag on refreshes at once, but turning it off
     * doesn't, so user info already pushed stays until the next refresh.
     */
    public static void shouldGetUserInfo(boolean getUserInfo) {
        getTracker().shouldGetUserInfo = getUserInfo;
        if (getUserInfo) {
            getTracker().reFreshInfo();
        }
    }

    protected Tracker() {
        this(0);
    }

    /**
     * The type is set before the first refresh, so a subclass's first push goes to its own type.
     */
    protected Tracker(int type) {
        this.type = type;
        // shouldGetUserInfo is still false from its initializer here, so this first push carries
        // no user name or device id.
        reFreshInfo();
    }

    /**
     * Send customer behavior data if the tracker is enabled.
     * 
     * @param event
     *            the event to send.
     */
    public void send(Event event) {

        // Disabled events are discarded, not queued.
        if (!trackerEnable) {
            return;
        }

        String time = getUTCTime();

        // The event is serialized on every send, and basicInfo may be null if no refresh
        // succeeded.
        nativeSend(time, basicInfo, event.toString(), type);
    }

    public boolean getEnable() {
        Log.e("SDK", " getenable=" + trackerEnable);
        return trackerEnable;
    }

    /**
     * Returns null without an app context. Otherwise it returns package, device, OS, SDK version,
     * app version, IP and zone; a failed lookup leaves its property as JSON null.
     */
    protected static JsonObject createBasicInfo() {
        JsonObject info = new JsonObject();
        String packageName = null;
        String model = null;
        String os = null;
        String anyofficesdkversion = null;
        String version = null;
        String deviceip = null;

        Context context = SDKContext.getInstance().getAppContext();
        if (null == context) {
            Log.e("SDK", "Tracker: init failed ,sdk not inited");
            return null;
        }

        packageName = context.getPackageName();
        // Manufacturer and model joined by one space.
        model = Build.MANUFACTURER + " " + Build.MODEL;
        os = Build.VERSION.RELEASE;

        anyofficesdkversion = SDKContext.getInstance().getVersion();
        deviceip = getDeviceIP(context);

        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(), 0);
            version = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("SDK", "Tracker: " + e.getMessage());
        }

        info.addProperty(Tracker.PACKAGENAME, packageName);
        info.addProperty(Tracker.DEVICEINFO, model);
        info.addProperty(Tracker.OS, os);
        info.addProperty(Tracker.SDKVERSION, anyofficesdkversion);
        info.addProperty(Tracker.VERSION, version);
        info.addProperty(Tracker.DEVICEIP, deviceip);

        Calendar cal = Calendar.getInstance();
        int zoneOffset = cal.get(Calendar.ZONE_OFFSET);
        // The raw offset in ms is integer-divided by 3,600,000, truncating toward zero:
        // +19,800,000 gives 5 (the half hour is dropped), and -12,600,000 gives -3. ZONE_OFFSET
        // excludes daylight saving.
        info.addProperty(Tracker.TIMEZONE, zoneOffset / (60 * 60 * 1000));

        return info;
    }

    /**
     * With Wi-Fi off, it scans the interfaces and returns the first non-loopback address in
     * enumeration order, which may be IPv4 or IPv6 text. With Wi-Fi on, it converts the Wi-Fi
     * connection's int address. It returns null when nothing is found or a SocketException occurs.
     */
    public static String getDeviceIP(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            try {
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                        .hasMoreElements();) {
                    NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress()) {
                            return inetAddress.getHostAddress();
                        }
                    }
                }
            } catch (SocketException ex) {
                Log.e("SDK", "Tracker: " + "IP address get failed.");
            }
        } else {
            WifiInfo wifiinfo = wifiManager.getConnectionInfo();
            // The int holds the first octet in its lowest byte, which is the order intToIp reads.
            int ipAddress = wifiinfo.getIpAddress();
            return intToIp(ipAddress);
        }
        return null;
    }

    private static String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + ((i >> 24) & 0xFF);
    }

    private native void nativeSend(String time, String basicInfo, String event, int type);

    protected native void nativeSetBasicInfo(String basicInfo, int type);

    private native void nativeSetUploadDisable(int type, int flg);

    /**
     * The type is the caller's argument, not this instance's type field, so either instance can
     * target any type.
     */
    public void setUploadDisable(int type, int flg) {
        nativeSetUploadDisable(type, flg);
    }
}
