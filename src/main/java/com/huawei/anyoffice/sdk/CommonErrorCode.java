package com.huawei.anyoffice.sdk;

import com.huawei.anyoffice.sdk.ui.SDKStrings;

import java.util.HashMap;

/**
 * 错误码对应的提示信息（中文、英文）<br/>
 * The language follows the active SDKStrings table: Chinese when SDKStrings shows Chinese,
 * English otherwise. The host can replace entries through LoginAgent.setChMsgByErrorCode and
 * setEnMsgByErrorCode.
 */
public class CommonErrorCode
{
    private static CommonErrorCode instance = null;

    /**
     * 中文提示
     */
    private HashMap<Integer, String> errMsg_ch = new HashMap<Integer, String>();

    /**
     * 英文提示
     */
    private HashMap<Integer, String> errMsg_en = new HashMap<Integer, String>();

    /**
     * Lazily created; synchronized so only one instance is ever made.
     */
    public static synchronized CommonErrorCode getInstance()
    {
        if (null == instance)
        {
            instance = new CommonErrorCode();
        }
        return instance;
    }

    private CommonErrorCode()
    {
        // Codes the login screens show without a more specific meaning in the SDK: the text
        // names the code so it can be reported.
        int[] loginFailedCodes = {-1008, -1002, -105, -102, -101, -100, -99, -98, -97, -90, -20,
            -15, -10, -9, -8, -7, -4, -3, -2, -1, 20000};
        // Each code gets a text that names it, e.g. -105 gives "Login failed. Error code: -105".
        for (int code : loginFailedCodes)
        {
            errMsg_ch.put(code, "登录失败，错误码：" + code);
            errMsg_en.put(code, "Login failed. Error code: " + code);
        }

        // None of the codes below is in loginFailedCodes, so no generic text is overwritten.
        errMsg_ch.put(-1007, "参数无效");
        errMsg_en.put(-1007, "Invalid parameter");
        // Utils.getErrorDiscription also uses this text for every code it does not know.
        errMsg_ch.put(-17, "登录失败，请稍后重试");
        errMsg_en.put(-17, "Login failed. Please try again later.");
        errMsg_ch.put(-16, "账号已被锁定");
        errMsg_en.put(-16, "The account is locked");
        errMsg_ch.put(-5, "用户名或密码错误");
        errMsg_en.put(-5, "Incorrect user name or password");
        errMsg_ch.put(-1011, "检测到设备已被root，为保障安全，禁止登录");
        errMsg_en.put(-1011, "This device is rooted. For security reasons, login is not allowed.");
        // One %s: the display name of the app that must be installed.
        errMsg_ch.put(-4302, "未安装%s，请先安装后再登录");
        errMsg_en.put(-4302, "%s is not installed. Please install it before logging in.");
        // Two %s, in this order: the user the device is bound to, then the display name.
        errMsg_ch.put(-5003, "该设备已绑定用户%s，其他用户无法在此设备上使用%s");
        errMsg_en.put(-5003, "This device is bound to user %s. Other users cannot use %s on it.");
    }

    /**
     * Returns the text for the code in the language of the active SDKStrings table, or null for
     * a code that has no text.
     */
    public String getErrMsgByErrCode(int errCode)
    {
        // The language is chosen on every call, so a switch in SDKStrings takes effect on the next
        // lookup.
        if (SDKStrings.isChineseActive())
        {
            return errMsg_ch.get(errCode);
        }
        return errMsg_en.get(errCode);
    }

    /**
     * Replaces the Chinese texts of the codes in the map; other codes keep their texts.
     */
    public void setChMsgByErrorCode(HashMap<Integer, String> sdkErrorString_ch)
    {
        // Entries are copied in; later changes to the passed map do not reach this table, and a
        // null value makes that code return null.
        errMsg_ch.putAll(sdkErrorString_ch);
    }

    /**
     * Replaces the English texts of the codes in the map; other codes keep their texts.
     */
    public void setEnMsgByErrorCode(HashMap<Integer, String> sdkErrorString_en)
    {
        errMsg_en.putAll(sdkErrorString_en);
    }
}
