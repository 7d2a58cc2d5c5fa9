/*
 * Holds one process-wide instance that sets up and starts a native SDK layer from an Android app.
 * Two native libraries load when the class loads. init(SDKContextOption) sends each option switch
 * and path to native code and adds trusted CA certificates from the options and from packaged
 * assets. It then hands off to the three-argument init, which clears version-scoped preferences,
 * registers a screen receiver and a media observer, and calls nativeInitEnv; only a zero result
 * there sets sdkInitCompleted. The display language is worked out from the default locale, cached,
 * and mapped to integer codes for native code, while most other methods are thin wrappers that
 * treat a zero native return as success.
 */
package com.huawei.anyoffice.sdk;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;

import com.huawei.anyoffice.sdk.cert.AnyOfficeTrustManager;
import com.huawei.anyoffice.sdk.log.Log;
import com.huawei.anyoffice.sdk.mdm.SDKMdm;
import com.huawei.anyoffice.sdk.network.ScreenOnReceiver;
import com.huawei.anyoffice.sdk.ui.SDKStrings;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Observable;

/**
 * SDK上下文，用于管理SDK上下文内的一些处理需求
 */
public class SDKContext {
    /**
     * Created lazily by getInstance under the class lock, so every caller in the process shares
     * this one object and its state.
     */
    private static SDKContext instance = null;
    private static final String TAG = SDKContext.class.getSimpleName();
    private Context appContext = null;
    /**
     * Set to true only at the end of a three-argument init whose nativeInitEnv returned 0; any
     * early return in that method leaves or sets it false.
     */
    private boolean sdkInitCompleted = false;
    private static String defaultLockTime = "20000";
    /**
     * Holds a single Observable; addObserver replaces any earlier one rather than adding to a
     * list.
     */
    private Observable observable;

    /**
     * Starts as a default option set and is replaced by the object passed to
     * init(SDKContextOption), so getOption returns whatever was last passed in.
     */
    private SDKContextOption option = new SDKContextOption();
    /**
     * Copied from the options in init(SDKContextOption) before the handoff, so the three-argument
     * init can read it and decide whether to start the native hooks.
     */
    private boolean hookEnabled = false;
    /**
     * Assigned by the three-argument init from its workPath argument; it stays null until that
     * method gets past the application-context check.
     */
    public String workPath = null;

    private ISDKMessageHandler sdkMessageHandler;

    static {
        try  {
           // The first library is loaded before the second. If either load fails, the error is
           // only logged and the class still loads, so any later native call throws
           // UnsatisfiedLinkError.
           System.loadLibrary("svnapi");
            Log.i(TAG, "loadLibrary  libsvnapi ok.");
            System.loadLibrary("anyofficesdk");
            Log.i(TAG, "loadLibrary  libanyofficesdk ok.");
       } catch (java.lang.UnsatisfiedLinkError ex)  {
           Log.e(TAG, "static block: java.lang.UnsatisfiedLinkError");
       }
    }

    public SDKContextOption getOption() {
        return option;
    }

    public boolean getHookEnable() {
        return hookEnabled;
    }

    /**
     * 获取SDKContext实例
     * @return SDKContext实例
     */
    public static synchronized SDKContext getInstance() {

        // Together with the synchronized modifier, this check makes sure two threads calling at
        // the same time still get the same instance.
        if (null == instance) {
            instance = new SDKContext();
        }

        return instance;
    }

    /**
     * 判断SDK是否初始化完成
     * @return true代表初始化完成，false代表没有初始化完成
     */
    public boolean sdkInitComplete() {
        return sdkInitCompleted;
    }

    /**
     * 设置log路径和等级
     * @param logPath log文件的存放路径
     * @param logLevel 设定的log等级@LOG.java
     * @return 结果, true or false
     */
    public synchronized boolean setLogParam(String logPath,int logLevel){
        // Goes straight to Log.init; a path set here before init keeps init from replacing it with
        // its workPath/log default.
        return Log.init(logPath,logLevel);
    }
    /**
     *设置log等级
     * @param logLevel 设定的log等级@LOG.java
     * @return 结果, true or false
     */
    public synchronized boolean setLogLevel(int logLevel){
        return Log.setLogLevel(logLevel);
    }

