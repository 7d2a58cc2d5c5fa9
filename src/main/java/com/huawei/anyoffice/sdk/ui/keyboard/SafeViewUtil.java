package com.huawei.anyoffice.sdk.ui.keyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Util of create view component .
 *
 */

public class SafeViewUtil{

	private final int PAD_TEXTSIZE = 28;

	private final int PHONE_TEXTSIZE = 18;

	private final String WEBVIEW_USER_AGENT = "HUAWEI MediaPad Build/HuaweiMediaPad) AppleWebKit";
	/**
	 * Instance
	 */
	private volatile static SafeViewUtil instance = null;

	/**
	 * Content of screenH
	 */
	private int screenHeight;

	/**
	 * Content of screenW
	 */
	private int screenWidth;

	/**
	 * screen density
	 */
	private float screenDensity;

	/**
	 * Content of mTextSize
	 */
	private int mTextSize = 0;

	/**
	 * The constructor
	 */
	public SafeViewUtil() {
	}

	/**
	 * The method to get instance
	 *
	 * @return
	 */

	public static SafeViewUtil getInstance() {
		// Double-checked locking: the volatile field lets the unsynchronized first check see a
		// fully built instance, and the second check stops two threads that both saw null from
		// each creating one.
		if (instance == null) {
			synchronized (SafeViewUtil.class) {
				if (null == instance) {
					instance = new SafeViewUtil();
				}
			}
		}
		return instance;
	}

	// Converts dp to px using the current screen density
	public int dp2px(Context context, int n) {
		// Screen metrics are re-read on every call, so the result follows the current display
		// density rather than a cached value.
		initScreenSize(context);
		return (int) (n * screenDensity);
	}

	/**
	 * The method to get screen height
	 *
	 * @param ctx
	 * 			  The context object
	 * @return
	 */

	public int getScreenHeight(Context ctx) {
		initScreenSize(ctx);
		return screenHeight;
	}
	/**
	 * Get screen width
	 *
	 * @param ctx
	 * @return
	 */

	public int getScreenWidth(Context ctx) {
		initScreenSize(ctx);
		return screenWidth;
	}

	/**
	 * The method to init screen size
	 *
	 * @param ctx
	 * 			  The context object
	 */

	public void initScreenSize(Context ctx) {
		// The context must be an Activity; any other Context makes this cast throw
		// ClassCastException.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
		screenDensity = dm.density;
	}
	/**
	 * The method to get safe linearLayout
	 *
	 * @param ctx
	 * @return
	 */

	public LinearLayout getSafeLinearLayout(Context ctx){
		LinearLayout linearLayout = new LinearLayout(ctx);
		// Full width, height fitted to the content.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setLayoutParams(params);
		return linearLayout;
	}
	/**
	 * Get root view
	 *
	 * @param ctx
	 * @return
	 */
	public LinearLayout getRootLayout(Context ctx){
		LinearLayout linearLayout = new LinearLayout(ctx);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(1, 1, 1, 1);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		// The 1px margins on each button let this grey background show through as grid lines
		// between keys.
		linearLayout.setBackgroundColor(Color.rgb(204, 204, 204));
		linearLayout.setLayoutParams(params);
		return linearLayout;
	}

	/**
	 * Get keyboard button
	 *
	 * @param ctx
	 * 			  The context object
	 * @param text
	 *
	 * @param num
	 * 			  The layout weight of the button
	 * @return
	 */

	public Button getSafeKeyButton(Context ctx , String text, int num){
		Button button = new Button(ctx);
		// Each key is a twelfth of the screen height, e.g. 1920 / 3 / 4 = 160 px.
		int height = getScreenHeight(ctx) / 3 /4;
		// Width 0 with a weight lets the parent row share its width among the keys in proportion
		// to their weights.
		LinearLayout.LayoutParams params =
				new LinearLayout.LayoutParams(0, height);
		params.weight = num;
		params.setMargins(1, 1, 1, 1);
		int textSize =getTextSize(ctx);
		button.setText(text);
		button.setTextSize(textSize);
		button.setPadding(0, 0, 0, 0);
		button.setBackgroundColor(Color.WHITE);
		button.setLayoutParams(params);
		return button;
	}

	/**
	 * Get keyboard button
	 *
	 * @param ctx
	 * 			The context object
	 * @param text
	 * @return
	 */

	public Button getSafeKeyButton(Context ctx , String text){
		return getSafeKeyButton(ctx, text, 1);
	}

	/**
	 * Get safe keyboard button font size obtained according to the screen size
	 *
	 * @param ctx View's context object
	 * @return textSize
	 */
	private int getTextSize(Context ctx) {

		// Zero means not yet computed; the size is worked out once and reused for every later
		// button.
		if (0 == mTextSize) {

			if (getScreenSize(ctx) > 7.1) {
				// 7.1 inch to the PAD font size (pix)
				mTextSize = PAD_TEXTSIZE;
			} else {
				// The phone font size (pix)
				WebView webview = new WebView(ctx);
				String webviewUserAgentStr = webview.getSettings().getUserAgentString();
				// A device that reports this user-agent fragment gets the pad size even when its
				// diagonal is 7.1 inches or less.
				if (webviewUserAgentStr.contains(WEBVIEW_USER_AGENT)) {
					mTextSize = PAD_TEXTSIZE;
				} else {
					mTextSize = PHONE_TEXTSIZE;
				}
			}
		}

		return mTextSize;
	}

	/**
	 * The method to get screen diagonal size in inches
	 *
	 * @param ctx
	 * 			The context object
	 * @return
	 */
	public double getScreenSize(Context ctx) {
		final DisplayMetrics dm = new DisplayMetrics();
		((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Diagonal in pixels, e.g. 1080x1920 gives about 2203 px; dividing by 160 * density (3.0)
		// gives about 4.6 inches.
		double diagonalPixels = Math.sqrt(Math.pow(dm.widthPixels, 2) + Math.pow(dm.heightPixels, 2));
		return diagonalPixels / (160 * dm.density);
	}
}
