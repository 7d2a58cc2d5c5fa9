/*
 * Holds the options passed when the SDK is set up for a user: context, user name, work path,
 * feature switches, watermark settings and a list of server CA certificates. Most options are
 * plain fields with getter/setter pairs. Several fields are public, so a direct write and a setter
 * call change the same value. Certificates are added through addCertFromFile or addCert. Both pass
 * a stream to addCertFromStream, which parses every certificate in it and appends them to caList
 * only if all of them parse.
 */
package com.huawei.anyoffice.sdk;

import android.content.Context;

import com.huawei.anyoffice.sdk.log.Log;
import com.huawei.anyoffice.sdk.ui.WaterMarkView;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * SDK实例化绑定参数对象
 */
public class SDKContextOption {
	
	/*
	 * 上下文
	 */
	public Context context = null;
	
	/*
	 * 用户名
	 */
	public String userNames = null;
	
	/*
	 * 存储路径
	 */
	public String workPath = "";
	
	/**
	 * Reads the public isHookEnable field, so a direct write to that field is seen here too.
	 */
	public boolean getHookEnable() {
		return isHookEnable;
	}

	public void setHookEnable(boolean isHookEnable) {
		this.isHookEnable = isHookEnable;
	}

	/*
	 * 启用HOOK模式
	 */
	public boolean isHookEnable = false;

	public boolean isUseKMC() {
		return useKMC;
	}

	public void setUseKMC(boolean useKMC) {
		this.useKMC = useKMC;
	}

	/*
	 * 是否启用KMC
	 */
	private boolean useKMC = false;

	public boolean isLockWhenInit() {
		return lockWhenInit;
	}

	public void setLockWhenInit(boolean lockWhenInit) {
		this.lockWhenInit = lockWhenInit;
	}

	/*
	 * 当前用户在bind时，锁屏
	 */
	private boolean lockWhenInit = false;

	/**
	 * Still read and written through getclearPath and setClearPath; stays null unless set.
	 */
	@Deprecated
	public List<String> clearPath = null;



	@Deprecated
	public List<String> upgradeExcludePath = null;
	
	/*
	 * 服务端证书
	 */
	public List<X509Certificate> caList = null;

	private static final String BEGIN_CERT = "-----BEGIN CERTIFICATE-----\n";

	private static final String END_CERT = "-----END CERTIFICATE-----";

	public boolean isTunnelSwitch() {
		return tunnelSwitch;
	}

	public void setTunnelSwitch(boolean tunnelSwitch) {
		this.tunnelSwitch = tunnelSwitch;
	}

	/*
	 * 隧道开关，默认开启
	 */
	private boolean tunnelSwitch = true;

	/*
	 * 是否开启全局水印
	 */
	private boolean enableWaterMark = false;

	/*
	 * 是否启用安全K总开关
	 */
	public boolean isSDKeySwitch() {
		return SDKeySwitch;
	}

	public void setSDKeySwitch(boolean sDKeySwitch) {
		SDKeySwitch = sDKeySwitch;
	}

	/**
	 * Defaults to true. The no-argument constructor leaves it so, while the three-argument
	 * constructor overwrites it with issdkeyauth.
	 */
	private boolean SDKeySwitch = true;

	/*
	 * 水印配置信息
	 */
	private WaterMarkView.WatermarkConfig waterMarkConfig;


	/**
	 * Resets userNames, workPath and isHookEnable to the values their initializers already give;
	 * every other option keeps its field default, such as tunnelSwitch and SDKeySwitch both true.
	 */
	public SDKContextOption()
	{
		userNames = null; 
		workPath = ""; 
		isHookEnable = false;
	}

	public boolean isNeedByPassVPN() {
		return needByPassVPN;
	}

	public void setNeedByPassVPN(boolean needByPassVPN) {
		this.needByPassVPN = needByPassVPN;
	}

	private boolean needByPassVPN = false;
	
	/**
	 * SDKContextOption 入参
	 * 
	 * @param username SDKContextOption的用户名参数
	 * @param workpath SDKContextOption的存储路径
	 * @param issdkeyauth 是否安全K认证
	 */
	public SDKContextOption(String username,String workpath,boolean issdkeyauth)
	{
		// No null check: a null username or workpath is stored as given, replacing the
		// empty-string default of workPath.
		userNames = username;
		workPath = workpath;
		SDKeySwitch = issdkeyauth;
		isHookEnable = false;
	}
	
	/**
	 * 上下文
	 * @return 返回上下文
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * 上下文
	 * @param context 上下文
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	public List<String> getclearPath() {
		return clearPath;
	}

	public void setClearPath(List<String> clearPath) {
		this.clearPath = clearPath;
	}

	public void setUpgradeExcludePath(List<String> upgradeExcludePath) {
		this.upgradeExcludePath = upgradeExcludePath;
	}

	public List<String> getupgradeExcludePath() {
		return upgradeExcludePath;
	}

	/**
	 * 设置用户名
	 * @param username 用户名
	 */
	public void setUserName(String username)
	{
		userNames = username;
	}
	
	/**
	 * 获取用户名
	 * @return 返回用户名
	 */
	public String getUserName()
	{
		return userNames;
	}
	
	/**
	 * 设置存放路径
	 * @param workpath 存放路径
	 */
	public void setWorkPath(String workpath)
	{
		workPath = workpath;
	}
	
	/**
	 * 获取存放路径
	 * @return 存放路径
	 */
	public String getWorkPath()
	{
		return workPath;
	}

