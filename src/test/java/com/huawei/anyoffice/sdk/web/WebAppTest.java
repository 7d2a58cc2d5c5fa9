/*
 * Checks the secure browser: WebAppActivity opened through WebApp.openUrl, SDKWebview's policy,
 * access-list and cache handling, SSO callbacks, the SSL error and HTTP auth dialogs, window.open
 * popups in SubwindowFrame layers, the text-size bar and file chooser forwarding. Most tests start
 * the SDK and log in, then drive the WebView's clients directly through Robolectric's shadowOf,
 * calling onPageStarted, shouldInterceptRequest and the like the way the WebView would. Results
 * are read from the shadow (last loaded URL, goBack count, destroy flag) and from ShadowTracker's
 * queue of reported events. The answers list holds what the fake SSL and auth handlers were told.
 */
package com.huawei.anyoffice.sdk.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.huawei.anyoffice.sdk.SDKContext;
import com.huawei.anyoffice.sdk.lockscreen.LockScreenTestBase;
import com.huawei.anyoffice.sdk.login.LoginAgent;
import com.huawei.anyoffice.sdk.sandbox.EncryptTool;
import com.huawei.anyoffice.sdk.ui.AnyOfficeWebChromeClient;
import com.huawei.anyoffice.sdk.ui.ISDKWebViewSSO;
import com.huawei.anyoffice.sdk.ui.SDKStrings;
import com.huawei.anyoffice.sdk.ui.SDKWebview;
import com.huawei.anyoffice.sdk.ui.SubwindowFrame;
import com.huawei.anyoffice.sdk.ui.WebAppActivity;
import com.huawei.svn.sdk.webview.SvnWebViewProxy;
import com.huawei.svn.sdk.webview.SvnWebViewProxyTest.Origin;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.natives.Gateway;
import stubs.natives.ShadowTracker;

/** The secure browser: the web screen, SDKWebview's policy, SSO, SSL/auth dialogs, popups, text size, upload. */
public class WebAppTest extends LockScreenTestBase {
    /**
     * The page the tests open; the access list lets it load normally (shouldInterceptRequest
     * returns null for it).
     */
    private static final String OA = "http://oa.corp.example/home";
    /**
     * Records, in order, what the fake handlers received: "proceed", "cancel", "user/password",
     * and "long" if a host long-press listener runs.
     */
    private final List<String> answers = new ArrayList<>();

    /**
     * Starts the SDK, logs in and starts the activity from the intent that openUrl itself
     * produced, so the screen sees the flags openUrl set.
     */
    private ActivityController<WebAppActivity> webScreen(String url) throws Exception {
        assertTrue(startSdk());
        assertEquals(0, login("alice", "alice-pass"));
        WebApp.openUrl(app, url, true, true);
        return start(WebAppActivity.class, nextStarted());
    }

    private static SDKWebview page(WebAppActivity screen) {
        return find(screen, SDKWebview.class);
    }

