package com.huawei.anyoffice.sdk.ui;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**
 * WebChromeClient for file upload in SDKWebview: SDKWebview forwards the page's file chooser calls
 * only to a client of this type. A host subclasses it, lets the user pick a file and hands the
 * result to the callback; as it stands, nothing is chosen.
 */
public class AnyOfficeWebChromeClient extends WebChromeClient {
    /**
     * File chooser of older WebViews with the accepted MIME type.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        // The MIME type is ignored. Both overloads end in the one-argument form, so a subclass
        // only needs to override that one.
        openFileChooser(uploadMsg);
    }

    /**
     * File chooser of older WebViews: the chosen file's Uri, or null when none, goes to uploadMsg.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        // The callback must be answered, even with null. Otherwise the WebView does not offer the
        // chooser again.
        uploadMsg.onReceiveValue(null);
    }
}
