/*
 * Keeps the lock-screen and fingerprint settings of the SDK as string flags in the private
 * "GESTURE" group of KeySpace, and launches GesturePasswordActivity to set a gesture password.
 * Setters write a flag and getters read it back. The fingerprint code and the lock time fall back
 * to a default when the stored value is missing or unrecognised, so callers never get null for
 * them. canUseTouchID and needEnableTouchID together decide whether fingerprint unlock can be
 * offered, and FingerprintUtil reuses the permission and class checks here. The only in-memory
 * state is the isOpenTask flag, which resetLockTimes clears along with the stored retry counters.
 */
package com.huawei.anyoffice.sdk.lockscreen;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

import com.huawei.anyoffice.sdk.SDKContext;
import com.huawei.anyoffice.sdk.keyspace.KeySpace;
import com.huawei.anyoffice.sdk.log.Log;
import com.huawei.anyoffice.sdk.ui.SDKBaseActivity;

public class GestureManager
{
    /**
     * Log tag shared with FingerprintUtil, so both classes log under one name.
     */
    static final String TAG = "GestureManager";
    
    /**
     * Codes stored under the useFingerprint key: 0 means never chosen, 1 off, 2 on.
     */
    public static final String TOUCHID_NOT_SET = "0";
    
    public static final String TOUCHID_CLOSE = "1";
    
    public static final String TOUCHID_OPEN = "2";
    
    /**
     * Held only in memory, so it is not persisted across a restart; resetLockTimes sets it back to
     * false.
     */
    private static boolean isOpenTask = false;
    
    public static void setIsOpenTask(boolean isOpen)
    {
        isOpenTask = isOpen;
    }
    
    public static boolean getIsOpenTask()
    {
        return isOpenTask;
    }

    /**
     * Asks the package manager whether this app holds USE_FINGERPRINT, using the SDK's application
     * context rather than one supplied by the caller.
     */
    static boolean hasTouchPermission()
    {
        PackageManager pm = SDKContext.getInstance().getAppContext().getPackageManager();
        return (PackageManager.PERMISSION_GRANTED == pm.checkPermission("android.permission.USE_FINGERPRINT",
                SDKContext.getInstance().getAppContext().getPackageName()));
    }

    /**
     * Probes for the compat class by name, and a ClassNotFoundException yields false; callers
     * check this before touching FingerprintManagerCompat.
     */
    static boolean isSupJarHasTouchMethod()
    {
        try
        {
            Class.forName("android.support.v4.hardware.fingerprint.FingerprintManagerCompat");
        }
        catch (ClassNotFoundException e)
        {
            return false;
        }
        return true;
    }
    
    /**
     * Unlike callFingerPrint, this does not check enrolled fingerprints; needEnableTouchID covers
     * that separately.
     */
    public static boolean canUseTouchID()
    {
        Context context = SDKContext.getInstance().getAppContext();
        // The KeyguardManager is fetched up front but only consulted after the class, hardware and
        // permission checks pass; the first failing check decides the false result.
        KeyguardManager km = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
        if (!isSupJarHasTouchMethod())
        {
            Log.e(TAG, "APP need use the new android.support.v4 has FingerprintManagerCompat.");
            return false;
        }
        FingerprintManagerCompat managerCompat = FingerprintManagerCompat.from(context);
        if (!managerCompat.isHardwareDetected())
        {
            Log.e(TAG, "Hardware not support.");
            return false;
        }
        if (!hasTouchPermission())
        {
            Log.e(TAG, "APP not granted Fingerprint permission.");
            return false;
        }
        
        if (!km.isKeyguardSecure())
        {
            Log.e(TAG, "device not in KeyguardSecure.");
            return false;
        }
        return true;
    }
    
    public static boolean needEnableTouchID()
    {
        Context context = SDKContext.getInstance().getAppContext();
        FingerprintManagerCompat managerCompat = FingerprintManagerCompat.from(context);
        // Returns true only when at least one fingerprint is enrolled; it uses
        // FingerprintManagerCompat without checking that the class exists, so canUseTouchID should
        // be called first.
        if (!managerCompat.hasEnrolledFingerprints())
        {
            Log.e(TAG, "device not hasEnrolledFingerprints.");
            return false;
        }
        return true;
    }
    
