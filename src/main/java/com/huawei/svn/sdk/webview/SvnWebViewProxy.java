package com.huawei.svn.sdk.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Parcelable;
import android.util.ArrayMap;
import android.webkit.WebView;

import com.huawei.anyoffice.sdk.SDKContext;
import com.huawei.anyoffice.sdk.SDKPolicy;
import com.huawei.anyoffice.sdk.exception.UserNotAuthenticatedException;
import com.huawei.anyoffice.sdk.log.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.http.HttpHost;

/**
 * WEBVIEW层代理的支持类。
 */
public final class SvnWebViewProxy {
    /**
     * 日志TAG。
     */
    private static String LOG_TAG = "ProxyServer";
    /**
     * 本地主机。
     */
    private static String LOCAL_HOST = "127.0.0.1";
    /**
     * 单例。
     */
    private static SvnWebViewProxy instance;
    /**
     * 本地端口。
     */
    private int localPort = 0;
    /**
     * 代理服务器是否运行的标志位。
     */
    private boolean isRunning = false;

    static {
        // Both native libraries load once, when the class is first initialized. If either is
        // missing, class initialization fails, so no member of this class can be used without
        // them.
        System.loadLibrary("svnapi");
        System.loadLibrary("anyofficesdk");
    }

    /**
     * 缺省使用SVN（true初始化）。
     */
    private static boolean defaultUseSvn = true;

    // blacklist white list
    private List<Pattern> blackAddressList;
    /**
     * App-supplied patterns from setExceptionAddressList. A host matching the black list bypasses
     * the VPN and a host matching the white list uses it. Both are consulted only while the policy
     * lists are unset, or both set and empty.
     */
    private List<Pattern> whiteAddressList;

    // policy blacklist white list
    private static List<Pattern> policyBlackAddressList;
    /**
     * Policy lists stay null until their first update call. Each update swaps in a brand-new list
     * holding at most one combined pattern, so an update replaces the earlier policy rather than
     * adding to it.
     */
    private static List<Pattern> policyWhiteAddressList;

    /**
     * 初始状态，尚未读取策略。
     */
    private static final int L4VPN_FLAG_INIT = 0;

    /**
     * 是否可使用。
     */
    private static final int L4VPN_FLAG_USE = 1;

    /**
     * 是否不可使用。
     */
    private static final int L4VPN_FLAG_NOTUSE = 2;

    /**
     * 是否可用SSL。
     * 
     */
    private int usel4vpn = L4VPN_FLAG_INIT;

    /**
     * 私有构造函数.
     * 
     */
    private SvnWebViewProxy() {
        // Initialize members
        blackAddressList = new ArrayList<Pattern>();
        // Both lists start empty, so until patterns are added isVpnAccess falls through to
        // defaultUseSvn for every host.
        whiteAddressList = new ArrayList<Pattern>();
    }

    /**
     * 获取本类单例.
     * 
     * @return 本类的单例
     */
    public static SvnWebViewProxy getInstance() {
        // The instance is created lazily on first use. The app lists and the cached usel4vpn flag
        // live on it, so every caller of getInstance shares them.
        if (null == instance) {
            instance = new SvnWebViewProxy();
        }

        return instance;
    }

