/*
 * Shows a page that another WebView opened as a new window, in a full-size frame laid over the
 * activity's root view. showSubWindow creates a SubwindowFrame, takes its SDKWebview and
 * configures it through setWebView. It then wires the back and close buttons and attaches the
 * frame to the root. Last, it hands the WebView to the opener through the WebViewTransport in
 * resultMsg. dismissSubWindow destroys and clears the WebView and frame fields, and the callbacks
 * check them for null. A page here can open a further window, which gets its own WebAppSubWindow
 * in a new frame under the same root.
 */
package com.huawei.anyoffice.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.huawei.anyoffice.sdk.SDKPolicy;
import com.huawei.anyoffice.sdk.exception.UserNotAuthenticatedException;
import com.huawei.anyoffice.sdk.log.Log;

public class WebAppSubWindow {
	private static final String TAG = "WebappSubWindow";
	private static final int ID_TITLE_BAR = 0x00000001;

	/** The webview of subwindow */
	private SDKWebview mWebView;
	/** The mainwebview of subwindow */
	private SDKWebview mMainWebView;
	/** The container of the subwindow view */
	private SubwindowFrame mSubViewContainer;
	/**
	 * One shared instance, used whenever a subwindow is attached so that it fills the root.
	 */
	private static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT);

	/** The activity's content root view */
	private View mContentView;
	/** The context of the subwindow */
	private Context mContext;
	// when set, received page titles are not shown in the title bar
	private boolean shouldUseInputView = false;
	// the downloadlistener of the mainwindow
	private DownloadListener mDownloadListener;
	public void setMainWebView(SDKWebview view) {
		this.mMainWebView = view;
	}

	/**
	 * root must be a ViewGroup and context an Activity, because both are cast when frames are
	 * added and when the close button finishes the activity.
	 */
	public WebAppSubWindow(View root, Context context) {
		this.mContentView = root;
		this.mContext = context;
	}

	/**
	 * Set the activity root view, which holds the subwindow views.
	 * 
	 * @param root
	 *            : The root view to hold the subwindow view
	 * @throws IllegalArgumentException
	 *             if root is null
	 */
	protected void setContentContainer(View root) {
		if (root != null) {
			this.mContentView = root;
		} else {
			Log.e(TAG, "setContentContainer failed");
			throw new IllegalArgumentException("can't set contentview to null!");
		}
	}

	protected void setWebView() {
		if (null == this.mWebView) {
			Log.e(TAG, "subwindow webview is null, set failed");
			return;
		}
		SDKPolicy policy;
		// Without an authenticated user there is no policy, and the method returns with the
		// WebView's settings and clients left unchanged.
		try {
			policy = SDKPolicy.getInstance();
		} catch (UserNotAuthenticatedException e) {
			Log.e(TAG, "subwindow " + e.getMessage());
			return;
		}
		// Remove the javascript interfaces the platform adds by default
		this.mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
		this.mWebView.removeJavascriptInterface("accessibility");
		this.mWebView.removeJavascriptInterface("accessibilityTraversal");
		// Multiple-window support plus automatic window opening let scripts call window.open,
		// which arrives at onCreateWindow below.
		this.mWebView.getSettings().setSupportMultipleWindows(true);
		this.mWebView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		this.mWebView.getSettings().setDefaultFontSize(18);
		// 由策略接口设置默认缩放
		this.mWebView.getSettings().setDefaultZoom(policy.getDefaultZoom());
		this.mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// 根据在线策略控制
		this.mWebView.getSettings().setGeolocationEnabled(
				policy.enableLocation());
		// Images are not loaded automatically when the policy asks to reduce traffic.
		this.mWebView.getSettings().setLoadsImagesAutomatically(
				!policy.reduceFlow());
		this.mWebView.getSettings().setDefaultTextEncodingName(
				policy.defaultEncoding());
		this.mWebView.getSettings().setJavaScriptEnabled(true);
		this.mWebView.getSettings().setUseWideViewPort(true);
		this.mWebView.getSettings().setLoadWithOverviewMode(true);
		this.mWebView.getSettings().setSupportZoom(true);
		this.mWebView.getSettings().setBuiltInZoomControls(true);
		this.mWebView.getSettings().setDisplayZoomControls(false);
		// 不保存密码和表单数据
		this.mWebView.getSettings().setSavePassword(false);
		this.mWebView.getSettings().setSaveFormData(false);
		this.mWebView.getSettings().setDomStorageEnabled(true);
		this.mWebView.getSettings().setDatabaseEnabled(true);
		this.mWebView.getSettings().setAppCacheEnabled(true);
		this.mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onCloseWindow(WebView window) {
				// The subwindow is dismissed even when some other window asked to close; the
				// mismatch is only logged.
				if (window != mWebView) {
					Log.e(TAG, "Can't close the window");
				}
				dismissSubWindow();
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (!shouldUseInputView) {
					if (null != mSubViewContainer
							&& null != mSubViewContainer.title) {
						mSubViewContainer.title.setText(title);
					}
				}
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress is applied only while the bar is visible, which is between
				// onPageStarted and onPageFinished.
				if (null != mSubViewContainer
						&& mSubViewContainer.progressBar.getVisibility() == View.VISIBLE) {
					mSubViewContainer.progressBar.setProgressValue(newProgress);
				}

				super.onProgressChanged(view, newProgress);
			}

			@Override
			public boolean onCreateWindow(WebView view, boolean dialog,
					boolean userGesture, Message resultMsg) {
				Log.i(TAG, "SubWindow onCreateWindow");
				// Each nested window gets its own FrameLayout in the root as its container and
				// inherits the download listener. This WebView becomes its main view, so
				// dismissing the child returns focus here. Returning true tells WebView the window
				// was created, and showSubWindow completes it by sending resultMsg.
				FrameLayout subWindowContainer = new FrameLayout(mContext);
				ViewGroup.LayoutParams subWindowContainerParams = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				subWindowContainer.setLayoutParams(subWindowContainerParams);
				((ViewGroup) mContentView).addView(subWindowContainer);
				WebAppSubWindow subWindow = new WebAppSubWindow(
						subWindowContainer, mContext);
				subWindow.setMainWebView(mWebView);
				subWindow.showSubWindow(resultMsg, mDownloadListener);
				return true;
			}
		});
		// 设置webview client
		this.mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.i("SDKWebView", "WebAppSubActivity -> onPageStarted");
				// As in onPageFinished, a page that starts after dismissSubWindow cleared the
				// container is ignored.
				if (null == mSubViewContainer)
					return;
				mSubViewContainer.progressBar.setVisibility(View.VISIBLE);
				mSubViewContainer.progressBar.beginLoad();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.i("SDKWebView", "WebAppSubActivity -> onPageFinished");
				if (null == mSubViewContainer)
					return;
				// 如果没拿到标题，则展示url
				if (null != mSubViewContainer.title
						&& (null == mSubViewContainer.title.getText() || mSubViewContainer.title
								.getText().toString().equals(""))) {
					mSubViewContainer.title.setText(url);
				}
				if (null != mSubViewContainer.progressBar) {
					mSubViewContainer.progressBar.setVisibility(View.INVISIBLE);
					mSubViewContainer.progressBar.endLoad();
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("SDKWebView",
						"WebAppSubActivity -> shouldOverrideUrlLoading");
				// False lets this WebView load each link itself.
				return false;
			}

		});
	}

	private View.OnClickListener onBack = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (null != mWebView && mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				dismissSubWindow();
			}

		}
	};

	/**
	 * Returns false only when there is no WebView, leaving the back press to the caller. Otherwise
	 * it steps back in history, or on the first page dismisses the subwindow, and returns true.
	 */
	public boolean goBack() {
		if (null == mWebView)
			return false;

		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			dismissSubWindow();
		}

		return true;
	}

	private View.OnClickListener onClose = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Unlike back, close ends the whole activity, not just this subwindow.
			if (null != mWebView) {
				mWebView.stopLoading();
				mWebView.destroy();
			}
			((Activity) mContext).finish();
		}
	};

	protected void dismissSubWindow() {
		// Remove the view from root.
		((ViewGroup) mContentView).removeView(mSubViewContainer);
		// Clear the memory for safety
		if (mWebView != null) {
			mWebView.stopLoading();
			mWebView.destroy();
			// Clearing these makes later WebViewClient callbacks, which check mSubViewContainer,
			// do nothing; the container is cleared only together with the WebView.
			mWebView = null;
			mSubViewContainer = null;
		}
		// Focus returns to the WebView that opened this window.
		if (null != mMainWebView) {
			mMainWebView.requestFocus();
		}
	}

	/**
	 * Show the sub window with the WebView.
	 * 
	 * @param resultMsg
	 *            : The message carrying the WebViewTransport of the new window
	 * @param listener
	 *            : The download listener for the sub window's WebView
	 */
	protected void showSubWindow(Message resultMsg, DownloadListener listener) {
		// Kept so windows opened from this one reuse the same download listener.
		this.mDownloadListener = listener;
		mSubViewContainer = new SubwindowFrame(mContext);
		// mWebView must be assigned before setWebView, which returns early when it is null.
		mWebView = mSubViewContainer.mWebview;
		// 设置webview一些属性，包括本地存储、js等
		setWebView();
		// 为webview添加下载监听器
		this.mWebView.setDownloadListener(listener);
		mSubViewContainer.backLayout.setOnClickListener(onBack);
		mSubViewContainer.closeLayout.setOnClickListener(onClose);
		if (null != mContentView) {
			// A view can have only one parent, and adding it while attached elsewhere throws
			// IllegalStateException.
			if (mSubViewContainer.getParent() != null) {
				((ViewGroup) mSubViewContainer.getParent())
						.removeView(mSubViewContainer);
			}
			((ViewGroup) mContentView).addView(mSubViewContainer,
					COVER_SCREEN_PARAMS);
			mWebView.requestFocus();

		} else {
			Log.e("SDK", "Webapp: subwindow show failed, content is null");
		}
		// resultMsg.obj is the WebViewTransport given to onCreateWindow. Setting the WebView and
		// sending the message lets the opener's page load into it, and this runs even when the
		// frame could not be shown.
		WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
		transport.setWebView(mWebView);
		resultMsg.sendToTarget();
	}

}
