/*
 * Static and instance entry points for checking, opening and configuring documents; nearly every
 * method forwards to the object returned by SecReaderImpl.asInterface(). The only state kept here
 * is the global list of unsupported file extensions. setNonsupportFileExtensions stores it, and
 * both openDocWithSDK overloads put it into the OpenDocOption they pass on. openDocWithWPS goes
 * through the four-argument openDocWithSDK and turns its two exceptions into a false result. The
 * title-bar setters only forward values to SDKDocViewer and SDKDocTitleBar.
 */
package com.huawei.anyoffice.sdk.doc;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.huawei.anyoffice.sdk.doc.impl.SecReaderImpl;
import com.huawei.anyoffice.sdk.doc.ui.SDKDocViewer;
import com.huawei.anyoffice.sdk.doc.widget.SDKDocTitleBar;
import com.huawei.anyoffice.sdk.exception.NoRMSAppFoundException;
import com.huawei.anyoffice.sdk.exception.NoRecommendedAppException;
import com.huawei.anyoffice.sdk.exception.NoWPSAppFoundException;
import com.huawei.anyoffice.sdk.log.Log;

import java.util.Arrays;
import java.util.List;

/**
 * SecReader类用于管理安全阅读器的加载，具体操作委托给SecReaderImpl
 */
public class SecReader {
    public static final String SDK_MIMETYPE_DOCUMENT = "application/anyoffice-document";
    public static final String SDK_MIMETYPE_IMAGE = "application/anyoffice-image";
    public static final String SDK_MIMETYPE_MULTIMEDIA = "application/anyoffice-multimedia";
    public static final String SDK_MIMETYPE_COMPRESSED = "application/anyoffice-compressed";
    public static final String SDK_MIMETYPE_COMPRESSED_ZIP = "application/zip";
    public static final String SDK_MIMETYPE_COMPRESSED_RAR = "application/rar";
    /**
     * Intent extra keys. OpenDocIntent accepts a request only when this extra equals "true", and
     * reads the user name under USER_NAME.
     */
    public static final String SDK_INTENTTYPE_OPENDOC = "anyofficeSecReaderOpenDoc";
    public static final String USER_NAME = "username";
    public static final String TAG = "SecReader";
    /**
     * Never null: it starts empty, and the setter replaces null with an empty array.
     */
    private static String[] nonsupportFileExtensions = new String[0];
    /**
     * One entry for setRecommendedApp(List). mimeType defaults to the document type, and the other
     * fields default to empty strings rather than null.
     */
    public static class RecommendedAppInfo {
        public String appName = "";
        public String packageName = "";
        public String mimeType = SDK_MIMETYPE_DOCUMENT;
        public String miniVersionName = "";
    }

    /**
     * 设置不支持打开的文件扩展名，null视为空列表
     */
    public static void setNonsupportFileExtensions(String[] nonsupportFileExtensions) {
        // The parameter shadows the field, so this replaces the parameter. The field is then set
        // from it, and passing null leaves the field as an empty array.
        if (null == nonsupportFileExtensions) {
            nonsupportFileExtensions = new String[0];
        }
        SecReader.nonsupportFileExtensions = nonsupportFileExtensions;
        // deepToString logs the contents, for example [doc, pdf], rather than the array reference.
        Log.i(TAG, "SecReader -> setNonsupportFileExtensions " + Arrays.deepToString(SecReader.nonsupportFileExtensions));
    }

    /**
     * 判断某个文档是否为RMS文档
     *
     * @param filePath 文档路径
     * @return 是否是RMS文档
     */
    public static boolean isRMSDoc(String filePath) {
        return SecReaderImpl.asInterface().isRMSDoc(filePath);
    }

    /**
     * 根据文档内容判断某个文档是否为RMS文档
     *
     * @param filePath    文档路径
     * @param fileContent 文档内容
     * @return 是否是RMS文档
     */
    public static boolean isRMSDoc(String filePath, byte[] fileContent) {
        return SecReaderImpl.asInterface().isRMSDoc(filePath, fileContent);
    }

    /**
     * 打开RMS文档
     *
     * @param context  Activity
     * @param filePath 文档路径
     * @param openMode 打开模式
     * @return 打开操作是否成功
     * @throws NoRMSAppFoundException 找不到可打开该文档的RMS app
     */
    public static boolean openRMSDoc(Context context, String filePath, String openMode)
            throws NoRMSAppFoundException {
        return SecReaderImpl.asInterface().openRMSDoc(context, filePath, openMode);
    }

    /**
     * 调用WPS打开文档
     *
     * @param context     Activity
     * @param filePath    文档路径
     * @param openMode    打开模式
     * @param packageName 包名
     * @return 打开操作是否成功
     * @throws NoWPSAppFoundException 找不到WPS app
     */
    public static boolean openDocWithWPS(Context context, String filePath, String openMode, String packageName)
            throws NoWPSAppFoundException {
        // Stays false when either exception is caught, so a missing app reaches the caller only as
        // a false result.
        boolean bRtn = false;
        try {
            // Passes packageName before openMode, matching openDocWithSDK's parameter order, which
            // differs from this method's own order.
            bRtn = new SecReader().openDocWithSDK(context, filePath, packageName, openMode);
        } catch (NoRMSAppFoundException e) {
            Log.i(TAG, "SecReader -> openDocWithSDK " + e.getMessage());

        } catch (NoRecommendedAppException e) {
            Log.i(TAG, "SecReader -> openDocWithSDK " + e.getMessage());
        }
        return bRtn;
    }

