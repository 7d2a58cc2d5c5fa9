/*
 * Tests for the tunnel status kept by NetStatusManager and for the network-change receiver. The
 * first three tests start the SDK, register a callback that appends each status change to the
 * shared list as "old>new:error", and log in silently on a side thread. They then move the tunnel
 * with detectAndSolve, a screen-on broadcast or the foreground event, and compare the recorded
 * changes or the final status. The last test registers NetworkReceiver for connectivity broadcasts
 * and checks the message posted to the SDK message handler, together with the network type and
 * SSID that reach ShadowNetStatusUtils.
 */
package com.huawei.anyoffice.sdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Message;

import com.huawei.anyoffice.sdk.SDKContext;
import com.huawei.anyoffice.sdk.SDKEventHandler;
import com.huawei.anyoffice.sdk.SdkTestBase;
import com.huawei.anyoffice.sdk.login.LoginAgent;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.natives.ShadowNetStatusManager;
import stubs.natives.ShadowNetStatusUtils;

public class NetworkServicesTest extends SdkTestBase {
    /**
     * The callback can fire on the login thread while the test thread reads the list, so a
     * concurrent list is used. toString gives the "[a, b]" form that the assertions compare.
     */
    private final List<String> changes = new CopyOnWriteArrayList<>();

    /** Starts the SDK and listens to the tunnel. */
    private void startAndListen() {
        assertTrue(startSdk());
        // The callback is set only after the SDK has started, so the first change recorded is the
        // one the login causes.
        NetStatusManager.getInstance().setNetChangeCallback((o, n, err) -> changes.add(o + ">" + n + ":" + err));
    }

    /** Logs in as alice off the UI thread. */
    private void logIn() throws Exception {
        // A one-slot array lets the lambda write the result. It starts at 1, so a login that has
        // not returned when the join times out fails the assertion below.
        int[] ret = {1};
        Thread login = new Thread(() -> ret[0] = LoginAgent.getInstance()
                .loginSync(app, silentLoginParam("gw.corp.example", "alice", "alice-pass")));
        login.start();
        // The wait is capped at 5 seconds. If the login is still running after that, ret[0] is
        // still 1 and the test fails instead of hanging.
        login.join(5000);
        assertEquals(0, ret[0]);
    }

    @Test
    public void tunnelComesUpAtLoginAndDetectAndSolveReconnectsIt() throws Exception {
        assertEquals(NetStatusManager.NET_STATUS_OFFLINE, NetStatusManager.getInstance().getNetStatus());
        startAndListen();
        logIn();
        // One login gives exactly two changes: from 0 to the intermediate status 2, then from 2 to
        // 1.
        assertEquals("[0>2:0, 2>1:0]", changes.toString());
        assertEquals(NetStatusManager.NET_STATUS_ONLINE, NetStatusManager.getInstance().getNetStatus());

        // The tunnel drops with error -7, which is recorded as "1>0:-7". detectAndSolve then
        // brings it back with the same two steps the login used.
        ShadowNetStatusManager.dropTunnel(-7);
        NetStatusManager.getInstance().detectAndSolve();
        assertEquals("[0>2:0, 2>1:0, 1>0:-7, 0>2:0, 2>1:0]", changes.toString());
        // an online tunnel is left as it is
        NetStatusManager.getInstance().detectAndSolve();
        // Running detectAndSolve on an online tunnel adds nothing, so the list still holds 5
        // entries.
        assertEquals(5, changes.size());
    }

    @Test
    public void reconnectWithoutSessionFailsAndScreenOnForcesOne() throws Exception {
        startAndListen();
        // Without a login session, the reconnect attempt goes to status 2 and falls back to 0 with
        // error -1.
        NetStatusManager.getInstance().detectAndSolve();
        assertEquals("[0>2:0, 2>0:-1]", changes.toString());

        logIn();
        // init registered the receiver: screen-on rebuilds even an online tunnel, then runs the MDM check
        List<Object> reports = new CopyOnWriteArrayList<>();
        com.huawei.anyoffice.sdk.mdm.SDKMdm.setMdmListener(report -> reports.add(String.valueOf(report)));
        // The login's two changes are cleared here, so the next assertion sees only what the
        // screen-on broadcast caused.
        changes.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11)); // screen-on is handled once per 10 s
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // The test waits for the MDM report instead of for the changes. Because that check runs
        // after the rebuild, both reconnect changes are recorded by the time of the assertion.
        waitFor(() -> !reports.isEmpty());
        // "1>2" shows that a tunnel which was already online was taken down and rebuilt.
        assertEquals("[1>2:0, 2>1:0]", changes.toString());
    }

    @Test
    public void foregroundEventReconnectsADownTunnel() throws Exception {
        startAndListen();
        logIn();
        ShadowNetStatusManager.dropTunnel(-7);
        // The status is checked straight after the call with no wait, so
        // applicationDidBecomeActive must finish the reconnect before it returns.
        new SDKEventHandler().applicationDidBecomeActive();
        assertEquals(NetStatusManager.NET_STATUS_ONLINE, NetStatusManager.getInstance().getNetStatus());
    }

    @Test
    public void networkReceiverReportsTypeAndSsid() throws Exception {
        assertTrue(startSdk());
        List<Message> messages = new CopyOnWriteArrayList<>();
        // Message.obtain(msg) stores a copy, so anything done to the original message after it is
        // handled cannot change what the test reads.
        SDKContext.getInstance().setMessageHandler(msg -> messages.add(Message.obtain(msg)));
        app.registerReceiver(new NetworkReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("corp-wlan");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> 1 == messages.size());
        // A Wi-Fi change posts message code 2 whose obj is the SSID, quoted as WifiInfo returns
        // it.
        assertEquals(2, messages.get(0).what);
        assertEquals("\"corp-wlan\"", messages.get(0).obj);
        // The receiver also hands the type tag and the SSID on through NetStatusUtils;
        // ShadowNetStatusUtils records both.
        assertEquals(NetStatusUtils.NetworkType._WIFI.getTag(), ShadowNetStatusUtils.networkType);
        assertEquals("\"corp-wlan\"", ShadowNetStatusUtils.ssid);
        assertEquals(NetStatusUtils.NetworkType._WIFI.getTag(), NetStatusUtils.getNetworkStatus());

        // no Wi-Fi: a mobile network has no SSID, and no network is unavailable
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> 2 == messages.size());
        // A mobile network has no SSID, so obj is "..." and the type is _3G.
        assertEquals("...", messages.get(1).obj);
        assertEquals(NetStatusUtils.NetworkType._3G.getTag(), ShadowNetStatusUtils.networkType);
        // With no active network, getNetworkStatus answers _unAvailable directly; no broadcast is
        // needed for this.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(NetStatusUtils.NetworkType._unAvailable.getTag(), NetStatusUtils.getNetworkStatus());
    }
}