    public static void setTouchIDEnableStatus(String enable)
    {
        // Any value other than TOUCHID_OPEN or TOUCHID_CLOSE, including null, is stored as "0", so
        // an unknown input resets the choice to not set.
        if (TOUCHID_OPEN.equals(enable))
        {
            KeySpace.setGroupItemPrivate("GESTURE", "useFingerprint", "2");
            Log.i(TAG, "app set flag useFingerprint.");
        }
        else if (TOUCHID_CLOSE.equals(enable))
        {
            KeySpace.setGroupItemPrivate("GESTURE", "useFingerprint", "1");
            Log.i(TAG, "app set flag not useFingerprint.");
        }
        else
        {
            KeySpace.setGroupItemPrivate("GESTURE", "useFingerprint", "0");
            Log.i(TAG, "app not set useFingerprint flag.");
        }
    }
    
    public static String getTouchIDLockCode()
    {
        String useFingerprint = KeySpace.getGroupItemPrivate("GESTURE", "useFingerprint");
        Log.e(TAG, "useFingerprint=" + useFingerprint);
        // Normalises the stored value: a null or unrecognised entry, for example "3", comes back
        // as TOUCHID_NOT_SET.
        if (TOUCHID_OPEN.equals(useFingerprint))
        {
            return TOUCHID_OPEN;
        }
        else if (TOUCHID_CLOSE.equals(useFingerprint))
        {
            return TOUCHID_CLOSE;
        }
        return TOUCHID_NOT_SET;
    }
    
    /**
     * 判断用户有没有配置手势密码
     * 
     * @return true 为配置 false 为未配置
     */
    public static boolean isConfigGesture()
    {
        String isConfigGesture = KeySpace.getGroupItemPrivate("GESTURE", "isConfigGesture");
        Log.e(TAG, "isConfigGesture=" + isConfigGesture);
        
        // Only the exact string "1" counts as configured; a missing entry, or the "0" written by
        // cleanGesturePassword, means no gesture is set.
        if (null == isConfigGesture)
        {
            return false;
        }
        if (isConfigGesture.equals("1"))
        {
            return true;
        }
        return false;
    }
    
    /**
     * 允许应用对手势密码锁定时间的更改
     * 
     * @param lockTime 应用自定义手势密码锁定时间
     */
    public static void setGestureLockTime(long lockTime)
    {
        String lockTimes = String.valueOf(lockTime);
        KeySpace.setGroupItemPrivate("GESTURE", "lockTime", lockTimes);
        // Reads the value back only to log what KeySpace now holds; negative times are stored too,
        // but getGestureLockTime ignores them because they fail its digits-only check.
        String appSetLockTime = KeySpace.getGroupItemPrivate("GESTURE", "lockTime");
        Log.e(TAG, "appSetLockTime=" + appSetLockTime);
        
    }
    
    /**
     * 重置手势密码验证次数
     * 
     */
    public static void resetLockTimes()
    {
        // 辅助全局变量进行相应的清理
        setIsOpenTask(false);
        // 启动手势密码界面的标识置为否
        KeySpace.setGroupItemPrivate("GESTURE", "hasAppOpenLockActivity", "0");
        // 设置初始尝试次数
        KeySpace.setGroupItemPrivate("GESTURE", "gestureTryTimes", "5");
        // 解除账号锁定
        KeySpace.setGroupItemPrivate("GESTURE", "accountLocked", "0");
        // Records the reset moment in epoch milliseconds as the new lockstart, alongside the
        // restored count of five tries.
        KeySpace.setGroupItemPrivate("GESTURE", "lockstart", String.valueOf(System.currentTimeMillis()));
    }
    
    /**
     * 清除账号的手势密码配置标识
     * 
     * @param isclear 是否清除
     */
    public static void cleanGesturePassword(boolean isclear)
    {
        // 如果为清除手势密码
        if (isclear)
        {
            // 设置为0，没有设置的标识
            KeySpace.setGroupItemPrivate("GESTURE", "isConfigGesture", "0");
            // Read back only for the log line; a false argument leaves the stored flag untouched.
            String configGesture = KeySpace.getGroupItemPrivate("GESTURE", "isConfigGesture");
            Log.e(TAG, "clean Gesture by cleanGesturePassword:" + configGesture);
            
        }
    }
    