    /**
     *新SDK初始化方法
     * @param option 封装的初始化参数，@SDKContextOption.java
     * @return 结果, true or false
     */
    public synchronized boolean init(SDKContextOption option){
        String logpath = Log.getLogPath();
        // Logging is set up only if no log path exists yet, defaulting to the work path's log
        // folder at level 3; an earlier setLogParam call therefore wins.
        if (null == logpath || logpath.isEmpty()){
            Log.init(option.workPath+"/log",3);
        }
        // Adds CAs from two sources: certificates supplied in the options, and certificates parsed
        // from the app's packaged assets by getAnyOfficeSrvCA.
        AnyOfficeTrustManager.addTrustCAs(option.getCerts());
        AnyOfficeTrustManager.addTrustAnyOfficeSrvCAs(getAnyOfficeSrvCA(option.getContext()));
        Log.i(TAG, "init with SDKeySwitch="+option.isSDKeySwitch() + " TunnelSwitch="+option.isTunnelSwitch());

        this.option=option;
        // These switches are pushed to native code before the handoff below reaches nativeInitEnv,
        // so the native layer already knows them when its environment starts.
        nativeSDKeySwitch(option.isSDKeySwitch());
        nativeSetEnableUnifiedAccountStatus(option.isEnableUnifiedAccount());
        nativeSetShouldShieldIntrannetOnCarrier(option.isShouldShieldIntrannetOnCarrier());
        nativeSetEnableMdmCheckStatus(option.isEnableSDKMdmCheck());
        nativeTunnelSwitch(option.isTunnelSwitch());
        nativeSetUseKMC(option.isUseKMC());
        Log.i(TAG, "init with KMC="+option.isUseKMC());

        // With LockWhenInit on, the current wall-clock time in milliseconds is stored in
        // initlocktime. With it off, the field is set to 0.
        if(true==option.isLockWhenInit()) {
            initlocktime = System.currentTimeMillis();
        }else {
            initlocktime = 0;
        }
        Log.i(TAG,"set LockWhenInit:"+option.isLockWhenInit() +" initlocktime:"+ initlocktime);

        String path=null;
        if(null!=option.getupgradeExcludePath()) {
            // Each exclude path is passed to native code one at a time and in list order; a null
            // list skips the loop, and an empty list does nothing.
            for (int i = 0;i<option.getupgradeExcludePath().size(); i++) {
                path = option.getupgradeExcludePath().get(i);
                Log.i(TAG, "SDK init begin getupgradeExcludePath path :" + path);
                nativeSetUpgradeExcludePath(path);
            }
        }
        if(null!=option.getclearPath()) {
            // Clear paths are registered the same way as exclude paths, and also before the native
            // environment is initialized.
            for (int i = 0; i < option.getclearPath().size(); i++) {
                path = option.getclearPath().get(i);
                Log.i(TAG, "SDK init begin nativeSetClearPath temp path :" + path);
                nativeSetClearPath(path);
            }
        }
        hookEnabled=option.getHookEnable();
        boolean result = true;
        // A non-empty user name picks the three-argument init. Otherwise the two-argument form
        // runs, which may set up logging and then passes a null user name.
        if(null!=option.getUserName() && option.getUserName().length()>0){
            result = init(option.getContext(), option.getUserName(), option.getWorkPath());
        }else {
            result = init(option.getContext(), option.workPath);
        }
        // The app-level tunnel switch goes to native code only after the environment init
        // succeeded, and only when it is turned on.
        if(true==result && option.isUseAppVPN())
        {
            nativeSetAppVPNEnabled(option.isUseAppVPN());
        }
        return result;
    }

