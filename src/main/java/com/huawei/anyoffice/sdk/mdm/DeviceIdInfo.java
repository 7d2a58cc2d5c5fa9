/*
 * Produces a per-device identifier string and caches it in app-private SharedPreferences.
 * getDeviceId reads the cached value first. When that value is missing or matches a rejected
 * pattern, it calls saveFirstGotDeviceId up to three times and then re-reads what was stored.
 * saveFirstGotDeviceId asks getSysDeviceId for a fresh ID and commits it. getSysDeviceId tries its
 * sources in turn: the telephony device ID, the ro.serialno system property twice, the Wi-Fi MAC
 * without colons, ANDROID_ID, and finally a random UUID without dashes. It moves to the next
 * source whenever a value is null, equals a rejected constant, or consists only of '0' characters.
 */
package com.huawei.anyoffice.sdk.mdm;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.huawei.anyoffice.sdk.SDKContext;
import com.huawei.anyoffice.sdk.keyspace.MWifiManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

/**
 * 
 * This class defines DeviceId get methods.
 */
public class DeviceIdInfo
{
	private static final String EMPTY_STR = "";
	/**
	 * Sentinel meaning nothing usable was found; it is also the default for both SystemProperties
	 * reads and the preference lookup, so any of those can yield it.
	 */
	private static final String INVALID_DEVICEID = "...";
	/**
	 * IDs equal to these fixed constants are treated as unusable, just like null or all-'0'
	 * values.
	 */
	private static final String INVALID_DEVICEID_IMEI = "111111111111111";
	private static final String INVALID_DEVICEID_SERIALNO = "0123456789ABCDEF";
	private static final String INVALID_DEVICEID_ANDROIDID = "9774d56d682e549c";
	private static final String UUID_NONEED_SYMBOL = "-";
	private static final String NONEED_SYMBOL = ":";
	private static final char INVALID_DEVICEID_LETTER = '0';

	private static final String TAG = "SDK_DeviceInfo";
	
