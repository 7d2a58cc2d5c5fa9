/*
 * Keeps track of the foreground activity. A lazily created singleton registers itself for
 * lifecycle callbacks on the Application held by SDKContext. It records the activity on each
 * resume and clears the record when that same activity pauses. init has an effect only once
 * SDKContext returns an Application context.
 */
package com.huawei.anyoffice.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * 记录整个App当前处于前台的Activity
 */
public class AppActivityManager implements Application.ActivityLifecycleCallbacks {
    private static AppActivityManager instance = null;
    /**
     * The weak reference keeps the manager from holding a finished activity alive. It starts
     * empty, so getTopActivity returns null before the first resume.
     */
    private WeakReference<Activity> topActivity = new WeakReference<Activity>(null);
    private Application application = null;

    public static synchronized AppActivityManager getInstance() {
        if (null == instance) {
            instance = new AppActivityManager();
        }
        return instance;
    }

    /**
     * 在SDKContext初始化完成后调用，注册Activity生命周期回调（只注册一次）
     */
    public synchronized void init() {
        Context context = SDKContext.getInstance().getAppContext();
        // A null or non-Application context skips registration. The same Application returns
        // early, so the callbacks are never registered twice.
        if (!(context instanceof Application) || context == application) {
            return;
        }
        if (null != application) {
            // When the Application changes, the old registration is dropped before the new one is
            // made.
            application.unregisterActivityLifecycleCallbacks(this);
        }
        application = (Application) context;
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * @return 当前处于前台的Activity，没有时返回null
     */
    public Activity getTopActivity() {
        return topActivity.get();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        topActivity = new WeakReference<Activity>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // The record is cleared only if the paused activity is the one recorded. A late pause of
        // an activity that is no longer on top then leaves the newer activity in place.
        if (topActivity.get() == activity) {
            topActivity = new WeakReference<Activity>(null);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
