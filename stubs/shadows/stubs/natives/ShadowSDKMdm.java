/*
 * Stand-in for SDKMdm's native compliance check. When the SDK's MDM check switch is on, it checks
 * the device for the items the gateway's MDM policy names (root from DeviceManager.isRoot(), USB
 * debugging from the system settings), reports each violation through SDKMdm.addCheckResult with
 * the policy's control bits, and ends with SDKMdm.onReceivedViolation, as the native layer does.
 */
package stubs.natives;

import android.content.Context;
import android.provider.Settings;

import com.huawei.anyoffice.sdk.SDKContext;
import com.huawei.anyoffice.sdk.mdm.DeviceManager;
import com.huawei.anyoffice.sdk.mdm.SDKMdm;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SDKMdm.class)
public class ShadowSDKMdm {
    public static final int ITEM_ROOT = 0;
    public static final int ITEM_USB_DEBUGGING = 7;

    @Implementation
    protected static void nativeCheck() {
        Context context = SDKContext.getInstance().getAppContext();
        if (null == context || Boolean.FALSE.equals(ShadowSDKContext.switches.get("mdmCheck"))) {
            return;
        }
        int rootMask = mask("mdmRoot");
        if (0 != rootMask && DeviceManager.getInstance().isRoot()) {
            SDKMdm.addCheckResult(ITEM_ROOT, rootMask);
        }
        int adbMask = mask("mdmUsbDebugging");
        if (0 != adbMask && 0 != Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0)) {
            SDKMdm.addCheckResult(ITEM_USB_DEBUGGING, adbMask);
        }
        SDKMdm.onReceivedViolation();
    }

    /** The policy's control policies ("1,2") as a mask with bit 1<<policy set; 0: item not checked. */
    private static int mask(String key) {
        String value = Gateway.policy(key);
        int mask = 0;
        if (null != value) {
            for (String policy : value.split(",")) {
                if (!policy.trim().isEmpty()) {
                    mask |= 1 << Integer.parseInt(policy.trim());
                }
            }
        }
        return mask;
    }
}
