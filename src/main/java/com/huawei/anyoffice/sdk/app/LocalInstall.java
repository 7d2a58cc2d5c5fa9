/*
 * Drives a local install in three steps: a native call starts fetching the package, progress
 * reports update a loading dialog, and at 100 percent the downloaded APK is handed to the system
 * installer. State is kept in static fields (context, APK path, dialog, install flag) shared by
 * the singleton and the static progress callback. Every UI step is posted as a message to a
 * handler on the main looper, so dialogs and toasts are touched only on the main thread.
 * installPackage must run first, because it stores the context and APK path that later messages
 * read.
 */
package com.huawei.anyoffice.sdk.app;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileUriExposedException;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import com.huawei.anyoffice.sdk.log.Log;
import com.huawei.anyoffice.sdk.ui.CustomProgressDialog;
import com.huawei.anyoffice.sdk.ui.SDKBaseActivity;
import com.huawei.anyoffice.sdk.ui.SDKStrings;

import java.io.File;

/**
 * 本地安装类
 *
 */
public class LocalInstall
{

	/**
	 * 单例
	 */
	private static LocalInstall instance = null;

	/**
	 * 消息码：显示安装进度对话框
	 */
	private static final int FLAG_LOCK = 1;
	/**
	 * 消息码：取消安装进度对话框
	 */
	private static final int FLAG_UNLOCK = 2;
	/**
	 * 消息码：更新进度信息
	 */
	private static final int FLAG_CHANGE_LOCK_INFO = 3;
	/**
	 * 消息码：安装APK
	 */
	private static final int FLAG_INSTALL_APP = 4;
	/**
	 * 消息码：下载失败
	 */
	private static final int FLAG_DOWNLOAD_FAILED = 5;
	/**
	 * 消息码：启动失败
	 */
	private static final int FLAG_START_FAILED = 6;

	/**
	 * 上下文
	 */
	private static Context context = null;
	/**
	 * 是否已启动安装
	 */
	private static boolean installStatus = false;
	/**
	 * 设置安装状态
	 *
	 * @param status 安装状态
	 */
	private static void setInstallStatus(boolean status) {
		installStatus = status;
	}

	/**
	 * 应用安装中
	 *
	 * @return 是否安装中
	 */
	public static boolean isStartInstall() {
		// Set true by a successful installPackage and by each progress report; set false once
		// progress reaches 100 or goes below 0.
		return installStatus;
	}

	/** 开启进度界面 **/
	private static CustomProgressDialog appInstallLoadProgress = null;

	/**
	 * APK路径
	 */
	private static String absoluteAPKPath = null;

	private LocalInstall()
	{
	}

	/**
	 * 获取实例
	 *
	 * @return LocalInstall对象
	 */
	public static LocalInstall getInstance() {
		if (null == instance) {
			instance = new LocalInstall();
		}
		return instance;
	}

	/**
	 * 安装APK
	 *
	 * @param ctx     上下文
	 * @param apkPath APK存放路径
	 */
	private static void installAPK(Context ctx, String apkPath) {

		Log.i("LocalInstall", "installAPK " + apkPath);
		File apkFile = new File(apkPath);
		// A missing file only logs and returns, so the user sees no install screen and no toast.
		if (!apkFile.exists()) {

			Log.e("LocalInstall", "installAPK apk not exist!");
			return;
		}
		Log.i("LocalInstall", "installAPK find apk");
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		installIntent.setAction(Intent.ACTION_VIEW);
		// The file scheme together with the package-archive MIME type lets the system installer
		// handle the intent.
		installIntent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
		try {
			installIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			// NEW_TASK is needed because the activity is started from the application context
			// rather than from an activity.
			installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.getApplicationContext().startActivity(installIntent);
		} catch (SecurityException ex) {
			Log.e("LocalInstall", "" + ex.getMessage());
		} catch (IndexOutOfBoundsException ex) {
			Log.e("LocalInstall", "" + ex.getMessage());
		} catch (ActivityNotFoundException ex) {
			Log.e("LocalInstall", "" + ex.getMessage());
		} catch (FileUriExposedException ex) {
			// Android 7 and later refuse a file address for an app whose target is 24 or later.
			Log.e("LocalInstall", "" + ex.getMessage());
		}
	}

	/**
	 * 进度通知的接口函数，progress=0~100 表示进度，progress<0 表示下载失败。
	 *
	 * @param progress 安装进度
	 */
	public static void updateInstallProgress(int progress)
	{
		Log.e("LocalInstall", "updateInstallProgress: cursor " + progress);
		// The flag is set on every report and cleared again on the failure and completion
		// branches.
		setInstallStatus(true);
		SDKBaseActivity.setNotStartTimer(true);
		// Progress 42 posts the hint "42%", which the handler appends to the update-rate text. -1
		// dismisses the dialog and shows the failure toast. 100 or more dismisses the dialog and
		// starts the install.
		if (progress < 0) {
			notifyDownloadFailed();
			setInstallStatus(false);
			SDKBaseActivity.setNotStartTimer(false);
		} else if (progress < 100) {
			updateLockInfo(progress + "%");
		} else {
			SDKBaseActivity.setNotStartTimer(false);
			notifyInstallAPK();
			setInstallStatus(false);
		}
	}

