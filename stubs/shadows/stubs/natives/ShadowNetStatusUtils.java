/*
 * Stand-in for NetStatusUtils' native: keeps the network type and SSID that the SDK last pushed
 * to the native layer.
 */
package stubs.natives;

import com.huawei.anyoffice.sdk.network.NetStatusUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NetStatusUtils.class)
public class ShadowNetStatusUtils {
    public static volatile int networkType = -1;
    public static volatile String ssid = null;

    @Implementation
    protected static void nativeSetNetStatus(int type, String newSsid) {
        ssid = newSsid;
        networkType = type;
    }

    public static void resetState() {
        networkType = -1;
        ssid = null;
    }
}
