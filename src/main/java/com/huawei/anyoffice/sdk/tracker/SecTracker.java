package com.huawei.anyoffice.sdk.tracker;

import com.huawei.anyoffice.sdk.SDKPolicy;
import com.huawei.anyoffice.sdk.exception.UserNotAuthenticatedException;

/**
 * Tracker variant with type 1 that always attaches user name and device id.
 */
public class SecTracker extends Tracker {
    private static SecTracker mTracker = null;

    /**
     * Lazy singleton without locking; first use from two threads can create two instances.
     */
    public static SecTracker getTracker() {
        if (null == mTracker) {
            mTracker = new SecTracker();
        }

        return mTracker;
    }

    /**
     * The super constructor runs reFreshInfo() before these fields are set, so the first basic
     * info goes out with type 0 and no user info.
     */
    private SecTracker() {
        type = 1;
        shouldGetUserInfo = true;
    }

    @Override
    protected void reFreshPolicy() {
        try {
            // An unauthenticated user keeps the previous flag value.
            trackerEnable = SDKPolicy.getInstance().secTrackerEnable();
        } catch (UserNotAuthenticatedException e) {

        }
    }

}
