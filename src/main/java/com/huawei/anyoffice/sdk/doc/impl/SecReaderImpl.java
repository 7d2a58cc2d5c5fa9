/*
 * Opens a file for the SDK. It checks the path, works out the file's type, and sends the file to
 * one of five places: the media player screen, the archive viewer, a recommended or any matching
 * viewer app, or the file manager. A single FileOpenProxy, created lazily by asInterface, is the
 * public entry point. openDocWithSDK does quick checks on the caller's thread and hands document
 * work to a worker thread that runs openFile. The worker's outcome returns as message codes to a
 * main-looper handler, which shows toasts and install or update dialogs using the context of the
 * latest stored option. The recommended-app list is static and shared by every caller; its entries
 * decide which package receives the view intent and whether an install or update is offered first.
 */
package com.huawei.anyoffice.sdk.doc.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.huawei.anyoffice.sdk.app.AppManager;
import com.huawei.anyoffice.sdk.doc.OpenDocOption;
import com.huawei.anyoffice.sdk.doc.SecReader;
import com.huawei.anyoffice.sdk.doc.api.FileOpenAPI;
import com.huawei.anyoffice.sdk.doc.api.FileOperAPI;
import com.huawei.anyoffice.sdk.doc.api.SInterface;
import com.huawei.anyoffice.sdk.doc.ui.RarViewer;
import com.huawei.anyoffice.sdk.doc.util.FileOpenUtil;
import com.huawei.anyoffice.sdk.exception.NoRMSAppFoundException;
import com.huawei.anyoffice.sdk.exception.NoRecommendedAppException;
import com.huawei.anyoffice.sdk.log.Log;
import com.huawei.anyoffice.sdk.login.LoginAgent;
import com.huawei.anyoffice.sdk.login.LoginParam;
import com.huawei.anyoffice.sdk.sandbox.FileSecurity;
import com.huawei.anyoffice.sdk.ui.OpenMediaActivity;
import com.huawei.anyoffice.sdk.ui.SDKBaseActivity;
import com.huawei.anyoffice.sdk.ui.SDKStrings;
import com.huawei.anyoffice.sdk.ui.Utils;
import com.huawei.anyoffice.sdk.web.WebApp;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @ClassName: SecReaderImpl
 * @Description: SDK的文档打开子功能的实现类
 */
public class SecReaderImpl { 
	private final static String LOGTAG = "SecReader"; 
	/**
	 * Set once a worker thread has had to prepare its own Looper; it is shared by all workers and
	 * is only read for a log line.
	 */
	private boolean createLooper = false;
	/**
	 * The latest option passed to openDocWithSDK; the handler takes its context for toasts and
	 * dialogs from here, so it is null before the first document call.
	 */
	private OpenDocOption openDocOption; 
	/**
	 * The single proxy handed out by asInterface; it holds the SecReaderImpl instance that created
	 * it.
	 */
	private static FileOpenProxy sProxy = null; 
	/**
	 * File-manager proxy used for files that no viewer app handles; fetched again in
	 * openFileInternal if it is null.
	 */
	FileOperAPI fileOperManagerProxy; 
	/**
	 * Static, so recommendations set through any proxy apply to every later open; null until a
	 * setter runs, and searched in list order.
	 */
	private static List<SecReader.RecommendedAppInfo> recommendedApps = null;
	/**
	 * Intent extra key under which the signed-in user's name is sent to the viewer app and read
	 * back by getUserName.
	 */
	public static final String USER_NAME = "username";
	
	/*synchronized的使用方法参见三种单例模式*/
	public static synchronized FileOpenAPI asInterface() { 
		// Synchronized so two first calls cannot each build a proxy; the temp directory is only
		// checked when the proxy is created.
		if (sProxy == null) {
			SecReaderImpl secreader = new SecReaderImpl();
			sProxy = secreader.new FileOpenProxy().asInterface();
			File dir = new File(Environment.getExternalStorageDirectory()
				   .getAbsoluteFile() + "/AnyOffice/filemanager_temp/");//写固定目录
			if (!dir.exists()) {
				boolean dirMade = dir.mkdir();
				// A failed mkdir is only logged; the proxy is returned either way.
				if (dirMade == false ) {
					Log.e(LOGTAG, "SecReaderImpl -> FileOpenAPI failed");
				}
				
			}
		}
		return sProxy; 
	}
	
	/**
	 * Private: instances come only from asInterface.
	 */
	private SecReaderImpl(){
		fileOperManagerProxy = FileOperManager.asInterface(); 
	}

