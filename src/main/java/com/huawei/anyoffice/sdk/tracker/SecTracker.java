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
     * The super constructor pushes type 1 info before shouldGetUserInfo is set, so it is run again
     * here to push the basic info with the user info.
     */
    private SecTracker() {
        super(1);
        shouldGetUserInfo = true;
        reFreshInfo();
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
