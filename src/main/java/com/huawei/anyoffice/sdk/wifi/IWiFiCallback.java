package com.huawei.anyoffice.sdk.wifi;

import java.security.cert.X509Certificate;

/**
 * Steps of WiFiConfigTool.configureWiFiAsync, called on the main thread. The two received-callbacks
 * return true to go on with the next step and false to stop the configuration.
 */
public interface IWiFiCallback {

	/**
	 * resultCode tells how the configuration request went. As with the certificate, returning
	 * false stops the configuration.
	 */
	boolean onConfigurationReceived(WiFiConfiguration configuration, int resultCode);

	/** The certificate is null when none could be had; resultCode then says why. */
	boolean onCertificateReceived(X509Certificate certificate, int resultCode);

	/** The final install state, one of WiFiConfigTool.WIFI_CONFIG_INSTALL_* or WIFI_EXCEPTION_CONFIG. */
	void onWiFiConfigureCompleted(int stateCode);
}
