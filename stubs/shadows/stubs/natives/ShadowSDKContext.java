/*
 * Stand-in for SDKContext's natives (libsvnapi/libanyofficesdk): keeps the environment the SDK was
 * started with (work path, user, switches) in memory; nativeInitEnv fails without a work path.
 */
package stubs.natives;

import com.huawei.anyoffice.sdk.SDKContext;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(SDKContext.class)
public class ShadowSDKContext {
    public static final String VERSION = "1.0.0.stub";

    private static String workPath = null;
    private static String user = null;
    /** Switches and hooks pushed by the SDK, by native method name. */
    public static final Map<String, Object> switches = new HashMap<>();
    public static final List<String> clearPaths = new ArrayList<>();

    public static String getWorkPath() {
        return workPath;
    }

    public static String getUser() {
        return user;
    }

    @Implementation
    protected static String nativeGetVersion() {
        return VERSION;
    }

    @Implementation
    protected static int nativeInitEnv(String userName, String path, String appPackage,
            String innerSDCardPath, String sandboxPath) {
        if (null == path || null == appPackage) {
            return -1;
        }
        File dir = new File(path);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return -1;
        }
        workPath = path;
        user = userName;
        return 0;
    }

    @Implementation
    protected static int nativeResetEnv() {
        if (null == workPath) {
            return -1;
        }
        user = null;
        return 0;
    }

    @Implementation
    protected static int nativeResetUser(String currentUser) {
        if (null == workPath) {
            return -1;
        }
        user = currentUser;
        return 0;
    }

    @Implementation
    protected static int nativeSetClearPath(String path) {
        clearPaths.add(path);
        return 0;
    }

    @Implementation
    protected static void nativeTunnelSwitch(boolean status) {
        switches.put("tunnel", status);
    }

    @Implementation
    protected static void nativeSDKeySwitch(boolean status) {
        switches.put("sdkey", status);
    }

    @Implementation
    protected static void nativeSetEnableMdmCheckStatus(boolean status) {
        switches.put("mdmCheck", status);
    }

    @Implementation
    protected static int nativeSetUseKMC(boolean status) {
        switches.put("kmc", status);
        return 0;
    }

    @Implementation
    protected static void nativeSetAppVPNEnabled(boolean status) {
        switches.put("appVpn", status);
    }

    @Implementation
    protected static void nativeHookInit() {
        switches.put("hook", true);
    }

    public static void resetState() {
        workPath = null;
        user = null;
        switches.clear();
        clearPaths.clear();
    }
}
