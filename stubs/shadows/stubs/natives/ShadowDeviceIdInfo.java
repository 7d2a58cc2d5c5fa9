/*
 * Stand-in for the device-id natives of the native layer: the id is kept in the persistent store.
 */
package stubs.natives;

import com.huawei.anyoffice.sdk.keyspace.DeviceIdInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(DeviceIdInfo.class)
public class ShadowDeviceIdInfo {
    private static final String GROUP = "native.device";

    @Implementation
    protected int nativeSaveDeviceID(String deviceId) {
        return NativeStore.write("private", GROUP, "deviceId", deviceId) ? 0 : -1;
    }

    @Implementation
    protected String nativeReadDeviceID() {
        return NativeStore.read("private", GROUP, "deviceId");
    }
}
