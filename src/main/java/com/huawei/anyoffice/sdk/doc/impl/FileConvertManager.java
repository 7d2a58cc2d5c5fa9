/*
 * Serves files from sandbox storage to a WebView as WebResourceResponse objects. The single static
 * proxy reads the whole file into memory through FileSecurity. Image files are downsampled to fit
 * the screen and re-encoded as JPEG. Other files keep their raw bytes and get a MIME type chosen
 * from the path, plus a detected character encoding for text. getImageThumbnail needs an Activity
 * as its context, because it reads the screen size from that Activity's window manager.
 */
package com.huawei.anyoffice.sdk.doc.impl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.WindowManager;
import android.webkit.WebResourceResponse;

import com.huawei.anyoffice.sdk.doc.api.FileConvertAPI;
import com.huawei.anyoffice.sdk.doc.api.SInterface;
import com.huawei.anyoffice.sdk.doc.util.EncodingDetect;
import com.huawei.anyoffice.sdk.doc.util.FileConvertUtil;
import com.huawei.anyoffice.sdk.log.Log;
import com.huawei.anyoffice.sdk.sandbox.FileSecurity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class FileConvertManager
{
    /**
     * Created when the class loads; asInterface returns this same instance on every call.
     */
    private static FileConvertManagerProxy sProxy = new FileConvertManagerProxy();

    public static FileConvertManagerProxy asInterface()
    {
        return sProxy;
    }

    public static class FileConvertManagerProxy implements FileConvertAPI, SInterface<FileConvertManagerProxy>
    {
        @Override
        public FileConvertManagerProxy asInterface()
        {
            return this;
        }

        @Override
        public boolean isFileExist(String filePath)
        {
            return FileConvertUtil.isExist(filePath);
        }

        public static Bitmap getImageThumbnail(Context ctx, byte[] buf, int len)
        {
            // The cast fails with ClassCastException if ctx is not an Activity, such as an
            // application context.
            WindowManager windowManager = ((Activity) ctx).getWindowManager();
            int screenWidth = windowManager.getDefaultDisplay().getWidth();
            int screenHeight = windowManager.getDefaultDisplay().getHeight();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Two-pass decode: the first pass only fills outWidth and outHeight, so the full-size
            // bitmap is never allocated just to measure it.
            options.inJustDecodeBounds = true;
            // 获取这个图片的宽和高，注意此处的bitmap为null
            BitmapFactory.decodeByteArray(buf, 0, buf.length, options);
            options.inJustDecodeBounds = false; // 设为 false
            int h = options.outHeight;
            int w = options.outWidth;
            // Integer division, so an image smaller than the screen in a dimension gets a scale of
            // 0 for it.
            int widthScale = w / screenWidth;
            int heightScale = h / screenHeight;
            int mostScale = widthScale > heightScale ? widthScale : heightScale;

            // Whole megabytes, rounded down, so any file under 1 MB gives 0.
            int sizeMb = len / 1024 / 1024;
            Log.i("SecReader", "file size is mszie:" + sizeMb);
            // Downsampling applies only when the larger scale times the size in MB reaches 10.
            // Example: a 4000x3000 image on a 1080x1920 screen gives widthScale 3 and heightScale
            // 1. At 5 MB, 3*5 = 15, so the widthScale branch sets inSampleSize to 3. At 3 MB, 3*3
            // = 9, and the image decodes at full size.
            if (10 > mostScale * sizeMb)
            {
                options.inSampleSize = 1;
            }
            else if (heightScale >= widthScale && heightScale > 1)
            {
                options.inSampleSize = heightScale;
            }
            else if (widthScale > heightScale && widthScale > 1)
            {
                options.inSampleSize = widthScale;
            }
            else
            {
                options.inSampleSize = 1;
            }
            Log.i("SecReader", "file scale is:" + options.inSampleSize);
            // 接下来再次开始解析bitmap
            return BitmapFactory.decodeByteArray(buf, 0, buf.length, options);
        }

        @Override
        public WebResourceResponse createWebResourceResource(String filePath, Context context)
        {
            Log.i("SecReader", "FileConvertManager -> createWebResourceResource start filePath:" + filePath);
            ByteArrayInputStream tempInput = null;
            FileSecurity securityManager = new FileSecurity();
            // The length sizes the read buffer, so zero or a negative result ends the call with
            // null before the file is opened.
            int fileLen = securityManager.fsGetFileLength(filePath);
            if (fileLen <= 0)
            {
                Log.i("SecReader", "FileConvertManager -> createWebResourceResource fileLen <= 0");
                return null;
            }

            if (!securityManager.fsOpenFile(filePath, "r"))
            {
                Log.i("SecReader", "FileConvertManager -> createWebResourceResource can not open file");
                return null;
            }
            byte[] fileBuffer = new byte[fileLen];
            if (!securityManager.fsReadFile(fileBuffer))
            {
                Log.i("SecReader", "FileConvertManager -> createWebResourceResource can not read file");
                // The file is closed on both the read-failure path and the success path below. A
                // failed open returns earlier, without a close.
                securityManager.fsCloseFile();
                return null;
            }
            securityManager.fsCloseFile();
            // isImageType is tested before the png, gif, bmp and tif checks below, so those MIME
            // types only apply to paths it rejects.
            boolean isImg = FileConvertUtil.isImageType(filePath);
            if (isImg)
            {
                Bitmap bm = getImageThumbnail(context, fileBuffer, fileLen);
                if (null == bm)
                {
                    Log.i("SecReader", "FileConvertManager -> createWebResourceResource can compress file");
                    return null;
                }
                // 以JPEG格式写入baos
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Quality 100 keeps the downsampled image as sharp as JPEG allows. The response
                // then carries the re-encoded bytes, not the original file.
                bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                tempInput = new ByteArrayInputStream(baos.toByteArray());
            }
            else
            {
                tempInput = new ByteArrayInputStream(fileBuffer);
            }

            WebResourceResponse webResponse = null;
            Log.i("SecReader", "FileConvertManager -> createWebResourceResource fileBuffer.length:" + fileBuffer.length);
            // Each null return above (empty file, open, read or decode failure) hands no response
            // back to the WebView.
            if (isImg)
            {
                webResponse = new WebResourceResponse("image/jpeg", "utf-8", tempInput);
            }
            else if (FileConvertUtil.isPngType(filePath))
            {
                webResponse = new WebResourceResponse("image/png", "utf-8", tempInput);
            }
            else if (FileConvertUtil.isGifType(filePath))
            {
                webResponse = new WebResourceResponse("image/gif", "utf-8", tempInput);
            }
            else if (FileConvertUtil.isBmpType(filePath))
            {
                webResponse = new WebResourceResponse("image/bmp", "utf-8", tempInput);
            }
            else if (FileConvertUtil.isTifType(filePath))
            {
                webResponse = new WebResourceResponse("image/tiff", "utf-8", tempInput);
            }
            else
            {
                // Only text-like files reach here. The encoding is detected from the full byte
                // content, not from the path.
                String fileCode = EncodingDetect.getEncode(fileBuffer);
                Log.i("SecReader", "FileConvertManager -> createWebResourceResource fileCode:" + fileCode);
                // BIG5 and ASCII results are both served as GBK. Example: a file detected as ASCII
                // is returned with charset GBK.
                if (fileCode.equalsIgnoreCase("BIG5") || fileCode.equalsIgnoreCase("ASCII"))
                {
                    fileCode = "GBK";
                }
                // Defaults to plain text. Only paths that isHtmlType accepts are rendered as HTML.
                String fileType = "text/plain";
                if (FileConvertUtil.isHtmlType(filePath))
                {
                    fileType = "text/html";
                }

                webResponse = new WebResourceResponse(fileType, fileCode, tempInput);
            }

            return webResponse;
        }
    }
}
