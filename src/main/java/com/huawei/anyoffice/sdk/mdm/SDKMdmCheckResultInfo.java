/*
 * Holds one device-compliance violation: a numeric id, a policy bit mask and a localized
 * description. The constructor picks the description from descriptionTable by id and the default
 * locale. refreshDescription can later replace it from descriptionTableLocation, but only when the
 * id is 11. Callers read the three values through getID, getViolationPolicy and getDescription.
 */
package com.huawei.anyoffice.sdk.mdm;

import com.huawei.anyoffice.sdk.log.Log;

import java.util.Locale;

public class SDKMdmCheckResultInfo {

    /**
     * Control policy codes. When one is passed as type to getViolationPolicy it is a bit position,
     * so CONTROL_POLICY_FORBID_LOGIN (2) matches bit value 4 in policy.
     */
    public static final int CONTROL_POLICY_WARN = 1;
    public static final int CONTROL_POLICY_FORBID_LOGIN = 2;
    public static final int CONTROL_POLICY_FORBID_WIFI = 3;
    public static final int CONTROL_POLICY_LOCK_SCREEN = 7;
    public static final int CONTROL_POLICY_CLAENALLDATA = 8;

    // first is english, second is chinese(PRC),third is traditional
    // chinese(HKC),fourth is Turkish
    private static final String[][] descriptionTable = {
	/* 0 */
	{
	    "Your device has obtained root privileges and may carry risks.", //english desc
	    "您的设备已获得Root权限，存在安全风险",   //chinese desc
	    "您的設備已獲得Root權限，存在安全風險",   //traditional chinese desc
	    "Cihazınız root yetkilerine sahiptir ve risk taşıyor olabilir." //turkish desc
	},
	/* 1 */
	{
	    "You have installed the blacklisted apps.",
	    "您的设备存在不合规的应用",
	    "您的設備存在不合規的應用",
	    "Kara listeye alınan uygulamaları yüklediniz."
	},
	/* 2 */
	{
	    "You do not install the necessary apps, please download in the app store",
	    "您没有安装必备应用，请到应用商店中下载",
	    "您沒有安裝必備應用，請到應用商店中下載",
	    "Gerekli uygulamaları yüklenmemiş, lütfen uygulama mağazasında indirin."
	},
	/* 3 */
	{
	    "The SIM card is changed.",
	    "您的设备SIM卡电话号码有更改",
	    "您的設備SIM卡電話號碼有更改",
	    "SIM kart değiştirildi."
	},
	/* 4 */
	{
	    "The OS version is lower than required",
	    "该设备的系统版本号过低",
	    "該設備的系統版本號過低",
	    "OS sürümü gerekli olandan daha düşük."
	},
	/* 5 */
	{
	    "The currently connected Wi-Fi network does not meet the requirements.",
	    "当前连接的Wi-Fi不符合要求",
	    "當前連接的Wi-Fi不符合要求",
	    "Wi-Fi ağı gereksinimleri karşılamıyor."
	},
	/* 6 */
	{
	    "The application has not activated the device manager",
	    "已取消激活应用的设备管理员身份",
	    "已取消激活應用的設備管理員身份",
	    "Uygulama cihaz yöneticisini etkinleştirmedi."
	},
	/* 7 */
	{
	    "The USB debugging function is still enabled. Please choose \"System Settings -> Developer Options\" to disable it.",
	    "当前设备未关闭USB调试功能，请在“系统设置-->开发人员选项”页面关闭USB调试功能。",
	    "當前設備未關閉USB調試功能，請在“系統設置-->開發人員選項”頁面關閉USB調試功能。",
	    "USB hata ayıklama işlevi hala etkin durumdadır. Devre dışı bırakmak için lütfen \"Sistem Ayarları -> Geliştirici Seçenekleri \" seçeneğini seçin."
	},
	/* 8 */
	{
	    "The screen lock password does not meet requirements. Please choose \"System Settings -> Security\" to set another password.",
	    "当前设备锁屏密码不符合要求，请在“系统设置-->安全”页面根据引导设置一个符合要求的密码。",
	    "當前設備鎖屏密碼不符合要求，請在“系統設置-->安全”頁面根據引導設置壹個符合要求的密碼。",
	    "Ekran kilidi şifresi gereksinimleri karşılamıyor. Başka bir şifre belirlemek için lütfen \"Sistem Ayarları -> Güvenlik \" seçeneğini seçin."
	},
	/* 9 */
	{
	    "The phone encryption function is disabled or does not exist. Please choose \"System Settings -> Security\" to check and enable it.",
	    "当前设备未开启或不具备手机加密功能，请在“系统设置-->安全”页面检查并启用该功能。",
	    "當前設備未開啟或不具備手機加密功能，請在“系統設置-->安全”頁面檢查並啟用該功能。",
	    "Telefon şifreleme işlevi devre dışı bırakılmıştır veya mevcut değildir. Bunu kontrol etmek ve etkinleştirmek için \"Sistem Ayarları -> Güvenlik \" seçeneğini seçin."
	}
    };
    /**
     * Location messages used only by refreshDescription. The row index is its iType argument (0 or
     * 1), and the columns follow the same language order as descriptionTable.
     */
    private static final String[][] descriptionTableLocation = {
	/* Device not in the specified area. */
	{
	    "Device not in the specified area.",
	    "设备位置不在规定的区域",
	    "設備位置不在規定的區域",
	    "Aygıt belirtilen alanda değil."
	},
	/* Failed to obtain location information. */
	{
	    "Failed to obtain location information.",
	    "获取位置信息失败",
	    "獲取位置信息失敗",
	    "Konum bilgisi alınamadı."
	}
    };
    /**
     * Violation id. Values 0 to 9 index descriptionTable, and any other value leaves description
     * null; id 11 can get a description later from refreshDescription.
     */
    private int id = 0;
    private String description = null;
    /**
     * Bit mask of control policies, where a set bit n means policy type n applies; see
     * getViolationPolicy.
     */
    private int policy = 0;

