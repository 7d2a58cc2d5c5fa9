/*
 * Runs one web page in an SDKWebview, with back, close and menu-key handling. onCreate builds the
 * frame, configures the webview through setWebView, then loads the url from the intent, through
 * single sign-on when asked. The clients in setWebView keep the frame's title and progress bar in
 * step with the page, open popups as WebAppSubWindow frames over the content view, and send SSL
 * errors to the controller. goBack finds the topmost SubwindowFrame so back acts on the newest
 * popup first. onDestroy tears the webview down before the activity.
 */
package com.huawei.anyoffice.sdk.ui;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.huawei.anyoffice.sdk.SDKPolicy;
import com.huawei.anyoffice.sdk.download.DownloadManager;
import com.huawei.anyoffice.sdk.download.FileOpenView;
import com.huawei.anyoffice.sdk.exception.UserNotAuthenticatedException;
import com.huawei.anyoffice.sdk.log.Log;
import com.huawei.anyoffice.sdk.sandbox.SDKScreenShot;

/**
 * The SDK's web screen, started by WebApp.openUrl with the extras url, sso, disableScreenShot and
 * shoulduseInputView. It shows the url in an SDKWebview inside a SubwindowFrame (title, load
 * progress, back, close; the menu key opens the text size bar). SSL errors and HTTP auth go to
 * WebappController, popups (window.open) to WebAppSubWindow, downloads to DownloadManager.
 */
public class WebAppActivity extends SDKBaseActivity {
    private static final String TAG = "WebAppActivity";

    /**
     * The main frame. Popup frames are added later above it in the content view.
     */
    private SubwindowFrame mFrame;
    private SDKWebview mWebView;
    /**
     * Handles this screen's SSL errors and HTTP auth requests; it is created before anything can
     * call it.
     */
    private WebappController mController;
    // downloads of the page and its popups, shown in the screen's download bar
    private final DownloadListener mDownloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                long contentLength) {
            DownloadManager.getInstance().startDownload(WebAppActivity.this, url, userAgent, contentDisposition,
                    mimetype, contentLength, new FileOpenView());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mController = new WebappController(this);
        mFrame = new SubwindowFrame(this, getIntent().getBooleanExtra("shoulduseInputView", false));
        setContentView(mFrame);
        // The webview is owned by the frame; the activity keeps only a reference for configuring
        // and loading.
        mWebView = mFrame.mWebview;
        // Configured before any load, so the first page already gets the policy settings and
        // clients.
        setWebView();
        mFrame.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        mFrame.closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String url = getIntent().getStringExtra("url");
        Log.i(TAG, "open " + url);
        if (getIntent().getBooleanExtra("sso", false)) {
            mWebView.loadUrlSingleSignOn(url);
        } else {
            mWebView.loadUrl(url);
        }
    }

    /**
     * The policy's settings and the screen's clients for the page's webview.
     */
    private void setWebView() {
        // If the user is not authenticated, the policy settings are skipped and the webview
        // defaults stay. The fixed settings below are applied either way.
        try {
            SDKPolicy policy = SDKPolicy.getInstance();
            mWebView.getSettings().setDefaultZoom(policy.getDefaultZoom());
            mWebView.getSettings().setGeolocationEnabled(policy.enableLocation());
            mWebView.getSettings().setLoadsImagesAutomatically(!policy.reduceFlow());
            mWebView.getSettings().setDefaultTextEncodingName(policy.defaultEncoding());
        } catch (UserNotAuthenticatedException e) {
            Log.e(TAG, "setWebView " + e.getMessage());
        }
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Both of these are needed for window.open to reach onCreateWindow below, instead of being
        // ignored or loading in place.
        mWebView.getSettings().setSupportMultipleWindows(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        // Pinch zoom stays on, but no zoom buttons are drawn.
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.setDownloadListener(mDownloadListener);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                mFrame.title.setText(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar ignores lower values, so progress only moves forward within one load.
                mFrame.progressBar.setProgressValue(newProgress);
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // The popup is attached over the activity's content view, which is what topFrame
                // later searches. It shares the download listener so its downloads show in the
                // same bar.
                WebAppSubWindow subWindow = new WebAppSubWindow(findViewById(android.R.id.content), WebAppActivity.this);
                subWindow.setMainWebView(mWebView);
                subWindow.showSubWindow(resultMsg, mDownloadListener);
                // True tells the webview the new window is handled; the popup completes resultMsg
                // itself.
                return true;
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mFrame.progressBar.setVisibility(View.VISIBLE);
                mFrame.progressBar.beginLoad();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mFrame.progressBar.setVisibility(View.INVISIBLE);
                mFrame.progressBar.endLoad();
                // A page that sent no title shows its url instead.
                if (0 == mFrame.title.getText().length()) {
                    mFrame.title.setText(url);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                mController.onReceivedSslError(view, handler, error);
            }
        });
    }

    /**
     * HTTP auth of the screen's webviews (SDKWebview hands it here).
     */
    public void handleHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        mController.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    /**
     * Back: the top popup goes back or closes, else the page goes back through its history, else
     * the screen closes.
     */
    private void goBack() {
        // topFrame cannot return null here, because mFrame is part of the content view.
        SubwindowFrame top = topFrame(findViewById(android.R.id.content));
        if (top != mFrame) {
            // The popup's own back button handler decides whether it goes back in its history or
            // closes.
            top.backLayout.performClick();
        } else if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    /**
     * The frame drawn last (the top one) under view.
     */
    private static SubwindowFrame topFrame(View view) {
        if (view instanceof SubwindowFrame) {
            return (SubwindowFrame) view;
        }
        if (view instanceof ViewGroup) {
            // Children are scanned from last to first, and the last child is drawn on top. With
            // children [mFrame, popup], the popup is returned. The search does not descend into a
            // frame it finds.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                SubwindowFrame frame = topFrame(((ViewGroup) view).getChildAt(i));
                if (null != frame) {
                    return frame;
                }
            }
        }
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            goBack();
            return true;
        }
        // The menu key only opens the text size bar; the key is consumed.
        if (KeyEvent.KEYCODE_MENU == keyCode) {
            mFrame.showBottomTitleBar();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // after the policy's screenshot setting, which the base activity applies here
        if (getIntent().getBooleanExtra("disableScreenShot", false)) {
            SDKScreenShot.disableScreenShot(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Run first, while the webview is still alive, then loading is stopped before destroy.
        mWebView.sendCloseEventToTracker();
        mWebView.stopLoading();
        mWebView.destroy();
        super.onDestroy();
    }
}
