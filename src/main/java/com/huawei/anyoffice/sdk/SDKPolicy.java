/*
 * Exposes policy values delivered by native code as Java getters, with one private native method
 * behind each policy. Most getters return the native boolean unchanged. getDefaultZoom and
 * defaultEncoding translate native integer codes into a WebSettings zoom density and a charset
 * name. A single lazily created instance is shared through getInstance.
 */
package com.huawei.anyoffice.sdk;

import android.webkit.WebSettings;

import com.huawei.anyoffice.sdk.exception.UserNotAuthenticatedException;

/**
 * SDK 策略类
 */
public class SDKPolicy {

	/**
	 * SDK Policy 单例
	 */
	private static SDKPolicy instance = null;

	private SDKPolicy()
	{
	}
	
	/**
	 * 获取SDK Policy单例
	 * 
	 * @return SDKPolicy
	 * @throws UserNotAuthenticatedException 当前用户未认证的用户异常
	 */
	public static SDKPolicy getInstance() throws UserNotAuthenticatedException
	{
		// Creates the instance on the first call and returns the same object afterwards; this body
		// never throws the declared UserNotAuthenticatedException.
		if (null == instance) {
			instance = new SDKPolicy();
		}
		return instance;
	}

	/**
	 * 过滤政策
	 * 
	 * @return SDK是否使用VPN
	 */
	public boolean useSecureTransfer(){
		// Nothing is cached, so each call queries native code again.
		return nativeUsel4vpn();
	}

	private native boolean nativeUsel4vpn();

	/**
	 * 数据隔离政策
	 * 
	 * @return SDK是否启用数据隔离
	 */
	public boolean enableDataIsolation(){
		return nativeEnableDataIsolation();
	}

	private native boolean nativeEnableDataIsolation();

	/**
	 * 禁止弹窗政策
	 */
	public boolean blockPopupWindow(){
		return nativeBlockPopupWindow();
	}

	private native boolean nativeBlockPopupWindow();

	/**
	 * 启用位置政策
	 */
	public boolean enableLocation(){
		return nativeEnableLocation();
	}

	private native boolean nativeEnableLocation();

	/**
	 * 流量缩减政策
	 */
	public boolean reduceFlow(){
		return nativeReduceFlow();
	}
	
	private native boolean nativeReduceFlow();
	
	/**
	 * 清除密码政策
	 */
	public boolean clearPassWord(){
		return nativeClearPassWord();
	}
	
	private native boolean nativeClearPassWord();
	
	/**
	 * 清除Cookie政策
	 */
	public boolean clearCookie(){
		return nativeClearCookie();
	}

	private native boolean nativeClearCookie();
	
	/**
	 * 获取默认缩放,或字体大小
	 * 
	 * @return 默认字体大小类型(远近)
	 */
	public WebSettings.ZoomDensity getDefaultZoom(){
		// Code 1 maps to FAR and 2 to CLOSE; any other value, such as 0 or 3, falls through to
		// MEDIUM.
		int defaultZoom = nativeGetDefaultZoom();
		switch (defaultZoom)
		{
		case 1:	
			return WebSettings.ZoomDensity.FAR;
		case 2:
			return WebSettings.ZoomDensity.CLOSE;
		}
		return WebSettings.ZoomDensity.MEDIUM;
	}

	private native int nativeGetDefaultZoom();
	
	/**
	 * 默认编码政策
	 * 
	 * @return 字符集
	 */
	public String defaultEncoding(){
		// Codes 1 through 6 each select a fixed charset name, and any other code, including 0 or a
		// negative value, yields UTF-8. For example, 2 returns GBK and 7 returns UTF-8.
		int encoding = nativeGetDefaultEncoding();
		switch (encoding)
		{
		case 1:
			return "Latin-1";
		case 2:
			return "GBK";
		case 3:
			return "Big5";
		case 4:
			return "ISO-2022-JP";
		case 5:
			return "SHIFT_JIS";
		case 6:
			return "EUC-JP";
		}
		return "UTF-8";
	}

	private native int nativeGetDefaultEncoding();

	/**
	 * 屏幕截图政策
	 * 
	 * @return 是否禁止截屏
	 */
	public boolean shouldDisableScreenShot(){
		return nativeShouldDisableScreenShot();
	}


	private native boolean nativeShouldDisableScreenShot();

	/**
	 * 获取WebApp是否可用
	 * 
	 * @return WebApp是否可用
	 */
	public boolean webappEnable(){
		return nativeGetWebappEnable();
	}


	private native boolean nativeGetWebappEnable();


	/**
	 * 埋点政策
	 * 
	 * @return boolean
	 */
	public boolean trackerEnable(){
		return nativeTrackerEnable();
	}

	private native boolean nativeTrackerEnable();
	
	
	/**
	 * 埋点加密政策
	 * 
	 * @return boolean
	 */
	public boolean secTrackerEnable(){
		return nativeSecTrackerEnable();
	}

	private native boolean nativeSecTrackerEnable();
	
	
	/**
	 * 获取是否开启截屏日志输出
	 *
	 * @return  boolean
	 */
	public boolean screenShotLogEnable(){
		return nativeScreenShotLogEnable();
	}

	private native boolean nativeScreenShotLogEnable();
	
	
	/**
	 * 获取是否开启截屏图片输出
	 *
	 * @return  boolean
	 */
	public boolean screenShotPicEnable(){
		return nativeScreenShotPicEnable();
	}

	private native boolean nativeScreenShotPicEnable();
}
