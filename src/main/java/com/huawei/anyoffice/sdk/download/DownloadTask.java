/*
 * Downloads one web resource into the SDK download folder and opens it in the secure reader. The
 * constructor derives a per-URL folder from a digest of the URL, the final file path inside it,
 * and a temporary path in the shared tmp folder. start then either opens an existing final file at
 * once or runs the AsyncTask. In the background a native downloader writes to the temporary path;
 * when it returns -1, an HttpClient request with optional NTLM credentials is tried instead, and
 * progress flows through onProgressChange, which also reports cancellation. On success
 * onPostExecute renames the temporary file to the final path before notifying the listener.
 */
package com.huawei.anyoffice.sdk.download;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.widget.Toast;

import com.huawei.anyoffice.sdk.SDKContext;
import com.huawei.anyoffice.sdk.doc.SecReader;
import com.huawei.anyoffice.sdk.doc.util.FileOpenUtil;
import com.huawei.anyoffice.sdk.exception.NoRMSAppFoundException;
import com.huawei.anyoffice.sdk.exception.NoRecommendedAppException;
import com.huawei.anyoffice.sdk.fsm.SvnFile;
import com.huawei.anyoffice.sdk.fsm.SvnHttpClient;
import com.huawei.anyoffice.sdk.log.Log;
import com.huawei.anyoffice.sdk.login.LoginAgent;
import com.huawei.anyoffice.sdk.login.LoginParam;
import com.huawei.anyoffice.sdk.sandbox.EncryptTool;
import com.huawei.anyoffice.sdk.ui.SDKStrings;
import com.huawei.anyoffice.sdk.ui.Utils;
import com.huawei.svn.sdk.webview.SvnWebViewProxy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthSchemeFactory;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.auth.NTLMScheme;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.params.HttpParams;

public class DownloadTask extends AsyncTask<Void, Integer, Integer>
{
    /**
     * Fallback used as the folder name when the URL digest is empty, and as the file name when the
     * derived name has no usable last segment.
     */
    private static final String ERR_NAME        = "ERR";
    private static final int DOWNLOAD_OK        = 0;
    private static final int DOWNLOAD_FAILED    = -1;
    private String mUrl                         = null;
    private String mFullPath                    = null;
    private String mFullPathTmp                 = null;
    private String mFileName                    = null;
    private String mUa                          = null;
    private long mLength                        = 0;
    private Context mContext                    = null;
    private DownloadTaskListener mListener      = null;
    private long mDownloadedSize                = 0;
    /**
     * Set by cancel and checked whenever onProgressChange runs; it only stops the copy at the next
     * progress report.
     */
    private boolean mCanceled                   = false;

    public DownloadTask(Context context, String url, String userAgent, String contentDisposition, long contentLength,
            String mimetype, DownloadTaskListener listener)
    {
        Log.i("SDK", "Download: task " + contentDisposition + ", lenth " + contentLength+ "mime "+mimetype);
        
        mUrl = url;
        mContext = context;
        mUa = userAgent;
        // toBaseName strips any directory part, so a name like "../../a.doc" becomes "a.doc" and
        // the file lands in the task's own folder.
        mFileName = toBaseName(DownloadUtil.getFileName(url, contentDisposition));
        mListener = listener;
        mLength = contentLength;
        // getFullPath needs mUrl and mFileName, so it runs last.
        getFullPath(mimetype);
    }

    /**
     * mDownloadedSize and mCanceled are not copied, so the new task starts with zero progress and
     * is not canceled.
     */
    public DownloadTask(DownloadTask task)
    {
        mUrl = task.mUrl;
        mContext = task.mContext;
        mUa = task.mUa;
        mFileName = task.mFileName;
        mListener = task.mListener;
        mFullPath = task.mFullPath;
        mFullPathTmp = task.mFullPathTmp;
        mLength = task.mLength;
    }