	/**
	 * Returns the first acceptable value from the fallback chain and never returns null: each
	 * branch that keeps an earlier value has passed a null check, and the last step yields either
	 * a UUID or INVALID_DEVICEID.
	 */
	private String getSysDeviceId(Context context)
	{
		String deviceId = null;
		// get deviceId of imei or meid
		
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
              
		deviceId = tm.getDeviceId();
		// length <= count of '0' holds only when every character is '0' or the string is empty;
		// "000000" (6 of 6) is rejected, "0001" (3 of 4) is kept.
		if ((deviceId == null) || deviceId.length() <= getMatchLetterNum(deviceId,INVALID_DEVICEID_LETTER) || deviceId.equals(INVALID_DEVICEID_IMEI))
		{
			// get deviceId of serialno
			try
			{
				Class<?> systemProperties = Class.forName("android.os.SystemProperties");
				Method get = systemProperties.getMethod("get", String.class, String.class);
				// SystemProperties is reached by reflection; get is static, so the receiver
				// argument is ignored, and the second argument is returned when the property is
				// not set.
				deviceId = (String) (get.invoke(systemProperties, "ro.serialno", INVALID_DEVICEID));
			}
			catch (IllegalArgumentException e)
	        {
				Log.e(TAG, "getSysDeviceId(),java.lang.IllegalArgumentException");
	        }
	        catch (ClassNotFoundException e)
	        {
	        	Log.e(TAG, "getSysDeviceId(),java.lang.ClassNotFoundException");
	        }
	        catch (NoSuchMethodException e)
	        {
	        	Log.e(TAG, "getSysDeviceId(),java.lang.NoSuchMethodException");
	        }
	        catch (IllegalAccessException e)
	        {
	        	Log.e(TAG, "getSysDeviceId(),java.lang.IllegalAccessException");
	        }
	        catch (InvocationTargetException e)
	        {
	        	Log.e(TAG, "getSysDeviceId(),java.lang.InvocationTargetException");
	        }
			// The serial is rejected when null, equal to the sentinel or the fixed serial
			// constant, or all '0'; the same property is then read a second time before moving on.
			if (deviceId == null || deviceId.equals(INVALID_DEVICEID) || deviceId.equals(INVALID_DEVICEID_SERIALNO) || deviceId.length() <= getMatchLetterNum(deviceId,INVALID_DEVICEID_LETTER))
			{
				//get deviceId of serialno
				try
				{
					Class<?> systemProperties = Class.forName("android.os.SystemProperties");
					Method get = systemProperties.getMethod("get", String.class, String.class);
					Object[] parameters = new Object[] {"ro.serialno", "..."};
					deviceId =(String)(get.invoke(systemProperties, parameters));
				}
				catch (IllegalArgumentException e)
		        {
					Log.e(TAG, "getSysDeviceId(),java.lang.IllegalArgumentException");
		        }
		        catch (ClassNotFoundException e)
		        {
		        	Log.e(TAG, "getSysDeviceId(),java.lang.ClassNotFoundException");
		        }
		        catch (NoSuchMethodException e)
		        {
		        	Log.e(TAG, "getSysDeviceId(),java.lang.NoSuchMethodException");
		        }
		        catch (IllegalAccessException e)
		        {
		        	Log.e(TAG, "getSysDeviceId(),java.lang.IllegalAccessException");
		        }
		        catch (InvocationTargetException e)
		        {
		        	Log.e(TAG, "getSysDeviceId(),java.lang.InvocationTargetException");
		        }
				if (deviceId == null || deviceId.equals(INVALID_DEVICEID) || deviceId.equals(INVALID_DEVICEID_SERIALNO) || deviceId.length() <= getMatchLetterNum(deviceId,INVALID_DEVICEID_LETTER))
				{
					// get deviceId of wifi mac address
					MWifiManager wifiManager = new MWifiManager(context);
					deviceId = wifiManager.getMacAddress();
					deviceId = formatMacAddress(deviceId);
					if ((deviceId == null)||deviceId.equals(INVALID_DEVICEID)|| deviceId.length() <= getMatchLetterNum(deviceId,INVALID_DEVICEID_LETTER))
					{
						//get deviceId of android_id
						deviceId = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
						if (null == deviceId || deviceId.equals(INVALID_DEVICEID_ANDROIDID) || deviceId.length() <= getMatchLetterNum(deviceId,INVALID_DEVICEID_LETTER) )
						{
							//get deviceId of uuid
							deviceId = String.valueOf(UUID.randomUUID()).replace(UUID_NONEED_SYMBOL, EMPTY_STR);
							if (deviceId.length() <= getMatchLetterNum(deviceId,INVALID_DEVICEID_LETTER))
							{
								// Reached only for an all-'0' UUID; saveFirstGotDeviceId treats
								// this sentinel as failure and writes nothing.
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
					Log.i(TAG, "getSysDeviceId(),serialno2 is not Unknown!");
				}
			}
			else
			{
				Log.i(TAG, "getSysDeviceId(), serialno is not unknown!");
			}
		}	
		else
		{
			Log.i("DeviceIdInfo","getSysDeviceId() get deviceId OK!");
		}
		return deviceId;
	}
	//the function of get number of matchLetter in matchString
	private int getMatchLetterNum(String oriString, char matchLetter)
	{
		int count = 0;
		//check pointer
        if (null == oriString )
        {
            return count;
        }
        //check letter
        char [] chars = oriString.toCharArray();
		for (int i=0;i<chars.length;i++)
		{
		     if (matchLetter == chars[i])
		     {
		         count++;
		     }
		 }
         return count;
    }
	// the function of delete ':' in mac address
	private String formatMacAddress(String macAddress)
	{
		String joinedMac = null;
		String[] macParts = null;
		//check mac valid
		if (null == macAddress || macAddress.equals(EMPTY_STR) || macAddress.equals(INVALID_DEVICEID))
		{
			return null;
		}
		//check need delete ':'
		boolean isContain = macAddress.contains(NONEED_SYMBOL);
		if (!isContain)
		{
			return macAddress; 	
		}
		try
		{
			macParts = macAddress.split(NONEED_SYMBOL);
			// A string made only of separators, such as "::", splits into an empty array, so index
			// 0 throws; that exception is caught below and the result is null.
			joinedMac = macParts[0];
			for (int i=1 ; i<macParts.length ;i++)
			{
				if (macParts[i] != null)
				{
					joinedMac = joinedMac.concat(macParts[i]);
				}
			}
		}
		catch (IndexOutOfBoundsException e)
        {
			Log.i(TAG, "formatMacAddress() IndexOutOfBoundsException");
			joinedMac = null;
        }
		return joinedMac;
	}
	
	/**
	 * Returns commit()'s success, or false without touching storage when the chain produced
	 * INVALID_DEVICEID.
	 */
	private boolean saveFirstGotDeviceId(Context context)
	{
		boolean ret = false;
		String firstGot= getSysDeviceId(context);
		if (!firstGot.equals(INVALID_DEVICEID))
		{
			SharedPreferences sp = context.getSharedPreferences("DeviceId",Context.MODE_PRIVATE);
		    SharedPreferences.Editor editor = sp.edit();
		    // clear() in the same edit drops any earlier entries in the "DeviceId" file, so after
		    // commit it holds only this key.
		    editor.clear();
		    editor.putString("DeviceId", firstGot);
		    ret = editor.commit();
		    Log.i("DeviceIdInfo", "saveFirstGotDeviceId");
		}
		else
		{
			Log.e("DeviceIdInfo","saveFirstGotDeviceId() can not get deviceId cause deviceId is null or deviceId is " + INVALID_DEVICEID);
		}
		return ret;
	}
	/**
	 * Returns null only when SDKContext has no application context; otherwise it returns the
	 * stored ID or INVALID_DEVICEID.
	 */
	public static String getDeviceId()
	{
		 Context context = SDKContext.getInstance().getAppContext();
		 if (null == context)
		 {
		     Log.e(TAG,"SDK is not initialized!");
		     return null;
		 }
		 DeviceIdInfo deviceIdInfo = new DeviceIdInfo();
		
		 SharedPreferences sp = context.getSharedPreferences("DeviceId",Context.MODE_PRIVATE);
		 String deviceId = sp.getString("DeviceId", INVALID_DEVICEID);
		 // A stored value is regenerated when it is missing (read back as the sentinel), equals a
		 // rejected constant, or is all '0'; because the count never exceeds the length, == here
		 // matches the <= tests used in getSysDeviceId.
		 if (deviceId == null || deviceId.equals(INVALID_DEVICEID) || deviceId.equals(INVALID_DEVICEID_IMEI) || deviceId.equals(INVALID_DEVICEID_SERIALNO) || deviceId.equals(INVALID_DEVICEID_ANDROIDID) || deviceId.length() == deviceIdInfo.getMatchLetterNum(deviceId,INVALID_DEVICEID_LETTER))
		 {
			// Each attempt calls getSysDeviceId again. A UUID fallback can therefore differ between
			// attempts, but only the committed one is read back.
			int retryTime = 3;
			for(int i=0; i < retryTime; i++)
			{
				if (deviceIdInfo.saveFirstGotDeviceId(context))
				{
					break;
				}
			}
			// Re-reading returns what was actually committed; if all three saves fail, it yields
			// the earlier rejected value or the sentinel.
			deviceId = sp.getString("DeviceId", INVALID_DEVICEID);
		 }
		 if (deviceId == null)
		 {
			deviceId = INVALID_DEVICEID;
		 }
		 return deviceId;
  }
}
