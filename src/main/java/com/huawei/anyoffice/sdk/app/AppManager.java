/*
 * Checks for app updates through a native call and installs packages either through a bound
 * installer service or through LocalInstall. installPackage queues package names in packageList
 * and sets shouldInstallPackage, then calls bindService. bindService binds the service, and when
 * the connection delivers the PackageInstaller binder, findAndInstallPackage starts one thread per
 * queued name and clears the queue. If the binder is already held, bindService installs at once
 * instead of waiting for a callback.
 */
package com.huawei.anyoffice.sdk.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.huawei.anyoffice.sdk.log.Log;
import com.huawei.anyoffice.sdk.ui.SDKStrings;
import com.huawei.anyoffice.sdk.ui.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AppManager 可管理第三方应用的类，目前支持检查升级和安装应用：<br>
 * 1.安装IM升级版本  <br>
 *   		步骤一：调用 {@link #checkUpdateWithAppid(String, String, int) checkUpdateWithAppid}  <br>
 *   		步骤二：调用 {@link #installPackage(Context, String) installPackage} <br>
 *   	   			或者 {@link #installPackage(Context, List) installPackage}
 * <br>
 * 2.本地安装 <br>
 * 		步骤一：调用 {@link #installPackage(Context, int, String)  installPackage} 
 * <br>
 */
public class AppManager
{

	/**文档管理应用类型*/
	public static final int SDK_APP_TYPE_DOC_MANAGER = 0;

	/**IM应用类型*/
	public static final int SDK_APP_TYPE_IM = 1;

	/**文档阅读应用类型*/
	public static final int SDK_APP_TYPE_DOC_READER = 0;

	/**图像阅读应用类型*/
	public static final int SDK_APP_TYPE_IMAGE_READER = 0;

	/**视频播放应用类型*/
	public static final int SDK_APP_TYPE_VIDEO_PLAYER = 0;

	/**音频播放应用类型*/
	public static final int SDK_APP_TYPE_AUDIO_PLAYER = 0;

	/**压缩文档应用类型*/
	public static final int SDK_APP_TYPE_COMPRESS_READER = 0;

	/**移动支撑安装类型*/
	public static final int SDK_APP_INSTALL_TYPE_APPSTORE = 1;

	/**本地安装类型*/
	public static final int SDK_APP_INSTALL_TYPE_SELF = 2;

	/**应用安装服务对象*/
	private PackageInstaller mInstaller = null;
	/**是否可以安装应用*/
	private boolean shouldInstallPackage = false;

	/**
	 * 安装服务监听器
	 */
	private final ServiceConnection mInstallPackageConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.i("AppManager", "installservice connected");
			// The binder is kept, so further installs on this object skip binding and go straight
			// to findAndInstallPackage.
			mInstaller = PackageInstaller.Stub.asInterface(service);
			findAndInstallPackage();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			Log.i("AppManager", "installservice disconnected");
			// Clearing the binder makes the next install call bind again.
			mInstaller = null;
		}
	};
	/**
	 * 应用包列表
	 */
	private List<String> packageList = null;


	/**
	 * 根据包名，检查app 是否需要升级<br>
	 * 
	 * @param packagename 包名
     * @param versionCode 版本号
     * @param appType 应用类型
     * @return 升级信息的JSON字符串
	 */
	private static native String nativeCheckUpdateWithAppid(String packagename, String versionCode, int appType);

	/**
	 * 移动支撑是自安装是否可用
	 *
	 * @return 是否可以自安装
	 */
	private static native boolean nativeCanDoSelfInstall();
	/**
	 * 根据包名，检查app 是否需要升级<br>
	 * 
	 * @param packagename   包名 <br>
	 * 				IM包名		：com.huawei.uemoa.aip.im
     * @param versionCode  版本号
     * @param appType 应用类型
     * @return 升级实体类,如果不需要升级, 则返回null <br>
     * {@link com.huawei.anyoffice.sdk.app.AppInfo AppInfo}
     * <br>
     */
	public AppInfo checkUpdateWithAppid(String packagename, String versionCode, int appType)
	{
		AppInfo appInfo = null;
		// A null result makes the method return null without parsing.
		String jsonString = nativeCheckUpdateWithAppid(packagename, versionCode, appType);
		if (null == jsonString) {
			return appInfo;
		}

		try {
			JSONObject jObject = new JSONObject(jsonString);
			// canUpdate 0 returns null. A missing key or bad JSON throws JSONException, which is
			// logged and also ends in a null return.
			int canUpdate = jObject.getInt("canUpdate");
			if (0 == canUpdate) {
				return null;
			}
			JSONArray jsonObjs = jObject.getJSONArray("items");

			if (null == jsonObjs ||jsonObjs.length() < 1) {
				return appInfo;
			}

			// Only the first entry of items is used; when items holds two objects, the second is
			// ignored.
			JSONObject jsonobj = (JSONObject)jsonObjs.opt(0);
			
			if (null == jsonobj) {
				return appInfo;
			}
			Gson gson = new Gson();
			appInfo = gson.fromJson(jsonobj.toString(), AppInfo.class);

			if (null != appInfo) {
				// The self-install flag is not read from the JSON; it is filled from a separate
				// native query.
				appInfo.setCanDoSelfInstall(nativeCanDoSelfInstall());
			} else {
				return null;
			}

		} catch (JSONException e) {
			Log.e("AppManager", Arrays.toString(e.getStackTrace()));
		}

		return appInfo;
	}


	/**
	 * 安装包，支持IM包安装等 <br>
	 * 
	 * @param  ctx  上下文回话，不能为Null <br>
	 * @param  packagename   包名 <br>
	 * 				IM包名		：com.huawei.uemoa.aip.im
     * @return 是否安装成功 <br>
	 * 				 		true:安装成功：包含子线程开启，安装流程未完全走完，会有安装弹框
	 * 				false:安装启动失败
	 */
	public boolean installPackage(Context ctx,String packagename)
	{
		if(ctx == null || TextUtils.isEmpty(packagename))
		{
			return false;
		}
		// Names accumulate across calls until findAndInstallPackage runs and resets the list to
		// null, so a name added twice is installed twice.
		if(packageList == null)
		{
			packageList = new ArrayList<String>();
		}
		packageList.add(packagename);
		shouldInstallPackage = true;
		
		return bindService(ctx);
	}
	
	/**
	 * 安装包，支持移动支撑和本地安装 <br>
	 * 
	 * @param  ctx  	上下文回话，不能为Null <br>
	 * @param  type  安装方式 <br>
	 * 				SDK_APP_TYPE_IM:   自安装，移动支撑 <br>
	 * 				其他:  本地安装 <br>
	 * @param  packagename   包名 <br>
     * @return 是否安装成功，可类比调用 {@link #installPackage(Context, String) installPackage}  <br>
	 * 			true:安装成功：包含子线程开启，安装流程未完全走完，会有安装弹框 <br>
	 * 			false:安装启动失败
	 * 
	 */
	public boolean installPackage(Context ctx, int type, String packagename)
	{
		// Only a type equal to SDK_APP_TYPE_IM uses the installer service, and it passes the
		// caller's own package name rather than packagename; every other value goes through
		// LocalInstall.
		if(SDK_APP_TYPE_IM == type)
		{
			return installPackage(ctx, ctx.getPackageName());
		}
		else
		{
			return LocalInstall.getInstance().installPackage(ctx, packagename);
		}
	}

	/**
	 * 安装应用列表中的包<br>
	 *
	 * @param  ctx  	上下文回话，不能为Null <br>
	 * @param  packageList   应用列表<br>
	 *
     * @return 是否安装成功，由于开启子线程，安装流程未完全走完，会有安装弹框<br>
	 */
    public boolean installPackage(Context ctx, List<String> packageList)
    {

        if(null == ctx || null == packageList)
        {
            return false;
        }
        // The caller's entries are copied into the queue, so later changes to the caller's list do
        // not affect it.
        if(null == this.packageList)
        {
            this.packageList = new ArrayList<String>();
        }
        this.packageList.addAll(packageList);
        shouldInstallPackage = true;

        return bindService(ctx);
    }

	/**
	 * 查找并安装Package
	 */
	private void findAndInstallPackage()
	{
		// All three checks must pass: a queue, a connected binder and a pending request. Otherwise
		// nothing runs and the queue is kept for a later call.
		if(null == packageList)
		{
			return;
		}
		
		if(null == mInstaller)
		{
			return;
		}
		if(!shouldInstallPackage)
		{
			return;
		}

		for (String packageName : packageList ) 
		{
			// Empty names are skipped without stopping the loop.
			if(packageName.equals(""))
			{
				continue;
			}
			/*检索到*/
			Log.i("AppManager", "install1 " + packageName);
			// Each remote install call runs on its own thread, so it does not run on the calling
			// thread, which is the main thread when reached from onServiceConnected.
			new Thread(new MyRunnable(mInstaller, packageName)).start();
			Log.i("AppManager", "install2 " + packageName);
		}
		// Clearing the flag and the queue after starting the threads keeps the same names from
		// being installed again on the next connection or call.
		shouldInstallPackage = false;
		packageList = null;
	}

	/**
	 * Holds the binder and one package name for a single install; a RemoteException from the
	 * service is logged, not rethrown.
	 */
	private static class MyRunnable implements Runnable{
		private PackageInstaller installer = null;
		private String packageName = null;

		public MyRunnable(PackageInstaller installer, String packageName) {
			this.installer = installer;
			this.packageName = packageName;
		}

		@Override
		public void run()
		{
			try
			{
				Log.i("AppManager", "MyRunnable installPackage start" +  packageName);
				installer.installPackage(packageName);
				Log.i("AppManager", "MyRunnable installPackage end" +  packageName);
			}catch (RemoteException ex) {
				Log.i("AppManager", "MyRunnable " + ex.getMessage());
			}
		}
	}

	/**
	 * 开启安装服务
	 * 
	 * @param context 上下文
	 * @return 是否开启成功
	 */
	private boolean bindService(Context context)
	{
		if(null == mInstaller)
		{
			try
			{
				// The service is found by an intent whose action is the PackageInstaller class
				// name, and exactly one matching service must exist. Zero or several matches show
				// a toast and cancel the pending install.
				Intent intent = new Intent(PackageInstaller.class.getName());
				PackageManager pm = context.getPackageManager();
				List<ResolveInfo> resolveInfo = pm.queryIntentServices(intent, 0);

				if ((resolveInfo == null) || (resolveInfo.size() != 1))
				{
					Utils.showToast(context, SDKStrings.getInstance().get_anyoffice_msg_installer_bindfailed(), Toast.LENGTH_SHORT);
					shouldInstallPackage = false;
					return false;
				}
				ResolveInfo service = resolveInfo.get(0);
				String packageName = service.serviceInfo.packageName;
				String className = service.serviceInfo.name;
				ComponentName compName = new ComponentName(packageName, className);
				intent.setComponent(compName);
				// A true result only means the bind has started; the install itself begins in
				// onServiceConnected.
				if(context.bindService(intent, mInstallPackageConnection, Context.BIND_AUTO_CREATE))
				{
					return true;
				}
				else
				{
					Utils.showToast(context, SDKStrings.getInstance().get_anyoffice_msg_installer_bindfailed(), Toast.LENGTH_SHORT);
					shouldInstallPackage = false;
					return false;
				}
			}
			catch (SecurityException ex)
			{
				Log.i("AppManager", "bind app store failed:" + ex.toString());
				Utils.showToast(context, SDKStrings.getInstance().get_anyoffice_msg_installer_bindfailed(), Toast.LENGTH_SHORT);
				shouldInstallPackage = false;
				return false;
			}
		}
		// 已绑定时不会再回调onServiceConnected，直接安装
		findAndInstallPackage();
		return true;
	}
}
