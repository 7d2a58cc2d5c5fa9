/*
 * Extends the platform WebView so that http loads pass SDK policy checks before reaching the page,
 * and so that page events feed a usage tracker. Each constructor runs init, which chooses storage
 * paths by Android version, attaches the view to the VPN proxy when neither app VPN nor hook is
 * enabled, and installs wrapping WebViewClient and WebChromeClient objects that forward to any
 * client the app supplies. loadUrl checks the webapp policy, may append an appsrc query parameter,
 * may resolve a dot-less host on a worker thread and rewrite the URL, and may hold the load behind
 * an SSO callback. Static fields (SSO callback and timer, loading and SSO flags, cache switches,
 * app name) are shared by every instance.
 */
package com.huawei.anyoffice.sdk.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.huawei.anyoffice.sdk.SDKContext;
import com.huawei.anyoffice.sdk.SDKPolicy;
import com.huawei.anyoffice.sdk.exception.AppNotAuthenticatedException;
import com.huawei.anyoffice.sdk.exception.UserNotAuthenticatedException;
import com.huawei.anyoffice.sdk.log.Log;
import com.huawei.anyoffice.sdk.login.LoginAgent;
import com.huawei.anyoffice.sdk.login.LoginParam;
import com.huawei.anyoffice.sdk.network.NetStatusUtils;
import com.huawei.anyoffice.sdk.socket.SvnSocket;
import com.huawei.anyoffice.sdk.tracker.Event;
import com.huawei.anyoffice.sdk.tracker.Tracker;
import com.huawei.anyoffice.sdk.web.WebApp;
import com.huawei.anyoffice.sdk.web.WebViewBridge;
import com.huawei.shield.ProxyConstruct;
import com.huawei.shield.WedgeClass;
import com.huawei.svn.sdk.webview.SvnWebViewProxy;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SDK内置WebView，提供对webapp的访问支持
 * <p>
 * 该类对WebView进行了二次封装，使开发者可以方便的使用SDK内置WebView对webapp进行更灵活的访问
 */
@WedgeClass("Landroid/webkit/WebView;")
@ProxyConstruct(value = "Landroid/webkit/WebView;", isView = true) // 标识该类构造函数代理
@SuppressLint("NewApi")
public class SDKWebview extends WebView {
    /**
     * Log打印时使用的TAG
     */
    private static final String TAG = "SDKWebview";
  
    /**
     * sso接口实现实例
     */
    private  static ISDKWebViewSSO mSsoInterface = null;
    /**
     * 定时执行sso回调的Timer，重新设置回调时取消
     */
    private static Timer mSsoTimer = null;
    /**
     * 从assets读取静态文件的URL前缀
     */
    private static final String ASSET_PREFIX = "anyofficesdk://";

    /**
     * SDK内置WebView所作用的Context
     */
    protected Context mContext;

    /**
     * webview的缓存路径
     */
    private File mCachePath = null;
    /**
     * webview的Cookie路径
     */
    private File mCookiePath = null;
    /**
     * 应用程序缓存路径
     */
    private String mAppCachePath = null;
    /**
     * 本地存储路径
     */
    private String mLocalStoragePath = null;

    /**
     * 是否重设了用户Agent
     */
    private boolean mUaReset = false;

    /**
     * 是否使用webview 的缓存
     */
    private static boolean mUseCache = false;

    /**
     * 是否单点登陆正在工作
     */
    private static boolean mIsSsoWorking = false;

    /**
     * 页面是否正在加载
     */
    private static boolean mIsPageLoading = false;

    /**
     * webview是否正在被销毁
     */
    private boolean mWillDestroy = false;
    
    /**
     * Page title captured in onReceivedTitle and returned by getShareTitle.
     */
    private String sharetitle = null;
    /**
     * Last URL seen by loadUrl or shouldOverrideUrlLoading; getShareUrl may rewrite its host back
     * to the original name and store the result here.
     */
    private String shareurl = null;
    /**
     * True only when the last non-empty setAppName value passed the format check; loadUrl appends
     * appsrc only when this is true and appname is non-null.
     */
    private static boolean appnameflag = false;
    /**
     * Shared by all instances; setAppName stores it even when the value fails validation.
     */
    private static String appname = null;
    /**
     * URL handed to the platform for the current http load, with appsrc appended when that
     * applies; also reported in the close event.
     */
    private String webappUrl = null;
    /**
     * endTime of zero means no result event has been sent for the current load; tracked loadUrl
     * calls reset it to 0, and any error event sets it, which stops the later success event.
     */
    private long startTime = 0;
    private long endTime = 0;
    /**
     * Set true in onPageStarted and cleared only when a non-null title arrives, so a success event
     * needs a received title.
     */
    private boolean pageLoadFailed = true;
    /**
     * Set by HTTP errors, load errors and ACL denials while tracking is enabled; when true,
     * shouldSendTrackerOnPageFinish sends no success event.
     */
    private boolean receivedErr = false;
    /**
     * Static switches read on each http loadUrl; when set, the local storage or app cache
     * directory is deleted before the load.
     */
    private static boolean clearLocalStorage = false;
    private static boolean clearAppCache = false;
    /**
     * Bound to the looper of the thread that constructs the view; the DNS and SSO worker threads
     * post their follow-up loads through it.
     */
    private Handler mHandler = null;
    /**
     * URL of the page most recently started, reported as the requested URL when the apply address
     * is intercepted.
     */
    private String mDeniedUrl = null;
    /**
     * Headers of the last http loadUrl, reused by the deferred load after DNS resolution.
     */
    private Map<String,String> mAdditionalHttpHeaders = null;
    /**
     * URL waiting for a DNS lookup; shouldParseDnsFirst stores it, reNewUrl rewrites its host, and
     * the deferred Runnables load whatever it holds when they run.
     */
    private String mLoadingurl = null;
    /**
     * URLs that were answered with the ACL page; onReceivedError skips tracking and retry for
     * these.
     */
    private List<String> denyUrlList = new ArrayList<String>();


    /**
     * 判断是否要走L4VPN
     * @param url 访问的页面url
     * @return true 访问页面要走L4VPN	false 访问页面不走L4VPN
     */
    private boolean shouldUseL4vpn(String url)
    {
        // The port is dropped so the proxy decides by bare host; a URL without a host is treated
        // as not VPN-routed.
        String host = Utils.getHostFromUrlWithoutPort(url);
        if (null == host) {
            return false;
        }
        return SvnWebViewProxy.getInstance().isVpnAccess(host);
    }
    
