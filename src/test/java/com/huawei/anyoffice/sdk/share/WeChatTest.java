/*
 * Tests WeChat.shareUrl with one fixed option. After a login, and with the chat app's package
 * installed, it sends a session-scene request, which WXAPIFactory.lastRequest returns. That
 * request carries a web link on the platform domain holding the gateway address, the package id,
 * the title and the encrypted URL. Without the app installed, the call shows a toast and returns
 * false. With the app but no login, it returns false. Neither of these sends a request.
 */
package com.huawei.anyoffice.sdk.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.TextView;

import com.huawei.anyoffice.sdk.lockscreen.LockScreenTestBase;
import com.huawei.anyoffice.sdk.sandbox.EncryptTool;
import com.huawei.anyoffice.sdk.ui.SDKStrings;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Sharing a link to the chat app. */
public class WeChatTest extends LockScreenTestBase {

    /**
     * The inner title becomes both the message title and the link's title parameter. The URL is
     * carried encrypted, and the platform domain becomes the link host.
     */
    private WeChat.WeChatOption option() {
        WeChat.WeChatOption option = new WeChat.WeChatOption();
        option.setAppID("wx-app-1");
        option.setContext(app);
        option.setInnerTitle("Q3 report");
        option.setUrl("https://intra.example/docs/q3?id=7");
        option.setPlatformDomain("share.example");
        return option;
    }

    @Test
    public void sharesTheLinkWithGatewayHostAndEncryptedUrl() throws InterruptedException {
        startSdk();
        assertEquals(0, login("alice", "alice-pass"));
        // Installing a package with the chat app's name is what lets shareUrl send.
        PackageInfo chat = new PackageInfo();
        chat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(chat);

        assertTrue(WeChat.getInstance().shareUrl(option()));
        SendMessageToWX.Req req = WXAPIFactory.lastRequest();
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("Q3 report", req.message.title);
        // A thumbnail is always attached; only its length is checked.
        assertTrue(req.message.thumbData.length > 0);
        Uri link = Uri.parse(((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("share.example", link.getHost());
        assertEquals("/webapp/share.jspx", link.getPath());
        // The domain parameter is the gateway host and port that the login in this test used.
        assertEquals("gw.corp.example:8443", link.getQueryParameter("domain"));
        assertEquals(app.getPackageName(), link.getQueryParameter("id"));
        assertEquals("Q3 report", link.getQueryParameter("title"));
        // The url parameter decodes back through decodeAndDecrypt, so it holds the output of the
        // encode-and-encrypt pair, not the plain URL.
        assertEquals("https://intra.example/docs/q3?id=7",
                EncryptTool.decodeAndDecrypt(link.getQueryParameter("url")));
    }

    @Test
    public void withoutTheChatAppItsToastAndFalse() {
        startSdk();
        assertFalse(WeChat.getInstance().shareUrl(option()));
        // The toast's text is found as its TextView and matched against the SDK's "not installed"
        // string.
        TextView text = find(ShadowToast.getLatestToast().getView(), TextView.class);
        assertEquals(SDKStrings.getInstance().get_anyoffice_wechat_noinstall(), text.getText().toString().trim());
        assertNull(WXAPIFactory.lastRequest());
        // with the chat app but no gateway address there is no link to share
        PackageInfo chat = new PackageInfo();
        chat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(chat);
        // No login has happened in this test, so there is no gateway address and shareUrl refuses
        // even with the app present.
        assertFalse(WeChat.getInstance().shareUrl(option()));
        assertNull(WXAPIFactory.lastRequest());
    }
}
