package com.huawei.anyoffice.sdk.wifi;

/**
 * What the Wi-Fi configuration is requested for: the device, its Wi-Fi MAC address, the user's mail
 * address and the user name.
 */
public class WiFiConfigOptions {

	private String deviceId;
	private String wifiMac;
	private String emailAddr;
	private String userName;

	/**
	 * Values are kept as given; any of them may be null.
	 */
	public WiFiConfigOptions(String deviceId, String wifiMac, String emailAddr, String userName) {
		this.deviceId = deviceId;
		this.wifiMac = wifiMac;
		this.emailAddr = emailAddr;
		this.userName = userName;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getWifiMac() {
		return wifiMac;
	}

	public String getEmailAddr() {
		return emailAddr;
	}

	public String getUserName() {
		return userName;
	}

	/** Logged by the SDK, so the values are masked: only their first character is shown. */
	@Override
	public String toString() {
		return "WiFiConfigOptions{deviceId=" + mask(deviceId) + ", wifiMac=" + mask(wifiMac) + ", emailAddr="
				+ mask(emailAddr) + ", userName=" + mask(userName) + "}";
	}

	private static String mask(String value) {
		// Null and empty values print as they are ("null" or ""). Otherwise only the first
		// character shows, so "alice" prints as "a***" and the length is hidden.
		return (null == value || value.isEmpty()) ? String.valueOf(value) : value.charAt(0) + "***";
	}
}
