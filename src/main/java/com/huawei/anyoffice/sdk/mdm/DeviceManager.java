package com.huawei.anyoffice.sdk.mdm;

import android.annotation.SuppressLint;

import com.huawei.anyoffice.sdk.log.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * 
 * SDK device management class. The class mainly provides mdm device management information API.
 */
@SuppressLint("ServiceCast")
public class DeviceManager {
	private static DeviceManager instance = null;
	private static String LOGTAG = "DeviceManager";

	/**
	 * Gets the DeviceManager instance.
	 * 
	 * @return the DeviceManager instance.
	 */
	public static DeviceManager getInstance() {
		// This is double-checked locking without volatile on instance.
		if (null == instance) {
			synchronized (DeviceManager.class) {
				if (null == instance) {
					instance = new DeviceManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Return info whether device is rooted.
	 * 
	 * @return <tt>true</tt> if the device is rooted
	 *         <tt>false</tt> if the device is not rooted
	 */
	public synchronized boolean isRoot() {
		boolean isRoot = false;
		// Running su is tried only when an su file exists on PATH, so devices without one never
		// spawn a process.
		boolean hasSu = hasSuFile();
		Log.i(LOGTAG, "isRoot hasSuFile:" + hasSu);
		if (hasSu) {
			isRoot = isExecuteSuSuccess();
		}
		Log.i(LOGTAG, "isRooted:" + isRoot);
		return isRoot;
	}
	
	// check if su exists in any directory of PATH
	private boolean hasSuFile() {
		Map<String, String> env = System.getenv();
		String envPath = env.get("PATH");
		// This throws NullPointerException if PATH is not set in the environment.
		String[] pathDirs=envPath.split(":");
		for (String pathDir : pathDirs) {
			String suPath = pathDir + "/su";
			File suFile = new File(suPath);
			if (suFile.exists()) {
				return true;
			}
		}
		return false;
	}
	
	// check if su command can be executed
	private boolean isExecuteSuSuccess() {
		Log.i(LOGTAG, "isExecuteSuSuccess start");
		boolean isRoot = false;
		Process process = null;
		DataOutputStream os = null;
		try {
			process = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(process.getOutputStream());
			// The writes go to su's stdin; only a granted su runs them and exits with 0. If su is
			// absent or denied, exec or the write may throw IOException, which is reported as not rooted.
			os.writeBytes("echo \"Do I have root?\" >/system/sd/temporary.txt\n");
			os.writeBytes("exit 0\n");
			os.flush();
			
			try {
				int exitCode = process.waitFor();
				if (-1 != exitCode) {
					Log.i(LOGTAG, "isExecuteSuSuccess p.waitFor() :"
							+ exitCode);
				}

				// Only the exit code 0 of the script above counts as rooted; a denied su exits with
				// its own error code (1, or 255 for some).
				if (0 == process.exitValue()) {
					isRoot = true;
				} else {
					isRoot = false;
				}
				Log.i(LOGTAG,
						"isExecuteSuSuccess p.exitValue()="
								+ process.exitValue());
			} catch (InterruptedException e) {
				Log.e(LOGTAG, "isExecuteSuSuccess InterruptedException");
				isRoot = false;
			} catch (IllegalThreadStateException e) {
				Log.e(LOGTAG, "isExecuteSuSuccess IllegalThreadStateException");
				isRoot = false;
			}
		} catch (IOException e) {
			Log.e(LOGTAG, "isExecuteSuSuccess IOException");
			isRoot = false;
		} finally {
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				Log.e(LOGTAG, "isExecuteSuSuccess IOException:" + e.toString());
			}
		}
		return isRoot;
	}
}
