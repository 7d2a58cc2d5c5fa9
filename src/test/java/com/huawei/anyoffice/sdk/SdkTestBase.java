package com.huawei.anyoffice.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.huawei.anyoffice.sdk.log.Log;
import com.huawei.anyoffice.sdk.login.LoginParam;
import com.huawei.svn.sdk.webview.SvnWebViewProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import stubs.natives.Gateway;
import stubs.natives.ShadowLog;
import stubs.natives.ShadowLoginAgent;
import stubs.natives.ShadowSDKContext;

/** Starts each test from a fresh SDK (the SDK's singletons live as long as the sandbox). */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected Application app;
    protected File workDir;

    /**
     * Runs before each test as well as after, so a test that failed midway leaves nothing behind.
     */
    @Before
    public void freshSdk() {
        app = RuntimeEnvironment.getApplication();
        workDir = new File(app.getFilesDir(), "sdk");
        resetSdk();
    }

    @After
    public void cleanUp() throws InterruptedException {
        // The secure keyboard masks a typed character 500 ms later from a thread of its own. Its
        // message must reach the main looper before the test ends: one posted while the next test
        // starts runs before Robolectric has an application again.
        awaitThreadsIn(com.huawei.anyoffice.sdk.ui.keyboard.MSafeKeyboardUtil.class.getName() + "$");
        resetSdk();
    }

    /** Waits (bounded) for the other threads now running code of a class whose name starts so. */
    protected static void awaitThreadsIn(String classPrefix) throws InterruptedException {
        // A snapshot: threads started after this line are not waited for.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread == Thread.currentThread()) {
                continue;
            }
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().startsWith(classPrefix)) {
                    // At most 2 s per thread, then the test goes on. The break means each thread
                    // is joined only once.
                    thread.join(2000);
                    break;
                }
            }
        }
    }

    protected static void resetSdk() {
        // Nulled singletons are rebuilt by the next getInstance().
        ReflectionHelpers.setStaticField(SDKContext.class, "instance", null);
        // no activity of an earlier test stays "in front"
        ReflectionHelpers.setStaticField(AppActivityManager.class, "instance", null);
        // Cleared because init keeps a log path set before it, which would carry over into the
        // next test.
        ReflectionHelpers.setStaticField(Log.class, "logPath", null);
        ShadowSDKContext.resetState();
        ShadowLog.resetState();
        Gateway.reset();
        ShadowLoginAgent.resetState();
        stubs.natives.ShadowWiFiConfigTool.resetState();
        ReflectionHelpers.setStaticField(com.huawei.anyoffice.sdk.login.LoginAgent.class, "instance", null);
        // device and network services: their singletons and the stand-ins' tunnel, queue and clipboard
        ReflectionHelpers.setStaticField(com.huawei.anyoffice.sdk.network.NetStatusManager.class, "instance", null);
        // A long field, so the value must be 0L.
        ReflectionHelpers.setStaticField(com.huawei.anyoffice.sdk.network.ScreenOnReceiver.class, "lastReceiveTime", 0L);
        ReflectionHelpers.setStaticField(com.huawei.anyoffice.sdk.tracker.Tracker.class, "mTracker", null);
        ReflectionHelpers.setStaticField(com.huawei.anyoffice.sdk.tracker.SecTracker.class, "mTracker", null);
        ReflectionHelpers.setStaticField(com.huawei.anyoffice.sdk.sandbox.SDKClipboard.class, "instance", null);
        com.huawei.anyoffice.sdk.mdm.SDKMdm.setMdmListener(null);
        stubs.natives.ShadowNetStatusManager.resetState();
        stubs.natives.ShadowNetStatusUtils.resetState();
        stubs.natives.ShadowTracker.resetState();
        stubs.natives.ShadowSDKClipboard.resetState();
        ReflectionHelpers.setStaticField(SvnWebViewProxy.class, "instance", null);
        // Restores the values the proxy starts with, so the address lists from one test do not
        // reach the next.
        ReflectionHelpers.setStaticField(SvnWebViewProxy.class, "defaultUseSvn", true);
        ReflectionHelpers.setStaticField(SvnWebViewProxy.class, "policyBlackAddressList", null);
        ReflectionHelpers.setStaticField(SvnWebViewProxy.class, "policyWhiteAddressList", null);
        ReflectionHelpers.setStaticField(com.huawei.anyoffice.sdk.share.WeChat.class, "weChat", null);
        // Drops the requests the WeChat stub recorded.
        com.tencent.mm.sdk.openapi.WXAPIFactory.forgetRequests();
        ReflectionHelpers.setStaticField(com.huawei.anyoffice.sdk.download.DownloadManager.class, "instance", null);
        // the browser settings a host makes (SDKWebview, WebApp)
        com.huawei.anyoffice.sdk.ui.SDKWebview.setSSOCallback(null);
        com.huawei.anyoffice.sdk.ui.SDKWebview.setUseCache(false);
        ReflectionHelpers.setStaticField(com.huawei.anyoffice.sdk.ui.SDKWebview.class, "appname", null);
        ReflectionHelpers.setStaticField(com.huawei.anyoffice.sdk.ui.SDKWebview.class, "appnameflag", false);
        com.huawei.anyoffice.sdk.web.WebApp.setShowSecurityWarnings(true);
    }

    /** Polls (bounded, about 3 s) while idling the main looper. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        boolean met = condition.getAsBoolean();
        // At most 300 rounds of 10 ms plus looper idling, about 3 s. A condition already true
        // returns at once, without idling.
        for (int i = 0; i < 300 && !met; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            met = condition.getAsBoolean();
        }
        assertTrue("timed out", met);
    }

    /** A silent auto-login param as a host builds it; a null host leaves the address out. */
    protected static LoginParam silentLoginParam(String host, String user, String password) {
        LoginParam param = new LoginParam();
        if (null != host) {
            // Left unresolved so no name lookup happens. The port is always 8443.
            param.setInternetAddress(InetSocketAddress.createUnresolved(host, 8443));
        }
        // UserInfo is an inner class, so it is created through the param.
        LoginParam.UserInfo info = param.new UserInfo();
        info.userName = user;
        info.password = password;
        param.setUserInfo(info);
        param.setAutoLoginType(LoginParam.AutoLoginType.auto_login_enable);
        param.setLoginBackground(true);
        return param;
    }

    /** Starts the SDK as a host app does. */
    protected boolean startSdk() {
        SDKContextOption option = new SDKContextOption();
        option.setContext(app);
        option.setWorkPath(workDir.getAbsolutePath());
        // Only the context and work path are set; everything else keeps the option's defaults.
        return SDKContext.getInstance().init(option);
    }
}
