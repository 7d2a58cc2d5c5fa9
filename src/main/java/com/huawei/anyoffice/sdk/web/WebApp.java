package com.huawei.anyoffice.sdk.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.huawei.anyoffice.sdk.ui.ISDKWebViewSSO;
import com.huawei.anyoffice.sdk.ui.SDKWebview;
import com.huawei.anyoffice.sdk.ui.WebAppActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * method to open url in SDK webview
 */

public class WebApp {

	// controls whether the inputView is used when the webview is started
	private static boolean USE_INPUTVIEW = false;

	// whether WebappController asks the user about SSL errors (else the load is cancelled)
	private static boolean SHOW_SECURITY_WARNINGS = true;

	// intranet host names (without a dot) and the host or address SDKWebview loads instead
	private static Map<String, String> HOST_MAPPING = new HashMap<String, String>();

	/**
	 * The method to open url in webview without SSO and with screenshot allowed
	 * @param context the object of Activity or application
	 * @param url the URL to open by webview
	 */
	public static void openUrl(Context context, String url) {
		openUrl(context, url, false, false);
	}

	/**
	 * The method to open url in webview with screenshot allowed
	 * @param context the object of Activity or application
	 * @param url the URL to open by webview
	 * @param useSSO sso switch parameter. set to true when sso is enable, else false
	 */
	public static void openUrl(Context context, String url, boolean useSSO) {
		openUrl(context, url, useSSO, false);
	}
	
	/**
	 * open url in sdk webview
	 * @param context The context object
	 * @param url  the web to display
	 * @param useSSO  whether to use SSO function
	 * @param disableScreenShot control the screenshot or screen record
	 */
	public static void openUrl(Context context, String url, boolean useSSO, boolean disableScreenShot) {
		Intent intent = new Intent();
		intent.setClass(context, WebAppActivity.class);
		// These extra keys are read by WebAppActivity; renaming any of them breaks that link.
		intent.putExtra("url", url);
		intent.putExtra("sso", useSSO);
		intent.putExtra("disableScreenShot", disableScreenShot);
		// The value is read now, so setUseInputView only affects openUrl calls made after it.
		intent.putExtra("shoulduseInputView", USE_INPUTVIEW);
		// Outside an Activity, starting an activity needs FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
	
	/**
	 * Custom SSO callback
	 * @param callback The custom callback to use
	 */
	public static void setSSOCallback(ISDKWebViewSSO callback) {
		SDKWebview.setSSOCallback(callback);
	}
	
	/**
	 * Set the custom SSO callback, also run (with a null url) every timeout minutes
	 * @param callback The custom callback to use
	 * @param timeout  the interval in minutes
	 */
	public static void setSSOCallback(ISDKWebViewSSO callback, long timeout) {
		SDKWebview.setSSOCallback(callback, timeout);
	}
	
	/**
	 * Set the USE_INPUTVIEW Before calling the openUrl interface
	 * to make input function available
	 * @param useInputView
	 */
	public static void setUseInputView(boolean useInputView) {
		// Static and shared by every later openUrl call until it is changed again.
		USE_INPUTVIEW = useInputView;
	}

	/**
	 * Open a file (a content: url) of a type the SDK can show in the SDK webview
	 * @param context The context object
	 * @param url the content url of the file
	 * @param fileType the file's type, which the webview finds itself from the url
	 */
	public static void openUrl(Context context, String url, String fileType) {
		openUrl(context, url, false, false);
	}

	/**
	 * Whether SSL errors of web pages are shown to the user before the page loads (default true)
	 * @param show false to cancel the load without asking
	 */
	public static void setShowSecurityWarnings(boolean show) {
		SHOW_SECURITY_WARNINGS = show;
	}

	public static boolean getShowSecurityWarnings() {
		return SHOW_SECURITY_WARNINGS;
	}

	/**
	 * Set the hosts to use for intranet host names without a dot, before their names are resolved
	 * @param hostMapping host name to host or address; null clears it
	 */
	public static void setHostMapping(Map<String, String> hostMapping) {
		HOST_MAPPING = null == hostMapping ? new HashMap<String, String>() : new HashMap<String, String>(hostMapping);
	}

	public static Map<String, String> getHostMapping() {
		return HOST_MAPPING;
	}

}
