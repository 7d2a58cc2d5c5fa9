/*
 * Declares the operations for opening documents, checking RMS documents and choosing recommended
 * apps. openDocWithSDK reports a missing RMS or recommended app by throwing, while openFile
 * returns an int code.
 */
package com.huawei.anyoffice.sdk.doc.api;

import android.content.Context;
import android.content.Intent;

import com.huawei.anyoffice.sdk.doc.OpenDocOption;
import com.huawei.anyoffice.sdk.doc.SecReader;
import com.huawei.anyoffice.sdk.exception.NoRMSAppFoundException;
import com.huawei.anyoffice.sdk.exception.NoRecommendedAppException;

import java.util.List;

/**
 * The document-opening operations SecReader hands on to SecReaderImpl.
 */
public interface FileOpenAPI
{
    boolean openDocWithSDK(OpenDocOption option) throws NoRMSAppFoundException, NoRecommendedAppException;

    /**
     * There are four setRecommendedApp overloads: one takes a list, and the others take a package
     * and MIME type, with an optional app name and minimum version name.
     */
    boolean setRecommendedApp(List<SecReader.RecommendedAppInfo> recommendedApps);

    boolean isRMSDoc(String filePath);

    /**
     * This variant takes content that has already been read, so the file does not have to be read
     * again.
     */
    boolean isRMSDoc(String filePath, byte[] fileContent);

    boolean openRMSDoc(Context context, String filePath, String openMode) throws NoRMSAppFoundException;

    String getMIMEType(String filePath);

    String getUserName(Intent intent);

    boolean setRecommendedApp(String packageName, String mimeType);

    int openFile(OpenDocOption option);

    boolean setRecommendedApp(String packageName, String appName, String mimeType);

    boolean setRecommendedApp(String packageName, String appName, String miniVersionName, String mimeType);
}
