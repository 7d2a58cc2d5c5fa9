/*
 * Stand-in for ScreenOnReceiver's native: the forced reconnect rebuilds the tunnel stand-in
 * (ShadowNetStatusManager) whatever its state.
 */
package stubs.natives;

import com.huawei.anyoffice.sdk.network.ScreenOnReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBroadcastReceiver;

@Implements(ScreenOnReceiver.class)
public class ShadowScreenOnReceiver extends ShadowBroadcastReceiver {
    @Implementation
    protected void nativeForceTunnelReconnect() {
        ShadowNetStatusManager.connectTunnel();
    }
}
