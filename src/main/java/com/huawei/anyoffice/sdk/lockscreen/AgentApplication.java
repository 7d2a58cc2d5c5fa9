package com.huawei.anyoffice.sdk.lockscreen;

import android.app.Activity;

import com.huawei.anyoffice.sdk.AppActivityManager;
import com.huawei.anyoffice.sdk.ui.SDKBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of the SDK's live activities: SDKBaseActivity screens register in onCreate and leave in
 * onDestroy, the lock screens through the "extra" list. It is a plain singleton, so the host app
 * needs no Application subclass.
 */
public class AgentApplication
{
    /**
     * Created eagerly with the class, so getInstance needs no lock.
     */
    private static final AgentApplication INSTANCE = new AgentApplication();
    
    /**
     * SDKBaseActivity screens
     */
    private final List<Activity> activityList = new ArrayList<Activity>();
    
    /**
     * Lock screens (GesturePasswordActivity, TimeOutReLoginActivity)
     */
    private final List<Activity> extraActivityList = new ArrayList<Activity>();
    
    private AgentApplication()
    {
    }
    
    public static AgentApplication getInstance()
    {
        return INSTANCE;
    }
    
    /**
     * Duplicates are not checked.
     */
    public synchronized void addActivity(Activity activity)
    {
        activityList.add(activity);
    }
    
    /**
     * Removes one occurrence; an activity added twice stays listed once after its first removal.
     */
    public synchronized void removeActivity(Activity activity)
    {
        activityList.remove(activity);
    }
    
    public synchronized void addExtraActivity(Activity activity)
    {
        extraActivityList.add(activity);
    }
    
    public synchronized void removeExtraActivity(Activity activity)
    {
        extraActivityList.remove(activity);
    }
    
    /**
     * Finishes every tracked activity in both lists. Each one leaves its list in its own
     * onDestroy, so the lists are copied first.
     */
    public void onTerminate()
    {
        List<Activity> all = new ArrayList<Activity>();
        synchronized (this)
        {
            all.addAll(activityList);
            all.addAll(extraActivityList);
        }
        // finish() is called outside the lock; each activity later removes itself, which takes the
        // same lock.
        for (Activity activity : all)
        {
            activity.finish();
        }
    }
    
    /**
     * @return true when a tracked activity is resumed: an SDKBaseActivity by its running status, a
     *         lock screen when it is the app's resumed activity
     */
    public synchronized boolean isForeground()
    {
        for (Activity activity : activityList)
        {
            if (activity instanceof SDKBaseActivity
                && SDKBaseActivity.FOREGROUND == ((SDKBaseActivity)activity).getRunningStatus())
            {
                return true;
            }
        }
        // Lock screens are not SDKBaseActivity and have no running status here, so one counts only
        // when it is the top activity.
        Activity top = AppActivityManager.getInstance().getTopActivity();
        return null != top && extraActivityList.contains(top);
    }
}