    /**
     * 只保留文件名的最后一段，不含目录部分
     */
    private static String toBaseName(String name)
    {
        if (null == name)
        {
            return null;
        }
        String base = new File(name).getName();
        // E.g. "a/b.pdf" gives "b.pdf". An empty name, "." or ".." would name the folder itself or
        // its parent, so they become ERR.
        if (base.isEmpty() || ".".equals(base) || "..".equals(base))
        {
            return ERR_NAME;
        }
        return base;
    }

    /**
     * 获取文件的绝对路径名
     * 
     * MIME type匹配的时候，如果匹配到*，则不确定文件类型 如果缓存文件没后缀，加上后缀名，保证用户体验。
     */
    private void getFullPath(String mimeType)
    {
        String dir = null;
        // Both paths stay null when there is no URL.
        if (null == mUrl)
        {
            Log.e("SDK", "Download: failed url is null");
            return;
        }

        dir = EncryptTool.digestMD5(mUrl);
        if (null == dir || dir.isEmpty())
        {
            dir = ERR_NAME;
        }

        // 生成在本地存放该文件的路径
        mFullPath = DownloadManager.getInstance().getDownloadPath() + "/" + dir + "/";

        File fileDir = new File(mFullPath);

        if (!fileDir.exists())
        {
            boolean r = fileDir.mkdir();
            if (!r)
            {
            	Log.e("SDK", "fileTmp.mkdir failed");
            }
        }

        // With a download path of /sd/Download, digest abc and name report, the final path is
        // /sd/Download/abc/report; if the name yields no MIME type, a suffix chosen from the
        // server's MIME type is appended.
        mFullPath = mFullPath + mFileName;

        if(!canGetMimeTypeByName())
        {
            String suffix = FileOpenUtil.getSuffixByMIMEType(mimeType);
            mFullPath = mFullPath+ suffix;
        }

        // 临时文件
        mFullPathTmp = DownloadManager.getInstance().getDownloadPath() + "tmp/";

        File fileTmpDir = new File(mFullPathTmp);

        if (!fileTmpDir.exists())
        {
            boolean r = fileTmpDir.mkdir();
            if (!r)
            {
            	Log.e("SDK", "fileTmpDir.mkdir failed");
            }
        }

        // The temporary file becomes /sd/Download + "tmp/" + abc, i.e. /sd/Downloadtmp/abc: one
        // file per URL, inside the folder the manager clears when it is created.
        mFullPathTmp = mFullPathTmp + dir;

        SvnFile tmpFile = new SvnFile(mFullPathTmp);

        boolean ret = true;
        // A leftover file from an earlier run for the same URL is removed before this download.
        if (tmpFile.exists())
        {
            ret = tmpFile.delete();
        }

        if (false == ret)
        {
        	Log.e("SDK", "download: delete file failed");
        }

        Log.i("SDK", "download: path" + mFullPath);
        Log.i("SDK", "download: tmp path" + mFullPathTmp);
    }

    /**
     * 如果本地已经下载过这个文档，则直接打开
     * 
     * @return true:找到缓存文件；false:未找到缓存
     */
    private boolean shouldGetCache()
    {
        SvnFile file = new SvnFile(mFullPath);
        if(file.exists())
        {
            return true;
        }
        return false;
    }

    public void openFile()
    {
        SecReader reader = new SecReader();
        try
        {
        	Log.i("SDK", "download: open doc with cache");
            // Both reader exceptions are only logged, so a file that cannot be opened still counts
            // as finished in start.
            reader.openDocWithSDK(mContext, mFullPath, null, null);
        }
        catch (NoRMSAppFoundException e)
        {
        	Log.e("SDK", e.toString());
        }
        catch (NoRecommendedAppException e)
        {
        	Log.e("SDK", e.toString());
        }
    }