	/**
	 * Bound to the main looper, so messages posted from the worker thread show toasts and dialogs
	 * on the UI thread. Codes are -1 open failed, 1 no app can view the file, 2 the RMS viewer is
	 * missing, 3 the recommended app is not installed, and 5 it needs an update; 0 and any other
	 * code do nothing.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(Looper.getMainLooper()){
		/**
         * Subclasses must implement this to receive messages.
         */
        public void handleMessage(Message msg) {
			// Nothing is shown until openDocWithSDK has stored an option that has a context.
			if (null == openDocOption || null == openDocOption.context){
				return;
			}        		
			switch(msg.what){
				case -1: // open failed
					Utils.showToast(openDocOption.context, SDKStrings.getInstance().get_anyoffice_doc_open_failed(), Toast.LENGTH_SHORT);
					break;
				case 1: // no recommended app
					Utils.showToast(openDocOption.context, SDKStrings.getInstance().get_anyoffice_msg_openfile_failed(),Toast.LENGTH_SHORT);
					break;
				case 2: // GigaTrust app not installed
					List<String> packageNameList = new ArrayList<String>();
					packageNameList.add(FileOpenUtil.RMS_APP_PACKAGE);//GIGATRUST Android Client package
					showGigaTrustInstallDialog(openDocOption.context, packageNameList);				
					break;
				case 3: // recommended app not installed
					// Codes 3 and 5 carry the package and app names in the bundle built by
					// popupAppOperation.
					Bundle bundle = msg.getData();
					String recommendedPackageName = bundle.getString("packageName");
					String appName = bundle.getString("appName");
					installPackage(openDocOption.context, recommendedPackageName, appName);
					break;
				case 5: // recommended app needs update
					Bundle updateBundle = msg.getData();
					String updatePackageName = updateBundle.getString("packageName");
					String updateAppName = updateBundle.getString("appName");
					updatePackage(openDocOption.context, updatePackageName, updateAppName);
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * 
	 * @功能描述：FileOpenProxy 内部类
	 */
	public class FileOpenProxy implements FileOpenAPI,	SInterface<FileOpenProxy> {
		/**
		 * Returns true when the open was started, not when it finished: document opens run on a
		 * worker thread, and their outcome reaches the user only through the handler. Returns
		 * false, with a toast for unsupported types, when the option is incomplete, the extension
		 * is blocked, the file is missing or the type cannot be shown.
		 */
		@Override
		public boolean openDocWithSDK(final OpenDocOption option)
				throws NoRMSAppFoundException, NoRecommendedAppException {
			Log.i(LOGTAG, "SecReaderImpl -> openDocWithSDK start");
			boolean ret = false;
			if (null == option || null == option.context || null == option.filePath ) {
				Log.e(LOGTAG, "SecReaderImpl -> openDocWithSDK null == option");
				return ret;
			}
			
			if (isNonsupportFileExtensions(option)){
				// not support, return
				Utils.showToast(option.context, SDKStrings.getInstance().get_anyoffice_doc_supply_info(), Toast.LENGTH_SHORT); 
				return false; 
			}
			
			// Content URIs skip the existence check and are shown by WebApp when the caller's
			// openFileType is one the SDK can display.
			if (option.filePath.startsWith("content")){
				Log.i(LOGTAG, "SecReaderImpl " + "content:" +  option.filePath + "openFileType:" +option.openFileType);
				if (FileOpenUtil.canOpenWithSDK(option.openFileType)){
					WebApp.openUrl(option.context, option.filePath, option.openFileType);  
					return true;
				} else {
					Utils.showToast(option.context, SDKStrings.getInstance().get_anyoffice_doc_supply_info(), Toast.LENGTH_SHORT);  
					return false;
				}
			}
			FileSecurity fs = new FileSecurity();
			// Stored in the shared field so the worker thread and the handler can read it. Each
			// worker keeps the option of its own call; the handler reads the latest one.
			openDocOption = option;
			// Existence is checked through FileSecurity; a missing or empty path ends in a -1
			// message and an open-failed toast.
			if (!option.filePath.isEmpty() && fs.isExist(option.filePath)) {
				String flPath = option.filePath;
				String type = option.openFileType;
				if (null == type) {// 未指定类型时根据文件路径获取MIME类型
					type = this.getMIMEType(option.filePath);
				}
				// Multimedia types and http paths are routed by their extension alone; an http
				// path must still pass the existence check above.
				if (SecReader.SDK_MIMETYPE_MULTIMEDIA.equals(type) || flPath.startsWith("http")) {//视频播放
					File mediafile = new File(flPath);
					String mediaEnd = null;
					String fName = mediafile.getName();
					int dotIndex = fName.lastIndexOf(".");
					// The extension keeps its dot and is lowercased, so /a/Clip.MP4 gives .mp4; a
					// name with no dot cannot be played.
					if (dotIndex >= 0) {
						mediaEnd = fName.substring(dotIndex,
								fName.length()).toLowerCase(Locale.US);
					}
					if (mediaEnd == null) {
						Log.i(LOGTAG, "openDocWithSDK mediaEnd is null");
						return false;
					}

					if (mediaEnd.equals(".mp4")
							|| mediaEnd.equals(".avi")
							|| mediaEnd.equals(".3gp")
							|| mediaEnd.equals(".mp3")
							|| mediaEnd.equals(".wav")
							|| mediaEnd.equals(".m4a")
							|| mediaEnd.equals(".amr")) {
						Intent intent = new Intent();
						intent.putExtra("filePath", option.filePath);
						intent.putExtra("fileType", mediaEnd);
						// Starting an activity from a non-Activity context requires
						// FLAG_ACTIVITY_NEW_TASK.
						if (!(option.context instanceof Activity)) {
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						}
						intent.setClass(openDocOption.context,OpenMediaActivity.class);
						openDocOption.context.startActivity(intent);
						return true;
					} else {
						Log.i(LOGTAG, "openDocWithSDK type not support 1");
						Utils.showToast(openDocOption.context, SDKStrings.getInstance().get_anyoffice_doc_supply_info(), Toast.LENGTH_SHORT);
						return false;
					}
				} else {//其他当成文档
					if (SecReader.SDK_MIMETYPE_COMPRESSED.equals(type)
							|| SecReader.SDK_MIMETYPE_COMPRESSED_RAR.equals(type)
							|| SecReader.SDK_MIMETYPE_COMPRESSED_ZIP.equals(type)) {
						File file = new File(option.filePath);
						String fName = file.getName();
						int dotIndex = fName.lastIndexOf(".");
						if (dotIndex < 0) {
							type = type.split("/")[1];
							Log.i(LOGTAG, "fileType type  is" + type);
						} else {
							String end = fName.substring(dotIndex, fName.length()).toLowerCase(Locale.getDefault());
							if (TextUtils.isEmpty(end) || (!".rar".equals(end) && !".zip".equals(end))) {
								type = "*/*";
								Log.i(LOGTAG, "fileType type  is" + type);
							}
						}
					}
					if ("*/*".equals(type) || SecReader.SDK_MIMETYPE_MULTIMEDIA.equals(type)) {
						Log.i(LOGTAG, "openDocWithSDK type not support 2");
						Utils.showToast(openDocOption.context, SDKStrings.getInstance().get_anyoffice_doc_supply_info(), Toast.LENGTH_SHORT);
						return ret;
					} else {
						// The local type only decides whether to start the worker; openFile works
						// out the MIME type again from the path.
						Thread thread  = new Thread(new OpenDocWithSDKRunnable());
						thread.start();
					}
				}
			} else {
				setOpenMessage(-1);
				return false;
			}
			return true;
		}
		
		/**
		 * Copies openDocOption when the runnable is built on the caller's thread, so a later call
		 * cannot swap the option this worker opens.
		 */
		class OpenDocWithSDKRunnable implements Runnable{
			private final OpenDocOption option = openDocOption;

			@Override
			public void run() {
				int ret;
				// Prepares a Looper only if this thread has none, so one exists on the thread
				// while openFile runs.
				if(Looper.myLooper() == null){
					Looper.prepare();
					createLooper = true;
					Log.i(LOGTAG, "SecReaderImpl create looper");
				}
				ret = openFile(option);
				Log.i(LOGTAG, "SecReaderImpl -> openDocWithSDK ret:" + ret);
				
				// Every result, success included, goes through setOpenMessage; the handler ignores
				// code 0.
				setOpenMessage(ret);
				if (createLooper) {
					Log.i(LOGTAG, "SecReaderImpl stop looper");
				}
			}
		}
				
		/**
		 * Maps 1, 2 and -1 to the handler codes of the same value. Any other result, such as 0 or
		 * 3, keeps the default what of 0 from obtainMessage, so nothing is shown.
		 */
		private void setOpenMessage(int ret) {
			Message msg = handler.obtainMessage();
			if (ret == 1) {
				msg.what = 1;
				Log.e(LOGTAG, "SecReaderImpl -> openDocWithSDK NoRecommendedAppException");
			} else if (ret == 2) {
				msg.what = 2;
			} else if (ret == -1) {
				msg.what = -1;
			} 
			handler.sendMessage(msg);
		}
		
		@Override
		public boolean setRecommendedApp(List<SecReader.RecommendedAppInfo> appList) {
			// a copy: the other setters add to and remove from it, which the host's list may not allow
			recommendedApps = null == appList ? null : new ArrayList<SecReader.RecommendedAppInfo>(appList); 
			return true;
		}


		@Override
		public FileOpenProxy asInterface() {
			return this; 
		}
		@Override
		public boolean isRMSDoc(String filePath) {
			return FileOpenUtil.isRMSDoc(filePath);
		}
		
		@Override
		public boolean isRMSDoc(String filePath, byte[] fileContent) {
			return FileOpenUtil.isRMSDoc(filePath, fileContent);
		}

		/**
		 * Turns a false result from FileOpenUtil.openRMSDoc into NoRMSAppFoundException, so this
		 * method either returns true or throws.
		 */
		@Override
		public boolean openRMSDoc(Context context, String filePath,
				String openMode) throws NoRMSAppFoundException {
			if(FileOpenUtil.openRMSDoc(context, filePath, openMode)) {
				return true;
			}else{
				throw new NoRMSAppFoundException();
			}
		}
		@Override 
		public String getMIMEType(String filePath) {
			return FileOpenUtil.getMIMEType(filePath);
		}

		/**
		 * Reads back the user name that openFileWithSpecifiedApp puts into the view intent;
		 * returns null if the extra is absent.
		 */
		@Override
		public String getUserName(Intent intent) {
			return intent.getStringExtra(USER_NAME);
		}

		/**
		 * Appends without replacing, so an older entry for the same MIME type still wins the
		 * lookup in containInRecommendedList. An empty or null package name is refused.
		 */
		@Override
		public boolean setRecommendedApp(String packageName, String mimeType) {
			if (null == packageName || packageName.equals("")) {
				return false;
			}
			
			SecReader.RecommendedAppInfo info = new SecReader.RecommendedAppInfo();
			info.mimeType = mimeType; 
			info.packageName = packageName;
			if (null == recommendedApps) {
				recommendedApps = new ArrayList<SecReader.RecommendedAppInfo>();
			}
			return recommendedApps.add(info);
		}
		
		@Override
		public int openFile(OpenDocOption option) {
			return SecReaderImpl.this.openFile(option);
		}

		@Override
		public boolean setRecommendedApp(String packageName, String appName,
				String mimeType) {
			// Passes an empty minimum version, which openFileWithSpecifiedApp treats as no version
			// check.
			return this.setRecommendedApp(packageName,appName,"",mimeType);
		}

		@Override
		public boolean setRecommendedApp(String packageName, String appName,String miniVersionName ,
				String mimeType) {
			if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(appName)) {
				return false;
			}
			
			SecReader.RecommendedAppInfo info = new SecReader.RecommendedAppInfo();
			info.mimeType = mimeType; 
			info.packageName = packageName;
			info.appName = appName;
			info.miniVersionName = miniVersionName;
			
			// Only the first entry with the same MIME type is removed before the new one is
			// appended. Breaking right after the remove avoids a ConcurrentModificationException
			// from the for-each iterator.
			if(null != recommendedApps ){
				for(SecReader.RecommendedAppInfo appInfo : recommendedApps){
					if(appInfo.mimeType.equals(info.mimeType)) {
						recommendedApps.remove(appInfo);
						break;
					}
				}
			}else {
				recommendedApps = new ArrayList<SecReader.RecommendedAppInfo>();
			}
			recommendedApps.add(info);
			return true;
		}
	}
	
	/**
	 * Compares the end of the path, case-sensitively, with each listed extension, adding a leading
	 * dot when it is missing: 'pdf' becomes '.pdf', which matches /a/b.pdf but not /a/b.PDF. Empty
	 * entries are skipped. An empty list allows everything, while an empty path is treated as
	 * blocked.
	 */
	private boolean isNonsupportFileExtensions(OpenDocOption option) {
		if(option.nonsupportFileExtensions.length == 0) {
			return false;
		}
		
		if (TextUtils.isEmpty(option.filePath)) {
			Log.e(LOGTAG, "SecReaderImpl -> isNonsupportFileExtensions filePath is null");
			return true;
		}
		
		for(String extension : option.nonsupportFileExtensions) {
			if (TextUtils.isEmpty(extension)) {
				continue;
			} 
			if (!extension.startsWith(".")) {
				extension = "." + extension;
			}
			if (option.filePath.endsWith(extension)) {
				Log.i(LOGTAG, "SecReaderImpl -> isNonsupportFileExtensions " + extension + " is nonsupport");
				return true;
			}
		}
		
		Log.i(LOGTAG, "SecReaderImpl -> isNonsupportFileExtensions " +
				option.filePath);
		return false;
	}
	
	
	/**
	 * Builds the install prompt for handler code 3. An empty app name is replaced by a fixed
	 * default name, but an empty package name means no dialog is shown.
	 */
	private boolean installPackage(Context context, String packageName, String appName) {
		Log.i(LOGTAG, "SecReaderImpl -> installPackage start packageName:" + packageName + ", appName:" + appName);
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		String appNameTmp = null;
		if(TextUtils.isEmpty(appName)){
			appNameTmp = "WPS";
		} else {
			appNameTmp  = appName;
		}
		String message = String.format(SDKStrings.getInstance().get_anyoffice_msg_doc_office_Type(), appNameTmp);
		showInstallDialog(context,  Arrays.asList(new String[] {packageName}), message);
		return true; 
	}
	
	/**
	 * Unlike installPackage, both names are required here; the message names the app to update.
	 */
	private boolean updatePackage(Context context, String packageName, String appName) {
		Log.i(LOGTAG, "SecReaderImpl -> installPackage start packageName:" + packageName + ", appName:" + appName);
		if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(appName)) {
			return false;
		}
		String message = String.format(SDKStrings.getInstance().get_anyoffice_msg_need_update_recommend_app(), appName);
		showUpdateDialog(context,  Arrays.asList(new String[] {packageName}), message);
		return true; 
	}
	