    /**
     * Pre-order walk, so a parent's frame comes before those inside it: index 0 is the main page's
     * frame and later indexes are the popups.
     */
    private static List<SubwindowFrame> frames(View view, List<SubwindowFrame> found) {
        if (view instanceof SubwindowFrame) {
            found.add((SubwindowFrame) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            frames(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    /**
     * Returns the first queued tracker entry whose third element (a JSON text) holds the given
     * label, or null if none does.
     */
    private static String tracked(String label) {
        for (String[] sent : ShadowTracker.queue) {
            if (sent[2].contains("\"label\":\"" + label + "\"")) {
                return sent[2];
            }
        }
        return null;
    }

    private SslErrorHandler sslHandler() {
        return new SslErrorHandler() {
            @Override public void proceed() { answers.add("proceed"); }
            @Override public void cancel() { answers.add("cancel"); }
        };
    }

    /**
     * reuse is what useHttpAuthUsernamePassword reports, which lets the client answer from stored
     * credentials instead of asking.
     */
    private HttpAuthHandler authHandler(boolean reuse) {
        return new HttpAuthHandler() {
            @Override public boolean useHttpAuthUsernamePassword() { return reuse; }
            @Override public void proceed(String user, String password) { answers.add(user + "/" + password); }
            @Override public void cancel() { answers.add("cancel"); }
        };
    }

    @Test
    public void openUrlShowsThePageWithSsoTitleProgressBackAndClose() throws Exception {
        ActivityController<WebAppActivity> controller = webScreen(OA);
        WebAppActivity screen = controller.get();
        // openUrl was called with the application context; the assertion message prints the intent
        // if the flag is missing.
        assertTrue(screen.getIntent().toString(), (screen.getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        SDKWebview page = page(screen);
        assertEquals(OA, shadowOf(page).getLastLoadedUrl());
        String token = LoginAgent.getInstance().getSSOInfo().ssoToken;
        // The SSO token from the login is set as a "_token" cookie for the page.
        assertTrue(CookieManager.getInstance().getCookie(OA).contains("_token=" + token));
        assertTrue(page.getSettings().getUserAgentString().endsWith(" HuaWei-AnyOffice/" + SDKContext.getInstance().getVersion()));

        SubwindowFrame frame = frames(screen.getWindow().getDecorView(), new ArrayList<>()).get(0);
        // Page start plus 40% progress shows the bar at 40; the finish event sets it to 100, and
        // the title comes from onReceivedTitle.
        shadowOf(page).getWebViewClient().onPageStarted(page, OA, null);
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 40);
        assertEquals(View.VISIBLE, frame.progressBar.getVisibility());
        assertEquals(40, frame.progressBar.getProgress());
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "OA portal");
        shadowOf(page).getWebViewClient().onPageFinished(page, OA);
        assertEquals(100, frame.progressBar.getProgress());
        assertEquals("OA portal", frame.title.getText().toString());

        // The local Origin server serves the file; the download dialog shows the open action and
        // the file name taken from the URL.
        try (Origin origin = new Origin()) {
            shadowOf(page).getDownloadListener().onDownloadStart("http://127.0.0.1:" + origin.port() + "/files/report.pdf",
                    "UA", null, "application/pdf", 0);
            View decor = screen.getWindow().getDecorView();
            waitFor(() -> null != withText(decor, SDKStrings.getInstance().get_download_open()));
            assertTrue(null != withText(decor, "report.pdf"));
        }
        // While the page can go back, the back button calls goBack once; when it cannot, the back
        // key finishes the screen.
        shadowOf(page).setCanGoBack(true);
        frame.backLayout.performClick();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        shadowOf(page).setCanGoBack(false);
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
        // Destroying the screen reports a "close" event holding the URL and destroys the WebView.
        assertTrue(tracked("close"), tracked("close").contains(OA));
        assertTrue(shadowOf(page).wasDestroyCalled());
    }

    @Test
    public void webviewFollowsThePolicyAndTheAccessList() throws Exception {
        assertTrue(startSdk());
        // A marker file in the WebView cache folder shows when the cache is cleared.
        File cache = new File(app.getDir("webview", 0), "Cache/page");
        assertTrue(cache.getParentFile().mkdirs() && cache.createNewFile());
        SDKWebview.setUseCache(true);
        new SDKWebview(app);
        // With webappEnable "false" every load is replaced by the bundled deny page, and the cache
        // survives because setUseCache(true) was on.
        Gateway.setPolicy("webappEnable", "false");
        SDKWebview view = new SDKWebview(app);
        view.loadUrl(OA);
        assertEquals("file:///android_asset/deny.html", shadowOf(view).getLastLoadedUrl());
        assertTrue(cache.exists());

        assertEquals(0, login("alice", "alice-pass"));
        Gateway.setPolicy("webappEnable", "true");
        SDKWebview.setUseCache(false);
        // A name with spaces is refused; a valid name is still accepted after that, and it is
        // added as an appsrc query parameter and a user-agent suffix.
        assertTrue(SDKWebview.setAppName("com.example.mail"));
        assertFalse(SDKWebview.setAppName("not an app name"));
        assertTrue(SDKWebview.setAppName("com.example.mail"));
        view = new SDKWebview(app);
        // With the cache switched off, building a view deletes the cache, which happens
        // asynchronously, hence waitFor.
        waitFor(() -> !cache.exists());
        view.loadUrl(OA);
        assertEquals(OA + "?appsrc=com.example.mail", shadowOf(view).getLastLoadedUrl());
        assertTrue(view.getSettings().getUserAgentString().endsWith(" appsrc/com.example.mail"));
        String open = tracked("open");
        assertTrue(open, open.contains(OA) && open.contains("\"vpn\":\"true\""));
        // data isolation swallows the long press before a host listener sees it
        view.setOnLongClickListener(v -> { answers.add("long"); return false; });
        assertTrue(shadowOf(view).getOnLongClickListener().onLongClick(view));
        assertTrue(answers.isEmpty());

        WebViewClient client = shadowOf(view).getWebViewClient();
        // links to a file or to a name outside the VPN load as they are
        assertFalse(client.shouldOverrideUrlLoading(view, "file:///android_asset/doc/image.html"));
        assertTrue(SvnWebViewProxy.getInstance().setExceptionAddressList(true, "wiki"));
        assertFalse(client.shouldOverrideUrlLoading(view, "http://wiki/start"));
        File cookies = new File(app.getDir("webview", 0), "Cookies");
        assertTrue(cookies.createNewFile());
        // A page start deletes the WebView Cookies file, also asynchronously.
        client.onPageStarted(view, "http://crm.corp.example/", null);
        waitFor(() -> !cookies.exists());
        // A host outside the access list gets an HTML page with the apply link; requesting that
        // link reports an "acl" event naming the denied URL.
        WebResourceResponse denied = client.shouldInterceptRequest(view, "http://crm.corp.example/");
        assertEquals("text/html", denied.getMimeType());
        assertTrue(read(denied.getData()).contains("http://anyofficesdkapply/"));
        assertNull(client.shouldInterceptRequest(view, OA));
        client.shouldInterceptRequest(view, "http://anyofficesdkapply/");
        assertTrue(tracked("acl"), tracked("acl").contains("\"apply\":\"http://crm.corp.example/\""));
        WebResourceResponse asset = client.shouldInterceptRequest(view, "anyofficesdk://drawable/back.png");
        assertEquals("image/png", asset.getMimeType());
        assertEquals(app.getAssets().open("drawable/back.png").available(), asset.getData().available());
    }

    /**
     * Reads the whole stream and decodes it as UTF-8.
     */
    private static String read(InputStream in) throws Exception {
        return new String(in.readAllBytes(), "UTF-8");
    }

    @Test
    public void ssoCallbackRunsBeforeTheLoadsItAsksFor() throws Exception {
        assertTrue(startSdk());
        List<String> threads = new ArrayList<>();
        WebApp.setSSOCallback(new ISDKWebViewSSO() {
            @Override public void ssoCallback(String url) { threads.add(url + "@" + Thread.currentThread().getName()); }
            @Override public boolean shouldExcuteCallback(String url) { return url.startsWith("https://mail."); }
        });
        SDKWebview view = new SDKWebview(app);
        view.loadUrl(OA);
        assertEquals(OA, shadowOf(view).getLastLoadedUrl());
        view.loadUrl("https://mail.corp.example/inbox");
        // The mail load happens only after the callback, which runs once and on a thread other
        // than main; the static callback is cleared at the end.
        waitFor(() -> "https://mail.corp.example/inbox".equals(shadowOf(view).getLastLoadedUrl()));
        assertEquals(1, threads.size());
        assertTrue(threads.get(0).startsWith("https://mail.corp.example/inbox@") && !threads.get(0).endsWith("@main"));
        WebApp.setSSOCallback(null);
    }

    @Test
    public void sslErrorsAskTheUserAndHttpAuthIsKeptEncrypted() throws Exception {
        WebAppActivity screen = webScreen(OA).get();
        SDKWebview page = page(screen);
        WebViewClient client = shadowOf(page).getWebViewClient();
        SslCertificate cert = new SslCertificate("CN=oa.corp.example, O=Corp, OU=IT", "CN=Corp CA, O=Corp",
                new Date(0), new Date(4102444800000L));
        SslError error = new SslError(SslError.SSL_UNTRUSTED, cert, OA);
        // With warnings off, every SSL error is cancelled, even a null error, and no dialog
        // appears.
        WebApp.setShowSecurityWarnings(false);
        client.onReceivedSslError(page, sslHandler(), error);
        client.onReceivedSslError(page, sslHandler(), null);
        assertEquals("[cancel, cancel]", answers.toString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        WebApp.setShowSecurityWarnings(true);
        client.onReceivedSslError(page, sslHandler(), error);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        // The neutral button opens a separate details dialog with the subject, issuer, unit and
        // the untrusted reason.
        warning.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(warning, details);
        for (String text : new String[] {"oa.corp.example", "Corp CA", "IT", SDKStrings.getInstance().get_anyoffice_webapp_ssl_untrusted()}) {
            assertTrue(text, null != withText(details.getWindow().getDecorView(), text));
        }
        // Closing the details brings up a dialog whose positive button proceeds; after a reset, a
        // new error answered with the negative button cancels. Final order: cancel, cancel,
        // proceed, cancel.
        details.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowAlertDialog.reset();
        client.onReceivedSslError(page, sslHandler(), error);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("[cancel, cancel, proceed, cancel]", answers.toString());

        // the platform's credential store for the page (not kept by the WebView here)
        Map<String, String[]> store = new HashMap<>();
        WebView view = new WebView(screen) {
            @Override public void setHttpAuthUsernamePassword(String h, String r, String u, String p) { store.put(h + r, new String[] {u, p}); }
            @Override public String[] getHttpAuthUsernamePassword(String h, String r) { return store.get(h + r); }
        };
        // With nothing stored yet, a dialog asks for the user and password; OK stores both
        // encrypted and passes them on in plain.
        client.onReceivedHttpAuthRequest(view, authHandler(true), "oa.corp.example", "OA");
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        type(dialog, SDKStrings.getInstance().get_anyoffice_login_username(), "bob");
        type(dialog, SDKStrings.getInstance().get_anyoffice_login_passward(), "s3cret");
        withText(dialog, SDKStrings.getInstance().get_anyoffie_dialog_nomal_ok()).performClick();
        String[] kept = store.get("oa.corp.exampleOA");
        assertFalse("bob".equals(kept[0]) || "s3cret".equals(kept[1]));
        assertEquals("bob", EncryptTool.decryption(kept[0]));
        // The second request, with reuse on, is answered from the store, decrypted, without a
        // dialog, so the same pair is recorded twice.
        client.onReceivedHttpAuthRequest(view, authHandler(true), "oa.corp.example", "OA");
        assertEquals("[cancel, cancel, proceed, cancel, bob/s3cret, bob/s3cret]", answers.toString());
    }

    /** Types into the shown field with the hint. */
    private static void type(View root, String hint, String text) {
        if (root instanceof EditText && root.isShown() && hint.equals(String.valueOf(((EditText) root).getHint()))) {
            ((EditText) root).setText(text);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            type(((ViewGroup) root).getChildAt(i), hint, text);
        }
    }

    @Test
    public void popupsStackInSubWindowsAndCloseInOrder() throws Exception {
        WebAppActivity screen = webScreen(OA).get();
        SDKWebview page = page(screen);
        View root = screen.findViewById(android.R.id.content);
        // Each popup opens in a new frame: the main page plus two popups give three frames.
        SDKWebview popup = open(page);
        assertNotSame(page, popup);
        shadowOf(popup).getWebChromeClient().onReceivedTitle(popup, "Approve");
        assertEquals("Approve", frames(root, new ArrayList<>()).get(1).title.getText().toString());
        SDKWebview nested = open(popup);
        assertEquals(3, frames(root, new ArrayList<>()).size());

        // The back key destroys only the innermost popup.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(nested).wasDestroyCalled() && !shadowOf(popup).wasDestroyCalled());
        // A late page event from the destroyed view leaves two frames; the popup's own back button
        // then closes it without ending the screen.
        shadowOf(nested).getWebViewClient().onPageStarted(nested, OA, null);
        assertEquals(2, frames(root, new ArrayList<>()).size());
        frames(root, new ArrayList<>()).get(1).backLayout.performClick();
        assertEquals(1, frames(root, new ArrayList<>()).size());
        assertFalse(screen.isFinishing());
    }

    /** The page's window.open: the WebView asks its chrome client for a window and loads into it. */
    private static SDKWebview open(SDKWebview opener) {
        // The transport and message target a main-looper handler; onCreateWindow must accept them,
        // and idle() runs the message so the new view is in the transport.
        WebView.WebViewTransport transport = opener.new WebViewTransport();
        Message msg = Message.obtain(new Handler(Looper.getMainLooper()), 1, transport);
        assertTrue(shadowOf(opener).getWebChromeClient().onCreateWindow(opener, false, true, msg));
        idle();
        return (SDKWebview) transport.getWebView();
    }

    @Test
    public void textSizeBarSetsTheTextZoom() throws Exception {
        WebAppActivity screen = webScreen(OA).get();
        SDKWebview page = page(screen);
        // The zoom starts at 100, and the menu key shows the size bar.
        assertEquals(100, page.getSettings().getTextZoom());
        screen.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        idle();
        BottomTextView sizes = find(screen, BottomTextView.class);
        assertTrue(sizes.isShown());
        // The bar has four equal cells; x at 3.5 cells lands in the fourth, which sets the zoom to
        // 200.
        float cell = sizes.getWidth() / 4f;
        touch(sizes, cell * 3.5f, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        assertEquals(200, page.getSettings().getTextZoom());
        // a cancelled gesture and a touch beside the items choose nothing
        touch(sizes, cell * 0.5f, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL);
        touch(sizes, -5f, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        assertEquals(200, page.getSettings().getTextZoom());
    }

    private static void touch(View view, float x, int... actions) {
        for (int action : actions) {
            // Each action is sent at x and half the view's height, and the event is recycled after
            // dispatch.
            MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, view.getHeight() / 2f, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void fileChooserCallsGoToTheHostsUploadClient() throws Exception {
        assertTrue(startSdk());
        SDKWebview view = new SDKWebview(app);
        view.setWebChromeClient(new AnyOfficeWebChromeClient() {
            @Override public boolean onShowFileChooser(WebView w, ValueCallback<Uri[]> cb, FileChooserParams params) {
                cb.onReceiveValue(new Uri[] {Uri.parse("content://files/report.pdf")});
                return true;
            }
        });
        // The shadow returns the client the WebView really holds, which passes file choosers on to
        // the host's AnyOfficeWebChromeClient.
        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        List<Object> chosen = new ArrayList<>();
        assertTrue(chrome.onShowFileChooser(view, uris -> chosen.add(uris[0]), null));
        chrome.getClass().getMethod("openFileChooser", ValueCallback.class, String.class).invoke(chrome,
                (ValueCallback<Uri>) chosen::add, "image/*");
        assertEquals("[content://files/report.pdf, null]", chosen.toString());

        view.setWebChromeClient(new WebChromeClient());
        // With a plain WebChromeClient nothing handles the chooser and the call returns false.
        assertFalse(shadowOf(view).getWebChromeClient().onShowFileChooser(view, uris -> chosen.add(uris), null));
    }
}
