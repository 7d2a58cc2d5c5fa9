/*
 * Collects MDM check results for a listener and audits screenshots taken while the app is in the
 * foreground. check() only forwards to the native nativeCheck. addCheckResult appends to a shared
 * static list, addCheckResultDetailType refines an entry already in it, and onReceivedViolation
 * hands the list to the registered listener and then clears it, so a round depends on that order.
 * For screenshots, contentObserver reacts to image media changes and looks up the newest image.
 * When that image's path, age and novelty match, it posts a ScreenshotLogTask to the top
 * activity's UI thread. That task may capture the root view's drawing cache; a worker thread then
 * compresses it to PNG, Base64-encodes it and sends a tracker event naming the activity.
 */
package com.huawei.anyoffice.sdk.mdm;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.anyoffice.sdk.AppActivityManager;
import com.huawei.anyoffice.sdk.SDKContext;
import com.huawei.anyoffice.sdk.SDKPolicy;
import com.huawei.anyoffice.sdk.exception.UserNotAuthenticatedException;
import com.huawei.anyoffice.sdk.lockscreen.GesturePasswordActivity;
import com.huawei.anyoffice.sdk.lockscreen.TimeOutReLoginActivity;
import com.huawei.anyoffice.sdk.log.Log;
import com.huawei.anyoffice.sdk.tracker.Event;
import com.huawei.anyoffice.sdk.tracker.SecTracker;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 
 * SDK MDM Configuration class. The class mainly provides mdm capabilities management API.
 */

public class SDKMdm {
	private static SDKMdmListener mListener = null;
	/**
	 * Pending results of the current round; null until the first addCheckResult and again after
	 * onReceivedViolation.
	 */
	private static List<SDKMdmCheckResultInfo> result = null;
	private static long lastNotice = 0;

  	private static final String TAG= "SDK";

  	/**
	 * Set the mdm call back listener. The listener is used to deal with the current
	 * capabilities violation
	 * 
	 * @param pListener the mdm call back listener.
	 */
	public static void setMdmListener(SDKMdmListener pListener) {
		// Static, so one listener serves the whole process; a later call replaces the earlier
		// listener.
		mListener = pListener;
	}
	/**
	 * Internal use. Process the caps violation event.
	 */
	public static void onReceivedViolation() {
		if (null != mListener) {
			// The listener receives the list object itself, which is null if nothing was added;
			// clearing the field afterwards makes later results start a new list instead of
			// changing the delivered one.
			mListener.onReceivedViolation(result);
		}
		result = null;
	}
	/**
	 * Internal use. add the mdm check result.
	 * 
	 * @param itemID
	 *            check item
	 * @param itemType
	 *            check item type
	 */
	public static void addCheckResult(int itemID, int itemType) {
		if (null == result) {
			result = new ArrayList<SDKMdmCheckResultInfo>();
		}

		SDKMdmCheckResultInfo detailInfo = new SDKMdmCheckResultInfo(itemID, itemType);
		result.add(detailInfo);
	}
	/**
	 * Internal use. add the details of mdm check result.
	 * 
	 * @param itemID
	 *            check item
	 * @param subItem
	 *            check item detail
	 */
	public static void addCheckResultDetailType(int itemID, int subItem) {
		// Details attach only to an entry that addCheckResult already created; without any entries
		// they are dropped with an error log.
		if (null == result) {
			Log.e(TAG, "add check result detail type failed, result is null");
			return;
		}

		// Only the first entry with a matching ID is refreshed; later duplicates keep their
		// description, and an unknown ID is ignored without a log.
		for (SDKMdmCheckResultInfo detailInfo : result) {
			if (detailInfo.getID() == itemID) {
				detailInfo.refreshDescription(subItem);
				return;
			}
		}
	}

	public static void check() {
		Log.d("sdk", "do mdm check");
		nativeCheck();
	}
	
	private static native void nativeCheck();
		
	/**
	 * Kept as a string so onChange can match by substring: both the collection URI and the
	 * per-image URIs that begin with it pass the contains test.
	 */
	private static final String CONTENT_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            		.toString();
	private static final String[] QUERY = new String[] {
    			MediaStore.Images.Media.DISPLAY_NAME,
    			MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED };
	/**
	 * Newest first, so moveToFirst in onChange lands on the most recently added image.
	 */
	private static final String ORDER_BY = MediaStore.Images.Media.DATE_ADDED
            		+ " DESC";
	