    public void start()
    {
        // A cached copy skips the network entirely: the file is opened here and the listener gets
        // onDownloadFinished without onPreStart or any progress.
        if (shouldGetCache())
        {
            openFile();
            if (null != mListener)
            {
                mListener.onDownloadFinished(this);
            }
        }
        else
        {
            execute();
        }
    }

    @Override
    protected void onPreExecute()
    {
        if (null != mListener)
        {
            mListener.onPreStart(this);
        }
    }

    @Override
    protected Integer doInBackground(Void... params)
    {
        return startDownload();
    }

    @Override
    protected void onPostExecute(Integer result)
    {
        // the file goes to its place also without a listener
        if (DOWNLOAD_OK == result && !new SvnFile(mFullPathTmp).renameTo(new SvnFile(mFullPath)))
        {
            Log.e("SDK", "download: renameTo failed");
        }

        if (null == mListener)
        {
            return;
        }

        // Any non-zero code, including 1 from cancellation and native error codes, is reported as
        // a failure.
        if (DOWNLOAD_OK == result)
        {
            mListener.onDownloadFinished(this);
        }
        else
        {
            mListener.onDownlodFailed(this);
        }

        Log.i("SDK", "download: result is " + result);
    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {
        if (null != mListener)
        {
            // Reports the field set by onProgressChange rather than the published values, which
            // are empty; when several updates queue up, each may report the latest size.
            mListener.onProgressChanged(mDownloadedSize);
        }
    }

    private boolean canGetMimeTypeByName()
    {
        String mimeType = FileOpenUtil.getMIMEType(mFileName);
        if("*/*".equals(mimeType))
        {
            return false;
        }
        return true;
    }

    /**
     * cancel download file
     */
    public void cancel()
    {
        mCanceled = true;
    }

    public Context getContext()
    {
        return mContext;
    }

    public long getContentLent()
    {
        return mLength;
    }

    public String getFileName()
    {
        return mFileName;
    }
    
    /**
     * publishProgress forwards to onProgressUpdate on the main thread. Returning 1 instead of 0
     * tells the caller to stop.
     */
    public int onProgressChange(long downloadSize)
    {
        mDownloadedSize = downloadSize;
        publishProgress();
        if(mCanceled)
        {
        	Log.i("SDK", "Download: canceled!");
            return 1;
        }
        return DOWNLOAD_OK;
    }
    
    /**
     * 下载文件主函数
     * 
     * @return 0 下载成功 非0失败
     * 
     */
    private int startDownload()
    {
        String cookie = CookieManager.getInstance().getCookie(mUrl);
        // The native call gets the cookie as a full header line, e.g. "Cookie: a=1".
        cookie = "Cookie: " + cookie;
        String host = Utils.getHostFromUrlWithoutPort(mUrl);
        if(null == host)
        {
            return DOWNLOAD_FAILED;
        }

        // Any URL starting with https fails before any network work is done.
        if(mUrl.startsWith("https"))
        {
            // 暂不支持https下载 (the toast is shown on the main thread)
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    Utils.showToast(SDKContext.getInstance().getAppContext(), SDKStrings.getInstance().anyoffice_not_support_https_download(),Toast.LENGTH_LONG);
                }
            });
            return DOWNLOAD_FAILED;
        }

        // the tmp folder again: the first DownloadManager clears it just before this task runs
        new File(mFullPathTmp).getParentFile().mkdirs();

        // 调用native方法下载
        int useL4vpn = SvnWebViewProxy.getInstance().isVpnAccess(host)?1:0;
        int result = nativeStartDownload(mUrl, mUa, cookie, mFullPathTmp, useL4vpn);


        Log.i("SDK:download", "native download result code is "+result);
        // Only -1 triggers the HttpClient retry; other native codes are returned as they are, with
        // 0 meaning success. Protocol and I/O errors from the retry become DOWNLOAD_FAILED.
        if(result==-1){
            Log.i("SDK:download", "Download retry use HttpClient");
            try {
            	result = authorizeStartDownload();
            } catch (ClientProtocolException e) {
            	Log.e("SDK:download", "Protocol error: " + e);
            	return DOWNLOAD_FAILED;
            } catch (IOException e) {
            	Log.e("SDK:download", "Download error: " + e);
            	return DOWNLOAD_FAILED;
            }
        }
        return result;
    }

    private native int nativeStartDownload(String url, String userAgent, String cookie, String filePath, int vpnFlag);

    /**
    * authorize start
    */
    private int authorizeStartDownload() throws ClientProtocolException, IOException{

        Log.i("SDK:download", "url: "+mUrl);
        SvnHttpClient httpClient = new SvnHttpClient();

        LoginParam.UserInfo info = LoginAgent.getInstance().getUserInfo();
        // Without stored user info, the request goes out with no credentials and relies on the
        // cookie alone.
        if(null != info)
        {
            String domain = "";
            String host = Utils.getHostFromUrl(mUrl);
            Log.i("SDK:download","host: "+host);
            httpClient.getAuthSchemes().register("ntlm",new NTLMSchemeFactory());

            BasicCredentialsProvider credsProvider = new BasicCredentialsProvider();
            // The credentials carry the user's name and password, the URL host as workstation, and
            // an empty domain.
            NTCredentials  credentials = new NTCredentials(info.userName,info.password,host,domain);
            // only for the download's own server, not for one a redirect leads to
            URL url = new URL(mUrl);
            credsProvider.setCredentials(new AuthScope(url.getHost(),
                    -1 == url.getPort() ? url.getDefaultPort() : url.getPort()), credentials);
            httpClient.setCredentialsProvider(credsProvider);
            
        }
        
        HttpGet httpGet = new HttpGet(mUrl);

        httpGet.addHeader("User-Agent", mUa);
        // Unlike the native path, the cookie value goes without the "Cookie: " prefix, because
        // addHeader supplies the header name.
        httpGet.addHeader("Cookie", CookieManager.getInstance().getCookie(mUrl));
        HttpResponse response = httpClient.execute(httpGet);
        int statusCode = response.getStatusLine().getStatusCode();
        Log.i("SDK:download","http response code: "+statusCode);

        //处理返回结果
        if (statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_NOT_MODIFIED|| statusCode ==HttpStatus.SC_PARTIAL_CONTENT) {
            // 下载文件
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                is = response.getEntity().getContent();
                fos = new FileOutputStream(mFullPathTmp);
                // Copies in 2048-byte chunks and reports the running total after each one, e.g.
                // 2048, 4096, then 5000 for a 5000-byte file.
                byte[] buffer = new byte[2048];
                int len = 0;
                int downloadSize = 0;
                while((len = is.read(buffer))!=-1){
                    fos.write(buffer, 0, len);
                    downloadSize +=len;
                    if (DOWNLOAD_OK != onProgressChange(downloadSize)) {
                        // On cancellation this returns 1 without flushing. The finally block still
                        // closes both streams, and the partial file stays at the temporary path.
                        return 1;
                    }
                }
                fos.flush();

            } finally {
                if (null != is) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        android.util.Log.d(null, "is close failed");
                    }
                }
                if (null != fos) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        android.util.Log.d(null, "fos close failed");
                    }
                }
            }
            Log.i("SDK:download", "Download success");
            return DOWNLOAD_OK;
        } else {
        	Log.e("SDK:download", "Download failure");
            return DOWNLOAD_FAILED;
        }

    }
    private static class NTLMSchemeFactory  implements AuthSchemeFactory{
        /**
         * Registered under "ntlm" so the client can answer NTLM challenges; each call creates a
         * fresh scheme.
         */
        public AuthScheme newInstance(final HttpParams params) {
            Log.i("SDK:download", "use ntlm scheme");
            return new NTLMScheme(new NTLMEngineImpl());
        }
    }
}
