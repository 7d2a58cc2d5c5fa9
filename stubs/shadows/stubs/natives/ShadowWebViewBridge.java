/*
 * Stand-in for WebViewBridge's native: the web-app access list is the one the gateway stand-in
 * serves with the app policy (see Gateway.webAppAllowed).
 */
package stubs.natives;

import com.huawei.anyoffice.sdk.web.WebViewBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WebViewBridge.class)
public class ShadowWebViewBridge {
    @Implementation
    protected boolean nativeContainedInWhiteList(String url) {
        return Gateway.webAppAllowed(url);
    }
}