    /**
     * 设置SVN的例外地址列表.
     * 
     * @param useSvnByDefault 对于普通例外地址是否缺省使用SVN
     * @param exceptionList 例外地址列表
     * @return 是否成功
     */
    public boolean setExceptionAddressList(boolean useSvnByDefault, String exceptionList) {
        String regExp = null;
        Pattern exceptionAddressPattern = null;

        /**
         * Return if the address is not set.
         */
        if (exceptionList == null || exceptionList.trim().isEmpty()) {
            // An empty or blank list counts as success and changes nothing: no pattern is added,
            // the default is untouched and the hook is not called.
            return true;
        }

        /**
         * Construct the string for use the match function of Pattern Eg, if the
         * property is configured as abc1.test.com*efg1.test.com;
         * abc2.test.com*efg2.test.com; *.test.com then the string is
         * abc1.test.com.*efg1.test.com|abc2.test.com.*
         * efg2.test.com|.*.test.com
         */
        regExp =
            exceptionList.replace(";", "|").replace(".", "\\.").replace("*", ".*");

        /**
         * Construct the pattern using regular expression.
         */
        try {
            // Replacements run in the order semicolon, dot, star, so the dot from '.*' is added
            // after escaping and stays a wildcard. For example, '*.test.com;abc.org' becomes
            // '.*\.test\.com|abc\.org'. Other regex characters pass through unescaped.
            exceptionAddressPattern = Pattern.compile(regExp, Pattern.CASE_INSENSITIVE);
        } catch (Exception e) {
            // Any compile failure returns false before the lists, the default or the hook are
            // touched.
            return false;
        }

        /**
         * Add the pattern to available lists based on the default behavior.
         */
        if (useSvnByDefault) {
            // With SVN on by default, this list names the hosts to exclude. Each call appends
            // another pattern, so repeated calls accumulate and never replace earlier ones.
            blackAddressList.add(exceptionAddressPattern);
        } else {
            // Adding a white pattern turns the shared static default off. That also changes the
            // outcome for policy checks and for every later isVpnAccess call, and nothing in this
            // class sets it back to true.
            whiteAddressList.add(exceptionAddressPattern);
            // A white list is set, so SVN is no longer used by default
            SvnWebViewProxy.defaultUseSvn = useSvnByDefault;
        }

        /**
         * Callback the hook function.
         */
        SDKContext.hookNetworkExceptionEnable(defaultUseSvn);
        // Reached only after the pattern is stored and the hook has been given the current
        // default.
        return true;
    }

    /**
     * 从策略中更新黑名单列表.
     * 
     * @param exceptionAddress 黑名单字符串
     * @param nLength 长度
     */
    public static void updateBlackListByPolicy(String exceptionAddress, int nLength) {
        // nLength is never read; only the string drives the update.
        Log.i(LOG_TAG, "isVpnAccess: Policy BlackList=" + exceptionAddress);
        String regExp = null;
        Pattern exceptionAddressPattern = null;
        // The list is replaced before the input checks. A blank or unparsable policy therefore
        // leaves an empty, non-null list, which isVpnAccess treats differently from a null one.
        policyBlackAddressList = new ArrayList<Pattern>();

        /**
         * Return if the address is not set.
         */
        if (exceptionAddress == null || exceptionAddress.trim().isEmpty()) {
            Log.i(LOG_TAG, "isVpnAccess: exceptionAddress is null");
            // Blank input returns with the cleared list and without calling the hook.
            return;
        }

        /*
         * Construct the string for use the match function of Pattern 
         * Eg, if the property is configured as abc1.test.com*efg1.test.com;
         * abc2.test.com*efg2.test.com;*.test.com
         * then the string is abc1.test.com.*efg1.test.com|
         * abc2.test.com.*efg2.test.com|.*.test.com 
         */
        regExp =
            exceptionAddress.replace(";", "|").replace(".", "\\.").replace("*", ".*");

        /**
         * Construct the pattern using regular expression.
         */
        try {
            // Only PatternSyntaxException is caught. On that path the list stays empty and the
            // hook is not called.
            exceptionAddressPattern = Pattern.compile(regExp, Pattern.CASE_INSENSITIVE);
        } catch (PatternSyntaxException e) {
            Log.i(LOG_TAG, "isVpnAccess: exceptionAddressPattern compile Exception:" + e);
            return;
        }

        /**
         * Add the pattern to available lists based on the default behavior.
         */
        policyBlackAddressList.add(exceptionAddressPattern);
        // A policy black list never changes defaultUseSvn. The hook is simply given the default as
        // it currently stands.
        SDKContext.hookNetworkExceptionEnable(defaultUseSvn);

        return;
    }

