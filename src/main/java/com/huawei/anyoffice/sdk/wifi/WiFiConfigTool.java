/*
 * Connects an Android app to a native WiFi provisioning library. The constructor registers the
 * app's package name with the native side. configureWiFiAsync then runs a chain of AsyncTasks:
 * fetch configuration, then fetch the certificate (or skip it), then install. Each task does one
 * native call in the background, reports to the IWiFiCallback on the main thread, and starts the
 * next task. The protected setters fill the shared configuration and certificate fields that those
 * callbacks hand to the caller.
 */
package com.huawei.anyoffice.sdk.wifi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.huawei.anyoffice.sdk.keyspace.DeviceIdInfo;
import com.huawei.anyoffice.sdk.log.Log;
import com.huawei.anyoffice.sdk.login.LoginAgent;
import com.huawei.anyoffice.sdk.login.LoginParam;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.json.JSONException;
import org.json.JSONObject;

public class WiFiConfigTool {

	/**
	 * setWiFiCertData returns these codes; setWiFiConfigData returns WIFI_OK or VOS_ERR, which
	 * works because WIFI_OK and VOS_OK are both 0.
	 */
	public static final int VOS_OK = 0;
	public static final int VOS_ERR = 1;

	/**
	 * onPostExecute compares a step's result with WIFI_OK to decide whether the chain continues;
	 * at the install step, WIFI_EXCEPTION_CONFIG is also reported through
	 * onWiFiConfigureCompleted.
	 */
	public static final int WIFI_OK = 0;
	public static final int WIFI_GET_USERINFO_FAILED = 1;
	public static final int WIFI_NETWORK_ERROR = 2;
	public static final int WIFI_EXCEPTION_CONFIG = 3;
	public static final int WIFI_CONFIG_NOT_INSTALLED = 4;
	public static final int WIFI_OTHER_ERROR = 5;
	public static final int WIFI_READ_LOCAL_FILE_FAILED = 6;
	public static final int WIFI_GATEWAY_CONFIG_ERROR = 7;
	/**
	 * These certificate-apply codes reuse the values of the matching WIFI_* codes above (0, 1, 2,
	 * 3, 5), so a number alone does not tell the two sets apart.
	 */
	public static final int WIFI_APPLYCERT_OK = 0;
	public static final int WIFI_APPLYCERT_USERINFO_FAILED = 1;
	public static final int WIFI_APPLYCERT_NET_ERR = 2;
	public static final int WIFI_APPLYCERT_EXCEPTION_CONFIG = 3;
	public static final int WIFI_APPLYCERT_OTHER_ERROR = 5;
	public static final int WIFI_OP_FAIL_CERT = 9;
	public static final int WIFI_OP_FAIL_NULLPARAMETERS = 10;
	public static final int WIFI_OP_FAIL_BADDATA = 11;
	public static final int WIFI_OP_INTERNAL_EXCEPTION = 12;
	public static final int WIFI_OP_BAD_REQUEST = 13;
	public static final int WIFI_MDMMODULE_NOT_ENABLE = 14;

	public static final int WIFI_CONFIG_INSTALL_OK = 0;
	public static final int WIFI_CONFIG_INSTALL_ERROR = 1;
	public static final int WIFI_CONFIG_INSTALL_CERTERROR = 4;
	public static final int WIFI_CONFIG_INSTALL_SETTINGERROR = 5;
	
	/** 已安装 */
	public static final int WIFI_CONFIG_STATE_INSTALLED = 0;
	/** 未安装 */
	public static final int WIFI_CONFIG_STATE_UNINSTALLED = 1;
	/** 需更新 */
	public static final int WIFI_CONFIG_STATE_UPDATE = 2;
	/** 未配置 */
	public static final int WIFI_CONFIG_STATE_UNCONFIG = 3;
	/** 证书未找到 */
	public static final int WIFI_CONFIG_STATE_CERT_UNFOUND = 4;

	/** 证书begin标识 */
	public static final String certBegin = "-----BEGIN CERTIFICATE-----\n";
	/** 证书end标识 */
	public static final String certEnd = "\n-----END CERTIFICATE-----";
	
	/**
	 * The "WIFI_SDK:" prefix groups this class's log lines with the rest of the WiFi SDK.
	 */
	private static final String TAG = "WIFI_SDK:" + WiFiConfigTool.class.getSimpleName();

