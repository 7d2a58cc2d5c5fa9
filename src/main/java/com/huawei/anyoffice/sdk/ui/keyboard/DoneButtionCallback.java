package com.huawei.anyoffice.sdk.ui.keyboard;

/**
 * Callback for the done button of the safe keyboard.
 */
public interface DoneButtionCallback {

	/**
	 * Called when the done (login) key is pressed, after the keyboard is hidden. It runs on a
	 * new worker thread, not on the UI thread.
	 */
	void receiveLoginResult();
}
