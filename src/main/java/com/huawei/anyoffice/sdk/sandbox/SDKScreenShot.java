/*
 * Toggles the window's FLAG_SECURE, which blocks screenshots of the activity's content while set;
 * a null window is skipped.
 */
package com.huawei.anyoffice.sdk.sandbox;

import android.app.Activity;
import android.view.Window;

public class SDKScreenShot {

	public static void disableScreenShot(Activity activity) {
		Window win = activity.getWindow();
		if (null != win)
			win.addFlags(android.view.WindowManager.LayoutParams.FLAG_SECURE);
	}

	public static void ableScreenShot(Activity activity) {
		Window win = activity.getWindow();
		if (null != win)
			win.clearFlags(android.view.WindowManager.LayoutParams.FLAG_SECURE);
	}
}