    /**
     * 初始化SDKWebView类
     */
    private void init(Context context) {
        mContext = context;
        // Enables DOM storage, databases and an app cache capped at 5 * 1024 * 1024 = 5,242,880
        // bytes, and turns off password saving.
        getSettings().setDomStorageEnabled(true);
        getSettings().setDatabaseEnabled(true);
        getSettings().setAppCacheEnabled(true);
        getSettings().setAppCacheMaxSize(5 * 1024 * 1024);
        getSettings().setAllowFileAccess(true);
        getSettings().setSavePassword(false);

        // On KitKat and later the paths under the private "webview" directory are only recorded so
        // they can be deleted later; only the app cache path is passed to the settings.
        if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
            mCachePath = new File(mContext.getDir("webview", Context.MODE_PRIVATE).getPath() + "/Cache/");
            mCookiePath = new File(mContext.getDir("webview", Context.MODE_PRIVATE).getPath() + "/Cookies");
            mAppCachePath = mContext.getDir("webview", Context.MODE_PRIVATE).getPath() + "/Application Cache";
            mLocalStoragePath = mContext.getDir("webview", Context.MODE_PRIVATE).getPath() + "/Local Storage";
            getSettings().setAppCachePath(mAppCachePath);
        } else {
            // Before KitKat, cache and local storage sit under the cache directory and are created
            // ahead of use, and cookies are a single database file.
            mCachePath = new File(mContext.getCacheDir().getPath() + "/webviewCacheChromium");
            mCookiePath = mContext.getDatabasePath("webviewCookiesChromium.db");
            mAppCachePath = mContext.getCacheDir().getPath() + "/appCache";
            File appcacheDir = new File(mAppCachePath);
            if (!appcacheDir.exists()) {
                boolean mkdirResult = appcacheDir.mkdir();
                if (!mkdirResult) {
                    Log.e(TAG, "Make dir failed");
                }
            }
            getSettings().setAppCachePath(mAppCachePath);

            mLocalStoragePath = mContext.getCacheDir().getPath() + "/localStorage";
            File localStorageDir = new File(mLocalStoragePath);
            if (!localStorageDir.exists()) {
                boolean mkdirResult = localStorageDir.mkdir();
                if (!mkdirResult) {
                    Log.e(TAG, "local Make dir failed");
                }
            }
            // The local storage directory doubles as the database path, so clearLocalStorage also
            // removes web databases on these versions.
            getSettings().setDatabasePath(mLocalStoragePath);
        }
        // Deletes the disk cache at construction unless setUseCache(true) was called; the delete
        // runs on an AsyncTask and may finish after init returns.
        clearDiskCache();

        // Only when both app VPN and hook are off is this view attached to the proxy; otherwise
        // its traffic is left to those mechanisms.
        if (false == SDKContext.getInstance().getOption().isUseAppVPN() 
                && true != SDKContext.getInstance().getHookEnable()) {
        	Log.i(TAG, "is not use L3VPN");
        	SvnWebViewProxy.getInstance().setWebViewUseSVN(this);
        }
        
        /* 设置长按事件，数据隔离时屏蔽长按 */
        setOnLongClickListener (new FalseOnLongClickListener());