	/**
	 * 根据文件地址添加服务端证书列表
	 * @param fileName 文件地址
	 * @return 添加结果
	 */
	public boolean addCertFromFile(String fileName) {
		// Declared outside the try so the finally block can close the stream whether parsing
		// succeeded, failed or the file was missing.
		FileInputStream fs = null;
		try {
			fs = new FileInputStream(fileName);
			// A parse failure inside addCertFromStream returns false from there; only a missing
			// file is handled in this method.
			return addCertFromStream(fs);
		} catch (FileNotFoundException e) {
			Log.e("SDKContextOption", "addCertFromFile " + e.getMessage());
			return false;
		} finally {
			if (null != fs) {
				try {
					fs.close();
				} catch (IOException e) {
					Log.e("SDKContextOption", "addCertFromFile " + e.getMessage());
				}
			}
		}
	}
	
	/**
	 * 根据证书内容添加服务端证书列表
	 * @param cert 证书内容
	 * @return 添加结果
	 */
	public boolean addCert(String cert) {
		ByteArrayInputStream is = null;
		try {
			is = new ByteArrayInputStream(cert.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			Log.e("SDKContextOption", "addCert " + e.getMessage());
		}
		// The string is encoded as UTF-8 bytes and parsed like a file, so one string may hold
		// several concatenated PEM certificates.
		return addCertFromStream(is);
	}
	
	/**
	 * 获取服务端证书列表
	 * @return 服务端证书列表
	 */
	public List<X509Certificate> getCerts(){
		// Returns the field itself, so callers see later additions; null until a certificate has
		// been added successfully.
		return caList;
	}
	
	/**
	 * 添加证书到服务端证书列表
	 * @param inputStream 证书内容的输入流
	 * @return 添加结果
	 */
	private boolean addCertFromStream(InputStream inputStream) {
		// Certificates are first collected in this local list so that a failure midway leaves
		// caList unchanged: either every certificate in the stream is added or none is.
		ArrayList<X509Certificate> certs = new ArrayList<X509Certificate>();
		try {
			CertificateFactory certificatefactory = CertificateFactory.getInstance("X.509");
			BufferedInputStream bis = new BufferedInputStream(inputStream);

			// Each generateCertificate call consumes one certificate from the buffered stream, and
			// the loop repeats while bytes remain. A stream holding three certificates yields
			// three entries; an empty stream yields none but still returns true.
			while (bis.available() > 0) {
				X509Certificate cert = (X509Certificate) certificatefactory.generateCertificate(bis);
				certs.add(cert);
			}
		} catch (CertificateException ex) {
			Log.e("SDKContextOption", "addCertFromStream " + ex.getMessage());
			return false;
		} catch (IOException e) {
			Log.e("SDKContextOption", "addCertFromStream " + e.getMessage());
			return false;
		}
		// caList is created only here, on the first successful parse, and later calls append to it
		// without removing duplicates.
		if (caList == null) {
			caList = new ArrayList<X509Certificate>();
		}

		caList.addAll(certs);
		return true;
	}
	
	/**
	 * 获取是否使能全局水印
	 * @return 是否使能
	 */
	public boolean isEnableWaterMark() {
		return enableWaterMark;
	}
	
	/**
	 * 设置是否使能全局水印
	 * @param enableWaterMark 是否使能
	 */
	public void setEnableWaterMark(boolean enableWaterMark) {
		this.enableWaterMark = enableWaterMark;
	}

	/**
	 * 获取水印配置信息
	 * @return 配置的水印信息
	 */
	public WaterMarkView.WatermarkConfig getWaterMarkConfig() {
		return waterMarkConfig;
	}

	/**
	 * 设置水印配置信息
	 * @param waterMarkConfig 水印配置信息
	 */
	public void setWaterMarkConfig(WaterMarkView.WatermarkConfig waterMarkConfig) {
		this.waterMarkConfig = waterMarkConfig;
	}

	/**
	 * 是否启用统一账号认证
	 * By Default should set false
	 */
	private boolean enableUnifiedAccount = false;

	public boolean isEnableUnifiedAccount() {
		return enableUnifiedAccount;
	}

	public void setEnableUnifiedAccount(boolean enableUnifiedAccount) {
		this.enableUnifiedAccount = enableUnifiedAccount;
	}


	private boolean shouldShieldIntrannetOnCarrier = true;


	public boolean isShouldShieldIntrannetOnCarrier() {
		return shouldShieldIntrannetOnCarrier;
	}

	public void setShouldShieldIntrannetOnCarrier(boolean shouldShieldIntrannetOnCarrier) {
		this.shouldShieldIntrannetOnCarrier = shouldShieldIntrannetOnCarrier;
	}

	/**
	 * 是否允许SDK库依赖MDM控制
	 * By Default should set true
	 */
	private boolean enableSDKMdmCheck = true;


	public boolean isEnableSDKMdmCheck() {
		return enableSDKMdmCheck;
	}

	public void setEnableSDKMdmCheck(boolean enableSDKMdmCheck) {
		this.enableSDKMdmCheck = enableSDKMdmCheck;
	}

	/**
	 * 是否启用App级VPN
	 */
	private boolean useAppVPN = false;

	public boolean isUseAppVPN() {
		return useAppVPN;
	}

	public void setUseAppVPN(boolean enableAppVPN) {
		this.useAppVPN = enableAppVPN;
	}
}