    /**
     * 从策略中更新白名单列表.
     * 
     * @param exceptionAddress 白名单字符串
     * @param nLength 长度
     */
    public static void updateWhiteListByPolicy(String exceptionAddress, int nLength) {
        Log.i(LOG_TAG, "isVpnAccess: Policy WhiteList=" + exceptionAddress);
        String regExp = null;
        Pattern exceptionAddressPattern = null;
        // Uses the same replace-first behavior as the black list update, so an invalid or blank
        // string clears the earlier policy white list.
        policyWhiteAddressList = new ArrayList<Pattern>();

        // Return if the address is not set.
        if (exceptionAddress == null || exceptionAddress.trim().isEmpty()) {
            Log.i(LOG_TAG, "isVpnAccess: exceptionAddress is null");
            return;
        }
        // Construct the string for use the match function of Pattern
        // Eg, if the property is configured as abc1.test.com;abc2.test.com
        // then the string is abc1.test.com|abc2.test.com
        regExp =
            exceptionAddress.replace(";", "|").replace(".", "\\.").replace("*", ".*");

        // Construct the pattern using regular expression.
        try {
            // Uses the same conversion as the other lists. For example,
            // 'abc1.test.com;abc2.test.com' becomes 'abc1\.test\.com|abc2\.test\.com'.
            exceptionAddressPattern = Pattern.compile(regExp, Pattern.CASE_INSENSITIVE);
        } catch (PatternSyntaxException e) {
            Log.i(LOG_TAG, "isVpnAccess: exceptionAddressPattern compile Exception:" + e);
            return;
        }

        policyWhiteAddressList.add(exceptionAddressPattern);
        // This point is reached only after a pattern was added, so a valid policy white list
        // always switches the shared default off. Hosts matching neither policy list then skip the
        // VPN.
        if (!policyWhiteAddressList.isEmpty()) {
            defaultUseSvn = false;
        }
        // Callback the hook function.
        SDKContext.hookNetworkExceptionEnable(defaultUseSvn);
        return;
    }

    /**
     * 访问指定的HOST是否使用VPN.
     * 
     * @param host 指定的HOST.
     * @return 是否使用
     */
    public boolean isVpnAccess(String host) {

        Log.i(LOG_TAG, "isVpnAccess: host =" + host);
        if (null == host || host.trim().length() == 0 || host.equals("about:blank")) {
            Log.i(LOG_TAG, "isVpnAccess: host is null");
            return false;
        }

        // The secure-transfer policy is read only while the flag is still in its initial state.
        // After a successful read it is cached and never read again.
        if (L4VPN_FLAG_INIT == usel4vpn) {
            try {
                usel4vpn = SDKPolicy.getInstance().useSecureTransfer() ? L4VPN_FLAG_USE : L4VPN_FLAG_NOTUSE;
            } catch (UserNotAuthenticatedException e) {
                Log.e(LOG_TAG, "isVpnAccess " + e.getMessage());
                // When the user is not authenticated, the flag stays in its initial state, so the
                // policy is asked again on the next call. Meanwhile this call answers true.
                return true;
            }
        }
        // With secure transfer off, no host uses the VPN, whatever the lists say.
        if (L4VPN_FLAG_NOTUSE == usel4vpn) {
            Log.i(LOG_TAG, "isVpnAccess: not use");
            return false;
        }

        /**
         * Match with black and white list
         */
        boolean res = false;
        // App lists apply when neither policy list was ever set, or when both were set and are
        // empty. If only updateBlackListByPolicy has run, the black list is non-null and the white
        // list is null. Neither branch matches in that case, and the result is the default.
        if (null == policyBlackAddressList && null == policyWhiteAddressList
            || (null != policyBlackAddressList && policyBlackAddressList.isEmpty() && null != policyWhiteAddressList && policyWhiteAddressList
                .isEmpty())) {
            // The black list is checked before the white list, so a host matching both app lists
            // bypasses the VPN.
            Iterator<Pattern> patternIterator = blackAddressList.iterator();
            Pattern pattern = null;

            /**
             * Match the black address list
             */
            while (patternIterator.hasNext()) {
                pattern = patternIterator.next();
                res = pattern.matcher(host).matches();
                if (res) {
                    Log.i(LOG_TAG, "isVpnAccess: match app blacklist, not use l4vpn");
                    return false;
                }
            }

            /**
             * Match the white address list
             */
            patternIterator = whiteAddressList.iterator();
            // A white list match turns the VPN on even when the default is off. A host matching
            // neither list falls through to the default.
            while (patternIterator.hasNext()) {
                pattern = patternIterator.next();
                res = pattern.matcher(host).matches();
                if (res) {
                    Log.i(LOG_TAG, "isVpnAccess: match app whitelist, use l4vpn");
                    return true;
                }
            }
        } else {
            // In this branch the policy lists replace the app lists entirely, and app patterns are
            // not consulted.
            if (null != policyBlackAddressList && null != policyWhiteAddressList) {
                Iterator<Pattern> patternIterator = policyBlackAddressList.iterator();
                Pattern pattern = null;

                /**
                 * Match the black address list
                 */
                while (patternIterator.hasNext()) {
                    pattern = patternIterator.next();
                    res = pattern.matcher(host).matches();
                    if (res) {
                        Log.i(LOG_TAG, "isVpnAccess: match policy blacklist, not use l4vpn");
                        return false;
                    }
                }

                /**
                 * Match the white address list
                 */
                patternIterator = policyWhiteAddressList.iterator();
                // Uses the same black-before-white order as the app lists, so a policy black match
                // wins over a policy white match.
                while (patternIterator.hasNext()) {
                    pattern = patternIterator.next();
                    res = pattern.matcher(host).matches();
                    if (res) {
                        Log.i(LOG_TAG, "isVpnAccess: match policy whitelist, use l4vpn");
                        return true;
                    }
                }
            }
        }

        // Reached when no pattern matched, or when exactly one policy list is non-null. For
        // example, with only policy black lists set and the default still true, every unmatched
        // host uses the VPN.
        Log.i(LOG_TAG, "isVpnAccess: use default " + defaultUseSvn);
        return defaultUseSvn;
    }

