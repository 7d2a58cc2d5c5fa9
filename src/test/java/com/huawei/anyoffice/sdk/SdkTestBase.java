package com.huawei.anyoffice.sdk;

import android.app.Application;

import com.huawei.anyoffice.sdk.log.Log;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import stubs.natives.Gateway;
import stubs.natives.ShadowLog;
import stubs.natives.ShadowLoginAgent;
import stubs.natives.ShadowSDKContext;

/** Starts each test from a fresh SDK (the SDK's singletons live as long as the sandbox). */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected Application app;
    protected File workDir;

    @Before
    public void freshSdk() {
        app = RuntimeEnvironment.getApplication();
        workDir = new File(app.getFilesDir(), "sdk");
        resetSdk();
    }

    @After
    public void cleanUp() {
        resetSdk();
    }

    protected static void resetSdk() {
        ReflectionHelpers.setStaticField(SDKContext.class, "instance", null);
        // no activity of an earlier test stays "in front"
        ReflectionHelpers.setStaticField(AppActivityManager.class, "instance", null);
        ReflectionHelpers.setStaticField(Log.class, "logPath", null);
        ShadowSDKContext.resetState();
        ShadowLog.resetState();
        Gateway.reset();
        ShadowLoginAgent.resetState();
        ReflectionHelpers.setStaticField(com.huawei.anyoffice.sdk.login.LoginAgent.class, "instance", null);
    }

    /** Starts the SDK as a host app does. */
    protected boolean startSdk() {
        SDKContextOption option = new SDKContextOption();
        option.setContext(app);
        option.setWorkPath(workDir.getAbsolutePath());
        return SDKContext.getInstance().init(option);
    }
}