    public SDKMdmCheckResultInfo(int id, int policy) {
	this.id = id;
	this.policy = policy;

	// Ids outside 0..9, the row range of descriptionTable, get no description; for example id 11
	// starts with null.
	if (this.id < descriptionTable.length && 0 <= id) {
	    // The column comes from the default locale. Chinese with country MO, TW or HK gives column
	    // 2, other Chinese gives column 1, Turkish gives column 3, and anything else gives column
	    // 0. For example, zh_TW picks column 2 and fr_FR picks column 0. The checks use contains
	    // rather than equality.
	    if (Locale.getDefault().getLanguage().contains("zh")) {
		if (Locale.getDefault().getCountry().contains("MO")
			|| Locale.getDefault().getCountry().contains("TW")
			|| Locale.getDefault().getCountry().contains("HK")) {
		    this.description = descriptionTable[id][2];
		} else {
		    this.description = descriptionTable[id][1];
		}
	    } else if (Locale.getDefault().getLanguage().contains("tr")) {
		this.description = descriptionTable[id][3];
	    } else {
		this.description = descriptionTable[id][0];
	    }
	} else {
	    this.description = null;
	}
    }

    protected void refreshDescription(int iType) {
	// Only id 11 is refreshed. For any other id the call does nothing and the constructor's
	// description stays.
	if (this.id == 11 ) { //只有位置管控且只有id=11刷新描述
	    // Only iType 0 or 1 has a row. A larger value is logged and leaves the description
	    // unchanged.
	    if (iType >= descriptionTableLocation.length) { 
		Log.e("SDK", "sdk mdm refresh desc failed type is " + iType+" lenth is "+descriptionTableLocation.length);
		return;
	    }
	    // Applies the same locale-to-column rule as the constructor, but to
	    // descriptionTableLocation.
	    if (Locale.getDefault().getLanguage().contains("zh")) {
		if (Locale.getDefault().getCountry().contains("MO")
			|| Locale.getDefault().getCountry().contains("TW")
			|| Locale.getDefault().getCountry().contains("HK")) {
		    this.description = descriptionTableLocation[iType][2];
		} else {
		    this.description = descriptionTableLocation[iType][1];
		}
	    } else if (Locale.getDefault().getLanguage().contains("tr")) {
		this.description = descriptionTableLocation[iType][3];
	    } else {
		this.description = descriptionTableLocation[iType][0];
	    }
	}

    }

    public int getID() {
	return this.id;
    }

    public boolean getViolationPolicy(int type) {

	// Tests bit type of policy. With policy 6 (binary 110), type 1 and type 2 return true and type
	// 3 returns false.
	return ((1 << type) & this.policy) != 0;
    }

    /**
     * Null when the id had no table row and no refresh applied.
     */
    public String getDescription() {
	return description;
    }
}