    /**
     *读取assets中AnyOfficeSrvCA目录下的证书
     */
    private List<X509Certificate> getAnyOfficeSrvCA(Context context) {
        InputStream ins=null;
        ByteArrayOutputStream bos=null;
        ByteArrayInputStream bis=null;
        ArrayList<X509Certificate> certList = new ArrayList<X509Certificate>();
        try{
            // Lists the asset folder by name. An empty or missing folder logs a message and the
            // method returns an empty list.
            String[] filenames = context.getAssets().list("AnyOfficeSrvCA");
            if (null != filenames && filenames.length > 0) {
                for (int i = 0; i < filenames.length; i++) {
                    android.util.Log.e(TAG, "filenames=" +filenames[i]);
                    // Each listed file is opened as a class-path resource under /assets rather
                    // than through the AssetManager that produced the listing.
                    ins = this.getClass().getResourceAsStream("/assets/AnyOfficeSrvCA/" + filenames[i]);
                    bos = new ByteArrayOutputStream();
                    int ch;
                    // Copies the resource one byte at a time into memory, so the whole file is
                    // buffered before parsing starts.
                    while ((ch = ins.read()) != -1) {
                        bos.write(ch);
                    }
                    byte[] certdata = bos.toByteArray();
                    // The bytes are parsed as read, so both PEM text and binary DER work.
                    bis = new ByteArrayInputStream(certdata);
                    CertificateFactory cf = CertificateFactory.getInstance("X.509");
                    BufferedInputStream bufis = new BufferedInputStream(bis);
                    // One asset file may hold several concatenated certificates; each
                    // generateCertificate call consumes one of them, and the loop ends when the
                    // buffered stream reports no bytes left. A file that fails to parse keeps
                    // the certificates read before it, and the next file is still read.
                    try {
                        while (bufis.available() > 0) {
                            X509Certificate anyofficeSrvcert = (X509Certificate) cf.generateCertificate(bufis);
                            certList.add(anyofficeSrvcert);
                        }
                    } catch (java.security.cert.CertificateException e) {
                        Log.e(TAG, "SDKContext addCertFromStream " + e.getMessage());
                    }
                    // The streams are closed at the end of each file. The finally block below
                    // closes them again for whichever file was being processed when an exception
                    // left the loop.
                    ins.close();
                    bos.close();
                    bis.close();
                }
            } else {
                Log.i(TAG,"SDKContext AnyOfficeSrvCA is not exist.");
            }
        }catch (java.security.cert.CertificateException e)
        {
            Log.e(TAG, "SDKContext addCertFromStream " +e.getMessage());
        }catch (IOException e) {
            Log.e(TAG, "SDKContext get AnyOfficeSrvCA  Exception:" + e );

        }finally {
            if(ins!=null)
                try {
                    ins.close();
                } catch (IOException e) {
                    Log.e(TAG, "SDKContext get AnyOfficeSrvCA  close stream IOException:");
                }
            if(bos!=null)
                try {
                    bos.close();
                } catch (IOException e) {
                    Log.e(TAG, "SDKContext get AnyOfficeSrvCA  close byteStream IOException:");
                }
            if(bis!=null)
                try {
                    bis.close();
                } catch (IOException e) {
                    Log.e(TAG, "SDKContext get AnyOfficeSrvCA  close streamInput IOException:");
                }
        }
        return certList;
    }
    /**
     *初始化方法,未初始化日志时先初始化日志，再以空用户名初始化SDK
     * @return 结果, true or false
     */
    public synchronized boolean init(Context context,String workPath){
        String logpath = Log.getLogPath();
        if (null == logpath || logpath.isEmpty()){
            // Same logging default as the option-based init, for callers that start here directly.
            Log.init(workPath+"/log",3);
        }
        // Passes a null user name, so native code initializes without a specific user.
        return init(context, null, workPath);
    }

