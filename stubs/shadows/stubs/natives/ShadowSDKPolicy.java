/*
 * Stand-in for SDKPolicy's natives: each returns the value of the app policy that the gateway
 * stand-in serves (see Gateway).
 */
package stubs.natives;

import com.huawei.anyoffice.sdk.SDKPolicy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SDKPolicy.class)
public class ShadowSDKPolicy {
    private static boolean flag(String key) {
        return Boolean.parseBoolean(Gateway.policy(key));
    }

    private static int number(String key) {
        String value = Gateway.policy(key);
        return null == value ? 0 : Integer.parseInt(value.trim());
    }

    @Implementation
    protected boolean nativeUsel4vpn() {
        return flag("useSecureTransfer");
    }

    @Implementation
    protected boolean nativeEnableDataIsolation() {
        return flag("enableDataIsolation");
    }

    @Implementation
    protected boolean nativeBlockPopupWindow() {
        return flag("blockPopupWindow");
    }

    @Implementation
    protected boolean nativeEnableLocation() {
        return flag("enableLocation");
    }

    @Implementation
    protected boolean nativeReduceFlow() {
        return flag("reduceFlow");
    }

    @Implementation
    protected boolean nativeClearPassWord() {
        return flag("clearPassWord");
    }

    @Implementation
    protected boolean nativeClearCookie() {
        return flag("clearCookie");
    }

    @Implementation
    protected int nativeGetDefaultZoom() {
        return number("defaultZoom");
    }

    @Implementation
    protected int nativeGetDefaultEncoding() {
        return number("defaultEncoding");
    }

    @Implementation
    protected boolean nativeShouldDisableScreenShot() {
        return flag("disableScreenShot");
    }

    @Implementation
    protected boolean nativeGetWebappEnable() {
        return flag("webappEnable");
    }

    @Implementation
    protected boolean nativeTrackerEnable() {
        return flag("trackerEnable");
    }

    @Implementation
    protected boolean nativeSecTrackerEnable() {
        return flag("secTrackerEnable");
    }

    @Implementation
    protected boolean nativeScreenShotLogEnable() {
        return flag("screenShotLogEnable");
    }

    @Implementation
    protected boolean nativeScreenShotPicEnable() {
        return flag("screenShotPicEnable");
    }
}
