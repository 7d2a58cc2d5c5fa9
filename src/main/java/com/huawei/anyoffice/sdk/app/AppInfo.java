package com.huawei.anyoffice.sdk.app;

/**
 * Update information for one app, filled by Gson from the update check's answer. This is the
 * smallest form the code uses (brought in with the documents part, which needs AppManager to
 * build); the app-update work names its other fields.
 */
public class AppInfo
{
    private boolean canDoSelfInstall;

    public boolean isCanDoSelfInstall()
    {
        return canDoSelfInstall;
    }

    public void setCanDoSelfInstall(boolean canDoSelfInstall)
    {
        this.canDoSelfInstall = canDoSelfInstall;
    }
}
