/*
 * Entry point: message id 0 makes both tracker singletons rebuild and push their basic info; other
 * ids do nothing.
 */
package com.huawei.anyoffice.sdk.tracker;

public class Bridge {
    public static void javaBridge(int messageid) {
        if (0 == messageid) {
            Tracker.getTracker().reFreshInfo();
            SecTracker.getTracker().reFreshInfo();
        }
    }
}
