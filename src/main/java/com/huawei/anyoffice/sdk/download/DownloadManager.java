/*
 * Provides one shared owner of the SDK's download folder, at the external storage root plus
 * /sandbox/AnyOfficeSDK/Download. Creating the instance makes that folder and starts an
 * asynchronous delete of the sibling temporary folder whose path ends in Downloadtmp, which
 * download tasks build from getDownloadPath plus "tmp/". Downloads are started by creating a
 * DownloadTask and calling its start. clearCache removes the whole folder in the background, and
 * the next getDownloadPath call recreates it.
 */
package com.huawei.anyoffice.sdk.download;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.huawei.anyoffice.sdk.log.Log;

import java.io.File;

public class DownloadManager
{

    private static DownloadManager instance = null;
    private String mPath                    = null;
    private final static String PATH        = "/sandbox/AnyOfficeSDK/Download";

    /**
     * Synchronized so concurrent first calls build only one instance and run the constructor's
     * folder setup and cleanup once.
     */
    public synchronized static DownloadManager getInstance()
    {
        if (null == instance)
        {
            instance = new DownloadManager();
        }

        return instance;
    }

    private DownloadManager()
    {
        mPath = Environment.getExternalStorageDirectory() + PATH;
        File file = new File(mPath);
        if (!file.exists())
        {
            boolean r = file.mkdirs();
            if (!r)
            {
            	Log.e("SDK", "file" + mPath + ".mkdir failed");
            }
        }

        // 清理临时文件 tmp
        new DeleteFileTask().execute(new File[]{new File(mPath + "tmp")});
    }

    public String getDownloadPath()
    {
        File file = new File(mPath);
        // Recreated on demand because clearCache deletes the folder itself, not only its contents.
        if (!file.exists())
        {
            boolean r = file.mkdirs();
            if (!r)
            {
            	Log.e("SDK", "file" + mPath + ".mkdir failed");
            }
        }

        return mPath;
    }

    private void recursionDeleteFile(File file)
    {
        boolean bRet = false;
        if (null == file)
        {
            return;
        }

        if (file.isFile())
        {
            bRet = file.delete();
            if(!bRet)
            {	Log.e("SDK", "delete file failed"); }
            return;
        }

        // Depth-first: children are removed before their directory, because a non-empty directory
        // cannot be deleted. A path that no longer exists is neither file nor directory and is
        // left alone. Failures are only logged.
        if (file.isDirectory())
        {
            File[] childFile = file.listFiles();
            if (childFile == null || childFile.length == 0)
            {
                bRet = file.delete();
                if(!bRet){Log.e("SDK", "delete file failed");}
                return;
            }
            for (File f : childFile)
            {
                recursionDeleteFile(f);
            }
            bRet = file.delete();
            if(!bRet){Log.e("SDK", "delete directory failed");}
        }
    }

    /**
     * 清理本地缓存文档
     */
    public void clearCache()
    {
        new DeleteFileTask().execute(new File[]{new File(mPath)});
    }

    public DownloadTask startDownload(Context context, String url, String userAgent, String contentDisposition, String mimetype,
            long contentLength, DownloadTaskListener listener)
    {
        DownloadTask task = new DownloadTask(context, url, userAgent, contentDisposition, contentLength,mimetype, listener);
        task.start();
        return task;
    }

    public DownloadTask reStartDownload(DownloadTask task)
    {
        // A new task is built because an AsyncTask instance can be executed only once; the copy
        // reuses the original's URL, paths and listener.
        DownloadTask taskNew = new DownloadTask(task);
        taskNew.start();
        
        return taskNew;
    }

    /**
     * 以异步方式删除文件
     * 
     */
    private class DeleteFileTask extends AsyncTask<File, Void, Void>
    {
        protected Void doInBackground(File... params)
        {
            // Only the first parameter is deleted; callers pass a single root.
            recursionDeleteFile(params[0]);
            return null;
        }
    }
}