    /**
     * 从keyspace中获取手势密码锁定时间，如果没有，则返回默认时间180000毫秒
     * 
     * @return 描 述：获取keyspace中保存的退到后台多久后锁定手势密码界面的时间
     */
    public static long getGestureLockTime()
    {
        String lockTime = KeySpace.getGroupItemPrivate("GESTURE", "lockTime");
        
        // Accepts only unsigned digit strings: "60000" gives 60000, while null, "" or "-1" fall
        // through to the 180000 ms default.
        if (lockTime != null && lockTime.matches("\\d+"))
        {
            return Long.parseLong(lockTime);
        }
        Log.e(TAG, "keyspace no lockTime,use defaultLockTime");
        return Long.parseLong("180000");
    }
    
    /**
     * 设置总开关
     */
    public static void setGlobalLockScreenEnable(boolean global)
    {
        // Writes the global policy flag that setLockScreenEnable reads: "1" for on, "0" for off.
        if (global)
        {
            KeySpace.setGroupItemPrivate("GESTURE", "isOpenLockScreenPolicy", "1");
            Log.e(TAG, "OpenGlobalLockScreenPolicy  success");
            
        }
        else
        {
            KeySpace.setGroupItemPrivate("GESTURE", "isOpenLockScreenPolicy", "0");
            Log.e(TAG, "CloseGlobalLockScreenPolicy  success");
            
        }
    }
    
    /**
     * 设置锁屏
     */
    public static void setLockScreenEnable(boolean isEnable)
    {
        // Both branches of the enable path store "1" under AppOpenLockScreen. Only when the global
        // policy is stored as exactly "0" does it also open the set-gesture screen on the current
        // top activity; a missing policy entry takes the first branch.
        if (isEnable)
        {
            // 打开锁屏开关
            if (!"0".equals(KeySpace.getGroupItemPrivate("GESTURE", "isOpenLockScreenPolicy")))
            {
                KeySpace.setGroupItemPrivate("GESTURE", "AppOpenLockScreen", "1");
                
            }
            else
            {
                KeySpace.setGroupItemPrivate("GESTURE", "AppOpenLockScreen", "1");
                startSetGestureActivity(SDKBaseActivity.getmTopActivity(), false, false);
            }
            
        }
        else
        {
            // 关闭锁屏开关
            KeySpace.setGroupItemPrivate("GESTURE", "AppOpenLockScreen", "0");
        }
    }
    
    /**
     * 启动设置手势密码界面
     * 
     * @param activity 描 述：activity
     * @param isFixPwd 描 述：手势密码
     * @param cannotBack 描 述：是否不可返回
     * @return 描 述：是否成功启动界面
     */
    public static synchronized boolean startSetGestureActivity(Context activity, boolean isFixPwd, boolean cannotBack)
    {
        // Synchronized on the class, so concurrent launch requests run one at a time; a null
        // context returns false without starting anything.
        if (null == activity)
        {
            Log.i(TAG, "startLock failed by Activity is null");
            return false;
        }
        
        Intent intent = new Intent();
        intent.putExtra("isFixPwd", isFixPwd);
        intent.putExtra("isCannotBack", cannotBack);
        // The extras isFixPwd and isCannotBack carry both flags to GesturePasswordActivity.
        intent.setClass(activity, GesturePasswordActivity.class);
        activity.startActivity(intent);
        Log.i(TAG, "startSetGestureActivity  success");
        return true;
    }
    
    public static boolean startSetGestureActivityEx(Context activity, boolean isFixPwd, boolean cannotBack,
        boolean isTop)
    {
        
        // When isTop is set and a gesture is already configured, the launch is skipped but true is
        // still returned, so callers treat the screen as shown; otherwise it defers to
        // startSetGestureActivity.
        if (isTop && isConfigGesture())
        {
            Log.e(TAG, "Current Activity is GestureActivity, so not start lock.");
            return true;
        }
        return startSetGestureActivity(activity, isFixPwd, cannotBack);
    }
}