    /**
     * 设置WebView使用VPN.
     * 
     * @param webview webview对象.
     * @return 是否设置成功
     */
    public boolean setWebViewUseSVN(WebView webview) {
        /**
         * 判断Hook是否生效，如果hook生效，则直接返回true
         */
        if (SDKContext.getInstance().getHookEnable()) {
            // When the SDK reports its hook as enabled, no local proxy is started or set, and the
            // call reports success without touching the WebView.
            Log.i(LOG_TAG, "setwebview proxy hook enable");
            return true;
        }

        /**
         * 没有生效，调用老的代理方式
         */
        boolean ret = false;
        // The server must start first, because localPort comes from it. If its init reported an
        // error, localPort keeps its earlier value, which is 0 on a first start.
        startProxyServer(webview.getContext());
        ret = setWebViewProxy(webview, LOCAL_HOST, localPort);
        Log.i(LOG_TAG, "setwebview proxy result:" + ret);

        return ret;
    }

    /**
     * 启动代理服务器.
     * 
     * @param context 上下文
     */
    private void startProxyServer(Context context) {
        // A failed server init returns null before the running flag is set, so the start is tried
        // again on the next call.
        if (true == isRunning) {
            return;
        }
        SvnProxyServer server = SvnProxyServer.getInstance().init(true, context);
        if (null == server) {
            return;
        }

        // An init error is logged but still sets isRunning below. Later calls therefore do not
        // retry, unlike the null case.
        if (server.isInitError()) {
            Log.e(LOG_TAG, "svnproxyserver init err: " + server.getErrorMessage());
        } else {
            // The server runs on its own thread, and its port is read from the server object right
            // after the thread is started.
            new Thread(server).start();
            localPort = server.getPort();
        }
        isRunning = true;
        Log.i(LOG_TAG, "startProxyServer is begin");
        try {
            // The fixed one-second sleep blocks the caller, giving the server thread time to start
            // before the WebView is pointed at it. An interrupt only cuts the wait short and is
            // logged.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            Log.e(LOG_TAG, "startProxyServer " + e.getMessage());
        }
        Log.i(LOG_TAG, "startProxyServer is end");
    }

    /**
     * 设置WebView的代理.
     * 
     * @param webview webview对象
     * @param host SVN的代理主机地址
     * @param port 代理端口
     * @return 结果
     */
    private static boolean setWebViewProxy(WebView webview, String host, int port) {
        // Picks the reflection route by API level: up to 13, 14 to 15, 16 to 18, 19 to 25, and 26
        // or above. For example, API 21 fails the first three tests and takes setProxyKitKat.
        if (Build.VERSION.SDK_INT <= 13) {
            return setProxyUpToHC(webview, host, port);
        } else if (Build.VERSION.SDK_INT <= 15) {
            return setProxyLevel15(webview, host, port);
        } else if (Build.VERSION.SDK_INT <= 18) {
            return setProxyLevel16Plus(webview, host, port);
        } else if (Build.VERSION.SDK_INT < 26) {
            return setProxyKitKat(webview, host, port);
        } else {
            // From API 26 the WebView argument is not used. The proxy is applied through the
            // application context with the port passed as text, so 8080 becomes "8080".
            return setProxyForChrome(SDKContext.getInstance().getAppContext(), host, port + "");
        }
    }

    /**
     * 获取field值的安全方法.
     * 
     */
    private static Object getFieldValueSafely(Field field, Object classInstance) throws IllegalArgumentException,
        IllegalAccessException {
        // Saves the field's accessible flag, opens the field for the read, then puts the old flag
        // back, so the Field object returns to its former state.
        boolean oldAccessibleValue = field.isAccessible();
        field.setAccessible(true);

        Object result = field.get(classInstance);
        field.setAccessible(oldAccessibleValue);

        return result;
    }