	/**
	 * Created on the observer's thread and run through runOnUiThread, so the view access in run
	 * happens on the UI thread, while encoding and sending move to a separate worker thread.
	 */
	private static class ScreenshotLogTask implements Runnable{
		/**
		 * 300 * 1024 = 307200 bytes; a larger PNG is scaled down once before it is returned.
		 */
		private final int MAX_SCREENSHOT_SIZE = 300 * 1024;
		private String screenshotPicPath = null;
		private Activity topActivity = null;
		private boolean screenshotPicUploadEnable = false;
		
		private Bitmap screenshotBitmap = null;
		/**
		 * These defaults describe a view that needs no restoring, so if buildDrawingCache returns
		 * before saving the real flags, the restore branch in run is skipped.
		 */
		private boolean drawingCacheEnabledOrig = true;
        private boolean willNotDrawingCacheOrig = false;
        
        ScreenshotLogTask(String path, Activity activity,
                boolean picUploadEnable) {
		    screenshotPicPath = path;
		    topActivity = activity;
		    screenshotPicUploadEnable = picUploadEnable;
		    
		}
		@Override
		public void run(){
		    // With picture upload off, no bitmap is captured, but the event is still sent carrying
		    // only the activity name.
		    if (screenshotPicUploadEnable)
            {
                Bitmap drawingCache = buildDrawingCache();
                if (null != drawingCache) {
                    screenshotBitmap = Bitmap.createBitmap(drawingCache);
                }
                
                //release drawing cache.
                if (!drawingCacheEnabledOrig || willNotDrawingCacheOrig) {
                    ViewGroup root = (ViewGroup) topActivity.findViewById(android.R.id.content);
                    View rootView = root.getChildAt(0);          
                    rootView.setDrawingCacheEnabled(drawingCacheEnabledOrig);
                    rootView.setWillNotCacheDrawing(willNotDrawingCacheOrig); 

                    rootView.destroyDrawingCache();
                }
            }
            
            // A new single-thread executor is made per screenshot, which keeps PNG encoding and
            // sending off the UI thread.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    processScreenshotLog();
                }
            });
            // The worker thread ends once the log is processed.
            executor.shutdown();
		}
		
		private void processScreenshotLog()
        {
            Log.i(TAG,
                    String.format(Locale.getDefault(), "Begin to process screenshot log(%d)",
                            System.currentTimeMillis()));
            
            // A null activity falls back to the fixed default name set below.
            String activityName = (topActivity == null) ? ""
                    : topActivity.getClass().getSimpleName();
            
            if ("".equals(activityName))
            {
                Log.i(TAG, "activityName is null or empty, add a default name.");
                activityName = "SDKBaseActivity";
            }
            
            // no auditing on the lock screens
            if (!activityName.equals(GesturePasswordActivity.class.getSimpleName()) &&
                    !activityName.equals(TimeOutReLoginActivity.class.getSimpleName())) {
                Map<String, String> args = new HashMap<String, String>();
                args.put("InterfaceName", activityName);
                // The bitmap is recycled after encoding, whether or not bytes were produced, and
                // the field is cleared so it cannot be reused.
                if (null != screenshotBitmap) {
                    byte[] bytes = getScreenshotImageBuffer(screenshotBitmap);
    
                    if (null != bytes) {
                        String encodedString = Base64.encodeToString(bytes,
                                Base64.DEFAULT);
                        Log.i(TAG,
                                String.format(Locale.getDefault(), "End to process screenshot log(%d), byteLen=%d",
                                        System.currentTimeMillis(), bytes.length));
    
                        args.put("screenShotImage", encodedString);
                    }
                    screenshotBitmap.recycle();
                    screenshotBitmap = null;
                }
    
                // Sent for every activity other than the two lock screens; screenShotImage is
                // present only when a bitmap was captured and encoded.
                SecTracker.getTracker().send(
                        new Event.Builder().setCategory("sdk")
                                .setAction("mdm").setLabel("screen shot")
                                .addOperation(args).build());
            } else {
                Log.i(TAG, "No auditing on gesturelock screen.");
            }
        }
		
        /**
         * Compresses the screenshot to PNG, scaling it down when it exceeds the size limit.
         * 
         * @param screenshotBitmap
         *            the screenshot
         * @return the PNG bytes, or null if there is no screenshot
         */
        private byte[] getScreenshotImageBuffer(Bitmap screenshotBitmap)
        {
            byte[] imageBuffer = null;
            
            if (null == screenshotBitmap){
                Log.e(TAG, "Failure to get screenshot!");
                return null;
            }
            
            ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
            // PNG is lossless, so Android ignores the quality value 100; this first pass is used
            // to measure the size.
            screenshotBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArray);
            long imageSize = byteArray.toByteArray().length;

            if (imageSize > MAX_SCREENSHOT_SIZE) {
                // Scaling both axes by s cuts the pixel count by s squared, hence the square root.
                // For a 1228800-byte PNG, sqrt(307200/1228800) = 0.5, and dividing by 1.5 gives
                // about 0.333 per axis; the result is not measured again.
                double sizeRootFactor = Math.sqrt(1.0 * MAX_SCREENSHOT_SIZE /imageSize);
                
                float scaleFactor = (float)(sizeRootFactor/1.5);
                
                Matrix matrix = new Matrix();
                matrix.setScale(scaleFactor, scaleFactor);
                // Only the local parameter is reassigned; the caller still recycles its own
                // original bitmap.
                screenshotBitmap =  Bitmap.createBitmap(screenshotBitmap, 0,0, screenshotBitmap.getWidth(), screenshotBitmap.getHeight(), matrix, true);
                
                // reset() discards the oversized first encoding before the scaled bitmap is
                // compressed into the same stream.
                byteArray.reset();
                screenshotBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArray);
            }
            
            imageBuffer = byteArray.toByteArray();
            
            Log.i(TAG, String.format(
                    Locale.getDefault(),
                    "End to get screenshot image buffer(%d), fileSize=%d, path=%s, ",
                    System.currentTimeMillis(), imageBuffer.length, screenshotPicPath));

            return imageBuffer;
        }
        
        private Bitmap buildDrawingCache() {
            // Uses the first child of the content frame; its original cache flags are saved before
            // being forced on, so run can restore them.
            ViewGroup root = (ViewGroup) topActivity.findViewById(android.R.id.content);
            View rootView = root.getChildAt(0);
            
            if (null == rootView) {
                Log.e(TAG, "Can not get RootView, return null.");
                return null;
            }

            drawingCacheEnabledOrig =  rootView.isDrawingCacheEnabled();
            willNotDrawingCacheOrig = rootView.willNotCacheDrawing(); 
            Log.i(TAG, "Screenshot watchlog, orig DrawingCacheEnabled is " + String.valueOf(drawingCacheEnabledOrig) +
                    " willNotDrawingCacheOrig is " + willNotDrawingCacheOrig);
            rootView.setDrawingCacheEnabled(true); 
            rootView.setWillNotCacheDrawing(false); 
            rootView.buildDrawingCache();
           
            // A null cache leaves screenshotBitmap null in run, so only the activity name is
            // reported.
            return rootView.getDrawingCache();
        }
	}
	
    /**
     * Built with a null Handler, so onChange is not delivered on the main thread; that is why the
     * task is posted to the top activity's UI thread. Notifications are ignored while the app is
     * in the background or the screenshot-log policy is off.
     */
    public static final ContentObserver contentObserver = new ContentObserver(null)
	{
    	// Path of the last image logged; repeated notifications for the same file are skipped by
    	// comparing against it.
    	private String lastScreenshotPath;
    	
    	@Override
    	public void onChange(boolean selfChange, Uri uri) {
    	    super.onChange(selfChange, uri);
    	    Context context = SDKContext.getInstance().getAppContext();
    	    if (isBackground(context))
            {
                Log.e(TAG, "App is background, so can not screenshot.");
                return;
            } 
    	    
    		Log.i(TAG, "Process screenshot log:" + System.currentTimeMillis() + " onChange event received for:" + uri.toString());
    		try {
			    // The policy reads can throw UserNotAuthenticatedException, which is caught at the
			    // end, so no screenshot is logged.
			    if (!SDKPolicy.getInstance().screenShotLogEnable())
			    {
			      Log.i(TAG, "screenShotSecTracker policy disable");
			      return;
			    }
				
                final boolean screenshotPicUploadEnable = SDKPolicy.getInstance().screenShotPicEnable();
                
                final ContentResolver contentResolver = SDKContext.getInstance().getAppContext().getContentResolver();
                // Only image media URIs are handled; any other notification falls through without
                // a query.
                if (uri.toString().contains(CONTENT_URI)){
					Cursor cursor = contentResolver.query(uri, QUERY, null, null, ORDER_BY);
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							String screenshotPath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
							long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
							// DATE_ADDED is in seconds, so the clock is converted from
							// milliseconds before matchTime compares the two.
							long currentTimeSecond = System.currentTimeMillis() / 1000;
							if (null != screenshotPath && !screenshotPath.equals("")) {
								if (matchPath(screenshotPath)) {
									if (matchTime(currentTimeSecond, dateAdded)) {
										if (!screenshotPath.equals(lastScreenshotPath)) {
											lastScreenshotPath = screenshotPath;
										      
											Activity topActivity=AppActivityManager.getInstance().getTopActivity(); 
							                         			                  
				        				    // This early return skips the close at the end of the
				        				    // block, so the cursor is closed here first.
				        				    if (null == topActivity){
				        				        Log.i(TAG, "TopActivity is null.");
				        						cursor.close();
				        						return;
				        				    }
        				                    
        				                    final String activityName = topActivity.getClass().getSimpleName();
        				                    
        				                    Log.i(TAG, String.format(Locale.getDefault(),
        		                                "Process screenshot(%d), topActivity=%s, picPath=%s", 
        		                                System.currentTimeMillis(), activityName, screenshotPath));
        				    
        				                    Runnable task = new ScreenshotLogTask(screenshotPath, topActivity, screenshotPicUploadEnable);
        				                    topActivity.runOnUiThread(task);
										} else
										    Log.i(TAG, "screenShotSecTracker not equals lastScreenshotPath:" + lastScreenshotPath);
									} else
										Log.i(TAG, "screenShotSecTracker not matchTime:" + currentTimeSecond + "===" + dateAdded);
								} else 
									Log.i(TAG, "screenShotSecTracker screenshotPath empty");
							} else 
								Log.i(TAG, "screenShotSecTracker screenshotPath empty");
						} 
						cursor.close();
					} 
                }        
			} catch (UserNotAuthenticatedException e) {
				Log.i(TAG, "screenShotSecTracker or screenShotPic is no policy");
			}
    	}
    };
    
    private static boolean matchPath(String path) {
		// Matches "screenshot" case-insensitively using the default locale, as in
		// "/sdcard/Pictures/Screenshots/a.png"; the other two fixed substrings are compared
		// exactly as written.
		return (path.toLowerCase(Locale.getDefault()).contains("screenshot")||path.contains("\u622a\u5c4f")||path.contains("\u622a\u56fe"));
    }
    
    private static boolean matchTime(long currentTimeSecond, long timeAdded) {
    	// Accepts images added within 2 seconds either side of now: now 1000 with added 998 gives
    	// 2 and matches, while 997 gives 3 and does not.
    	return Math.abs(currentTimeSecond - timeAdded) <= 2;
    }	

    /**
     * Finds this app's process by package name; a null process list counts as background, while a
     * list without the process counts as foreground.
     */
    private static boolean isBackground(Context context) {     
        ActivityManager activityManager = (ActivityManager) context   
                .getSystemService(Context.ACTIVITY_SERVICE);   
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager   
                .getRunningAppProcesses();   
        
        if (null == appProcesses)
        {
            Log.i("SDK ","No APPProcesses, this APP is not running.");
            return true;
        }
        
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {   
            if (appProcess.processName.equals(context.getPackageName())) {   
                // Any importance other than IMPORTANCE_FOREGROUND, such as IMPORTANCE_VISIBLE, is
                // treated as background.
                if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) { 
                    Log.i("SDK ","App in BackGround, AppProcess = " + appProcess.processName);
                    return true;   
                } else {  
                    Log.i("SDK ","App in ForeGround, AppProcess = " + appProcess.processName);
                    return false;   
                }   
            }   
        }   
        return false;   
    }   

}