	/**
	 * Takes effect only if called before the configuration step runs; if no options are set, that
	 * step builds defaults from the login state and stores them here, so later runs reuse them.
	 */
	public void setConfigOptions(WiFiConfigOptions configOptions) {
		this.configOptions = configOptions;
	}

	/**
	 * Leaves context and wifiConfigManager null, so only the Context constructor yields a usable
	 * instance.
	 */
	private WiFiConfigTool() {
	};

	public WiFiConfigTool(Context context) {
		this.context = context;
		wifiConfigManager = new WiFiConfigManager(context);
		String packageName = context.getApplicationContext().getPackageName();
		Log.i(TAG, "package name from third party: " + packageName);
		// Must run before any other native call so the native side knows which package it serves.
		nativeInitWifi(packageName);
	}

	/**
	 * 配置wifi。
	 * @param callback callback
	 */
	public void configureWiFiAsync(IWiFiCallback callback) {
		// The callback is kept in a field as well as passed to the task, because
		// setInstallWiFiConfigState reads it from the field; step 0 is REQUEST_CONFIGURATION.
		this.wiFiCallback = callback;
		new WifiConfigureAsyncTask(callback).execute(0);
	}

	/**
	 * 检查WIFI配置状态
	 * 
	 * @return 0-正常安装, 1-未安装, 2-需更新
	 */
	public int checkWiFiConfigState() {
		return nativeCheckWiFiConfigState();
	}

	/**
	 * 擦除WiFi配置
	 * 
	 * @return 0-成功, 1-失败
	 */
	public int wipeWiFiConfig() {
		return nativeWipeWiFiConfig();
	}

	/**
	 * Returns 0 once the WiFiCertInstaller activity has started, not once the certificate is
	 * installed; it returns 1 only when the activity cannot be found. The password extra is added
	 * only when isPasswordExist is exactly 1.
	 */
	protected int installCert(String certFileName, byte[] certdata, int isPasswordExist, String fortifyPwd) {

		try {
			Log.i(TAG, "installCert start");
			Intent certIntent = new Intent(context, WiFiCertInstaller.class);
			Bundle extras = new Bundle();
			extras.putString("certFileName", certFileName);
			extras.putByteArray("certdata", certdata);
			if (1 == isPasswordExist) {
				extras.putString("fortifyPassword", fortifyPwd);
			}
			certIntent.putExtras(extras);
			// NEW_TASK is required because the stored context may not be an Activity.
			certIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(certIntent);
		} catch (ActivityNotFoundException except) {
			Log.e(TAG, "ActivityNotFoundException error: " + except.getMessage());
			return 1;
		}

		return 0;
	}

