/*
 * Declares how to check whether a file exists and how to turn a file into a WebView resource
 * response.
 */
package com.huawei.anyoffice.sdk.doc.api;

import android.content.Context;
import android.webkit.WebResourceResponse;

public interface FileConvertAPI
{
    boolean isFileExist(String filePath);// 判断文件是否存在

    public WebResourceResponse createWebResourceResource(String filePath,
            Context context);

}
