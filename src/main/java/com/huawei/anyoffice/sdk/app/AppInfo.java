/*
 * Data holder for one upgrade entry. Only canDoSelfInstall can be changed from outside, through
 * its setter. The version code is kept as a String, not a number.
 */
package com.huawei.anyoffice.sdk.app;

/**
 * 升级实体类：网关返回的一条升级信息（由Gson按字段名映射）
 */
public class AppInfo
{
	/**包名*/
	private String packageName;
	/**新版本号*/
	private String versionCode;
	/**新版本名称*/
	private String versionName;
	/**下载地址*/
	private String downloadUrl;
	/**移动支撑自安装是否可用*/
	private boolean canDoSelfInstall;

	public String getPackageName() {
		return packageName;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public boolean isCanDoSelfInstall() {
		return canDoSelfInstall;
	}

	public void setCanDoSelfInstall(boolean canDoSelfInstall) {
		this.canDoSelfInstall = canDoSelfInstall;
	}
}
