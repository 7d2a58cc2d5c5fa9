/*
 * Stand-in for SDKEventHandler's native: on the foreground event the native layer checks the
 * tunnel stand-in (ShadowNetStatusManager) and reconnects it when it is down.
 */
package stubs.natives;

import com.huawei.anyoffice.sdk.SDKEventHandler;
import com.huawei.anyoffice.sdk.network.NetStatusManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SDKEventHandler.class)
public class ShadowSDKEventHandler {
    @Implementation
    protected void nativeEnterForeground() {
        if (NetStatusManager.NET_STATUS_OFFLINE == ShadowNetStatusManager.tunnelStatus()) {
            ShadowNetStatusManager.connectTunnel();
        }
    }
}
