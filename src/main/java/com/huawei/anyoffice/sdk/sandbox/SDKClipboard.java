/*
 * Stands in for the text clipboard by keeping copied text in native storage and blanking the
 * system clipboard. setText clears the system clipboard and stores the text natively. getText
 * prefers non-blank system text and otherwise reads native storage. onPause stashes the system
 * clipboard text in a field and overwrites it, and onResume restores it only if the clipboard
 * still holds the single space left behind, so the two are meant to be called as a pair.
 */
package com.huawei.anyoffice.sdk.sandbox;

import android.content.Context;
import android.text.ClipboardManager;
import android.text.TextUtils;

import com.huawei.anyoffice.sdk.SDKContext;
import com.huawei.anyoffice.sdk.log.Log;

public class SDKClipboard extends ClipboardManager {

	private String TAG = "SDKClipboard";

	private static SDKClipboard instance = null;

	private SDKClipboard() {

	}

	public static SDKClipboard getInstance() {
		if (null == instance) {
			instance = new SDKClipboard();
		}
		return instance;
	}

	private String text;

	public void onPause(Context context) {

		if (null == context) {
			Log.e(TAG, " SVN_API_Clipboard_FrontToBack para is null ");
			return;
		}
		CharSequence clipCharSequence = "";
		ClipboardManager clip = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// A missing service or empty clipboard returns before the stashed text is replaced, so an
		// earlier stash survives.
		if (null == clip || null == (clipCharSequence = clip.getText())) {
			return;
		}
		text = clipCharSequence.toString();
		// overwrite the system clipboard repeatedly so earlier content is not kept
		String[] spaces = new String[20];
		// Builds strings of 1 to 20 spaces. Each is written in turn, followed by a single space,
		// which is the marker onResume checks for.
		spaces[0] = " ";
		for (int i = 1; i < 20; i++) {
			spaces[i] = spaces[i - 1] + " ";
		}
		for (int j = 0; j < 20; j++) {
			clip.setText(spaces[j]);
		}
		clip.setText(" ");

		Log.d(TAG, " SVN_API_Clipboard_FrontToBack ");

	}

	public void onResume(Context context) {

		if (null == context) {
			Log.e(TAG, " SVN_API_Clipboard_BackToFront para is null ");
			return;
		}
		ClipboardManager clip = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		if (null == clip) {
			return;
		}
		// Any clipboard content other than the single-space marker means something was copied
		// while paused, so it is kept instead of restored.
		if ((null != clip.getText()) && (!" ".equals(clip.getText()))) {
			return;
		}
		if ((null != text) && (!text.equals(""))) {
			clip.setText(text);
		}

		Log.d(TAG, " SVN_API_Clipboard_BackToFront ");

	}

	@Override
	public CharSequence getText() {
		Context context = SDKContext.getInstance().getAppContext();
		String text;
		if (null != context) {
			ClipboardManager clip = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			if (null != clip && null != clip.getText()) {
				text = clip.getText().toString();
				// "" and " " are the placeholders written by clearSysClipboard and onPause, so
				// they count as empty and fall through to native storage.
				if (!text.equals("") && !text.equals(" ")) {
					Log.i(TAG, "gettext from sys");
					return clip.getText();
				}
			}
		}
		Log.i(TAG, "gettext from sdk");
		return nativeGetText();
	}

	private void clearSysClipboard() {
		Context context = SDKContext.getInstance().getAppContext();
		if (null == context) {
			Log.e(TAG, "clearSysClipboard: SDK not init");
			return;
		}

		ClipboardManager clip = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		if (null == clip) {
			Log.e(TAG, "clearSysClipboard: get sys clip service failed");
			return;
		}

		clip.setText(" ");
		clip.setText("");
	}

	@Override
	public void setText(CharSequence text) {
		clearSysClipboard();
		nativeSetText(text.toString());
	}

	public boolean hasText() {
		// getText() also gives the system clipboard's text.
		return nativeHasText() || !TextUtils.isEmpty(getText());
	}

	private native void nativeSetText(String text);

	private native String nativeGetText();

	private native boolean nativeHasText();
}