	/**
	 * Always returns 0. It does nothing when no callback was registered; otherwise the callback
	 * runs on the main thread whatever thread calls this.
	 */
	protected int setInstallWiFiConfigState(final int stateCode) {
		if (wiFiCallback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Log.i(TAG, "setInstallWiFiConfigState: stateCode=" + stateCode);
					wiFiCallback.onWiFiConfigureCompleted(stateCode);
				}
			});
		}
		return 0;
	}

	// 设置WIFI配置信息(从Native获取的)
	protected int setWiFiConfigData(String jsonString) {
		// Only the length is logged, because the JSON carries passwords and keys.
		Log.i(TAG, "wifi config json from c received, length: " + (jsonString == null ? 0 : jsonString.length()));
		JSONObject json;
		try {
			json = new JSONObject(jsonString);

			// optString and optInt return "" and 0 for missing keys, so absent fields become
			// empty, false or 0 instead of failing the parse; the shared configuration object is
			// overwritten field by field.
			configuration.setSsid(json.optString("ssid"));
			configuration.setHiddenSsid(json.optInt("hidden") == 1);
			configuration.setAutoJoin(json.optInt("autoJoin") == 1);
			configuration.setDisplayName(json.optString("displayName"));
			configuration.setDescription(json.optString("description"));
			configuration.setEncryptionType(json.optString("encryptionType"));
			configuration.setSecurityType(json.optInt("securityType"));
			configuration.setSecurityPassword(json.optString("securityPassword"));
			String eapType = json.optString("eap");
			// Only an exact "LEAP" is rewritten, so "leap" passes through unchanged.
			if (eapType.equals("LEAP")) { // eap如果有值为LEAP,则设置为PWD
				eapType = "PWD";
			}
			configuration.setEap(eapType);
			configuration.setPhase2(json.optString("phase2"));
			configuration.setIdentity(json.optString("identity"));
			configuration.setIPassword(json.optString("iPassword"));
			configuration.setCaCert(json.optString("caCert"));
			configuration.setClientCert(json.optString("clientCert"));
			configuration.setPrivateKey(json.optString("privateKey"));
			return WIFI_OK;
		} catch (JSONException except) {
			Log.e(TAG, "setWiFiConfigData json parse error: " + except);
		}

		return VOS_ERR;
	}

	protected int setWiFiCertData(String certData) {

		// Null and "" both return VOS_ERR and leave the previous certificate untouched.
		if (TextUtils.isEmpty(certData)) {
			return VOS_ERR;
		}
		// The body arrives without PEM markers, so they are added here: a body B becomes
		// "-----BEGIN CERTIFICATE-----\nB\n-----END CERTIFICATE-----", which the X.509 factory can
		// parse.
		String wiFiCertData = certBegin + certData + certEnd;
		InputStream inputStream;
		try {
			inputStream = new ByteArrayInputStream(wiFiCertData.getBytes("UTF-8"));
			CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
			// If parsing fails, the certificate field keeps whatever it held before.
			certificate = (X509Certificate) certificateFactory.generateCertificate(inputStream);
		} catch (UnsupportedEncodingException exception) {
			Log.e(TAG, "setWiFiCertData unsupportedencoding exception.");
			return VOS_ERR;
		} catch (CertificateException exception) {
			Log.e(TAG, "setWiFiCertData certificate exception.");
			return VOS_ERR;
		}

		return VOS_OK;
	}

	/**
	 * 将响应转交给WiFi配置管理类
	 * 
	 * @return 配置管理类的处理结果
	 */
	protected int wifiConfigResponse(int requestCode, int replyCode, String certPsw) {
		return wifiConfigManager.response(requestCode, replyCode, certPsw);
	}

	private native void nativeInitWifi(String packageName);

	/**
	 * 检查WIFI配置状态
	 * 
	 * @return 0-已安装, 1-未安装, 2-需更新
	 */
	private native int nativeCheckWiFiConfigState();

	private native int nativeGetWiFiConfig(WiFiConfigOptions configOptions);

	private native int nativeGetCert();

	private native int nativeInstallConfigAndCert();

	private native int nativeWipeWiFiConfig();

	/**
	 * One instance runs a single step. onPostExecute starts a fresh task for the next step,
	 * because an AsyncTask cannot be executed twice.
	 */
	private class WifiConfigureAsyncTask extends AsyncTask<Integer, Void, Integer[]> {

		private IWiFiCallback callback;

		public WifiConfigureAsyncTask(IWiFiCallback callback) {
			this.callback = callback;
			if (callback == null) {
				Log.w(TAG, "callback is null.");
			}
		}

		@Override
		protected Integer[] doInBackground(Integer... params) {

			if (params == null || params.length != 1) {
				throw new IllegalArgumentException();
			}
			// Starts as WIFI_OTHER_ERROR, so a step code this switch does not handle, FINISHED
			// included, never counts as success.
			int step = params[0];
			int resultCode = WIFI_OTHER_ERROR;
			switch (step) {
			// Default options need a logged-in user; without one the step fails with
			// WIFI_GET_USERINFO_FAILED and the chain stops.
			case REQUEST_CONFIGURATION:
				if (configOptions == null) {
					Log.i(TAG, "wifi config options is null, will use defualt options");
					LoginParam.UserInfo userInfo = LoginAgent.getInstance().getUserInfo();
					if (userInfo == null) {
						resultCode = WIFI_GET_USERINFO_FAILED;
						Log.i(TAG, "user information is null, not logined.");
						break;
					}
					String deviceId = DeviceIdInfo.getDeviceId();
					String wifiMac = LoginAgent.getInstance().getWifi_mac_id();
					// A null MAC or email is replaced with "" before the options are built.
					wifiMac = wifiMac == null ? "" : wifiMac;
					String emailAddr = LoginAgent.getInstance().getEmailAddress();
					emailAddr = emailAddr == null ? "" : emailAddr;
					configOptions = new WiFiConfigOptions(deviceId, wifiMac, emailAddr, userInfo.userName);
				}

				Log.i(TAG, "begin request wifi configuration, options is: " + configOptions.toString());
				resultCode = nativeGetWiFiConfig(configOptions);
				break;
			case REQUEST_CERTIFICATE:
				Log.i(TAG, "begin request wifi certificate.");
				resultCode = nativeGetCert();
				break;
			// Makes the same native call as REQUEST_CERTIFICATE, but onPostExecute discards its
			// result and moves on.
			case NO_CERTIFICATE:
				Log.i(TAG, "no wifi certificate.");
				resultCode = nativeGetCert();
				break;
			case INSTALL_CONFIG_CERT:
				Log.i(TAG, "begin install wifi configuration and certificate.");
				resultCode = nativeInstallConfigAndCert();
				break;
			default:
				break;
			}

			return new Integer[] { step, resultCode };
		}

		@Override
		protected void onPostExecute(Integer[] result) {
			// Unless a branch below changes it, nextStep stays FINISHED.
			int nextStep = FINISHED;
			int step = result[0];
			// A FINISHED task is only reached after a successful install with a null callback; its
			// background result is WIFI_OTHER_ERROR, and this return ends the chain.
			if (step == FINISHED) {
				Log.i(TAG, "wifi configure finished");
				return;
			}

			int resultCode = result[1];
			Log.i(TAG, "current step: " + step + ", result code: " + resultCode);
			boolean callbackResult = false; // callback return value
			if (step == REQUEST_CONFIGURATION) {
				nextStep = REQUEST_CERTIFICATE;
				if (callback != null)
					callbackResult = callback.onConfigurationReceived(configuration, resultCode);
				// The choice between the certificate step and the no-certificate step depends on
				// the configuration parsed during the native call, not on resultCode.
				if (isNoCertificate()) {
					nextStep = NO_CERTIFICATE;
				}
				Log.i(TAG, "configuration received, callback return: " + callbackResult);
			} else if (step == REQUEST_CERTIFICATE) {
				nextStep = INSTALL_CONFIG_CERT;
				if (callback != null)
					callbackResult = callback.onCertificateReceived(certificate, resultCode);
				Log.i(TAG, "certificate received, callback return: " + callbackResult);
			} else if (step == NO_CERTIFICATE) {// 在没有证书的状态下
				nextStep = INSTALL_CONFIG_CERT; // 接下来直接安装
				// Overrides the result so a failed certificate fetch cannot stop installation when
				// the configuration has no certificates.
				resultCode = WIFI_OK; // 回调函数忽略
				callbackResult = true;
				Log.i(TAG, "certificate callback is ignored, reset result code as OK");
			} else if (step == INSTALL_CONFIG_CERT) {
				nextStep = FINISHED; // 完成
				if (resultCode == WIFI_EXCEPTION_CONFIG) {
					setInstallWiFiConfigState(resultCode);// 配置不合法,通过onWiFiConfigureCompleted通知安装状态
					Log.i(TAG, "result code is WIFI_EXCEPTION_CONFIG, need set install state code");
				}
			}

			// Continues only on WIFI_OK, and only if the callback returned true or there is no
			// callback. For example, if the configuration step returns 0 but
			// onConfigurationReceived returns false, nothing more runs. callbackResult stays false
			// at the install step, so FINISHED is executed only when there is no callback.
			if (WIFI_OK == resultCode && (null == callback || callbackResult)) {
				new WifiConfigureAsyncTask(callback).execute(nextStep);
			}
		}

		/**
		 * 99 keeps the install step apart from the sequential values 0 to 2 and from FINISHED
		 * (-1).
		 */
		private static final int INSTALL_CONFIG_CERT = 99;

		private static final int FINISHED = -1;
		private static final int REQUEST_CONFIGURATION = 0x00000000;
		private static final int REQUEST_CERTIFICATE = 0x00000001;
		private static final int NO_CERTIFICATE = 0x00000002;
	}

	/**
	 * True only when both the CA certificate and the client certificate are null or empty.
	 */
	public boolean isNoCertificate() {
		return configuration != null && TextUtils.isEmpty(configuration.getCaCert())
				&& TextUtils.isEmpty(configuration.getClientCert());
	}

	private Context context;
	private WiFiConfigManager wifiConfigManager;
	private IWiFiCallback wiFiCallback;
	/**
	 * A single instance is shared by every run and every step, so fields left over from an earlier
	 * parse are overwritten on the next successful setWiFiConfigData.
	 */
	private WiFiConfiguration configuration = new WiFiConfiguration();
	/**
	 * This stays null until setWiFiCertData succeeds, so onCertificateReceived may be given null
	 * together with a nonzero result code.
	 */
	private X509Certificate certificate = null;
	private WiFiConfigOptions configOptions = null;

}
