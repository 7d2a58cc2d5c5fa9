package com.huawei.anyoffice.sdk.wifi;

import android.app.Activity;
import android.os.Bundle;

import com.huawei.anyoffice.sdk.log.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;

/**
 * Installs the Wi-Fi certificate the native layer got from the gateway (started by
 * WiFiConfigTool.installCert with "certFileName", "certdata" and, for a client PKCS#12, "fortifyPassword").
 * A CA certificate goes to WiFiConfigManager.setCaCertificate, a client key and certificate to
 * setUserPrivateKey/setUserCertificate, where the manager applies them to the network. The outcome,
 * WIFI_CONFIG_INSTALL_OK or WIFI_CONFIG_INSTALL_CERTERROR, goes back to the native layer.
 */
public class WiFiCertInstaller extends Activity {

	private static final String TAG = "WIFI_SDK:" + WiFiCertInstaller.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// Starts as a failure, so missing extras or missing certdata are still reported to the
		// native layer.
		int state = WiFiConfigTool.WIFI_CONFIG_INSTALL_CERTERROR;
		if (null != extras && null != extras.getByteArray("certdata")) {
			state = install(extras.getString("certFileName"), extras.getByteArray("certdata"),
					extras.getString("fortifyPassword"));
		}
		// Reported on every path, and before finish(), including when no data came.
		nativeSetCertInstallState(state);
		finish();
	}

	/**
	 * Returns an install state instead of throwing; every parse or cast failure ends as
	 * WIFI_CONFIG_INSTALL_CERTERROR.
	 */
	private int install(String certFileName, byte[] certdata, String password) {
		try {
			// No password means certdata is one X.509 CA certificate (DER or PEM); a password
			// means a PKCS#12 bundle.
			if (null == password) {
				CertificateFactory factory = CertificateFactory.getInstance("X.509");
				WiFiConfigManager.setCaCertificate(
						(X509Certificate) factory.generateCertificate(new ByteArrayInputStream(certdata)));
			} else {
				KeyStore store = KeyStore.getInstance("PKCS12");
				store.load(new ByteArrayInputStream(certdata), password.toCharArray());
				String alias = null;
				// If the store holds several key entries, the last alias listed wins.
				for (String name : Collections.list(store.aliases())) {
					if (store.isKeyEntry(name)) {
						alias = name;
					}
				}
				if (null == alias) {
					Log.e(TAG, "no key in " + certFileName);
					return WiFiConfigTool.WIFI_CONFIG_INSTALL_CERTERROR;
				}
				// The key entry is opened with the same password as the store.
				WiFiConfigManager.setUserPrivateKey((PrivateKey) store.getKey(alias, password.toCharArray()));
				WiFiConfigManager.setUserCertificate((X509Certificate) store.getCertificate(alias));
			}
			Log.i(TAG, "installed " + certFileName);
			return WiFiConfigTool.WIFI_CONFIG_INSTALL_OK;
		} catch (GeneralSecurityException | IOException | ClassCastException e) {
			Log.e(TAG, "install " + certFileName + " failed: " + e);
			return WiFiConfigTool.WIFI_CONFIG_INSTALL_CERTERROR;
		}
	}

	/** Reports the install state to the native layer, which then applies the configuration. */
	private native void nativeSetCertInstallState(int state);
}
