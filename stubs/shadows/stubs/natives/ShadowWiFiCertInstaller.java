/*
 * Stand-in for WiFiCertInstaller's native report: hands the install state to the native Wi-Fi client
 * (see ShadowWiFiConfigTool), which then installs the configuration.
 */
package stubs.natives;

import com.huawei.anyoffice.sdk.wifi.WiFiCertInstaller;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(WiFiCertInstaller.class)
public class ShadowWiFiCertInstaller extends ShadowActivity {
    @Implementation
    protected void nativeSetCertInstallState(int state) {
        ShadowWiFiConfigTool.certInstallState(state);
    }
}