    /**
     * 使用SDK打开文档
     *
     * @param context     Activity
     * @param filePath    文档路径
     * @param packageName 包名
     * @param openMode    打开模式
     * @return 打开操作是否成功
     * @throws NoRMSAppFoundException      找不到可打开该文档的RMS app
     * @throws NoRecommendedAppException 找不到可打开该文档的RecommendedApp
     */
    public boolean openDocWithSDK(Context context, String filePath, String packageName, String openMode)
            throws NoRMSAppFoundException, NoRecommendedAppException {
        Log.i(TAG, "SecReader -> openDocWithSDK" + " start");
        Log.i(TAG, "SecReader -> openDocWithSDK" + " input filePath:" + filePath + ", packageName:" + packageName);

        OpenDocOption option = new OpenDocOption();

        // The option keeps the application context rather than the passed one. A null result ends
        // the call with false before anything is forwarded.
        option.context = context.getApplicationContext();
        if (null == option.context) {
            Log.i(TAG, "context is null");
            return false;
        }

        option.filePath = filePath;
        option.packageName = packageName;
        // A null package name is only logged; the request still goes ahead.
        if (null == option.packageName) {
            Log.i(TAG, "packageName is null");
        }
        option.openMode = openMode;
        // Assigns the same array as the global field, so both refer to one array.
        option.nonsupportFileExtensions = SecReader.nonsupportFileExtensions;
        return SecReaderImpl.asInterface().openDocWithSDK(option);
    }

    /**
     * 使用SDK打开文档，未设置不支持的扩展名时使用全局设置
     *
     * @param option 打开参数信息
     * @return 打开操作是否成功
     * @throws NoRMSAppFoundException      找不到可打开该文档的RMS app
     * @throws NoRecommendedAppException 找不到可打开该文档的RecommendedApp
     */
    public boolean openDocWithSDK(OpenDocOption option) throws NoRMSAppFoundException, NoRecommendedAppException {
        if (null == option) {
            Log.e(TAG,"SecReader opendoc param option is null");
            return false;
        }

        // Only a null or empty per-option list falls back to the global one. A non-empty list is
        // kept as is and replaces the global list for this request rather than being merged with
        // it.
        if((option.nonsupportFileExtensions == null) || (option.nonsupportFileExtensions.length == 0)){
            option.nonsupportFileExtensions = SecReader.nonsupportFileExtensions;
        }
        return SecReaderImpl.asInterface().openDocWithSDK(option);
    }

    public static String getMIMEType(String fileName) {
        return SecReaderImpl.asInterface().getMIMEType(fileName);
    }

    /**
     * 加入RecommendedApp列表
     *
     * @param recappList 推荐应用列表
     * @return 设置操作是否成功
     */
    public boolean setRecommendedApp(List<RecommendedAppInfo> recappList) {
        return SecReaderImpl.asInterface().setRecommendedApp(recappList);
    }

    /**
     * 从Intent中获取用户名
     *
     * @param intent Intent
     * @return 用户名
     */
    public String getUserName(Intent intent) {
        return SecReaderImpl.asInterface().getUserName(intent);
    }

    /**
     * 加入RecommendedApp
     *
     * @param packageName 应用的包名
     * @param mimeType    mimeType
     * @return 设置操作是否成功
     */
    public boolean setRecommendedApp(String packageName, String mimeType) {
        // 成功返回true
        return SecReaderImpl.asInterface().setRecommendedApp(packageName, mimeType);
    }

    /**
     * 加入RecommendedApp
     *
     * @param packageName 应用的包名
     * @param appName     应用的名称
     * @param mimeType    mimeType
     * @return 设置操作是否成功
     */
    public boolean setRecommendedApp(String packageName, String appName, String mimeType) {

        Log.i(TAG, "SecReader -> setRecommendedApp" + " packageName:" + packageName
                + ", appName:" + appName);
        // 成功返回true

        return SecReaderImpl.asInterface().setRecommendedApp(packageName, appName, mimeType);
    }

    /**
     * 加入RecommendedApp
     *
     * @param packageName    应用的包名
     * @param appName        应用的名称
     * @param miniVersionName 应用最小版本名字.
     * @param strMimeType     mimeType
     * @return 设置操作是否成功
     */
    public boolean setRecommendedApp(String packageName, String appName, String miniVersionName, String strMimeType) {

        Log.i(TAG, "SecReader -> setRecommendedApp" + " packageName:" + packageName
                + ", appName:" + appName + ", miniVersionName:" + miniVersionName);
        // 成功返回true

        return SecReaderImpl.asInterface().setRecommendedApp(packageName, appName, miniVersionName, strMimeType);
    }

    /**
     * Returns the implementation's result code unchanged. Unlike openDocWithSDK, it does not fill
     * in the global unsupported-extension list.
     */
    public int openFile(OpenDocOption option) {
        // 返回操作结果码
        return SecReaderImpl.asInterface().openFile(option);
    }


    /**
     * True when at least one activity resolves the intent. MATCH_DEFAULT_ONLY counts only
     * activities that declare CATEGORY_DEFAULT, as implicit startActivity calls do.
     */
    public boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * This and the three setters below pass values straight to static setters on the viewer and
     * its title bar; SecReader keeps no copy of them.
     */
    public static void setNavigationBarBackgroundColor(int color) {
        SDKDocViewer.setTitleBackgroundColor(color);
    }

    public static void setNavigationBarTitleColor(int color) {
        SDKDocViewer.setTitleTextColor(color);
    }

    public static void setBackDrawbleName(String backDrawbleName) {
        SDKDocTitleBar.setBackDrawbleName(backDrawbleName);
    }

    public static void setSeparatorColor(int dividerColor) {
        SDKDocTitleBar.setDividerColor(dividerColor);
    }
}