	/**
	 * 通知下载失败
	 */
	private static void notifyDownloadFailed()
	{
		installAppunlock();

		Message msg = new Message();
		msg.what = FLAG_DOWNLOAD_FAILED;
		handler.sendMessage(msg);
	}

	/**
	 * 通知安装APK
	 */
	private static void notifyInstallAPK() {
		// The unlock message is posted before the install message, and the handler processes them
		// in that order, so the dialog is dismissed before the installer screen opens.
		installAppunlock();

		Message msg = new Message();
		msg.what = FLAG_INSTALL_APP;
		handler.sendMessage(msg);
	}

	/**
	 * 显示安装进度对话框
	 */
	private void installApplock() {
		// Unlike the other posting methods this one is not static, so it is reached only through
		// the instance in installPackage.
		Message msg = new Message();
		msg.what = FLAG_LOCK;
		handler.sendMessage(msg);
	}

	/**
	 * 隐藏安装进度对话框
	 */
	private static void installAppunlock() {
		Message msg = new Message();
		msg.what = FLAG_UNLOCK;
		handler.sendMessage(msg);
	}

	/**
	 * 安装对话框更新
	 *
	 * @param message 对话框信息
	 */
	private static void updateLockInfo(String message) {
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putString("hint", message);
		msg.setData(data);
		msg.what = FLAG_CHANGE_LOCK_INFO;

		handler.sendMessage(msg);
	}

	/**
	 * 启动失败消息提示
	 */
	private static void updateStartFailed() {
		Message msg = new Message();
		msg.what = FLAG_START_FAILED;
		handler.sendMessage(msg);
	}

	/**
	 * 设置上下文
	 *
	 * @param ctx 上下文信息
	 */
	private static void setContext(Context ctx) {
		context = ctx;
	}

	/**
	 * 设置APK包完整路径
	 *
	 * @param path 包的路径
	 */
	private static void setAbsoluteAPKPath(String path) {
		absoluteAPKPath = path;
	}

    private native boolean nativeInstallApp(String packageName);

	/**
	 * 本地安装IM 升级包
	 * 
	 * @param ctx 上下文信息
	 * @param packageName 安装包名
	 * @return 安装是否成功
	 */
	public boolean installPackage(Context ctx, String packageName)
	{
		setContext(ctx);
		// Only a true result from native code shows the dialog and records the path. False posts
		// the start-failure toast and leaves the stored path unchanged.
		boolean bInstall = nativeInstallApp(packageName);
		if (bInstall) {
			setInstallStatus(true);
            installApplock();
			// installAPK reads this path when progress reaches 100; each successful call
			// overwrites the previous one.
			setAbsoluteAPKPath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/sandbox/" +ctx.getPackageName()+ "/updateAPK/" + packageName);
		} else {
			updateStartFailed();
		}
		return bInstall;
	}

	/**
	 * 消息处理Handle
	 */
    private static Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Builds a fresh loading dialog from the stored context each time. If none is
                // returned, the message is dropped, and later progress updates are ignored because
                // appInstallLoadProgress is null.
                case FLAG_LOCK: {
                    String hint = SDKStrings.getInstance()
                            .get_anyoffice_msg_app_store_start_update();
                    appInstallLoadProgress = CustomProgressDialog
                            .getLoadingDialog(context, hint);
                    if (null == appInstallLoadProgress) {
                        return;
                    }
                    appInstallLoadProgress.setCanShow(true);
                    // BadTokenException arises when the context can no longer host a window, such
                    // as a finished activity; it is logged and the dialog stays hidden.
                    try {
                        appInstallLoadProgress.show();
                    } catch (WindowManager.BadTokenException ex) {
                        Log.e("LocalInstall", "" + ex.getMessage());
                    }
                    appInstallLoadProgress.setCanShow(false);
                    break;
                }
                case FLAG_UNLOCK:
                    // The dialog object is kept after dismissal; only a new FLAG_LOCK replaces it.
                    if (null != appInstallLoadProgress) {
                        appInstallLoadProgress.dismiss();
                    }
                    break;
                case FLAG_INSTALL_APP:
                    // Reads the context and path stored by installPackage.
                    installAPK(context, absoluteAPKPath);
                    break;
                case FLAG_CHANGE_LOCK_INFO: {
                    if (null == appInstallLoadProgress) {
                        return;
                    }
                    String hint = SDKStrings.getInstance()
                            .get_anyoffice_msg_app_store_update_rate()
                            + msg.getData().getString("hint");
                    appInstallLoadProgress.setMessage(hint);
                    break;
                }
                case FLAG_START_FAILED: {
                    // context must have been set by installPackage; both toast cases read it.
                    Toast t = Toast
                            .makeText(
                                    context.getApplicationContext(),
                                    SDKStrings.getInstance()
                                            .get_anyoffice_msg_app_store_update_start_failed(),
                                    Toast.LENGTH_SHORT);
                    t.setDuration(3);
                    t.show();
                    break;
                }
                case FLAG_DOWNLOAD_FAILED: {
                    Toast t = Toast
                            .makeText(
                                    context.getApplicationContext(),
                                    SDKStrings.getInstance()
                                            .get_anyoffice_msg_app_store_update_failed(),
                                    Toast.LENGTH_SHORT);
                    t.show();
                    break;
                }
                default:
                    break;
            }

        }

    };
}
