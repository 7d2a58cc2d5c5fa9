/*
 * Produces a persistent device identifier and keeps it in native storage through
 * nativeSaveDeviceID and nativeReadDeviceID. getDeviceId holds LOCK and first reloads
 * repeatDeviceIDList from the assets device_base.xml and device.xml. It then accepts the natively
 * stored ID unless it is null, a known rejected value, listed, or made only of '0' characters.
 * Failing that, it moves an ID from the DeviceId shared preferences file into native storage and
 * deletes the file, or has getSysDeviceId derive one from IMEI, serial number, Wi-Fi MAC,
 * ANDROID_ID or a random UUID, saves it natively and reads it back. A separate manufacturer and
 * screen-size test reports Huawei tablets.
 */
package com.huawei.anyoffice.sdk.keyspace;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.huawei.anyoffice.sdk.SDKContext;
import com.huawei.anyoffice.sdk.log.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DeviceIdInfo
{   
	/**
	 * getDeviceId learns whether a save took effect only by reading back through
	 * nativeReadDeviceID; the int result is not read in this class.
	 */
	private native int nativeSaveDeviceID(String deviceId);
	private native String nativeReadDeviceID();
	//the mark word of invalid imei
	private final static char INVALID_DEVICEID_LETTER = '0';
	/**
	 * Marker for "no ID could be obtained". It is also the default for the serial-number property
	 * lookup, so a missing property comes back as this value. getDeviceId returns it when nothing
	 * valid is stored.
	 */
	private final static String INVALID_DEVICEID = "...";
	private static final String NONEED_SYMBOL = ":";
	private static final String EMPTY_STR = "";
	/**
	 * Exact IMEI, serial and ANDROID_ID values treated as invalid. getSysDeviceId tests each only
	 * at its own source step, while the stored-ID checks in getDeviceId test all three.
	 */
	private static final String INVALID_DEVICEID_IMEI = "111111111111111";
	private static final String INVALID_DEVICEID_SERIALNO = "0123456789ABCDEF";
	private static final String INVALID_DEVICEID_ANDROIDID = "9774d56d682e549c";
	private static final String UUID_NONEED_SYMBOL = "-";
	private static final String TAG = "SDK_DeviceInfo";
	/**
	 * Blacklist read from the asset XML files. It is rebuilt on every getDeviceId call under LOCK
	 * and consulted at each acceptance check, so a candidate equal to any entry is rejected.
	 */
	static volatile List<String> repeatDeviceIDList = new ArrayList<String>();
    private static String CUSTOMIZATION_ROM_ANYOFFICE_FLAG_VALUE = "anyoffice"; 
    private static String CUSTOMIZATION_ROM_ANYOFFICE_FLAG_KEY = "ro.hw.customization";
	private static final String HUAWEI_BRAND = "huawei";
	
	/**
	 * Diagonal, in inches as computed below, at or above which a Huawei device counts as a tablet.
	 */
	private static final double PAD_SCREEN_SIZE = 6.5;
	private static final int CUSTOMIZED_DEVICE = 1;
	private static final int NORMAL_DEVICE = 0;

	/**
	 * Judge whether the device is Huawei Pad, now the default value is 6.5 anyway
	 * @return 0: not Huawei Pad; 1: customized Huawei Pad 
	 */
	public static int isHuaweiCustomizationSystem()
	{
		String manufacturer = android.os.Build.MANUFACTURER;
		Log.i(TAG, "DeviceIdInfo -> isHuaweiCustomizationSystem manufacturer = "+ manufacturer);
		
        DisplayMetrics dm = SDKContext.getInstance().getAppContext().getResources().getDisplayMetrics();
		// The pixel diagonal is divided by an approximate dpi of 160 times density. For example,
		// 1920x1200 at density 2.0 gives about 2264 / 320 = 7.08, which passes the 6.5 threshold.
		double screenSize = Math.sqrt(Math.pow(dm.widthPixels, 2) + Math.pow(dm.heightPixels, 2)) / (160 * dm.density);
		
		Log.i(TAG, "DeviceIdInfo -> isHuaweiCustomizationSystem screenSize = "+ screenSize);
		// The match is a case-insensitive substring test, so any manufacturer string containing
		// huawei qualifies.
		if (android.os.Build.MANUFACTURER.trim().toLowerCase(Locale.getDefault()).contains(HUAWEI_BRAND)
				&& screenSize >= PAD_SCREEN_SIZE)
		{
			return CUSTOMIZED_DEVICE;
		}
		
		return NORMAL_DEVICE;
	}
	
	//parse xml file
	private static void initRepeatList()
	{
		Log.i("DeviceIdInfo", "begin to init repeat list");
		// Both files are read again on every call, so clearing first keeps entries from earlier
		// calls from piling up.
		repeatDeviceIDList.clear();
		Context context = SDKContext.getInstance().getAppContext();
		if(null == context ){
			Log.i("DeviceIdInfo", "Get context error");
			return;
		}
		AssetManager am = context.getResources().getAssets();
		try {
			boolean isExist = false;
			String[] all = am.list("");
			// am.list("") lists only the top level of assets, so each file is found there by exact
			// name. Entries from device_base.xml are added before those of device.xml, and both
			// sets are kept.
			isExist = ifExist(all, "device_base.xml");
			if (true == isExist) {
				InputStream is = am.open("device_base.xml");
				readRepeatDeviceIDFromFile(is);
				is.close();
			}
			isExist = ifExist(all, "device.xml");
			if (true == isExist) {
				InputStream is = am.open("device.xml");
				readRepeatDeviceIDFromFile(is);
				is.close();
			}
			return;
		} catch (IOException e) {
			Log.e("DeviceIdInfo", "initRepeatList" + e.getMessage());
		}
		return;
	}
	
	/**
	 * Linear exact-name search; a null array or null name counts as not found.
	 */
	private static boolean ifExist(String[] names, String filename) {
		if ((null == names) || (null == filename)) {
			return false;
		}
		for (int i = 0; i < names.length; i++) {
			if (filename.equals(names[i])) {
				return true;
			}
		}
		return false;
	}
	
	//read from xml file, add it into the device list but not write
	private static void readRepeatDeviceIDFromFile(InputStream in) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory
					.newInstance();
			// Namespace awareness makes getName return the local name, so a prefixed item element
			// still matches.
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(in, "UTF-8");
			int evtType = xpp.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				switch (evtType) {
				case XmlPullParser.START_TAG:
					String tag = xpp.getName();
					if (tag.equals("item")) {
						// nextText returns the element's text and leaves the parser on its end
						// tag, which next() below steps past. Empty or duplicate texts are added
						// as they are.
						repeatDeviceIDList.add(xpp.nextText());
					}
					break;
				default:
					break;
				}
				evtType = xpp.next();
			}
			return;
		} catch (XmlPullParserException e) {
			Log.e("DeviceIdInfo", "readRepeatDeviceIDFromFile" + e.getMessage());
		} catch (IOException e) {
			Log.e("DeviceIdInfo", "readRepeatDeviceIDFromFile" + e.getMessage());
		}
		return;
	}
	
	/**
	 * get deviceId from system
	 * step1: get dtsString from IMEI
	 * step2: dtsString error, try to get from serial_no
	 * step3: serial_no error, try to get from Mac Address
	 * step4: Mac Address error, try to get android_id
	 * step5: android_id error, get uuid
	 * @param context context
	 * @return deviceId
	 *  "...":不能获取deviceID
	 */
	private String getSysDeviceId(Context context)
	{
		//try to get IMEI
		String deviceId = null;
		try
		{
			// Step one is the IMEI. A SecurityException leaves deviceId null, which the check
			// below rejects.
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = telephonyManager.getDeviceId();
		}
		catch (SecurityException e)
		{
			Log.e("DeviceIdInfo", e.getMessage());
		}

		//IMEI is missing or invalid
		if ((deviceId == null) || (deviceId.length() <= getMatchLetterNum(deviceId, INVALID_DEVICEID_LETTER))
				|| repeatDeviceIDList.contains(deviceId) || deviceId.equals(INVALID_DEVICEID_IMEI))
		{
			//try to get serial_no
			try
			{
				// Reads ro.serialno through reflection on SystemProperties with "..." as the
				// default. On any reflection exception deviceId keeps its previous value, and the
				// next check judges that value.
				Class<?> c = Class.forName("android.os.SystemProperties");
				Method get = c.getMethod("get", String.class, String.class);
				deviceId  = (String)(get.invoke(c, "ro.serialno", INVALID_DEVICEID));
			}
			catch(ClassNotFoundException ignored)
			{
				Log.e(TAG, "getSysDeviceId() ClassNotFoundException");
			}
			catch(NoSuchMethodException e)
			{
				Log.e(TAG, "getSysDeviceId() NoSuchMethodException");
			}
			catch(IllegalAccessException e)
			{
				Log.e(TAG, "getSysDeviceId() IllegalAccessException");
			}
			catch(IllegalArgumentException e)
			{
				Log.e(TAG, "getSysDeviceId() IllegalArgumentException");
			}
			catch(InvocationTargetException e)
			{
				Log.e(TAG, "getSysDeviceId() InvocationTargetException");
			}
			
			// serial_no is missing or invalid
			if (deviceId == null || deviceId.equals(INVALID_DEVICEID) || deviceId.equals(INVALID_DEVICEID_SERIALNO)
					|| repeatDeviceIDList.contains(deviceId)
					|| deviceId.length() <= getMatchLetterNum(deviceId, INVALID_DEVICEID_LETTER))
			{
				try
				{
					// The second serial attempt invokes the public method at index 2 of
					// getMethods() with the same two arguments. An exception again leaves deviceId
					// unchanged.
					Class myclass = Class.forName("android.os.SystemProperties");
					Method[] methods = myclass.getMethods();
					Object [] params = new Object[] { "ro.serialno", INVALID_DEVICEID  };
					deviceId = (String)(methods[2].invoke(myclass, params));
				}
				catch(ClassNotFoundException e)
				{
					Log.e(TAG, "getSysDeviceId() ClassNotFoundException");
				}
				catch(IllegalArgumentException e)
				{
					Log.e(TAG, "getSysDeviceId() IllegalArgumentException");
				}
				catch(IllegalAccessException e)
				{
					Log.e(TAG, "getSysDeviceId() IllegalAccessException");
				}
				catch(InvocationTargetException e)
				{
					Log.e(TAG, "getSysDeviceId() InvocationTargetException");
				}
				
				// serial_no is still missing or invalid
				if (deviceId == null || deviceId.equals(INVALID_DEVICEID) || deviceId.equals(INVALID_DEVICEID_SERIALNO)
						|| repeatDeviceIDList.contains(deviceId)
						|| deviceId.length() <= getMatchLetterNum(deviceId, INVALID_DEVICEID_LETTER))
				{
					// Below Android M the chain tries the Wi-Fi MAC and then ANDROID_ID; from M on
					// it goes straight to a random UUID.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
					{
						// try to get mac and android_id
						//mac
						MWifiManager wifiManager = new MWifiManager(context);
						// formatMacAddress strips colons and turns a null, empty or "..." address
						// into null, which the check below rejects.
						deviceId = formatMacAddress(wifiManager.getMacAddress());
						
						// mac is missing or invalid
						if (deviceId == null || deviceId.equals(INVALID_DEVICEID) || repeatDeviceIDList.contains(deviceId)
								|| (deviceId.length() <= getMatchLetterNum(deviceId, INVALID_DEVICEID_LETTER)))
						{
							//try to get android_id
							deviceId = Settings.Secure.getString(context.getContentResolver(),
									Settings.Secure.ANDROID_ID);
							// android_id is missing or invalid
							if (null == deviceId || deviceId.equals(INVALID_DEVICEID_ANDROIDID)
									|| repeatDeviceIDList.contains(deviceId)
									|| deviceId.length() <= getMatchLetterNum(deviceId, INVALID_DEVICEID_LETTER))
							{
								//get uuid
								deviceId = String.valueOf(UUID.randomUUID()).replace(UUID_NONEED_SYMBOL, EMPTY_STR);
								// After its dashes are removed a UUID has 32 hex characters. It
								// fails only if it is listed or made entirely of '0', and the
								// method then gives up with "...".
								if (repeatDeviceIDList.contains(deviceId) || deviceId.length() <= getMatchLetterNum(deviceId, INVALID_DEVICEID_LETTER))
								{
									deviceId = INVALID_DEVICEID;
									Log.i(TAG, "getSysDeviceId(),end!");
								}
								else
								{
									Log.i(TAG, "getSysDeviceId(),get uuid");
								}
							}
							else
							{
								Log.i(TAG, "getSysDeviceId(),get android_id");
							}

						}
						else
						{
							Log.i(TAG, "getSysDeviceId(),get WifiMac");
						}
					}
					else
					{
						//get uuid
						deviceId = String.valueOf(UUID.randomUUID()).replace(UUID_NONEED_SYMBOL, EMPTY_STR);
						
						// Same UUID acceptance test as the pre-M branch.
						if (repeatDeviceIDList.contains(deviceId) || deviceId.length() <= getMatchLetterNum(deviceId, INVALID_DEVICEID_LETTER))
						{
							deviceId = INVALID_DEVICEID;
							Log.i(TAG, "getSysDeviceId(),end!");
						}
						else
						{
							Log.i(TAG, "getSysDeviceId(),get uuid");
						}
					}
				}
				else
				{
					Log.i(TAG, "getSysDeviceId(),serialno2 is not Unknown!");
				}
			}
			else{
				Log.i(TAG, "getSysDeviceId(), serialno is not unknown!");
			}
		}
		else{
			Log.i("DeviceIdInfo", "getSysDeviceId() get deviceId OK!");
		}

		// Returns the first accepted candidate, or "..." once every source has failed. The IMEI or
		// serial is returned exactly as read.
		return deviceId;
	}

	/**
	 * get the containing number of matchLetter
	 *参数说明
	 * oriString 原始字符串
	 * matchLetter 需要匹配的字符
	 * @return 字符串中某个字符的个数
	 */
	private int getMatchLetterNum(String oriString, char matchLetter)
	{
		int num = 0;
		if (null == oriString)
		{
			return 0;
		}
		try
		{
			// Counting every occurrence lets callers read length <= count as "all characters are
			// the match letter". "000000" gives 6 of 6 and is rejected, "0a00" gives 3 of 4 and
			// passes, and the empty string gives 0 of 0 and is also rejected.
			char[] charArr = oriString.toCharArray();

			for (int i = 0; i < charArr.length; i++)
			{
				if (matchLetter == charArr[i])
				{
					num++;
				}
			}
		}
		catch(IndexOutOfBoundsException e)
		{
			Log.e(TAG, "formatMacAddress() IndexOutOfBoundsException");
		}
		return num;
	}

	/**
	 *formattedMac: transformed macAddress
	 *if format error ,return null
	 */
	private String formatMacAddress(String macAddress)
	{
		//transform macAddress to formattedMac: split  :  and merge
		//format macaddress  ,remove :
		String[] macAddressArr = null;
		String formattedMac = null;
		// Null, empty and "..." addresses give null, so the caller's null test rejects them.
		if ((null == macAddress || macAddress.equals(EMPTY_STR)) || macAddress.equals(INVALID_DEVICEID))
		{
			formattedMac = null;	 
		}
		else
		{
			// An address with no colon is returned unchanged, taken as already merged.
			if (!macAddress.contains(NONEED_SYMBOL))
			{
				return macAddress;
			}
			try
			{
				// Joins the colon-separated pieces; for example "aa:bb:cc:dd:ee:ff" becomes
				// "aabbccddeeff".
				macAddressArr = macAddress.split(NONEED_SYMBOL);
				formattedMac = macAddressArr[0];
				for (int i = 1; i < macAddressArr.length; i++)
				{
					if (macAddressArr[i] != null)
					{
						formattedMac = formattedMac.concat(macAddressArr[i]);
					}
				}	
			}
			catch (IndexOutOfBoundsException e)
			{
				Log.e(TAG, "formatMacAddress() IndexOutOfBoundsException");
				formattedMac = null;
			}
		}
		return formattedMac;
	}

	/**
	 *get deviceId from system and save it into the shared library
	 */
	private boolean saveFirstGotDeviceId(Context context)
	{
		// Each call reruns the whole fallback chain, so a retry can yield a different ID, such as
		// a fresh UUID.
		String deviceId = getSysDeviceId(context);

		// getSysDeviceId never returns null here, since each fallback path ends in a value or
		// "...", so equals is safe to call.
		if(!deviceId.equals(INVALID_DEVICEID))
		{
			// store it into shared library
			nativeSaveDeviceID(deviceId);
			// true means an ID other than "..." was handed to native storage. Whether it was
			// stored shows up in the later nativeReadDeviceID in getDeviceId.
			return true;
		}
		else
		{
			Log.e("DeviceIdInfo", "saveFirstGotDeviceId() can not get deviceId "
					+ "cause deviceId is null or deviceId is " + INVALID_DEVICEID);
			return false;
		}
	}

	/**
	 * Last ID read or moved into native storage; written only inside getDeviceId while LOCK is
	 * held.
	 */
	private static String savedDeviceId = null;
	/**
	 * Serializes getDeviceId, so list rebuilding, native reads, preference migration and saving do
	 * not interleave across threads.
	 */
	private final static Object LOCK = new Object();
	/**
	 * get deviceId,deviceId firstly from shared library ,if it is right return, or from sharedpreference
	 * @return sharelibray中保存的deviceId
	 * @return sharePreference中保存的deviceId
	 * @return "...":不能获取deviceID
	 */
	public static String getDeviceId()
	{
		synchronized(LOCK)
		{
			boolean bRet = false;
			Context appContext = SDKContext.getInstance().getAppContext();
			if (null == appContext)
			{
				Log.e(TAG, "SDK is not initialized!");
				// Returns null, not "...", when there is no application context, so callers must
				// handle both.
				return null;
			}
			
			// Every acceptance test below consults the blacklist, so it must be loaded first.
			initRepeatList();
			//reading deviceid from shared library
			DeviceIdInfo deviceIdInfo = new DeviceIdInfo();
			// The instance exists only to reach the native and instance helper methods; the class
			// has no instance fields.
			savedDeviceId = deviceIdInfo.nativeReadDeviceID();

			//shared library has no valid deviceId
			if (savedDeviceId == null || savedDeviceId.equals(INVALID_DEVICEID)
					|| savedDeviceId.equals(INVALID_DEVICEID_IMEI) || savedDeviceId.equals(INVALID_DEVICEID_SERIALNO)
					|| savedDeviceId.equals(INVALID_DEVICEID_ANDROIDID)
					|| repeatDeviceIDList.contains(savedDeviceId)
					|| (savedDeviceId.length() == deviceIdInfo.getMatchLetterNum(savedDeviceId, INVALID_DEVICEID_LETTER)))
			{
				boolean isOK = false;
				File file = null;
				// Without a files directory the preferences path cannot be built, so null is
				// returned.
				if (null == appContext.getFilesDir())
				{
					return null;	
				}
				// Checks for the preferences file on disk first, so an absent file is not created
				// by getSharedPreferences.
				file = new File(appContext.getFilesDir().getParentFile().getAbsolutePath()
						+ "/shared_prefs/DeviceId.xml");
				if (file.exists())
				{
					SharedPreferences sp = appContext.getSharedPreferences("DeviceId", Context.MODE_PRIVATE);
			        savedDeviceId = sp.getString("DeviceId", null);
					// Applies the same rejection rules as the native check above; length != count
					// negates the all-zeros test.
					if (savedDeviceId != null
							&& !savedDeviceId.equals(INVALID_DEVICEID)
							&& !savedDeviceId.equals(INVALID_DEVICEID_IMEI)
							&& !savedDeviceId.equals(INVALID_DEVICEID_SERIALNO)
							&& !savedDeviceId.equals(INVALID_DEVICEID_ANDROIDID)
							&& !repeatDeviceIDList.contains(savedDeviceId)
							&& savedDeviceId.length() != deviceIdInfo.getMatchLetterNum(savedDeviceId, INVALID_DEVICEID_LETTER))
					{
						// save it to shared library
						Log.i(TAG, "save deviceid!");
						deviceIdInfo.nativeSaveDeviceID(savedDeviceId);
						isOK = true;
					}
					else
					{
						Log.e(TAG, "match exception deviceid!");
						isOK = false;
					}
					// delete file
					SharedPreferences.Editor editor = sp.edit();		
					// Clears the preference contents and deletes the file whether or not the ID
					// was accepted, so the migration from preferences happens once.
					editor.clear().commit();
					bRet = file.delete();
					if (!bRet)
					{
						Log.i(TAG, "delete error!");
					}
					
				}
				// get deviceid from system and update shared library
				if (isOK == false)
				{
					// Up to three attempts, ending at the first that obtains an ID other than
					// "...".
					for (int i = 0; i < 3; i++)
					{
						if (deviceIdInfo.saveFirstGotDeviceId(appContext))
						{
							break;
						}
					}
					//try to get from shared library
					savedDeviceId = deviceIdInfo.nativeReadDeviceID();
					Log.i("repeat", "deviceid ");
				}
			}
			
	        if (savedDeviceId != null){
				return savedDeviceId;
			}
			else
			{
				// return "..." for deviceId error
				return INVALID_DEVICEID;
			}
		}
	}	
}
