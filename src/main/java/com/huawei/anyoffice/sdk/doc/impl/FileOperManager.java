/*
 * Opens documents in the SDK viewer and forwards file queries to utility classes and to
 * FileConvertManager. One static proxy is bound to a single hidden FileOperManager instance, whose
 * UICallback field it sets and reads. openFile installs UIController as that callback before
 * starting the viewer, so the start intent goes to the controller instead of being launched
 * directly.
 */
package com.huawei.anyoffice.sdk.doc.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceResponse;

import com.huawei.anyoffice.sdk.doc.api.FileConvertAPI;
import com.huawei.anyoffice.sdk.doc.api.FileOperAPI;
import com.huawei.anyoffice.sdk.doc.api.SInterface;
import com.huawei.anyoffice.sdk.doc.ui.SDKDocViewer;
import com.huawei.anyoffice.sdk.doc.util.FileOpenUtil;
import com.huawei.anyoffice.sdk.exception.FileOpenFailedException;
import com.huawei.anyoffice.sdk.exception.SDCardUnmountedException;

public class FileOperManager
{
    /**
     * The proxy is an inner class, so it is tied to this one private outer instance, and every
     * caller shares its mUICallback.
     */
    private static FileOperManagerProxy sInterface = new FileOperManager().new FileOperManagerProxy();
    /**
     * Stays null until openFile or setUICallback assigns it. While it is null,
     * performActivityStart drops intents without any signal.
     */
    private UICallback mUICallback;
    /**
     * isFileExist and createWebResourceResource are delegated to the shared FileConvertManager
     * proxy.
     */
    private FileConvertAPI fileConvertManagerProxy = FileConvertManager.asInterface();

    public static FileOperManagerProxy asInterface()
    {
        return sInterface;
    }

    private FileOperManager()
    {
    }

    public interface UICallback
    {
        void onActivityStart(Intent intent);

        void onActivityFinish();

    }

    public class FileOperManagerProxy implements FileOperAPI, SInterface<FileOperManagerProxy>
    {
        @Override
        public FileOperManagerProxy asInterface()
        {
            return this;
        }

        @Override
        public void openFile(Context context, String filePath, String fileType)
        {
            // Runs on every openFile call, so the controller is re-initialised with the newest
            // context each time a file is opened.
            UIController controller = UIController.getInstance();
            controller.init(context);
            // the viewer's temp directory lies under the app's working path
            FileCryptManager.asInterface().setContext(context);
            // 注入UI的实现类
            setUICallback(controller);
            // The callback must be in place before performActivityStart runs, or the intent is
            // silently ignored.
            Intent intent = new Intent(context, SDKDocViewer.class);
            // Required when the context is not an Activity, because starting an activity from such
            // a context needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://" + Uri.encode(filePath, "/")), fileType);
            performActivityStart(intent);
        }

        @Override
        public String getFileName(String filePath)
        {
            return FileOpenUtil.getFileName(filePath);
        }

        // c架构 文档类型
        @Override
        public String getFileType(String filePath) throws FileOpenFailedException
        {
            return FileOpenUtil.getFileType(filePath);
        }

        // c架构 是否当前支持打开的类型
        @Override
        public boolean canOpenWithSDK(String fileType)
        {
            return FileOpenUtil.canOpenWithSDK(fileType);
        }

        // c架构 对文档大小的限制
        @Override
        public SizeLimit getAllowSize(String filePath, String fileType, long fileLen)
        {
            return FileOpenUtil.getAllowSize(filePath, fileType, fileLen);
        }

        // c架构 是否超出大小限制
        @Override
        public boolean isOverSize(SizeLimit size)
        {
            return FileOpenUtil.isOverSize(size);
        }

        // c架构 是否为空文件
        @Override
        public boolean isEmptySize(SizeLimit size)
        {
            return FileOpenUtil.isEmptySize(size);
        }

        // c架构 文档长度
        @Override
        public int getFileLength(String filePath)
        {
            return FileOpenUtil.getFileLength(filePath);
        }

        @Override
        public boolean isSimpleImgType(String fileType)
        {
            return FileOpenUtil.isSimpleImgType(fileType);
        }

        @Override
        public boolean isFileExist(String filePath)// 判断文件是否存在
        {
            return fileConvertManagerProxy.isFileExist(filePath);
        }

        @Override
        public void updateTmpDirectory(boolean isEnc) throws SDCardUnmountedException
        {
            // SDCardUnmountedException is not caught here and propagates from FileCryptManager to
            // the caller.
            FileCryptManager.asInterface().updataTempDirWithIsEnc(isEnc);
        }

        // c架构 生成Web文件资源
        public WebResourceResponse createWebResourceResource(String filePath, Context context)
        {
            return fileConvertManagerProxy.createWebResourceResource(filePath, context);
        }
    }


    /**
     * Hands the intent to the installed callback, which decides how to start the activity.
     */
    private void performActivityStart(Intent intent)
    {
        if (null != mUICallback)
        {
            mUICallback.onActivityStart(intent);
        }
    }

    /**
     * Replaces any earlier callback, which openFile also does on each call.
     */
    public void setUICallback(UICallback uiCallBack)
    {
        this.mUICallback = uiCallBack;
    }

    public UICallback getUICallback()
    {
        return this.mUICallback;
    }
}