	/**
	 * Runs on the worker thread and returns a code for setOpenMessage. It returns -1 for a bad
	 * option, a missing file or a blocked extension, and 0 when the archive viewer or the file
	 * manager was started. Protected documents get the RMS helper's result; everything else gets
	 * the result of openFileWithSpecifiedApp.
	 */
	private int openFile(OpenDocOption option) {
		Log.i(LOGTAG, "SecReaderImpl -> openFile start");
		int ret = 0;
		if (null == option || null == option.context || null == option.filePath || option.filePath.isEmpty()) {
			return -1;
		}
		FileSecurity fs = new FileSecurity();
		if (!fs.isExist(option.filePath)) {
			return -1;
		}
		
		if (isNonsupportFileExtensions(option)){
			// not support, return
			return -1; 
		}
		
		String mimeType = FileOpenUtil.getMIMEType(option.filePath);
		Log.i(LOGTAG, "openFile-> getMIMETypeByPath:" + mimeType);
		
		if ("*/*".equals(mimeType) && null != option.openFileType) {
			mimeType  = option.openFileType;
			Log.i(LOGTAG, "openFile-> getMIMETypeByoption:" + mimeType);
		}
		
		// RMS handling applies only when the caller asked for it and the type is the SDK document
		// type; a .rpmsg suffix also counts as RMS.
		if (option.needRms && SecReader.SDK_MIMETYPE_DOCUMENT.equals(mimeType)) {//在sdk中识别RMS文档类型
			if (FileOpenUtil.isRMSDoc(option.filePath) || option.filePath.endsWith(".rpmsg")) {
				Log.i(LOGTAG, "SecReaderImpl -> openFile is rms doc or email");
				return FileOpenUtil.shouldOpenRmsFile(option.context, option.filePath);
			}else{
				Log.i(LOGTAG, "SecReaderImpl -> openFile is not rms document");
			}
		}

		// Archives open in RarViewer with a bare type such as rar or zip. That type comes from the
		// path's suffix (case-sensitive, no dot needed), otherwise from the part after the slash
		// in openFileType, otherwise it is left empty.
		if (isCompressedType(mimeType)) {//从sdk中识别是否为需要RARVIEWER处理的类型
			String typeTmp = "";
			if (option.filePath.endsWith("rar")) {
				typeTmp = "rar";
			} else if (option.filePath.endsWith("zip")) {
				typeTmp = "zip";
			} else if (option.openFileType != null) {
				typeTmp = option.openFileType.split("/")[1];
			}
			Intent intent = new Intent(option.context, RarViewer.class);
			intent.setDataAndType(Uri.fromFile(new File(option.filePath)),typeTmp);
			if(!(option.context instanceof Activity)){
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			} 
			option.context.startActivity(intent);
			return 0;
		}

		// Types in the SDK table go to a viewer app and may yield 0, 1 or 3; any other type goes
		// to the file manager and reports 0.
		if (isSDKMIMEType(mimeType)) {	//从SDK中识别是否为需要通过指定应用处理的类型
			ret = openFileWithSpecifiedApp(option, mimeType);
		} else {
			// 打开由文件管理器进行处理
			openFileInternal(option.context, option.filePath, option.openFileType);
		}
		return ret;
	}

