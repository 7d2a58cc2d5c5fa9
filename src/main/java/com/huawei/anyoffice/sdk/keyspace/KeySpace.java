package com.huawei.anyoffice.sdk.keyspace;

public class KeySpace
{
	public static final String GROUP_NAME_USER_INFO = "userInfo";
	public static final String KEY_USER_NAME = "userName";

	private static native boolean writeItemPrivate(String groupName, String key, String value);
	private static native String readItemPrivate(String groupName, String key);
	private static native boolean deleteItemPrivate(String groupName, String key);
	
	private static native boolean writeItem(String groupName, String key, String value);
	private static native String readItem(String groupName, String key);
	private static native boolean deleteItem(String groupName, String key);

	/**
	 * @return 0 success
	 */
	public int init(){
		return 0;
	}	
	/**
	 * @param key key
	 * @return null for invalid parameter or item does not exist
	 */
	public static String getGroupItemPrivate( String groupName, String key ){
		// If the native library is not yet loaded, the first UnsatisfiedLinkError triggers loading
		// "anyofficesdk" and a single retry; a second failure propagates to the caller.
		String s = null; 
		try {
			s = readItemPrivate( groupName, key);
		} catch (UnsatisfiedLinkError e) {
			System.loadLibrary("anyofficesdk");
			s = readItemPrivate( groupName, key);
		}
		return s;
	}
	
	/**
	 * @param key key
	 * @param item value
	 * @return true for success, false for invalid parameter 
	 */
	public static boolean setGroupItemPrivate(String groupName, String key, String item){	
		// Unlike getGroupItemPrivate, this and the methods below do not load the library, so they
		// throw UnsatisfiedLinkError if it has not been loaded by an earlier call.
		return writeItemPrivate(groupName, key, item);
	}
	public static boolean deleteGroupItemPrivate(String groupName, String key){
		return deleteItemPrivate(groupName, key);
	}

	public static String getGroupItem( String groupName, String key ){
		return readItem( groupName, key);
	}
	public static boolean setGroupItem(String groupName, String key, String item){
		return writeItem(groupName, key, item);
	}
	public static boolean deleteGroupItem(String groupName, String key){
		return deleteItem(groupName, key);
	}
	public static boolean deleteGroup(String groupName){
		// Always returns false, and no group is deleted.
		return false;
	}

	/**
	 * @Title: getUserName
	 * @Description: get the user name
	 * @return String
	 */
	public static String getUserName()
	{		
		return getGroupItem(GROUP_NAME_USER_INFO, KEY_USER_NAME);		
	}

	/**
	 * @Title: getDeviceID
	 * @Description: get the device ID
	 * @return String
	 */
	public static String getDeviceID()
	{
		return DeviceIdInfo.getDeviceId();
	}	
}
