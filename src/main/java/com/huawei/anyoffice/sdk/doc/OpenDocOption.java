/*
 * Holds the parameters of one document-open request, filled in either by the caller or by
 * SecReader.openDocWithSDK and then passed on as a single object. Fields are public and also
 * reachable through getters and setters, so both routes read and write the same value. needRms and
 * isScreenshotForbid start true, nonsupportFileExtensions starts as an empty array, and the other
 * fields start null or zero.
 */
package com.huawei.anyoffice.sdk.doc;

import android.content.Context;
import android.os.Bundle;

public class OpenDocOption {
    /**
     * 上下文
     */
    public Context context = null;
    /**
     * 文件路径
     */
    public String filePath = null;
    /**
     * 包名
     */
    public String packageName;
    /**
     * 打开模式
     */
    public String openMode;
    /**
     * 打开文件时要携带的参数
     */
    public Bundle extras;
    /**
     * 打开文件类型
     */
    public String openFileType;

    /**
     * Start as null and 0 unless set.
     */
    public String waterMaskText;
    public int waterMaskColor;


    public boolean isNeedRms() {
        return needRms;
    }

    public void setNeedRms(boolean needRms) {
        this.needRms = needRms;
    }

    /**
     * Starts true, so an option carries true here unless setNeedRms(false) is called or the field
     * is written directly.
     */
    public boolean needRms = true;

    /**
     * Left empty or set to null, this makes SecReader.openDocWithSDK(OpenDocOption) substitute the
     * global list from SecReader.setNonsupportFileExtensions.
     */
    public String[] nonsupportFileExtensions = new String[0];
    public boolean isScreenshotForbid = true;
    public boolean getIsScreenshotForbid() {
        return isScreenshotForbid;
    }

    public void setIsScreenshotForbid(boolean isScreenshotForbid) {
        this.isScreenshotForbid = isScreenshotForbid;
    }


    public String getWaterMaskText() {
        return waterMaskText;
    }

    public void setWaterMaskText(String waterMaskText) {
        this.waterMaskText = waterMaskText;
    }

    public int getWaterMaskColor() {
        return waterMaskColor;
    }

    public void setWaterMaskColor(int waterMaskColor) {
        this.waterMaskColor = waterMaskColor;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getOpenMode() {
        return openMode;
    }

    public void setOpenMode(String openMode) {
        this.openMode = openMode;
    }

    public Bundle getExtras() {
        return extras;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public String getOpenFileType() {
        return openFileType;
    }

    public void setOpenFileType(String openFileType) {
        this.openFileType = openFileType;
    }
}