	private boolean isCompressedType(String mimeType) {
		return (mimeType.equals(SecReader.SDK_MIMETYPE_COMPRESSED)
				|| mimeType.equals(SecReader.SDK_MIMETYPE_COMPRESSED_RAR)
				|| mimeType.equals(SecReader.SDK_MIMETYPE_COMPRESSED_ZIP));
	}

	/**
	 * Linear search of the SDK's MIME table; the table is fetched again on every pass.
	 */
	private boolean isSDKMIMEType(String mimeType) {
		for(int j = 0; j < FileOpenUtil.getSdkMimeMaptable().length; j++) {
			if ( mimeType.equals(FileOpenUtil.getSdkMimeMaptable()[j])) {
				return true;
			}
		}
		return false;
	}
	
	private void openFileInternal(Context context, String filePath, String fileType) {
		Log.i(LOGTAG, "openFileInternal start");
		// Fetched lazily here too, so a null field does not stop the file-manager fallback.
		if (fileOperManagerProxy == null) {
			fileOperManagerProxy = FileOperManager.asInterface();
		}
		fileOperManagerProxy.openFile(context, filePath, fileType);
		Log.i(LOGTAG, "openFileInternal end");
	}
	
	/**
	 * Returns 0 when an app was started or a dialog was queued, and 1 when no installed app
	 * resolves the view intent. Returns 3 when an update is needed, or the recommended package has
	 * no matching activity, but the entry lacks an app name for the dialog.
	 */
	private int openFileWithSpecifiedApp(OpenDocOption option, String mimeType) {
		Log.i(LOGTAG, "SecReaderImpl -> openFileWithSpecifiedApp start mimeType:" + mimeType + ", filePath:" + option.filePath);
		if (null == option.filePath) {
			return -1;
		}
		
		int result = 0;
		
		String userName = null;
		LoginParam.UserInfo userinfo = LoginAgent.getInstance().getUserInfo();
		if (null != userinfo) {
			userName = userinfo.userName;
		}
		Log.i(LOGTAG,"SecReaderImpl -> openFileWithSpecifiedApp username:" + userName);
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + Uri.encode(option.filePath, "/")), mimeType);
		intent.putExtra(USER_NAME, userName);
		// set one tag to distinguish which APP call open doc sdk
		intent.putExtra(SecReader.SDK_INTENTTYPE_OPENDOC, "true");
		// set water mark information
		if (null == option.waterMaskText) {
			// Defaults are written into the caller's option itself. The text is the user name plus
			// the current local time as yyyy-MM-dd HH:mm:ss, so an option that is reused keeps
			// that first timestamp.
			Log.i(LOGTAG,"SecReaderImpl -> openFileWithSpecifiedApp add default waterMask Text");
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			option.waterMaskText = userName + " " + (df.format(new Date()));
		}
		
		// A colour of 0 counts as unset; the default has alpha 50 of 255, about 20% opaque, over a
		// pale green.
		if (0 == option.waterMaskColor) {
			Log.i(LOGTAG,"SecReaderImpl -> openFileWithSpecifiedApp add default waterMask Color");
			option.waterMaskColor = Color.argb(50, 199, 237, 204);
		} 
		
		intent.putExtra("WaterMaskText",option.waterMaskText);
		intent.putExtra("WaterMaskColor",option.waterMaskColor);
		
		intent.putExtra("isScreenshotForbid",option.isScreenshotForbid);
		if (null != option.getOpenMode()) {
			intent.putExtra("OpenMode", option.getOpenMode());
		}

		Log.i(LOGTAG,"SecReaderImpl -> WPS office Set water mark OK");

		// Caller extras are added last, so any key they share with the extras above replaces those
		// values.
		if (null != option.getExtras()) {
			intent.putExtras(option.getExtras());
		}
		
		// Only the first recommended entry for this MIME type is used.
		SecReader.RecommendedAppInfo info = containInRecommendedList(mimeType);
		
		if (info != null && !TextUtils.isEmpty(info.packageName)) {
			String recommendedPackageName = info.packageName;
			Log.i(LOGTAG, "SecReaderImpl -> openFileWithSpecifiedApp prepare to judge app has already installed or not");
			if (isAppInstalled(option.context, recommendedPackageName)) {
				// The version check runs only when a minimum version is set and consists of digits
				// and dots. The installed version must pass the same test; otherwise the check is
				// skipped and the app opens.
				if(!TextUtils.isEmpty(info.miniVersionName) && verifyVersionName(info.miniVersionName)){
					String currentSpecifiedAppVersionCode = getAppVersionName(option.context, recommendedPackageName);

					if (verifyVersionName(currentSpecifiedAppVersionCode)) {
						Log.i(LOGTAG,"SecReaderImpl -> openFileWithSpecifiedApp currentSpecifiedAppVersionCode:"
								+ currentSpecifiedAppVersionCode
								+ ", miniVersionName:" + info.miniVersionName);
						// compareVersionName(minimum, installed) > 0 means the installed app is
						// older; a minimum of 2.10 against an installed 2.9 gives 1.
						if (compareVersionName(info.miniVersionName,currentSpecifiedAppVersionCode) > 0) {
							Log.i(LOGTAG,"SecReaderImpl -> openFileWithSpecifiedApp need to update app");
							// Without an app name no dialog can be worded, so 3 is returned, and
							// setOpenMessage shows nothing for it.
							if (TextUtils.isEmpty(recommendedPackageName)
									|| TextUtils.isEmpty(info.appName)) {
								return 3;
							}
							popupAppOperation(option.context, recommendedPackageName, info.appName, 5);
							return 0;
						}
					}
				}
				
				ActivityInfo activityInfo;
				// The package is installed but has no activity for this intent, so the user is
				// offered an update.
				if (null == (activityInfo=isIntentAvailableInSpecifiedPkg(option.context, intent, recommendedPackageName))) {
					if(!TextUtils.isEmpty(recommendedPackageName) && !TextUtils.isEmpty(info.appName)){
						popupAppOperation(option.context, recommendedPackageName, info.appName, 5);
						return 0;
					}else{
						return 3; 
					}
					
				}
				
				// An explicit component sends the intent straight to the recommended package's
				// activity rather than letting the system choose.
				ComponentName componentName = new ComponentName(info.packageName, activityInfo.name);
				
				intent.setComponent(componentName); 
				option.context.startActivity(intent);

			} else {
				// app not install
				if (option.filePath.toLowerCase(Locale.US).endsWith(".txt")) {
					// Plain text never triggers an install prompt; the file manager shows it
					// instead.
					openFileInternal(option.context, option.filePath, option.openFileType);
					return 0;
				}

				//需要根据传入的信息弹窗操作
				popupAppOperation(option.context, recommendedPackageName, info.appName, 3);
			}
		} else {
			// txt 不由wps显示，直接交给系统
	        if (option.filePath.toLowerCase(Locale.US).endsWith(".txt")) {
	        	openFileInternal(option.context, option.filePath, option.openFileType);
	        	return 0;
	        }
			// With no recommendation, any installed app that resolves the view intent is started,
			// and the system picks or asks.
			if (isIntentAvailable(option.context, intent)) {
				Log.i(LOGTAG, "SecReaderImpl -> openFileWithSpecifiedApp intent:"
						+ intent.toUri(0));
				option.context.startActivity(intent);
			} else {
				// no app can open the file, return error
				result = 1;
			}
		}
		Log.i(LOGTAG,
				"SecReaderImpl -> openFileWithSpecifiedApp result:" + result);
		return result;
	}
	
	/**
	 * Posts to the main-looper handler so dialogs are built on the UI thread; the operation code
	 * becomes msg.what and selects install (3) or update (5).
	 */
	private void popupAppOperation(Context context, String packageName, String appName, int appOperation) {
		Message msg = handler.obtainMessage();
		msg.what = appOperation;
		Bundle data = new Bundle();
		data.putString("packageName", packageName);
		data.putString("appName", appName);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	/**
	 * Returns a positive number when dstVersionName is higher, a negative one when it is lower and
	 * 0 when equal; a null dstVersionName counts as higher. Parts are split on runs of
	 * non-alphanumerics and compared as integers, then as strings, so '01' against '1' is equal as
	 * numbers but gives a negative string result. With '1.2' against '1.2.3', index 2 reaches the
	 * end of the shorter version and -1 is returned.
	 */
	public int compareVersionName(String dstVersionName, String srcVersionName) {
		if(srcVersionName == null && dstVersionName == null){
			return 0;
		}
		if(dstVersionName == null){
			return 1;
		}
		if(srcVersionName == null){
			return -1;
		}
		final String regex = "[^a-zA-Z0-9]+";
		String[] dstVersionArr = dstVersionName.split(regex);
		String[] srcVersionArr = srcVersionName.split(regex);
		int max = Math.min(srcVersionArr.length, dstVersionArr.length);
		// The index can reach max because, at the length of the shorter array, one of the length
		// checks returns before any parse.
		for (int i = 0; i <= max; i++) {
			if (i == dstVersionArr.length) {
				if (i == srcVersionArr.length) {
					return 0;
				}
				else {
					return -1;
				}
			}
			
			if (i == srcVersionArr.length) {
				return 1;
			}
			
			int dstVersionInt = Integer.parseInt(dstVersionArr[i]);
			int srcVersionInt = Integer.parseInt(srcVersionArr[i]);
			if (dstVersionInt != srcVersionInt) {
				return dstVersionInt - srcVersionInt;
			}
			int compareResult = dstVersionArr[i].compareTo(srcVersionArr[i]);
			if (compareResult == 0) {
				continue;
			}else {
				return compareResult;
			}
		}
		return 0;
	}
	
	/**
	 * Accepts strings of digits and dots that neither begin nor end with a dot, such as 1.2.10;
	 * the empty string also matches the pattern.
	 */
	private boolean verifyVersionName(String versionName) {
		if (versionName.startsWith(".") || versionName.endsWith(".")) {
			return false;
		}
		
		String reg = "[0-9|\\.]*";
		Pattern pattern = Pattern.compile(reg);
		Matcher matcher = pattern.matcher(versionName);
		return matcher.matches();
	}
	
	/**
	 * Returns null when the package is not installed.
	 */
	private String getAppVersionName(Context context, String packageName)  {
		String versionName = null;
		PackageManager pm = context.getPackageManager();
		try {
			versionName = pm.getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}
	
	/**
	 * Returns the first activity from packageName that resolves the intent, or null; the caller
	 * uses its name for an explicit component.
	 */
	private ActivityInfo isIntentAvailableInSpecifiedPkg(Context context, Intent intent, String packageName) {
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
		if (resolveInfoList != null && resolveInfoList.size() > 0) {
			for (ResolveInfo info : resolveInfoList) {
				if (packageName.equals(info.activityInfo.packageName)) {
					return info.activityInfo;
				}
			}
		}
		return null; 
	}
	
	/**
	 * A package counts as installed when getPackageInfo does not throw; a null context or
	 * PackageManager reports it as not installed.
	 */
	private boolean isAppInstalled(Context context, String packageName) {
		if (null == context) {
			Log.e(LOGTAG, "input context is null return false");
			return false;
		}
		boolean result = true; 
		PackageManager pm = context.getPackageManager();
		if (null == pm) {
			Log.e(LOGTAG, "get packagemanage is null");
			return false;
		}
		try {
			PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
			if (null == packageInfo) {
			  Log.i(LOGTAG, "getPackageInfo error");
			}
		}catch(PackageManager.NameNotFoundException e) {
			Log.i(LOGTAG, "getPackageInfo " +e.getMessage());
			result = false;
		}
		return result;
	}
	
	/**
	 * Requires both a matching MIME type and a non-empty package name; returns null for an empty
	 * type or an empty list.
	 */
	private SecReader.RecommendedAppInfo containInRecommendedList(String mimeType) {
		if (TextUtils.isEmpty(mimeType)) {
			return null;
		}
		if (null != recommendedApps && recommendedApps.size() > 0) {
			for (SecReader.RecommendedAppInfo info : recommendedApps) {
				if (mimeType.equals(info.mimeType) && !TextUtils.isEmpty(info.packageName)) {
					return info;  
				}
			}
		}
		return null;
	}
	
	/**
	 * True when at least one activity resolves the intent; each resolver's name is only logged.
	 */
	private boolean isIntentAvailable(Context context, Intent intent) {
		Log.i(LOGTAG, "SecReaderImpl -> isIntentAvailable start");
		final PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(
				intent, PackageManager.GET_ACTIVITIES);
		boolean result = false;
		if (resolveInfo.size() > 0) {
			for (ResolveInfo info : resolveInfo) {
				Log.i(LOGTAG, "SecReaderImpl -> isIntentAvailable activity info:" + info.activityInfo.name);
			}
			result = true;
		}
		
		Log.i(LOGTAG, "SecReaderImpl -> isIntentAvailable end result:" +result);
		return result;
	}

	/**
	 * Dialogs need an Activity, so a non-Activity context is swapped for the top SDK activity; if
	 * there is none, the prompt is dropped without notice. The negative button has no listener and
	 * just closes the dialog.
	 */
	private void showGigaTrustInstallDialog(Context context, List<String> packageNameList) {
		if (null == context) {
			return;
		}
		if (!(context instanceof Activity)) {
			Log.e(LOGTAG, "context is not activity");
			context = SDKBaseActivity.getmTopActivity();
			if (null == context) {
				return;
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(SDKStrings.getInstance().get_anyoffice_msg_need_install_gigatrust());
		builder.setPositiveButton(SDKStrings.getInstance().get_anyoffice_msg_install_now(),new InstallOnClickListener(packageNameList, context));
		builder.setNegativeButton(SDKStrings.getInstance().get_anyoffice_msg_install_later(), null);
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show(); 
	}
	
	/**
	 * Same Activity fallback as the RMS prompt; the caller supplies the already formatted message.
	 */
	private void showInstallDialog(Context context, List<String>  packageNameList, String message) {
		if (null == context) {
			return;
		}
		if (!(context instanceof Activity)) {
			Log.e(LOGTAG, "context is not activity");
			context = SDKBaseActivity.getmTopActivity();
			if (null == context) {
				return;
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setPositiveButton(SDKStrings.getInstance().get_anyoffice_msg_install_now(),new InstallOnClickListener(packageNameList, context));
		builder.setNegativeButton(SDKStrings.getInstance().get_anyoffice_msg_install_later(), null);
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show(); 
	}
	
	
	/**
	 * Same flow as showInstallDialog, with update wording on both buttons; accepting still goes
	 * through the install listener.
	 */
	private void showUpdateDialog(Context context, List<String>  packageNameList, String message) {
		if (null == context) {
			return;
		}
		if (!(context instanceof Activity)) {
			Log.e(LOGTAG, "context is not activity");
			context = SDKBaseActivity.getmTopActivity();
			if (null == context) {
				return;
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setPositiveButton(SDKStrings.getInstance().get_anyoffice_msg_update_now(),new InstallOnClickListener(packageNameList, context));
		builder.setNegativeButton(SDKStrings.getInstance().get_anyoffice_msg_update_later(), null);
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show(); 
	}
	
	/**
	 * 
	* @ClassName: InstallOnClickListener
	* @Description: InstallOnClickListener
	 */
	private static class InstallOnClickListener implements DialogInterface.OnClickListener {
		List<String>  mPackageNameList;
		Context mContext; 
		
		InstallOnClickListener(List<String> packageNameList, Context ctx) { 
			mPackageNameList = packageNameList;
			mContext = ctx; 
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			AppManager appmanager = new AppManager();
			appmanager.installPackage(mContext, mPackageNameList); 
		}
	}
}
