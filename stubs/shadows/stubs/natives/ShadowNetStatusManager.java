/*
 * Stand-in for the native tunnel (the VPN link to the gateway) behind NetStatusManager: keeps the
 * tunnel status and calls NetStatusManager.procNetChangeNotify on each change once the callback is
 * set, as the native layer does. The tunnel comes up after a login (ShadowLoginAgent) and on a
 * reconnect while the gateway keeps the session; nothing connects anywhere.
 */
package stubs.natives;

import com.huawei.anyoffice.sdk.network.NetStatusManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NetStatusManager.class)
public class ShadowNetStatusManager {
    /** Error code of a reconnect without a gateway session. */
    public static final int NO_SESSION = -1;

    private static int status = NetStatusManager.NET_STATUS_OFFLINE;
    private static boolean notifying = false;

    @Implementation
    protected void nativeSetNetChangeCallback() {
        notifying = true;
    }

    @Implementation
    protected int nativeGetNetStatus() {
        return tunnelStatus();
    }

    @Implementation
    protected void nativeTunnelReconnectIfUnavailable() {
        if (NetStatusManager.NET_STATUS_OFFLINE == tunnelStatus()) {
            connectTunnel();
        }
    }

    public static synchronized int tunnelStatus() {
        return status;
    }

    /** Builds the tunnel (when the tunnel switch is on): connecting, then online with a session. */
    public static synchronized void connectTunnel() {
        if (Boolean.FALSE.equals(ShadowSDKContext.switches.get("tunnel"))) {
            return;
        }
        change(NetStatusManager.NET_STATUS_CONNECTING, 0);
        if (Gateway.isLoggedIn()) {
            change(NetStatusManager.NET_STATUS_ONLINE, 0);
        } else {
            change(NetStatusManager.NET_STATUS_OFFLINE, NO_SESSION);
        }
    }

    /** The tunnel goes down (logout, or a run that drops the link) with the given error code. */
    public static synchronized void dropTunnel(int errCode) {
        change(NetStatusManager.NET_STATUS_OFFLINE, errCode);
    }

    private static void change(int newStatus, int errCode) {
        int old = status;
        status = newStatus;
        if (notifying && old != newStatus) {
            NetStatusManager.getInstance().procNetChangeNotify(old, newStatus, errCode);
        }
    }

    public static synchronized void resetState() {
        status = NetStatusManager.NET_STATUS_OFFLINE;
        notifying = false;
    }
}