        // 移除系统注入的JavaScript接口，防止被页面利用
        this.removeJavascriptInterface("searchBoxJavaBridge_");
        this.removeJavascriptInterface("accessibility");
        this.removeJavascriptInterface("accessibilityTraversal");
        // Wrappers are installed with null delegates so SDK handling is active even if the app
        // never supplies its own clients.
        initWebViewClient();
        initWebChromeClient();
        mHandler = new Handler();
    }

    /**
     * 假长按监听器
     */
    private static class FalseOnLongClickListener implements View.OnLongClickListener
    {
        /**
         * Returning false leaves the long press unconsumed, so the WebView's default long-press
         * handling still runs.
         */
        @Override
        public boolean onLongClick(View arg0) {
            return false;
        }
    }
    
    /**
     * Each constructor runs init after the platform constructor, so settings, clients and the
     * handler exist before any load.
     */
    public SDKWebview(Context context) {
        super(context);
        init(context);
    }

    public SDKWebview(Context context, AttributeSet attrs, int defStyle ) {
        super(context, attrs, defStyle);
        init(context);
    }

    public SDKWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    /**
     * 设置SSO回调，并按间隔定时执行
     * @param callback sso回调
     * @param minutes 回调间隔（分钟）
     */
    public static synchronized void setSSOCallback(final ISDKWebViewSSO callback, final long minutes) {
    	
        // Clears any earlier timer first, so repeated calls leave only the newest periodic task
        // running.
        setSSOCallback(callback);
            
        // Runs on the Timer thread: waits in 100 ms steps while a page is loading, then sets
        // mIsSsoWorking around a callback with a null URL; while the flag is set, navigations and
        // SSO loads are retried every 100 ms.
        TimerTask task = new TimerTask() {
            public void run() {
                Log.d(TAG, "TimerTask start");
                while (mIsPageLoading){
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        Log.e(TAG, "TimerTask sleep " + e.getMessage());
                    }
                }
                
                mIsSsoWorking = true;
                mSsoInterface.ssoCallback(null);
                mIsSsoWorking = false;
                Log.d(TAG, "TimerTask end");
            }
        };
        
        mSsoTimer = new Timer();
        // Delay and period are both minutes * 60 * 1000 ms, e.g. 5 minutes gives a first run after
        // 300,000 ms and then one every 300,000 ms; Timer.schedule throws IllegalArgumentException
        // when the period is zero or negative.
        mSsoTimer.schedule(task, minutes * 60 * 1000, minutes * 60 * 1000);
    }
    
    /**
     * 设置SSO回调
     * @param callback sso回调
     */
    public static synchronized void setSSOCallback(final ISDKWebViewSSO callback) {
    	// Passing null stops both the periodic runs and the per-load callback in
    	// shouldLoadwithSSOCallback.
    	mSsoInterface = callback;
        if (null != mSsoTimer) {
            mSsoTimer.cancel();
            mSsoTimer = null;
        }
        return;
    }

    /**
     * 投递访问记录
     * @param operation 操作的键值对
     */
    private void writeLog(Map<String, String> operation) {
        // One MainRes tracker event per call; callers use result "0" for success, "1" for errors
        // and "2" for ACL denials.
        Tracker.getTracker().send(new Event.Builder().setAction("webapp").setCategory("sdk")
          .setLabel("MainRes").addOperation(operation).build());
    }

    /**
     * Synchronized on the class; the timer task polls this flag to wait until no page is loading.
     */
    private static synchronized void setPageOnloadingStatus(boolean status) {
        mIsPageLoading = status;
    }

    private void shouldSendTrackerOnPageFinish(String url) {
        if (false == Tracker.getTracker().getEnable()) {
            return;
        }
        // A non-zero endTime means an error or an earlier success was already recorded for this
        // load, so nothing more is sent.
        if (0 != endTime) {
            return;
        }
        // Load time is the difference from loadUrl's start, e.g. start 1,000 and end 1,850 gives
        // "850".
        if (false == pageLoadFailed && false == receivedErr) {
            endTime = System.currentTimeMillis();
            Map<String, String> operation = new HashMap<String, String>();
            String loadtime = String.valueOf(endTime - startTime);
            operation.put("loadTime", loadtime);
            operation.put("url", url);
            operation.put("result", "0");
            writeLog(operation);
        }
    }

    /**
     * Builds a client that applies SDK handling first and then forwards to client when it is
     * non-null; with null, only the SDK handling and platform defaults apply.
     */
    private WebViewClient createWebViewClient(final WebViewClient client) {
        return new WebViewClient() {
            // Hold the view and URL for the deferred Runnables in shouldOverrideUrlLoading; they
            // are shared by every navigation through this client instance, so a later navigation
            // overwrites them.
            String mUrl = null;
            WebView mWebview = null;

            @Override
            public void onPageFinished(WebView view, String url) {
                // 视频播放
                Log.i(TAG, "onPageFinished shouldUseL4vpn=" + shouldUseL4vpn(url));
                // For VPN-routed pages, scripts hook the play event of the first video and audio
                // element and raise an alert carrying a marker prefix plus the media URL, falling
                // back to the first source element when src is empty; onJsAlert in the chrome
                // wrapper turns that alert into an OpenMediaActivity launch.
                if (shouldUseL4vpn(url)) {
                    String jsvideo = "javascript: var v=document.getElementsByTagName('video')[0]; "
                    + "v.addEventListener('play', function() { if(v.src.length!=0){alert('AnyOfficeSDKVideo:'+v.src); }"
                            	+ "else{alert('AnyOfficeSDKVideo:'+document.getElementsByTagName('source')[0].src);} }, true); ";
                    view.loadUrl(jsvideo);
                    String jsaudio = "javascript: var a=document.getElementsByTagName('audio')[0]; "
                    + "a.addEventListener('play', function() { if(a.src.length!=0){alert('AnyOfficeSDKAudio:'+a.src); }"
                    		+ "else{alert('AnyOfficeSDKAudio:'+document.getElementsByTagName('source')[0].src);} }, true); ";						
                    view.loadUrl(jsaudio);
                }
                // Clearing the flag lets a waiting periodic SSO task proceed.
                setPageOnloadingStatus(false);
                // Releases the image blocking set in onPageStarted.
                view.getSettings().setBlockNetworkImage(false);
                shouldSendTrackerOnPageFinish(url);
                // Deletes the cache after every finished page unless caching is enabled.
                clearDiskCache();
                Log.i("webapp", "load page in " + (System.currentTimeMillis() - startTime) + "ms");
                if (null != client) {
                    client.onPageFinished(view, url);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // 开始加载页面
                Log.i("webapp", "load page start in " + System.currentTimeMillis() + "ms");
                // Network images stay blocked until onPageFinished releases them.
                view.getSettings().setBlockNetworkImage(true);
                SDKWebview.this.pageLoadFailed = true;
                SDKWebview.this.mDeniedUrl =url;
                try {
                	// Deletes the cookie store at every page start when the policy asks for it; if
                	// the user is not authenticated the lookup throws and cookies are kept.
                	if (SDKPolicy.getInstance().clearCookie()) {
                        clearDiskCookie();
                    }
                } catch (UserNotAuthenticatedException e) {
                	Log.e(TAG, "clearDiskCookie " + e.getMessage());
                }
                if (null != client) {
                    client.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // 在请求页面之前拦截该地址进行处理
                Log.i("webapp", "should intercept request in " + System.currentTimeMillis() + "ms");
                // Strips the prefix to get an asset path, e.g. ASSET_PREFIX + "img/a.png" opens
                // asset "img/a.png"; the response is always typed image/png, and a failed open
                // leaves the stream null.
                if (url.startsWith(ASSET_PREFIX)) {
                    AssetManager manager = mContext.getAssets();
                    InputStream data = null;
                    try {
                        data = manager.open(url.substring(ASSET_PREFIX.length()));
                    }
                    catch (IOException e)
                    {
                        Log.e(TAG, "shouldInterceptRequest " + e.getMessage());
                    }
                    return new WebResourceResponse("image/png", "utf-8", data);
                } else if (url.equals("http://anyofficesdkapply/")) {
                    sendApplyForAccess();
                    return new WebResourceResponse("text/html", "utf-8", null);
                } else if (url.startsWith("http") &&
                        true == shouldUseL4vpn(url) && true == filterUrlRequest(url)) {
                	SDKWebview.this.denyUrlList.add(url);
                	if (Tracker.getTracker().getEnable()) {
                		SDKWebview.this.receivedErr = true;
                        Map<String, String> operation = new HashMap<String, String>();
                        operation.put("reason", "acl deny");
                        operation.put("url", url);
                        operation.put("result", "2");
                        writeLog(operation);
                    }
                    AssetManager manager = mContext.getAssets();
                    InputStream data = null;
                    try {
                        data = manager.open("acl.html");
                    } catch (IOException e) {
                        Log.e(TAG, "shouldInterceptRequest " + e.getMessage());
                    }
                    return new WebResourceResponse("text/html","utf-8",data);
                } else if (null != client){
                    return client.shouldInterceptRequest(view, url);
                }
                return null;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	// 在即将加载APP的url之前拦截
                Log.i("webapp", "should override url in " + System.currentTimeMillis() + "ms");
                shareurl = url;
                mWebview = view;
                
                URL parsedUrl = null;
                try {
                    // Only http, https, the asset scheme and file stay in the view; any other
                    // scheme is sent out as ACTION_VIEW and the navigation is consumed even when
                    // no activity can handle it.
                    if (url.startsWith("http://") || url.startsWith("https://") 
                            || url.startsWith("anyofficesdk://") || url.startsWith("file://")) {
                    	parsedUrl = new URL(url);
                    } else {
                        // 其它协议的url交给系统中能处理它的应用打开
                        Log.i("webapp", "start app by url");
                        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        try {
                            // 捕获找不到能处理该url的应用时出现的异常
                            mContext.startActivity(in);
                            return true;
                        } catch (ActivityNotFoundException e) {
                            Log.e("webapp","App start exception:" + e.toString());
                            return true;
                        }
                    }
                } catch(MalformedURLException e) {
                    // A URL that fails to parse returns false, so the WebView loads it itself.
                    Log.e("SDK", e.toString());
                    return false;
                }
                
                // only hosts reached through the VPN are resolved first, as in loadUrl
                if (shouldUseL4vpn(url) && shouldParseDnsFirst(parsedUrl.getHost(), url, new Runnable(){
                	public void run(){mWebview.loadUrl(mLoadingurl);}})){
                    return true;
                } else if (mIsSsoWorking) {
                    mUrl = url;
                        view.postDelayed(new Runnable() {
                            public void run() { mWebview.loadUrl(mUrl); }
                        }, 100);
                    return true;
                } else {
                    // Marks the page as loading so the periodic SSO task waits until
                    // onPageFinished.
                    setPageOnloadingStatus(true);
                    if (null != client) {
                        return client.shouldOverrideUrlLoading(view, url);
                    }
                }
                return false;
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                // 透传
                if (null != client) {
                    return client.shouldOverrideKeyEvent(view, event);
                }
                return false;
            }

            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                // 透传
                if (null != client) {
                    client.onFormResubmission(view, dontResend, resend);
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // 透传
                if (null != client) {
                    client.onLoadResource(view, url);
                }
            }

            // Records HTTP status errors with result "1" and sets endTime so no success event
            // follows; this callback is not forwarded to the app's client.
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                Log.e("SDK", "webview load failed errorCode: " + errorResponse.getStatusCode() +
                        "; Url is " + request.getUrl());
                if (Tracker.getTracker().getEnable()) {
                    receivedErr = true;
                    endTime = System.currentTimeMillis();
                    Map<String, String> operation = new HashMap<String, String>();
                    operation.put("errorCode", Integer.toString(errorResponse.getStatusCode()));
                    operation.put("url", request.getUrl().toString());
                    operation.put("result", "1");
                    SDKWebview.this.writeLog(operation);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            	// 处理WebView异常，传递加载url错误信息
                Log.e("SDK", "webview load failed " + errorCode + ",url is " + failingUrl +
                		"description:" + description);
                // Failures for URLs already answered with the ACL page skip tracking and the retry
                // and go straight to the client.
                boolean denied = false;
                for (String deniedUrl : denyUrlList) {
                	if (failingUrl.equals(deniedUrl)) {
                		denied = true;
                		break;
                	}
                } 
                if (false == denied) {
                    if (Tracker.getTracker().getEnable()) {
                        receivedErr = true;
                        endTime = System.currentTimeMillis();
                        Map<String, String> operation = new HashMap<String, String>();
                        operation.put("reason", description);
                        operation.put("errorCode", Integer.toString(errorCode));
                        operation.put("url", failingUrl);
                        operation.put("result", "1");
                        writeLog(operation);
                    }
                    // -1 is WebViewClient.ERROR_UNKNOWN; for it the view reloads and the app's
                    // client is not told about the error.
                    if (-1 == errorCode) {
                        reload();
                        return;
                    }
                }
                if (null != client) {
                	// 透传
                    client.onReceivedError(view, errorCode, description, failingUrl);
                }
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                // 处理鉴权请求
                if (mContext instanceof WebAppActivity )
                {
                    WebAppActivity activity = (WebAppActivity) mContext;
                    activity.handleHttpAuthRequest(view, handler, host, realm);
                } else {
                    // 透传
                    if (null != client) {
                        client.onReceivedHttpAuthRequest(view, handler, host, realm);
                    }
                }
            }

            @Override
            public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
                // 透传
                if (null != client) {
                    client.onReceivedLoginRequest(view, realm, account, args);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 透传
                if (null != client) {
                    client.onReceivedSslError(view, handler, error);
                }
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                // 透传
                if (null != client) {
                    client.onScaleChanged(view, oldScale, newScale);
                }
            }

            @Override
            public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
                // 透传
                if (null != client) {
                    client.onUnhandledKeyEvent(view, event);
                }
            }

            @Override
            @Deprecated
            public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
                // 透传
                if (null != client) {
                    client.onTooManyRedirects(view, cancelMsg, continueMsg);
                }
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                // 透传
                if (null != client) {
                    client.doUpdateVisitedHistory(view, url, isReload);
                }
            }
        };
    }

    /**
     * 初始化个性化的WebViewClient
     * 该方法在WebView初始化的时候被调用
     *
     * @see WebViewClient
     */
    private void initWebViewClient() {
        // 创建WebViewClient
        WebViewClient client = createWebViewClient(null);
        // Calls the platform setter directly so the overridden setWebViewClient does not wrap the
        // wrapper a second time.
        super.setWebViewClient(client);
    }

    /**
     * 初始化个性化的WebChromeClient
     * 该方法在WebView初始化的时候被调用
     *
     * @see WebChromeClient
     */
    private void initWebChromeClient() {

        // 创建WebChromeClient
        WebChromeClient newClient = createWebChromeClient(null);
        // Calls the platform setter directly so the overridden setWebChromeClient does not wrap
        // the wrapper a second time.
        super.setWebChromeClient(newClient);
    }

    /**
     * 设置WebViewClient，传入的client会被SDK的WebViewClient包装，未处理的事件透传给它
     *
     * @see WebViewClient
     */
    public void setWebViewClient(WebViewClient client) {
        // 创建WebViewClient
        WebViewClient newClient = createWebViewClient(client);
        // Each call builds a new wrapper, so only the most recently set client receives forwarded
        // events.
        super.setWebViewClient(newClient);
    }

    /**
     * 创建WebChromeClient代理
     *
     * @see WebChromeClient
     */
    private WebChromeClient createWebChromeClient(final WebChromeClient client) {
        // Builds a chrome client that handles titles and the media-alert markers itself and
        // forwards everything else to client when it is non-null.
        return new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A non-null title is taken as proof of a loaded page; clearing pageLoadFailed
                // allows the success event in onPageFinished.
                if (null != title){
                    sharetitle = title;
                    pageLoadFailed = false;
                }
                if (null != client) {
                    client.onReceivedTitle(view, title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // 透传 页面的加载进度
                if (null != client) {
                    client.onProgressChanged(view, newProgress);
                }
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                // 接收favicon
                if (null != client) {
                    client.onReceivedIcon(view, icon);
                }
            }

            @Override
            public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
                // 接收touchIconUrl
                if (null != client) {
                    client.onReceivedTouchIconUrl(view, url, precomposed);
                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // 透传 显示自定义view
                if (null != client) {
                    client.onShowCustomView(view, callback);
                }
            }

            @Override
            public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
                // 透传 显示自定义view和播放方向
                if (null != client) {
                    client.onShowCustomView(view, requestedOrientation, callback);
                }
            }

            @Override
            public void onHideCustomView() {
                // 透传 隐藏自定义view
                if (null != client) {
                    client.onHideCustomView();
                }
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // 透传 阻止或允许创建一个新窗口
                if (null != client) {
                    return client.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
                }
                return false;
            }

            @Override
            public void onRequestFocus(WebView view) {
                // 透传 请求该窗口的焦点
                if (null != client) {
                    client.onRequestFocus(view);
                }
            }

            @Override
            public void onCloseWindow(WebView window) {
                // 透传 关闭窗口
                if (null != client) {
                    client.onCloseWindow(window);
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // 通告JavaScript警报的发生
            	// start play audio of video
            	Log.i(TAG, "onJsAlert:" + message);
                // Both marker prefixes are 18 characters long, so substring(18) is the media URL;
                // video opens with type "mp4" and audio with ".mp3", confirming the JsResult
                // releases the page, and returning true suppresses the dialog.
                if (message.startsWith("AnyOfficeSDKVideo:")){  
                	Log.i(TAG, "onJsAlertOriginal:" + message.substring(18));
                	Intent intent = new Intent();
                	intent.putExtra("filePath", message.substring(18));
	                intent.putExtra("fileType", "mp4");
	                intent.setClass(mContext, OpenMediaActivity.class);
					mContext.startActivity(intent);
                	result.confirm();
                	return true;
                }
                if (message.startsWith("AnyOfficeSDKAudio:")) {
                	Log.i(TAG, "onJsAlertOriginal:" + message.substring(18));
                	Intent intent = new Intent();
                	intent.putExtra("filePath", message.substring(18));
	                intent.putExtra("fileType", ".mp3");
	                intent.setClass(mContext, OpenMediaActivity.class);
					mContext.startActivity(intent);
                	result.confirm();
                	return true;
                }
                // end for play audio of video
                if (null != client) {
                    return client.onJsAlert(view, url, message, result);
                }
                return false;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                // 透传 通告JavaScript确认对话框的发生
                if (null != client) {
                    return client.onJsConfirm(view, url, message, result);
                }
                return false;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                // 透传 通告JavaScript提示对话框的发生
                if (null != client) {
                    return client.onJsPrompt(view, url, message, defaultValue, result);
                }
                return false;
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                // 透传 当页面卸载时 通告JavaScript 对话框的发生
                if (null != client) {
                    return client.onJsBeforeUnload(view, url, message, result);
                }
                return false;
            }

			@Override
			public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
                // 透传 当前站点达到其数据库配额时
                if (null != client) {
                    client.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
                }
			}

            @Override
            public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
                // 透传
                if (null != client) {
                    client.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
                }
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            	// 透传 显示提示 地理定位权限
                if (null != client) {
                    client.onGeolocationPermissionsShowPrompt(origin, callback);
                }
            }

            @Override
            public void onGeolocationPermissionsHidePrompt() {
                // 透传 隐藏提示 地理定位权限
                if (null != client) {
                    client.onGeolocationPermissionsHidePrompt();
                }
            }

            @Override
            public boolean onJsTimeout() {
                // 透传 JavaScript超时
                if (null != client) {
                    return client.onJsTimeout();
                }
                // Without a client, returning true interrupts the timed-out script, matching the
                // platform default.
                return true;
            }

            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                // 透传 消息
                if (null != client) {
                    client.onConsoleMessage(message, lineNumber, sourceID);
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // 透传
                if (null != client) {
                    return client.onConsoleMessage(consoleMessage);
                }
                return false;
            }

            public Bitmap getDefaultVideoPoster() {
                // 透传
                if (null != client) {
                    return client.getDefaultVideoPoster();
                }
                return null;
            }

            public View getVideoLoadingProgressView() {
                // 透传
                if (null != client) {
                    return client.getVideoLoadingProgressView();
                }
                return null;
            }

            public void getVisitedHistory(ValueCallback<String[]> callback) {
                // 透传
                if (null != client) {
                    client.getVisitedHistory(callback);
                }
            }

			// 文件选择，透传给AnyOfficeWebChromeClient
	        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
	 
	             // File-chooser requests reach only an AnyOfficeWebChromeClient; for any other
	             // client they are dropped.
	             if (null != client && client instanceof AnyOfficeWebChromeClient ) {
	            	 ((AnyOfficeWebChromeClient)client).openFileChooser( uploadMsg, acceptType);
	             }
	         }
		 
	         // 文件选择，透传给AnyOfficeWebChromeClient
	         public void openFileChooser(ValueCallback<Uri> uploadMsg) {
	        	 if (null != client && client instanceof AnyOfficeWebChromeClient ) {
	        		 ((AnyOfficeWebChromeClient)client).openFileChooser( uploadMsg);
	             }
	         }
	 
	        // 文件选择，透传给AnyOfficeWebChromeClient
	        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
	        	// The three-argument form forwards to the one-argument method, so acceptType and
	        	// capture are not passed on.
	        	if (null != client && client instanceof AnyOfficeWebChromeClient ) {
	        		((AnyOfficeWebChromeClient)client).openFileChooser( uploadMsg);
	            }
	         }

	         // 文件选择，透传给AnyOfficeWebChromeClient
	        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg, WebChromeClient.FileChooserParams fileChooserParams) {
	        	// Only an AnyOfficeWebChromeClient gets the request; otherwise false tells the
	        	// view that no chooser will be shown.
	        	if (null != client && client instanceof AnyOfficeWebChromeClient ) {
	        		return client.onShowFileChooser( webView, uploadMsg, fileChooserParams);
	            }
	            return false;
	         }

        };
    }

    /**
     * 设置WebChromeClient，传入的client会被SDK的WebChromeClient包装，未处理的事件透传给它
     *
     * @see WebChromeClient
     */
    public void setWebChromeClient(WebChromeClient client) {
        // 创建WebChromeClient
        WebChromeClient newClient = createWebChromeClient(client);
        // Replaces the previous chrome wrapper, so only the most recently set client receives
        // forwarded events.
        super.setWebChromeClient(newClient);
    }

    /**
     * Returns an empty string when there is no SSO info or the app is not authenticated, so the
     * cookie becomes just "_token=".
     */
    private String getToken() {
        try {
            if (null == LoginAgent.getInstance().getSSOInfo()) {
                return "";
            }
            return LoginAgent.getInstance().getSSOInfo().ssoToken;
        } catch (AppNotAuthenticatedException e) {
            Log.e(TAG, "getToken " + e.getMessage());
            return "";
        }
    }

    /**
     * 使用SSO的方式进行URL访问
     *
     * @param url 访问网址
     */
    public void loadUrlSingleSignOn(String url) {
        Log.i("webapp", "load url single sign on in " + System.currentTimeMillis() + "ms");
        Map<String, String> additionalHttpHeaders = new HashMap<String, String>();
        // The cookie is stored for this URL before loadUrl, so it is present even when the load is
        // deferred behind DNS or SSO; the load still passes every loadUrl check.
        CookieManager.getInstance().setCookie(url, "_token=" + getToken());
        loadUrl(url, additionalHttpHeaders);
    }

    /**
     * 使用SSO的方式进行URL访问，并将additionalHttpHeaders加入请求
     *
     * @param url                   访问的URL
     * @param additionalHttpHeaders 附加HTTP请求头
     */
    public void loadUrlSingleSignOn(String url, Map<String, String> additionalHttpHeaders) {
        Log.i("webapp", "load url single sign on with header in " + System.currentTimeMillis() + "ms");
        Map<String, String> additionalHttpHeadersNew;
        // A null map becomes an empty one; otherwise the caller's own map is passed on as is.
        if (null == additionalHttpHeaders) {
            additionalHttpHeadersNew = new HashMap<String, String>();
        } else {
            additionalHttpHeadersNew = additionalHttpHeaders;
        }
        CookieManager.getInstance().setCookie(url, "_token=" + getToken());
        loadUrl(url, additionalHttpHeadersNew);
    }
    
    /**
     * 过滤访问页面的请求
     *
     * @param requestUrl 过滤的访问页面的url
     * @return true 表示不允许该请求	false 表示允许该请求
     */
    private boolean filterUrlRequest(String requestUrl) {
        // Inverts whitelist membership: true means the request is blocked.
        boolean result = !WebViewBridge.getInstance().containedInWhiteList(requestUrl);
        if (result) {
            Log.i(TAG, "acl deny, url=" + requestUrl);
        }
        return result;
    }

    /**
     * 设置长按事件的监听器，数据隔离时屏蔽长按
     *
     * @param l 长按事件监听器
     */
    public void setOnLongClickListener(View.OnLongClickListener l) {
        // If the policy cannot be read, nothing is set and the previous listener stays in place.
        SDKPolicy policy = null;
        try {
            policy = SDKPolicy.getInstance();
        } catch (UserNotAuthenticatedException e) {
            Log.e(TAG, "setOnLongClickListener " + e.getMessage());
            return;
        }
        if (policy.enableDataIsolation())
        {
            // Under data isolation any listener is replaced by one that consumes the press, so the
            // WebView's own long-press handling does not run.
            super.setOnLongClickListener(new TrueOnLongClickListener());
        } else {
        super.setOnLongClickListener(l);
        }
    }

    /**
     * 真长按监听器
     */
    private static class TrueOnLongClickListener implements View.OnLongClickListener
    {
        @Override
        public boolean onLongClick(View arg0) {
            // Returning true marks the long press as consumed.
            return true;
        }
    }

    /**
     * 递归删除文件
     *
     * @param file 需要删除的文件
     */
    private void recursionDeleteFile(File file) {
        // Deletes depth-first: files directly, directories after their children; each failure is
        // only logged and the walk continues; null or missing paths do nothing.
        boolean deleted = false;
        if (null == file) {
            return;
        }
        if (file.isFile()) {
            deleted = file.delete();
            if (!deleted) {
                Log.e(TAG, "delete file failed");
            }
            return;
        }
        if (file.isDirectory()) {
            File[] childFile = file.listFiles();
            // listFiles returns null on an I/O error, in which case only the directory itself is
            // tried.
            if (childFile == null || childFile.length == 0) {
                deleted = file.delete();
                if (!deleted) {
                    Log.e(TAG, "delete file failed");
                }
                return;
            }
            for (File f : childFile) {
                recursionDeleteFile(f);
            }
            deleted = file.delete();
            if (!deleted) {
                Log.e(TAG, "delete directory failed");
            }
        }
    }

    /**
     * 清除WebView浏览时的磁盘缓存，设置使用缓存时不清除
     */
    private void clearDiskCache() {
        // mUseCache is static, so setUseCache affects every instance.
        if (mUseCache) {
            return;
        }
        // Deletion runs on an AsyncTask, so the method returns before the files are gone.
        new DeleteFileTask().execute(mCachePath);
    }
    
    /**
     * 清除WebView的Cookie
     */
    private void clearDiskCookie() {
    	new DeleteFileTask().execute(mCookiePath);
    }
    
    /**
     * 清除WebView的AppCache
     */
    private void clearAppCache() {
        // Paths are set in init, so this guard only matters if that assignment did not run.
        if (null == mAppCachePath) {
            return;
        }
    	new DeleteFileTask().execute(new File(mAppCachePath));
    }
    
    
    /**
     * 清除WebView的LocalStorage
     */
    private void clearLocalStorage() {
        if (null == mLocalStoragePath) {
            return;
        }
    	new DeleteFileTask().execute(new File(mLocalStoragePath));
    }
    
    /**
     * SDK内置WebView提供的异步删除文件的方法，没有任何回调
     */
    private class DeleteFileTask extends AsyncTask<File, Void, Void> {
        @Override
        protected Void doInBackground(File...params) {
            // Only the first argument is processed; every caller passes exactly one file.
            recursionDeleteFile(params[0]);
            return null;
        }
    }

    /**
     * 重设WebView的UserAgent，添加SDK相关内容
     */
    private void resetUA(String appName) {
    	// A null name falls back to the version-only suffix; mUaReset makes the suffix append once
    	// per instance, so a later app name does not change the user agent.
    	if (null == appName) {
            resetUA();
    		return;
    	}
        if (false == mUaReset) {
            String ua = getSettings().getUserAgentString();
            // The SDK version tag and " appsrc/" plus the name are appended, e.g. name "mail" ends
            // the agent string with "appsrc/mail".
            String anyofficeUA = ua + " HuaWei-AnyOffice/" + SDKContext.getInstance().getVersion() + " appsrc/" + appName;
            getSettings().setUserAgentString(anyofficeUA);
            mUaReset = true;
        }
   }

    /**
     * 重设WebView的UserAgent，添加SDK相关内容
     */
    private void resetUA() {
        if (false == mUaReset) {
            String ua = getSettings().getUserAgentString();
            String anyofficeUA = ua + " HuaWei-AnyOffice/" + SDKContext.getInstance().getVersion();
            getSettings().setUserAgentString(anyofficeUA);
            mUaReset = true;
        }
    }

    /**
     * 判断webapp链接是否可以被打开
     *
     * @return true 可以打开	 false 不能打开
     */
    private boolean shouldUseWebapp() {
        // When the policy is off, deny.html is loaded through the platform method and false is
        // returned; when the user is not authenticated, false is returned and nothing is loaded.
        try {
            if (SDKPolicy.getInstance().webappEnable()) {
                return true;
            } else {
                Log.e("SDK", "can not use sdkwebview, because webapp policy was not enabled");
                super.loadUrl("file:///android_asset/deny.html");
                return false;
            }
        } catch (UserNotAuthenticatedException e) {
            Log.e(TAG, "shouldUseWebapp " + e.getMessage());
            return false;
        }
    }
    
    /**
     * appname is stored before validation; a valid name has 1 to 32 letters, digits or dots, e.g.
     * "mail.app" passes while "my app" or a 33-character name fails.
     */
    public static boolean  setAppName(String appName) {
    	appname = appName;
        // For null or empty input appnameflag keeps its previous value and false is returned.
        if (appName == null || appName.equals(""))
        {
        return false;
        }

       int len = appName.length();
       Pattern pt = Pattern.compile("^[0-9a-zA-Z.]+$");
       Matcher mt = pt.matcher(appName);
       appnameflag = len>0&&len<=32&&mt.matches();
        return appnameflag;
     }

    /**
     * Only http and https loads get the SDK handling; the order is tracking, user agent, policy
     * check, storage clearing, then appsrc, DNS deferral and SSO gate.
     */
    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        Log.i("webapp", "load url start in  " + System.currentTimeMillis() + "ms");
        // Null is ignored, and URLs not starting with "http" (file, data, javascript and the
        // injected media scripts) load at once with no policy check.
        if (null == url) {
            return;
        }
        if (!url.startsWith("http")) {
            super.loadUrl(url, additionalHttpHeaders);
            return;
        }
        // Saved for the deferred load run after DNS resolution.
        mAdditionalHttpHeaders = additionalHttpHeaders;
        resetUA(appname);
        boolean useVpn = shouldUseL4vpn(url);
        if (Tracker.getTracker().getEnable()) {
            // Reset so a new success event can be sent for this load.
            endTime = 0;
            int netType = NetStatusUtils.getNetworkStatus();
            String gateway = getGatewayAddr();
            Map<String, String> operation = new HashMap<String, String>();
            operation.put("netType", Integer.toString(netType));
            operation.put("vpn", String.valueOf(useVpn));
            operation.put("url", url);
            if (null != gateway) {
                operation.put("gateway", gateway);
            }
            Tracker.getTracker().send(new Event.Builder().setCategory("sdk").setAction("webapp")
              .setLabel("open").addOperation(operation).build());
        }
        startTime = System.currentTimeMillis();
        webappUrl = url;
        shareurl = url;
        URL oldurl = null;
        try{
            // A parse failure is only logged; a null oldurl skips the appsrc and DNS steps.
            oldurl = new URL(url);
        } catch(MalformedURLException e) {
            Log.e("SDK", "load url:" + e.toString());
        }
        // Checked after the open event and UA change, so a denied load is still tracked as opened.
        if(!shouldUseWebapp()){
            return;
        }
        // Pauses the periodic SSO task until onPageFinished.
        setPageOnloadingStatus(true);
        if(clearAppCache) {
        	clearAppCache();
        }
        if(clearLocalStorage) {
        	clearLocalStorage();
        }
        if (appname != null && appnameflag) {
            if (true == useVpn) {
                if (null == oldurl) {
                    webappUrl = url;
                }
                else {
                    // 在url中附加appsrc参数
                    String filename = oldurl.getFile();
                    String path = oldurl.getPath();
                    String ref = oldurl.getRef();
                    String newurl = oldurl.getProtocol() + "://" + oldurl.getAuthority();
                    String flag = "&";
                    String refFlag = "#";
                    String urlappname = "appsrc=" + appname;
                    if (true == path.equals(filename)){
                        flag = "?";
                    }
                    filename = filename + flag + urlappname;
                    if (null != ref){
                        newurl = newurl + filename + refFlag + ref;
                    }
                    else{
                        newurl = newurl + filename;
                    }
                    webappUrl = newurl;
                    // The deferred load calls the platform method directly, so it skips this
                    // method's checks and the SSO gate.
                    if (shouldParseDnsFirst(oldurl.getHost(), webappUrl, new Runnable(){
                    	public void run(){SDKWebview.super.loadUrl(mLoadingurl, mAdditionalHttpHeaders);}})){
                    	return;
                    }
                }
            }
            // The SSO gate may take over the load; returning here stops a second load.
            if (shouldLoadwithSSOCallback(webappUrl, additionalHttpHeaders)) {
                return;
            }
            super.loadUrl(webappUrl, additionalHttpHeaders);
            return;
        }

        /* 没有appname */
        if ((true == useVpn) && (null != oldurl) && (shouldParseDnsFirst(oldurl.getHost(), url, new Runnable(){
        	public void run(){SDKWebview.super.loadUrl(mLoadingurl, mAdditionalHttpHeaders);}})))
        {
        	return;
        }
        if (shouldLoadwithSSOCallback(url, additionalHttpHeaders)) {
            return;
        }
        // webappUrl equals url here because it was set from url above.
        super.loadUrl(webappUrl, additionalHttpHeaders);
    }

    /**
     * 判断是否要加载SSO回调
     * @param url 加载的页面的url
     * @param additionalHttpHeaders 附加的HTTP头
     * @return true 要加载SSO回调 false 不加载SSO回调
     */
    private boolean shouldLoadwithSSOCallback(final String url, final Map<String, String> additionalHttpHeaders) {
        // Returns true only when it has taken over the load, either as a retry or as a worker
        // thread.
        if (null == mSsoInterface) {
            return false;
        }

        if (false == mSsoInterface.shouldExcuteCallback(url)) {
            return false;
        }

        // While the periodic callback runs, the whole loadUrl is retried after 100 ms, so tracking
        // and checks run again.
        if (mIsSsoWorking) {
            postDelayed(new Runnable() {
                public void run() {
                    loadUrl(url, additionalHttpHeaders);
                }
            }, 100);
            return true;
        } else {
           // Runs the callback with the URL on a new thread, then posts the real load to mHandler;
           // this path does not set mIsSsoWorking, so concurrent loads each start their own
           // thread.
           Thread t = new Thread(new Runnable() {
                public void run() {
                    // Checked again because setSSOCallback(null) may run between the gate and this
                    // thread.
                    if (null != mSsoInterface) {
                        Log.i(TAG, "sdkwebview: sso callback start");
                        mSsoInterface.ssoCallback(url);
                        Log.i(TAG, "sdkwebview: sso callback end");
                        mHandler.post(new Runnable(){
                        	public void run(){
                                Log.i(TAG, "sdkwebview: start load with sso callback");
                                // The callback can finish after destroy; the flag set in destroy
                                // stops loading into a destroyed view.
                                if (mWillDestroy) {
                                    Log.i(TAG, "sdkwebview: I will be destroyed, not load url");
                                } else {
                                    SDKWebview.super.loadUrl(url, additionalHttpHeaders);
                                } }});
                    }
                }
           });
           t.start();
        }
        return true;
    }

    @Override
    public void loadUrl(String url) {
        // Sends every single-argument load through the two-argument override with null headers.
        loadUrl(url, null);
    }

    /**
	 * 获取网关地址
	 *
	 * @return 返回网关地址
	 */
	private String getGatewayAddr() {
		LoginParam param = LoginAgent.getInstance().getLoginParam();
		if (null != param) {
		    // Prefers the internet address and falls back to the intranet one; getHostString
		    // returns the stored name or literal without a DNS lookup.
		    InetSocketAddress addr = param.getInternetAddress();
		    if (null == addr) {
                addr = param.getIntranetAddress();
            }
		    if (null == addr) {
                return null;
            }
		    return addr.getHostString();
		}
		return null;
	}

	/**
	 * 标记即将销毁并销毁WebView
	 */
	@Override
    public void destroy() {
	    // Set before the platform destroy so a load posted by an SSO thread afterwards is skipped.
	    mWillDestroy = true;
	    super.destroy();
    }

    /**
     * 检查webapp策略后再执行postUrl
     *
     * @param url          请求的url
     * @param postData     POST请求的数据
     */
    @Override
    public void postUrl(String url, byte[] postData) {
        // Applies the policy check and version-only UA suffix; no tracking, VPN, appsrc or SSO
        // handling.
        if (!shouldUseWebapp()) {
            return;
        }
        resetUA();
        super.postUrl(url, postData);
    }

    /**
     * 检查webapp策略后再执行loadDataWithBaseURL
     *
     * @param baseUrl      WebView片段的基本URL
     * @param data         要使用的数据，需要这个片段单位
     * @param mimeType     数据的MIME类型
     * @param encoding     数据的编码
     * @param historyUrl   URL是加载数据的标识
     */
    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        // Only the policy check applies; the user agent is not changed.
        if (!shouldUseWebapp()) {
            return;
        }
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    public String getShareTitle() {
        return sharetitle;
    }

    /**
     * Returns the share URL rather than the platform's current URL, so callers see the original
     * host name rather than a resolved address.
     */
    public String getUrl() {
        return getShareUrl();
    }

    public String getShareUrl() {
        URL url = null;
        String orgHost = null;
        
        if (null == mHostMap) {
            return shareurl;
        }
        try
        {
            url = new URL(shareurl);
        } catch (MalformedURLException e)
        {
            Log.e("SDK", e.toString());
            return shareurl;
        }
        String host = url.getHost();
        orgHost = mHostMap.get(host);
        if (null == orgHost)
        {
            return shareurl;
        }
        shareurl = shareurl.replaceFirst(host, orgHost);
        return shareurl;
    }

    /**
     * 是否清除本地存储
     *
     * @param clear 删除标记
     */
    public static void shouldClearLocalStorage(boolean clear) {
        // Static, so it applies to every instance from the next http loadUrl onward.
        clearLocalStorage = clear;
    }

    /**
     * 是否使用Webview缓存
     *
     * @param useCache 缓存使用标准
     */
    public static void setUseCache(boolean useCache) {
        // Static; read by clearDiskCache at construction, after each page, and on later calls.
        mUseCache = useCache;
    }

    /**
     * 是否清除appCache
     *
     * @param clear appCache删除标记
     */
    public static void shouldClearAppCache(boolean clear) {
        // Static, so it applies to every instance from the next http loadUrl onward.
        clearAppCache = clear;
    }

    /**
     * 发送webapp的关闭事件到Tracker模块
     */
    public void sendCloseEventToTracker() {
        if (Tracker.getTracker().getEnable()) {
            // Uses webappUrl, which may carry appsrc and is null until an http load has run.
            boolean useVpn = shouldUseL4vpn(webappUrl);
            int netType = NetStatusUtils.getNetworkStatus();
            Map<String, String> operation = new HashMap<String, String>();
            operation.put("netType", Integer.toString(netType));
            operation.put("vpn", String.valueOf(useVpn));
            operation.put("url", webappUrl);
            Tracker.getTracker().send(new Event.Builder().setCategory("sdk").setAction("webapp")
              .setLabel("close").addOperation(operation).build());
        }
    }

    /**
     * 发送申请访问到Tracker模块
     */
    private void sendApplyForAccess(){
        Log.i("sdk", "apply url for access " + mDeniedUrl); 
        if (Tracker.getTracker().getEnable()) {
            Map<String, String> operation = new HashMap<String, String>();
            // mDeniedUrl is the URL of the page last started, not the denied resource itself.
            operation.put("apply", mDeniedUrl);
            Tracker.getTracker().send(new Event.Builder().setCategory("sdk").setAction("webapp")
              .setLabel("acl").addOperation(operation).build());
        }
    }

	/**
	 * Maps rewritten host to original host; written on DNS worker threads in reNewUrl and read on
	 * the UI thread in getShareUrl.
	 */
	private Map<String, String> mHostMap = null;
    private void reNewUrl(String newHost, String oldHost){
        // Replaces the first match of oldHost in the pending URL and records the reverse mapping
        // for getShareUrl.
        mLoadingurl = mLoadingurl.replaceFirst(oldHost, newHost);
        if (null == mHostMap) {
            mHostMap = new HashMap<String, String>();
        }
        mHostMap.put(newHost, oldHost);
    }
    
    /**
     * 是否需要先解析dns，仅对不含"."的主机名异步解析
     * @param host 访问的页面host
     * @param url 访问的url
     * @param task 解析完成后在主线程执行的任务
     * @return true 先解析dns	false 不解析dns
     */
    private boolean shouldParseDnsFirst(final String host, final String url, final Runnable task){
        // a url without a host name (file://) is not resolved
        if (null == host || host.isEmpty()) {
            // URLs with no host, such as file URLs, load normally.
            return false;
        }
        // Recorded before the dot check, so mLoadingurl also holds URLs that are not resolved.
        mLoadingurl = url;
        int i = host.indexOf(".");
        // Names with a dot, including IPv4 literals, return false and load normally; only
        // single-label names such as "intranet" go to the worker.
        if (-1 != i) {
            return false;
        }
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    // The webapp host mapping wins over resolution; a mapped host is rewritten
                    // without a lookup.
                    Map<String, String> hostMap = WebApp.getHostMapping();
                    if (hostMap.containsKey(host)){
                        String newHost = hostMap.get(host);
                        Log.i(TAG, "shouldParseDnsFirst host mapping to " + newHost);
                        reNewUrl(newHost, host);
                        // after replace url, excute task use new domain
                        mHandler.post(task);
                        return ;
                    }
                    InetAddress address = SvnSocket.getHostbyName(host);
                    String newHost = address.getHostAddress();
                    // If the resolved address equals this value the URL is left unchanged, but the
                    // task still runs.
                    if (false == newHost.equals("255.255.255.255")){
                        reNewUrl(newHost, host);
                    }
                    // after replace url, excute task use new domain
					mHandler.post(task);
                } catch (UnknownHostException e) {
                    // On a lookup failure the task is not posted, so the navigation already
                    // cancelled by the caller is not loaded.
                    Log.e(TAG, "shouldParseDnsFirst " + e.getMessage());
                }
            }
        });
                
        t.start();
        // Returns at once so the caller leaves the load to the posted task.
        return true;
    }
}