    /**
     * 
     * 设置代理版本到HCp.
     * 
     */
    private static boolean setProxyUpToHC(WebView webview, String host, int port) {
        Log.d(LOG_TAG, "Setting proxy with <= 3.2 API.");

        // Reflection chain: Network.getInstance(context), then its mRequestQueue field, then
        // RequestQueue.mProxyHost is set to an HttpHost for host and port.
        HttpHost proxyServer = new HttpHost(host, port);
        Class networkClass = null;
        Object network = null;
        try {
            networkClass = Class.forName("android.webkit.Network");
            if (networkClass == null) {
                Log.e(LOG_TAG, "failed to get class for android.webkit.Network");
                return false;
            }
            Method getInstanceMethod = networkClass.getMethod("getInstance", Context.class);
            network = getInstanceMethod.invoke(networkClass, webview.getContext());
        } catch (ClassNotFoundException e) {
            Log.e(LOG_TAG, "error getting network: " + e.getMessage());
            return false;
        } catch (NoSuchMethodException e) {
            Log.e(LOG_TAG, "error getting network: " + e.getMessage());
            return false;
        } catch (IllegalAccessException e) {
            Log.e(LOG_TAG, "error getting network: " + e.getMessage());
            return false;
        } catch (IllegalArgumentException e) {
            Log.e(LOG_TAG, "error getting network: " + e.getMessage());
            return false;
        } catch (InvocationTargetException e) {
            Log.e(LOG_TAG, "error getting network: " + e.getMessage());
            return false;
        }
        // A null network, or a null request queue below, ends the attempt with false before any
        // field is written.
        if (network == null) {
            Log.e(LOG_TAG, "error getting network: network is null");
            return false;
        }

        Object requestQueue = null;
        try {
            Field requestQueueField = networkClass.getDeclaredField("mRequestQueue");
            requestQueue = getFieldValueSafely(requestQueueField, network);
        } catch (NoSuchFieldException e) {
            Log.e(LOG_TAG, "error getting field value " + e.getMessage());
            return false;
        } catch (IllegalArgumentException e) {
            Log.e(LOG_TAG, "error getting field value " + e.getMessage());
            return false;
        } catch (IllegalAccessException e) {
            Log.e(LOG_TAG, "error getting field value " + e.getMessage());
            return false;
        }
        if (requestQueue == null) {
            Log.e(LOG_TAG, "Request queue is null");
            return false;
        }

        Field proxyHostField = null;
        try {
            Class requestQueueClass = Class.forName("android.net.http.RequestQueue");
            proxyHostField = requestQueueClass.getDeclaredField("mProxyHost");
        } catch (ClassNotFoundException e) {
            Log.e(LOG_TAG, "error getting proxy host field" + e.getMessage());
            return false;
        } catch (NoSuchFieldException e) {
            Log.e(LOG_TAG, "error getting proxy host field" + e.getMessage());
            return false;
        }

        // The proxy field is opened only for the write and restored in finally. A failed write is
        // logged, but the method still returns true.
        boolean wasAccessible = proxyHostField.isAccessible();
        proxyHostField.setAccessible(true);
        try {
            proxyHostField.set(requestQueue, proxyServer);

        } catch (IllegalAccessException e) {
            Log.e(LOG_TAG, "error setting proxy host" + e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.e(LOG_TAG, "error setting proxy host" + e.getMessage());
        } finally {
            proxyHostField.setAccessible(wasAccessible);
        }

        Log.d(LOG_TAG, "Setting proxy with <= 3.2 API successful!");
        return true;
    }

    /**
     * 设置代理版本到级别15.
     * 
     */
    private static boolean setProxyLevel15(WebView webview, String host, int port) {
        try {
            Log.d(LOG_TAG, "Setting proxy with 4.0 API.");

            // Walks from WebView.mWebViewCore to WebViewCore.mBrowserFrame, then to the static
            // BrowserFrame.sJavaBridge. It then calls JWebCoreJavaBridge.updateProxy with a new
            // ProxyProperties(host, port, null).
            Class classJavaBridge = Class.forName("android.webkit.JWebCoreJavaBridge");
            Class[] params = new Class[1];
            params[0] = Class.forName("android.net.ProxyProperties");
            Method updateProxyInstance = classJavaBridge.getDeclaredMethod("updateProxy", params);

            Class classWebView = Class.forName("android.webkit.WebView");
            Field webViewCoreField = classWebView.getDeclaredField("mWebViewCore");
            Object webViewCoreFieldInstance = getFieldValueSafely(webViewCoreField, webview);

            Class classWebViewCore = Class.forName("android.webkit.WebViewCore");
            Field mBrowserFrameField = classWebViewCore.getDeclaredField("mBrowserFrame");
            Object mBrowserFrame = getFieldValueSafely(mBrowserFrameField, webViewCoreFieldInstance);

            Class classBrowserFrame = Class.forName("android.webkit.BrowserFrame");
            Field sJavaBridgeField = classBrowserFrame.getDeclaredField("sJavaBridge");
            Object sJavaBridge = getFieldValueSafely(sJavaBridgeField, mBrowserFrame);
            // A null bridge returns false before any proxy object is built.
            if (null == sJavaBridge) {
                Log.e(LOG_TAG, "get object failed");
                return false;
            }

            Class classProxyProperties = Class.forName("android.net.ProxyProperties");
            Class[] proxyPropertiesParams = new Class[3];
            proxyPropertiesParams[0] = String.class;
            proxyPropertiesParams[1] = int.class;
            proxyPropertiesParams[2] = String.class;
            Constructor proxyPropertiesConstructor = classProxyProperties.getConstructor(proxyPropertiesParams);

            // A failure at any step of the chain is caught by the handlers below and reported as
            // false.
            updateProxyInstance.invoke(sJavaBridge, proxyPropertiesConstructor.newInstance(host, port, null));

            Log.d(LOG_TAG, "Setting proxy with 4.0 API successful!");
            return true;
        } catch (ClassNotFoundException e) {
            Log.e(LOG_TAG, "failed to set HTTP proxy: " + e);
            return false;
        } catch (NoSuchMethodException e) {
            Log.e(LOG_TAG, "failed to set HTTP proxy: " + e);
            return false;
        } catch (NoSuchFieldException e) {
            Log.e(LOG_TAG, "failed to set HTTP proxy: " + e);
            return false;
        } catch (IllegalArgumentException e) {
            Log.e(LOG_TAG, "failed to set HTTP proxy: " + e);
            return false;
        } catch (IllegalAccessException e) {
            Log.e(LOG_TAG, "failed to set HTTP proxy: " + e);
            return false;
        } catch (InvocationTargetException e) {
            Log.e(LOG_TAG, "failed to set HTTP proxy: " + e);
            return false;
        } catch (InstantiationException e) {
            Log.e(LOG_TAG, "failed to set HTTP proxy: " + e);
            return false;
        }
    }

    /**
     * 根据16以上的API设置代理.
     * 
     */
    private static boolean setProxyLevel16Plus(WebView webview, String host, int port) {
        Log.d(LOG_TAG, "Setting proxy with >= 4.1 API.");

        try {
            // Differs from the API 15 route only in how the core is reached. The static
            // WebViewClassic.fromWebView, invoked with a null receiver, supplies the object that
            // holds mWebViewCore.
            Class classWebViewClassic = Class.forName("android.webkit.WebViewClassic");
            Class[] fromWebViewParams = new Class[1];
            fromWebViewParams[0] = Class.forName("android.webkit.WebView");
            Method fromWebView = classWebViewClassic.getDeclaredMethod("fromWebView", fromWebViewParams);
            Object webViewClassic = fromWebView.invoke(null, webview);

            Field webViewCoreField = classWebViewClassic.getDeclaredField("mWebViewCore");
            Object webViewCoreFieldInstance = getFieldValueSafely(webViewCoreField, webViewClassic);

            Class classWebViewCore = Class.forName("android.webkit.WebViewCore");
            Field mBrowserFrameField = classWebViewCore.getDeclaredField("mBrowserFrame");
            Object mBrowserFrame = getFieldValueSafely(mBrowserFrameField, webViewCoreFieldInstance);

            Class classBrowserFrame = Class.forName("android.webkit.BrowserFrame");
            Field sJavaBridgeField = classBrowserFrame.getDeclaredField("sJavaBridge");
            Object sJavaBridge = getFieldValueSafely(sJavaBridgeField, mBrowserFrame);
            if (null == sJavaBridge) {
                Log.e(LOG_TAG, "get object failed");
                return false;
            }

            Class classProxyProperties = Class.forName("android.net.ProxyProperties");
            Class[] proxyPropertiesParams = new Class[3];
            proxyPropertiesParams[0] = String.class;
            proxyPropertiesParams[1] = int.class;
            proxyPropertiesParams[2] = String.class;
            Constructor proxyPropertiesConstructor = classProxyProperties.getConstructor(proxyPropertiesParams);

            Class classJWebCoreJavaBridge = Class.forName("android.webkit.JWebCoreJavaBridge");
            Class[] params = new Class[1];
            params[0] = Class.forName("android.net.ProxyProperties");
            Method updateProxyInstance = classJWebCoreJavaBridge.getDeclaredMethod("updateProxy", params);

            // Every caught exception is logged and falls through to the final return false.
            updateProxyInstance.invoke(sJavaBridge, proxyPropertiesConstructor.newInstance(host, port, null));
            Log.d(LOG_TAG, "Setting proxy with >= 4.1 API successful!");
            return true;
        } catch (ClassNotFoundException e) {
            Log.e(LOG_TAG, "Setting proxy with >= 4.1 API failed with error: " + e.getMessage());
        } catch (NoSuchMethodException e) {
            Log.e(LOG_TAG, "Setting proxy with >= 4.1 API failed with error: " + e.getMessage());
        } catch (IllegalAccessException e) {
            Log.e(LOG_TAG, "Setting proxy with >= 4.1 API failed with error: " + e.getMessage());
        } catch (InvocationTargetException e) {
            Log.e(LOG_TAG, "Setting proxy with >= 4.1 API failed with error: " + e.getMessage());
        } catch (NoSuchFieldException e) {
            Log.e(LOG_TAG, "Setting proxy with >= 4.1 API failed with error: " + e.getMessage());
        } catch (InstantiationException e) {
            Log.e(LOG_TAG, "Setting proxy with >= 4.1 API failed with error: " + e.getMessage());
        }

        return false;
    }

    /**
     * 设置代理版本到KitKat.
     * 
     */
    private static boolean setProxyKitKat(WebView webView, String host, int port) {
        Context appContext = SDKContext.getInstance().getAppContext();
        // The four system properties are set first and stay set even if the reflection below
        // fails. Java networking in this process reads them, so it sees the proxy either way.
        System.setProperty("http.proxyHost", host);
        System.setProperty("http.proxyPort", port + "");
        System.setProperty("https.proxyHost", host);
        System.setProperty("https.proxyPort", port + "");
        try {
            Class applicationCls = Class.forName("android.app.Application");
            Field loadedApkField = applicationCls.getField("mLoadedApk");
            loadedApkField.setAccessible(true);
            // Reads the application's LoadedApk and its mReceivers map. Each value of that map is
            // itself a map keyed by registered receiver objects.
            Object loadedApk = loadedApkField.get(appContext);
            Class loadedApkCls = Class.forName("android.app.LoadedApk");
            Field receiversField = loadedApkCls.getDeclaredField("mReceivers");
            receiversField.setAccessible(true);
            Map receivers = (Map) receiversField.get(loadedApk);
            for (Object receiverMap : receivers.values()) {
                Log.e(LOG_TAG, "setProxyKitKat : enter preceivers" + receiverMap.toString());
                for (Object receiver : ((Map) receiverMap).keySet()) {
                    Log.e(LOG_TAG, "setProxyKitKat : enter receiverMap" + receiver.toString());
                    Class clazz = receiver.getClass();
                    // Any receiver whose class name contains ProxyChangeListener has onReceive
                    // called directly, with a PROXY_CHANGE intent carrying the proxy in the
                    // 'proxy' extra.
                    if (clazz.getName().contains("ProxyChangeListener")) {
                        Log.e(LOG_TAG, "setProxyKitKat : enter clazz" + clazz.toString());
                        Method onReceiveMethod =
                            clazz.getDeclaredMethod("onReceive", Context.class, Intent.class);
                        Intent intent = new Intent("android.intent.action.PROXY_CHANGE");
                        String className;
                        // API 19 builds an android.net.ProxyProperties, while later levels on this
                        // route (20 to 25) build an android.net.ProxyInfo. Both use the
                        // constructor arguments (host, port, null).
                        if (Build.VERSION.SDK_INT <= 19) {
                            className = "android.net.ProxyProperties";
                        } else {
                            className = "android.net.ProxyInfo";
                        }
                        Class proxyCls = Class.forName(className);
                        Constructor constructor =
                            proxyCls.getConstructor(String.class, int.class, String.class);
                        constructor.setAccessible(true);
                        Object proxyProperties = constructor.newInstance(host, port, null);
                        intent.putExtra("proxy", (Parcelable) proxyProperties);
                        onReceiveMethod.invoke(receiver, appContext, intent);
                    }
                }
            }
            // Returns true after the scan, whether or not any matching receiver was found.
            return true;
        } catch (RuntimeException e) {
            // RuntimeException is caught as well, so a ClassCastException from the map casts or a
            // null receivers map also ends in false.
            Log.e(LOG_TAG, "setProxyKitKat : " + e.getMessage());
        } catch (ClassNotFoundException e) {
            Log.e(LOG_TAG, "setProxyKitKat : " + e.getMessage());
        } catch (NoSuchMethodException e) {
            Log.e(LOG_TAG, "setProxyKitKat : " + e.getMessage());
        } catch (InstantiationException e) {
            Log.e(LOG_TAG, "setProxyKitKat : " + e.getMessage());
        } catch (IllegalAccessException e) {
            Log.e(LOG_TAG, "setProxyKitKat : " + e.getMessage());
        } catch (InvocationTargetException e) {
            Log.e(LOG_TAG, "setProxyKitKat : " + e.getMessage());
        } catch (NoSuchFieldException e) {
            Log.e(LOG_TAG, "setProxyKitKat : " + e.getMessage());
        }
        return false;
    }

    /**
     * 设置代理版本到Chrome.
     * 
     */
    public static boolean setProxyForChrome(Context context, String proxyHost, String proxyPort) {
        // Public, and also the route setWebViewProxy takes from API 26. It sets the same four
        // properties as the KitKat route, but with the port already given as a string.
        System.setProperty("http.proxyHost", proxyHost);
        System.setProperty("http.proxyPort", proxyPort);
        System.setProperty("https.proxyHost", proxyHost);
        System.setProperty("https.proxyPort", proxyPort);
        try {
            Class applicationClass = Class.forName("android.app.Application");
            Class loadedApkClass = Class.forName("android.app.LoadedApk");
            Field mLoadedApkField = applicationClass.getDeclaredField("mLoadedApk");
            Field mReceiversField = loadedApkClass.getDeclaredField("mReceivers");
            mLoadedApkField.setAccessible(true);
            mReceiversField.setAccessible(true);
            Object mLoadedApkObject = mLoadedApkField.get(context);
            ArrayMap mReceiversValue = (ArrayMap) mReceiversField.get(mLoadedApkObject);
            for (Object receiverMap : mReceiversValue.values()) {
                for (final Object receiver : ((ArrayMap) receiverMap).keySet()) {
                    Class<?> aClass = receiver.getClass();
                    // Here a receiver is picked when any of its declared fields has a type whose
                    // name contains ProxyChangeListener. onReceive runs once per such field, so a
                    // receiver with two matching fields is called twice.
                    for (final Field declaredField : aClass.getDeclaredFields()) {
                        if (declaredField.getType().getName().contains("ProxyChangeListener")) {
                            Method onReceiveMethod =
                                aClass.getDeclaredMethod("onReceive", Context.class, Intent.class);
                            Intent intent = new Intent("android.intent.action.PROXY_CHANGE");
                            // This intent carries no extras, so host and port reach the process
                            // only through the system properties set above.
                            onReceiveMethod.invoke(receiver, context, intent);
                        }
                    }
                }
            }
            // Returns true after the scan, even when no receiver was notified. The handlers below
            // log with the same message prefix as the KitKat route.
            return true;
        } catch (ClassNotFoundException e) {
            Log.e(LOG_TAG, "setProxyKitKat : " + e.getMessage());
        } catch (NoSuchFieldException e) {
            Log.e(LOG_TAG, "setProxyKitKat : " + e.getMessage());
        } catch (IllegalAccessException e) {
            Log.e(LOG_TAG, "setProxyKitKat : " + e.getMessage());
        } catch (NoSuchMethodException e) {
            Log.e(LOG_TAG, "setProxyKitKat : " + e.getMessage());
        } catch (InvocationTargetException e) {
            Log.e(LOG_TAG, "setProxyKitKat : " + e.getMessage());
        }
        return false;
    }

}