    /**
     *初始化方法
     * @param context App的全局context，由APP传递过来
     * @return 是否成功返回 true 或 false
     */
    public synchronized boolean init(Context context,String userName,String workPath) {
        boolean bRet=false;
        Log.i(TAG, "SDKContext init get externalfiledir");
        // Called for its well-known side effect of creating the app's external files directory;
        // the returned path is not used.
        context.getExternalFilesDir(null);
        // API levels below 14 are rejected before any state changes: no preferences are cleared
        // and no receiver is registered.
        if (Build.VERSION.SDK_INT < 14) {
            Log.e(TAG, "init failed for Android api version is " + Build.VERSION.SDK_INT + ", the lowest is 14.");
            return false;
        }
        // The sandbox path is the parent of the files directory; for example,
        // /data/user/0/pkg/files gives /data/user/0/pkg.
        String sandboxPath = context.getFilesDir().getParentFile().getAbsolutePath();
        String curVersion = getCurVersion(context);
        String savedVersion = getSavedVersion(context);
        // On a first run the saved value is the default "-1", so the comparison differs from any
        // real versionName and the clearing below runs once. The new version is then saved, so
        // later runs skip the clearing until the app version changes.
        if(!savedVersion.equals(curVersion)) {
            SharedPreferences bids = context.getSharedPreferences("bids",Context.MODE_PRIVATE);
            SharedPreferences.Editor bidsEditor=bids.edit();
            // Clearing and committing empties the preference set; the XML file under shared_prefs
            // is then deleted as well. A failed delete is only logged and init goes on.
            bidsEditor.clear().commit();
            File file = new File(sandboxPath+"/shared_prefs/bids.xml");
            bRet=file.delete();
            if (!bRet){
                Log.e(TAG, "init failed for Android api version is " + Build.VERSION.SDK_INT + ", delete error.");
            }

            SharedPreferences mac = context.getSharedPreferences("WIFI_MAC_ID",Context.MODE_PRIVATE);
            SharedPreferences.Editor macEditor=mac.edit();
            macEditor.clear().commit();
            file = new File(sandboxPath+"/shared_prefs/WIFI_MAC_ID.xml");
            bRet=file.delete();
            if (!bRet){
                Log.e(TAG, "init failed for Android api version is " + Build.VERSION.SDK_INT + ", delete error.");
            }
            updateSavedVersion(context,curVersion);
        }
        // Stores the application context rather than the passed one, so a long-lived singleton
        // does not keep an Activity alive.
        appContext = context.getApplicationContext();
        if (null == appContext) {
            sdkInitCompleted = false;
            return false;
        }
        // Listens for the screen turning on and for the user unlocking the device. Each call to
        // this method creates and registers a new receiver.
        mScreenOnReceiver = new ScreenOnReceiver();
        IntentFilter mScreenOnFilter = new IntentFilter();
        mScreenOnFilter.addAction("android.intent.action.SCREEN_ON");
        mScreenOnFilter.addAction("android.intent.action.USER_PRESENT");
        appContext.registerReceiver(mScreenOnReceiver, mScreenOnFilter);

        String packageName = context.getPackageName();
        String innerSDCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        this.workPath=workPath;
        // The true flag also reports changes under descendant URIs of the external images
        // collection to the shared SDKMdm observer.
        appContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                true, SDKMdm.contentObserver);
        // Returns 0 on success. The user name may be null, and innerSDCardPath is the root of
        // primary external storage.
        int ret = nativeInitEnv(userName, workPath, packageName, innerSDCardPath, sandboxPath);
        // The hooks are started before ret is checked, so they are set up whenever hookEnabled is
        // true, whatever nativeInitEnv returned.
        if (hookEnabled) //若开关已开启,则调用hook功能开启接口
        {
            Log.i(TAG, "Hook enabled, begin to init!");
            nativeHookNetworkEnable();
            nativeHookInit();
        }

        if (0 != ret) {
            sdkInitCompleted = false;
            return false;
        }
        // Runs only after a successful native init, just before the completion flag is set.
        AppActivityManager.getInstance().init();
        sdkInitCompleted = true;

