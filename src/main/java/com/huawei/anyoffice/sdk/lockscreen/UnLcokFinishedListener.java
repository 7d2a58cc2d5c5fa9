package com.huawei.anyoffice.sdk.lockscreen;

/**
 * 解锁完成监听：手势、指纹或设置手势密码完成解锁后回调
 */
public interface UnLcokFinishedListener
{
    /**
     * Called on the UI thread after the lock screen has been unlocked and asked to finish.
     */
    void unLcokFinished();
}
