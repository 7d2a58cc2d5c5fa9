package com.huawei.anyoffice.sdk.lockscreen;

import android.content.Context;
import android.content.Intent;

import com.huawei.anyoffice.sdk.keyspace.KeySpace;
import com.huawei.anyoffice.sdk.log.Log;

/**
 * Chooses the screen shown when the app locks: the timeout relogin screen under lock policy "2",
 * the gesture screen otherwise.
 */
public class TimeOutReLoginManager
{
    /**
     * GESTURE/isOpenLockScreenPolicy value of the timeout relogin view
     */
    public static final int TIMEOUT_RELOGIN_VIEW = 2;
    
    /**
     * @return the lock view kind stored in GESTURE/isOpenLockScreenPolicy: 0 off, 1 gesture, 2
     *         timeout relogin; a missing or non-numeric value counts as 0
     */
    public static int getTimeOutReLoginView()
    {
        String policy = KeySpace.getGroupItemPrivate("GESTURE", "isOpenLockScreenPolicy");
        // \\d+ admits only unsigned ASCII digits, so "-1" or " 2" count as 0; a digit string too
        // large for int makes parseInt throw NumberFormatException.
        if (null != policy && policy.matches("\\d+"))
        {
            return Integer.parseInt(policy);
        }
        return 0;
    }
    
    /**
     * Starts the timeout relogin screen under view 2, otherwise the gesture screen through
     * GestureManager.startSetGestureActivity with the same arguments.
     * 
     * @param activity the context to start from
     * @param isFixPwd gesture screen only: open the fixed-password (setup) screen
     * @param cannotBack gesture screen only: hide the back button
     * @return whether a screen was started
     */
    public static boolean startSetGestureOrLoginViewActivity(Context activity, boolean isFixPwd, boolean cannotBack)
    {
        // Every view but 2, including 0, goes to the gesture screen; the null check below covers
        // only the relogin path.
        if (TIMEOUT_RELOGIN_VIEW != getTimeOutReLoginView())
        {
            return GestureManager.startSetGestureActivity(activity, isFixPwd, cannotBack);
        }
        if (null == activity)
        {
            Log.i(GestureManager.TAG, "startReLogin failed by Activity is null");
            return false;
        }
        Intent intent = new Intent();
        // No FLAG_ACTIVITY_NEW_TASK is set, so the context should be an Activity.
        intent.setClass(activity, TimeOutReLoginActivity.class);
        activity.startActivity(intent);
        Log.i(GestureManager.TAG, "startTimeOutReLoginActivity success");
        return true;
    }
}