        return true;
    }

    /**
     * 重置SDK
     * @return 是否成功返回 true 或 false
     */
    public boolean reset()
    {
        int ret = nativeResetEnv();
        // Success needs both a zero native result and an appContext, which only a three-argument
        // init that got past the context check sets.
        if (0 == ret && null != appContext) {
            return true;
        }

        return false;
    }


    /**
     * 卸载掉SDK与SDK中的各种回调等
     * @return 是否成功返回 true 或 false
     */
    public boolean uninit() {
        return true;
    }

    /**
     * 获取SDK版本
     * @return 版本号的字符串
     */
    public String getVersion() {
        return nativeGetVersion();
    }
    /**
     * 获取SDK的context，可以为业务代码更好的屏蔽函数的调用
     * @return 返回Application层面的context
     */
    public Context getAppContext() {
        return appContext;
    }


    public static String getOSVersion(){
        // For example, a RELEASE of "9" gives "Android9".
        String osVersionNum = android.os.Build.VERSION.RELEASE;
        String osName = "Android";
        return osName + osVersionNum;
    }


    public static int getOSSDKINT(){
        int osSDKVersionNum = android.os.Build.VERSION.SDK_INT;
        // Collapses the API level into two values: 19 gives -1, and 21 or above gives 1.
        if(osSDKVersionNum<21){
            return -1;
        }else
        {
            return 1;
        }
    }
    /**
     * 通过反射获取当前进程的Application context
     * @return 返回Application层面的context，失败时返回null
     */
    public  Context getContext() {
        Context context=null;
        try {
            // ActivityThread.currentApplication is static, so it is invoked with a null receiver.
            // Each listed reflection failure is logged and leaves the result null.
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method method = activityThreadClass.getMethod("currentApplication");
            context = (Application) method.invoke(null, (Object[]) null);
        }catch (java.lang.ClassNotFoundException e){
            Log.e(TAG, "getContext ClassNotFoundException:" + e.getMessage());
        }catch (java.lang.NoSuchMethodException e){
            Log.e(TAG, "getContext NoSuchMethodException:" + e.getMessage());
        }catch (java.lang.IllegalAccessException e){
            Log.e(TAG, "getContext IllegalAccessException:" + e.getMessage());
        }catch (java.lang.IllegalArgumentException e){
            Log.e(TAG, "getContext IllegalArgumentException:" + e.getMessage());
        }catch (java.lang.reflect.InvocationTargetException e){
            Log.e(TAG, "getContext InvocationTargetException:" + e.getMessage());
        }

        return context;
    }

    /**
     * 获得当前版本号
     * @param context 使用SDK的App的context，由App传递过来
     * @return 应用的versionName，获取失败时返回null
     */
    public String getCurVersion(Context context) {
        String version = null;
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // Gives null when the package is not found, and the three-argument init compares this
            // value with the saved one.
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, Arrays.toString(e.getStackTrace()));
        }

        return version;
    }

    /**
     * 拿取Sharedpreference中保存的版本号
     * @param context 使用SDK的App的context，由App传递过来
     * @return 保存的版本号，未保存时为"-1"
     */
    public String getSavedVersion(Context context) {
        SharedPreferences p = context.getSharedPreferences("sdkdata", Context.MODE_PRIVATE);
        // The default "-1" marks that no version has been stored yet.
        return p.getString("version", "-1");
    }

    /**
     * 更新Sharedpreference中存储的版本号
     * @param context 使用SDK的App的context，由App传递过来
     */
    public void updateSavedVersion(Context context, String curVersion) {
        SharedPreferences p = context.getSharedPreferences("sdkdata", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = p.edit();
        editor.putString("version", curVersion);
        // commit writes to disk synchronously, so the new version is stored before init continues.
        editor.commit();
    }

    /**
     *用户升级时，升级数据
     * @return 结果, true or false
     */
    public static boolean upgradeData(String path){
        return nativeupgradeData(path);
    }

    /**
     * 初始化加密key
     * @param context 使用SDK环境的Activity
     * @param libtfcardpath tfcard插件的路径
     * @param libpkcs11path pkcs11插件的路径
     * @return true: 成功，false: 失败
     */
    public boolean initsdkeyCtx(Context context,String libtfcardpath,String libpkcs11path){
        Log.i(TAG, "initsdkeyCtx: VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
        // Above API 18 the external files directory is touched before the native call, the same
        // way init does.
        if (Build.VERSION.SDK_INT > 18) {
            context.getExternalFilesDir(null);
        }
        int ret = nativeInitSdkeyCtx(libtfcardpath,libpkcs11path,context.getPackageName());
        if (0 != ret) {
            return false;
        }
        return true;
    }

    public void addObserver(Observable observable) {
        this.observable = observable;
    }

    public Observable getObserver() {
        return observable;
    }

    public void setMessageHandler(ISDKMessageHandler handler)
    {
        sdkMessageHandler = handler;
    }

    public ISDKMessageHandler getMessageHandler()
    {
        return sdkMessageHandler;
    }

    public void sdkHandlerMessage(Message msg)
    {
        // Messages are dropped silently when no handler has been set.
        if (null != sdkMessageHandler)
        {
            sdkMessageHandler.handleMessage(msg);
        }
    }

    public boolean resetUser(String owner)
    {
        int ret = nativeResetUser(owner);
        // Maps the native status code to a boolean: 0 is success, and any other value is failure.
        return 0 == ret;
    }

    public boolean isHookEnabled() {
        return hookEnabled;
    }

    public void setHookEnabled(boolean hookEnabled) {
        this.hookEnabled = hookEnabled;
    }

    public static void hookInit()
    {
        nativeHookInit();
    }

    public static void hookNetworkEnable()
    {
        nativeHookNetworkEnable();
    }

    public static void hookNetworkExceptionEnable(boolean defaultUseSvn)
    {
        nativeHookNetworkExceptionEnable(defaultUseSvn);
    }

    public static void hookSandboxEnable(boolean defaultUseSvn, String processName)
    {
        nativeHookSandboxEnable(defaultUseSvn, processName);
    }

    public SDKStrings.LANGUAGE_TYPE getLanguageType()
    {
        // The first computed or set value is cached, so later changes to the default locale have
        // no effect unless setLanguageType is called.
        if (null != languageType)
        {
            return languageType;
        }

        String country = Locale.getDefault().getCountry();
        // Matching uses contains. For example, zh with country TW gives traditional Chinese, zh
        // with CN gives simplified Chinese, tr gives Turkish, and anything else, such as fr, gives
        // English.
        if (Locale.getDefault().getLanguage().contains("zh"))
        {
            if (country.contains("MO") || country.contains("TW") || country.contains("HK"))
            {
                languageType = SDKStrings.LANGUAGE_TYPE.LANGUAGE_TYPE_ZH_HANT;
            }
            else
            {
                languageType = SDKStrings.LANGUAGE_TYPE.LANGUAGE_TYPE_ZH_HANS;
            }
        } else if (Locale.getDefault().getLanguage().contains("tr")) {
            languageType = SDKStrings.LANGUAGE_TYPE.LANGUAGE_TYPE_TR;
        }else
        {
            languageType = SDKStrings.LANGUAGE_TYPE.LANGUAGE_TYPE_EN;
        }

        return languageType;
    }

    public void setLanguageType(SDKStrings.LANGUAGE_TYPE languageType)
    {
        // Replaces the cached value and also switches SDKStrings, so the UI strings follow this
        // choice instead of the locale.
        this.languageType = languageType;

        Log.i(TAG, "set language type: "+languageType.name());
        SDKStrings.switchLanguage(languageType);
    }

    /**
     * 通知core 语言类型
     */
    private static final int LANGUAGE_HANS = 0;   //简体中文
    private static final int LANGUAGE_HANT = 1;   //繁体中文
    private static final int LANGUAGE_ENGLISH = 2;//英文
    private static final int LANGUAGE_OTHER = 3;  //其它

    /**
     * Turkish has no code of its own, so LANGUAGE_TYPE_TR falls through to LANGUAGE_OTHER (3).
     */
    public int getLanguageTypeforNative() {
        if (getLanguageType().equals(SDKStrings.LANGUAGE_TYPE.LANGUAGE_TYPE_ZH_HANS)) {  // zh-HANS 简体中文
            return LANGUAGE_HANS;
        } else if (getLanguageType().equals(SDKStrings.LANGUAGE_TYPE.LANGUAGE_TYPE_ZH_HANT)) { //zh-HANT
            return LANGUAGE_HANT;
        } else if (getLanguageType().equals(SDKStrings.LANGUAGE_TYPE.LANGUAGE_TYPE_EN)) {
            return LANGUAGE_ENGLISH;
        } else {
            return LANGUAGE_OTHER;
        }
    }

    /**
     *初始化时记录的锁定时间点(ms)，未开启LockWhenInit时为0
     */
    public long initlocktime;
    /**
     * 记录语言类型
     */
    private SDKStrings.LANGUAGE_TYPE languageType;
    /**
     * Holds only the receiver registered most recently by the three-argument init.
     */
    private ScreenOnReceiver mScreenOnReceiver;
    /**
     *初始化方法，内部实际函数
     */
    private static native String nativeGetVersion();
    private static native int nativeInitSdkeyCtx(String libtfcardpath,String libpkcs11path,String pkgName);
    private static native int nativeSetClearPath(String temp);
    private static native int nativeSetUpgradeExcludePath(String temp);
    private static native boolean nativeupgradeData(String path);
    /**
     * A return value of 0 means success, and the three-argument init treats every other value as
     * failure.
     */
    private static native int nativeInitEnv(String user,String workPath, String appPackage, String innerSDCardPath, String sandboxPath);
    private static native int nativeResetEnv();
    private static native int nativeResetUser(String currentuser);
    private static native void nativeHookInit();
    private static native void nativeHookNetworkEnable();
    private static native void nativeHookNetworkExceptionEnable(boolean defaultUseSvn);
    private static native void nativeHookSandboxEnable(boolean defaultUseSvn, String processName);
    private static native void nativeTunnelSwitch(boolean status);
    /**
     * The init methods call this and the next function for their side effects only and ignore the
     * int results.
     */
    private static native int nativeSetEnableUnifiedAccountStatus(boolean isEnable);
    private static native int nativeSetShouldShieldIntrannetOnCarrier(boolean isShield);
    private static native void nativeSDKeySwitch(boolean sdkeyswitch);
    private static native void nativeSetEnableMdmCheckStatus(boolean isEnable);

    /**
     *设置是否使用KMC
     *@param status true代表使用KMC
     */
    private static native int nativeSetUseKMC(boolean status);
    /**
     *初始化方法
     *@param status 是否开启应用级隧道,true代表开启
     */
    private static native void nativeSetAppVPNEnabled(boolean status);
}
