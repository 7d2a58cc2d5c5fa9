package com.huawei.anyoffice.sdk;

/**
 * helper class do something if some event happen
*/
public class SDKEventHandler {
    
	/**
	 * resume this app
	 */
	public void applicationDidBecomeActive(){
		// Tells the native layer that the app has come to the foreground.
		nativeEnterForeground();
	}
	
	/**
	 * native function for resume this app
	 */
	private native void nativeEnterForeground();	

}
