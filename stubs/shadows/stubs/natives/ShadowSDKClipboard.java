/*
 * Stand-in for SDKClipboard's natives: the SDK's own clipboard, which holds the copied text
 * outside the system clipboard.
 */
package stubs.natives;

import com.huawei.anyoffice.sdk.sandbox.SDKClipboard;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SDKClipboard.class)
public class ShadowSDKClipboard {
    private static volatile String text = null;

    @Implementation
    protected void nativeSetText(String value) {
        text = value;
    }

    @Implementation
    protected String nativeGetText() {
        return text;
    }

    @Implementation
    protected boolean nativeHasText() {
        return null != text && !text.isEmpty();
    }

    public static void resetState() {
        text = null;
    }
}
