/*
 * Base activity that adds an idle lock screen, a watermark and a screenshot policy to each screen
 * that extends it. User input (touches, key presses and text edits) stores the time in the static
 * lastTouchTimer and starts a touch timer that copies that time into the KeySpace value
 * GESTURE/lockstart. A lock timer started in onResume measures idle time from the later of those
 * two times, and opens the gesture or re-login view once that idle time passes GESTURE/lockTime.
 * onResume also reads KeySpace flags to decide whether a lock is already pending, then records the
 * activity as the static top activity that the timers, refreshPolicy and closeLockActivity act on.
 * Both timers stop in onPause and onDestroy.
 */
package com.huawei.anyoffice.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.huawei.anyoffice.sdk.SDKContext;
import com.huawei.anyoffice.sdk.SDKContextOption;
import com.huawei.anyoffice.sdk.SDKPolicy;
import com.huawei.anyoffice.sdk.exception.UserNotAuthenticatedException;
import com.huawei.anyoffice.sdk.keyspace.KeySpace;
import com.huawei.anyoffice.sdk.lockscreen.AgentApplication;
import com.huawei.anyoffice.sdk.lockscreen.GestureManager;
import com.huawei.anyoffice.sdk.lockscreen.GesturePasswordActivity;
import com.huawei.anyoffice.sdk.lockscreen.TimeOutReLoginManager;
import com.huawei.anyoffice.sdk.log.Log;
import com.huawei.anyoffice.sdk.sandbox.SDKScreenShot;
import com.huawei.shield.WedgeClass;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * BaseActivity
 *
 */
@WedgeClass("Landroid/app/Activity;")
public class SDKBaseActivity extends Activity {
    /**
     * The native libraries load once, when the class is initialised; if one is missing the error
     * is only logged, so the class still loads.
     */
    static
    {
        try
        {
            System.loadLibrary("svnapi");
            System.loadLibrary("anyofficesdk");
        }
        catch (UnsatisfiedLinkError err)
        {
            Log.e("SDKBaseActivity", "static block: java.lang.UnsatisfiedLinkError");
        }
        
    }
    /**
     * 前台状态
     */
    public static final int FOREGROUND = 1;
    /**
     * 后台运行状态
     */
    public static final int BACKGROUND = 0;
    /**
     * 停止锁屏Timer
     */
    public static final int STOPLOCKTIMER = 1;
    /**
     * 停止点击计时Timer
     */
    public static final int STOPTOCHTIMER = 2;
    
    /**
     * 运行状态
     */
    private int runningStatus = BACKGROUND;
    
    /**
     * Timer
     */
    private Timer mLockTimer, mTouchTimer;
    /**
     * TimerTask
     */
    private LockTask mLockTask;
    /**
     * touch Task
     */
    private TouchTask mTouchTask;

    /**
     * 获取运行状态
     *
     * @return 0 :后台运行 1:前台运行
     */
    public int getRunningStatus() {
        return runningStatus;
    }

    /**
     * 设置运行状态：后台或前台
     *
     * @param runningStatus 0 后台 1 前台
     */
    public void setRunningStatus(int runningStatus) {
        this.runningStatus = runningStatus;
    }

    /**
     * 用来存储触摸事件时间戳 按触摸时间处理锁屏
     */
    
    private long handledTouchTime = 0;
    /**
     * True from the first run of a touch task until that task stops; together with a null
     * mTouchTimer it keeps a second touch timer from being started.
     */
    private boolean touchTimerStatus = false;
    /**
     * Static, so every instance shares one last-input time, in milliseconds from
     * System.currentTimeMillis; it stays 0 until the first counted input.
     */
    public static long lastTouchTimer = 0; // 记录touch时间
    /**
     * Refreshed from KeySpace in each onResume and may become null when the key is absent; every
     * test puts the constant first ("1".equals), so null reads as not configured.
     */
    private String isConfigGesture = "0";
    /**
     * Weak, so a finished activity can still be collected; set at the end of each onResume and
     * cleared by closeLockActivity.
     */
    private static WeakReference<Activity> mTopActivity = null;
    /**
     * Created by the first onCreate and so bound to that thread's looper; refreshPolicy posts
     * through it.
     */
    private static Handler mHandle = null;

    /**
     * Static, so setNotStartTimer affects all instances; while true, input does not update
     * lastTouchTimer and no lock is started from onResume.
     */
    private static boolean notStartTimer = false; // 不冻结时间
    private WaterMarkView.WatermarkConfig mWaterMarkConfig;
    private LinearLayout mWaterMarkView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and removed again in onDestroy.
        AgentApplication.getInstance().addActivity(this);
        touchTimerStatus = false;
        // Only the first instance creates the handler; later activities reuse it.
        if (null == mHandle) {
            mHandle = new Handler();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        AgentApplication.getInstance().removeActivity(this);
        // Clearing the flag lets a later onResume start a new lock timer, since
        // shouldStartLockTimer requires it to be false.
        GestureManager.setIsOpenTask(false);

        // 销毁时再次刷新点击时间，防止最后没有获取到点击事件，时间没刷新的状况
        String lockStartTemp = KeySpace.getGroupItemPrivate("GESTURE","lockstart");
        long lockStartTime = 0;
        // A missing or non-numeric stored value counts as 0. Example: lockstart "1000" and
        // lastTouchTimer 4000 stores "4000"; lastTouchTimer 0 stores nothing.
        if (null != lockStartTemp && lockStartTemp.matches("\\d+")) {
            lockStartTime = Long.parseLong(lockStartTemp);
        }
        if (SDKBaseActivity.lastTouchTimer != 0 && lockStartTime < SDKBaseActivity.lastTouchTimer) {
            KeySpace.setGroupItemPrivate("GESTURE","lockstart", String.valueOf(SDKBaseActivity.lastTouchTimer));
        }

        // The timers stop only after the touch time has been written, so a touch task cannot run
        // after that write.
        stopTimer(STOPLOCKTIMER);
        stopTimer(STOPTOCHTIMER);

        mWaterMarkView = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        setRunningStatus(BACKGROUND);
        GestureManager.setIsOpenTask(false);
        stopTimer(STOPLOCKTIMER);
        stopTimer(STOPTOCHTIMER);
    }

    // The timer threads and the UI thread both stop the timers
    private synchronized void stopTimer(int index) {

        // Both the Timer and its task are cancelled and nulled, because a cancelled Timer cannot
        // schedule again and the next input or onResume checks for null before creating a new one.
        // Any index other than these two does nothing.
        if (index == STOPLOCKTIMER) {
            if (null != mLockTimer) {
                mLockTimer.cancel();
                mLockTimer = null;
            }
            if (null != mLockTask) {
                mLockTask.cancel();
                mLockTask = null;
            }
        } else if (index == STOPTOCHTIMER) {
            if (null != mTouchTimer) {
                mTouchTimer.cancel();
                mTouchTimer = null;
            }
            if (null != mTouchTask) {
                mTouchTask.cancel();
                mTouchTask = null;
            }
            // a touch task cancelled before its clearing run leaves no mark: the next touch starts one
            touchTimerStatus = false;
        }
    }

    private View getRootView() {
        // Returns the first child of the content frame, i.e. the layout given to setContentView,
        // or null when there is none; onResume's instanceof test turns null into no watching.
        return ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
    }
    
    /**
     * Walks the view tree depth-first, so EditText fields nested at any depth get a watcher that
     * counts typing as user activity.
     */
    private void watchEditTexts(ViewGroup viewGroup) {
        if (viewGroup == null) {
            return;
        }
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof EditText) {
                EditText et = (EditText) view;
                et.addTextChangedListener(new BaseTextWatcher());
            } else if (view instanceof ViewGroup) {
                watchEditTexts((ViewGroup) view);
            }
        }
    }
    
    private class BaseTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            
            boolean forReLoginView = false;

            // Under policy "2", typing counts as activity even when no gesture is configured;
            // otherwise a gesture must be configured ("1"). In both cases notStartTimer must be
            // false.
            if ("2".equals(KeySpace.getGroupItemPrivate("GESTURE","isOpenLockScreenPolicy"))) {
                forReLoginView = (! notStartTimer);
            } else {
                forReLoginView = ( "1".equals(isConfigGesture) && ! notStartTimer );
            }
            
            Log.e("GestureManager", " go TextWatcher");
            if ( forReLoginView ) {
                lastTouchTimer = System.currentTimeMillis();
                // One touch timer at a time: its first run comes after 10 ms, then it repeats
                // every 100 ms.
                if (null == mTouchTimer && !touchTimerStatus) {
                    mTouchTimer = new Timer();
                    mTouchTask = new TouchTask();
                    mTouchTimer.schedule(mTouchTask, 10, 100);
                }
            }
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
            
        }
        
        @Override
        public void afterTextChanged(Editable s) {
            
        }
        
    }

    // 从后台切入前台
    private void checkLockScreen() {
        // Runs before setmTopActivity, so mTopActivity still holds the previously resumed
        // activity. If that was the lock screen, it is finished and a new one is started with the
        // "cover" extra, so the lock view returns on top of this activity.
        if (null != mTopActivity && null != mTopActivity.get()
                && mTopActivity.get() instanceof GesturePasswordActivity) {
            Log.i("GestureManager", "GestureActivity finished by cover");
            mTopActivity.get().finish();
            Intent intent = new Intent();
            intent.putExtra("cover", true);
            intent.setClass(this, GesturePasswordActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // 水印展示
        SDKContextOption option = SDKContext.getInstance().getOption();
        // The watermark config comes from the SDK options, or a default one built with this
        // activity as context when none is set.
        if (null != option && option.isEnableWaterMark() ) {

            mWaterMarkConfig = option.getWaterMarkConfig();
            if (null == mWaterMarkConfig) {
                mWaterMarkConfig = new WaterMarkView.WatermarkConfig(this);
            } else {
                mWaterMarkConfig.setContext(this);
            }

            // The view is built once per instance and kept across stop and start until onDestroy
            // clears it.
            if (null == mWaterMarkView) {
                mWaterMarkView = WaterMarkView.addWaterMarkView(mWaterMarkConfig);
            }

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        WaterMarkView.updateTimestamp(mWaterMarkView);

        setRunningStatus(FOREGROUND);
        boolean isOpenGesture = false;
        
        watchEditTexts(getRootView() instanceof ViewGroup ? (ViewGroup) getRootView() : null);
        
        // KeySpace values are strings; hasAppOpenLockActivity becomes "1" when LockTask opens the
        // lock view.
        String hasAppOpenLockActivity = KeySpace.getGroupItemPrivate("GESTURE","hasAppOpenLockActivity");
        isConfigGesture = KeySpace.getGroupItemPrivate("GESTURE","isConfigGesture");
        Log.e("GestureManager", "SDKBaseActivity");
        Log.i("GestureManager", "hasAppOpenLockActivity" + hasAppOpenLockActivity);
        Log.i("GestureManager", "isConfigGesture" + isConfigGesture);
        Log.i("GestureManager", "This Activity need to Lock Screen or not:" + notStartTimer);
        
        boolean shouldStartLockTimer = false;
        boolean lockWasPending = false;
        boolean checkInitLockTime = false;

        // Three decisions follow: whether to start the idle lock timer, whether a lock opened
        // earlier is still pending, and whether the lock must open because the SDK lock time is
        // newer than the last unlock.
        if ("2".equals(KeySpace.getGroupItemPrivate("GESTURE","isOpenLockScreenPolicy"))) {
            Log.e("GestureManager", "policy is timeout relogin view.");
            shouldStartLockTimer = ( "0".equals(hasAppOpenLockActivity) && GestureManager.getIsOpenTask() == false);
            // A "1" in hasAppOpenLockActivity means a lock view was opened and not yet cleared, so
            // it opens again on return.
            lockWasPending = ( ! notStartTimer
                    && "1".equals(hasAppOpenLockActivity) );
            // Within this branch the policy test always holds, so only notStartTimer decides.
            checkInitLockTime = ( ! notStartTimer 
                    && ( "2".equals( KeySpace.getGroupItemPrivate("GESTURE","isOpenLockScreenPolicy") )
                    || "1".equals( KeySpace.getGroupItemPrivate("GESTURE","isOpenLockScreenPolicy") )) );

        } else {
            shouldStartLockTimer = ( "0".equals(hasAppOpenLockActivity) && GestureManager.getIsOpenTask() == false && "1".equals(isConfigGesture) );
            // Outside policy "2", each decision also requires a configured gesture; a missing
            // autologin value (null) counts as not "0".
            lockWasPending = ( ! "0".equals(KeySpace.getGroupItemPrivate("GESTURELOGIN","autologin") ) && 
                    ! notStartTimer && "1".equals(isConfigGesture) 
                    && "1".equals(hasAppOpenLockActivity) );
            checkInitLockTime = ( ! notStartTimer 
                    && "1".equals(isConfigGesture)
                    && ( "2".equals( KeySpace.getGroupItemPrivate("GESTURE","isOpenLockScreenPolicy") )
                    || "1".equals( KeySpace.getGroupItemPrivate("GESTURE","isOpenLockScreenPolicy") )) );
        }
        if( shouldStartLockTimer ) { // 如果不是锁屏Activity(因为没开启锁屏，由用户请求触发)， 则重新开启Timer
            // The timer starts only when a lock policy ("1" or "2") or AppOpenLockScreen is on and
            // notStartTimer is false, so resuming without such a policy leaves no timer running.
            if (("1".equals(KeySpace.getGroupItemPrivate("GESTURE", "isOpenLockScreenPolicy"))
                    || "2".equals(KeySpace.getGroupItemPrivate("GESTURE", "isOpenLockScreenPolicy"))
                    || "1".equals(KeySpace.getGroupItemPrivate("GESTURE", "AppOpenLockScreen")))
                    && ! notStartTimer) {
                mLockTimer = new Timer();
                mLockTask = new LockTask();
                mLockTimer.schedule(mLockTask, 10, 100);
            }
        }

        // A pending lock takes precedence; the lock-time comparison runs only when none is
        // pending.
        if( lockWasPending ) {
            isOpenGesture = true;
        } else if( checkInitLockTime ) {
            long unlockTimeMillis = 0;
            String unlocktime = KeySpace.getGroupItemPrivate("GESTURE","unlocktime");
            if (null != unlocktime && unlocktime.matches("\\d+")) {
                unlockTimeMillis = Long.parseLong(unlocktime);
            } else {
                unlockTimeMillis = 0;
            }
            // Example: initlocktime 5000 and unlocktime "3000" opens the lock; a missing or
            // non-numeric unlocktime counts as 0, so any positive initlocktime opens it.
            if (SDKContext.getInstance().initlocktime > unlockTimeMillis) {
                Log.e("GestureManager", "go to lock init");
                isOpenGesture = true;
            }
        }
        if (isOpenGesture) {
            // No lock screen starts when the lock screen itself is on top; the first screen
            // after a start (no top activity yet) locks too. Both timers stop first so they
            // cannot start a second lock view.
            if (null == mTopActivity
                    || !(mTopActivity.get() instanceof GesturePasswordActivity)) {
                Log.e("GestureManager", "start");
                GestureManager.setIsOpenTask(false);
                stopTimer(STOPLOCKTIMER);
                stopTimer(STOPTOCHTIMER);
                TimeOutReLoginManager.startSetGestureOrLoginViewActivity(this, false, false);
            }
        }
        checkLockScreen();

        // Set only after the checks above, which must still see the previous activity.
        setmTopActivity(this);

        // Applies the screenshot policy to this activity, which is now the top one.
        shouldDisableScreenShot();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a finger lift or a touch outside the window counts as activity, so one tap updates
        // the time once.
        if (ev.getAction() == MotionEvent.ACTION_UP
                || ev.getAction() == MotionEvent.ACTION_OUTSIDE) {

            boolean forReLoginView = false;
            if ("2".equals(KeySpace.getGroupItemPrivate("GESTURE","isOpenLockScreenPolicy"))) {
                forReLoginView = ( ! notStartTimer );
            } else {
                forReLoginView = ( "1".equals(isConfigGesture) && ! notStartTimer );
            }
            if ( forReLoginView ) {

                lastTouchTimer = System.currentTimeMillis();

                if (null == mTouchTimer && !touchTimerStatus) {
                    mTouchTimer = new Timer();
                    mTouchTask = new TouchTask();
                    mTouchTimer.schedule(mTouchTask, 10, 100);
                }
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // A key code of 308 returns false and is passed neither to the superclass nor to the
        // views.
        if (308 == event.getKeyCode()) {
            return false;
        }

        // KeyEvent's down and up actions have the same values (0 and 1) as these MotionEvent
        // constants, so every key down and key up counts as activity.
        if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_DOWN) {
            boolean forReLoginView = false;
            if ("2".equals(KeySpace.getGroupItemPrivate("GESTURE","isOpenLockScreenPolicy"))) {
                forReLoginView = ( ! notStartTimer );
            } else {
                forReLoginView = ( "1".equals(isConfigGesture) && ! notStartTimer );
            }
            if ( forReLoginView ) {
                lastTouchTimer = System.currentTimeMillis();
                if (null == mTouchTimer && !touchTimerStatus) {
                    mTouchTimer = new Timer();
                    mTouchTask = new TouchTask();
                    mTouchTimer.schedule(mTouchTask, 10, 100);
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 判断设备策略，压后台时对截屏进行敏感处理
     */
    private static synchronized void shouldDisableScreenShot() {
        // Static and synchronized on the class, so refreshes posted from refreshPolicy and calls
        // from onResume do not overlap.
        if (null == mTopActivity) {
            return;
        }
        if (null == mTopActivity.get()) {
            return;
        }

        try {
            // If the user is not authenticated, the exception is logged and the window's
            // screenshot setting is left unchanged.
            if (SDKPolicy.getInstance().shouldDisableScreenShot()) {
                SDKScreenShot.disableScreenShot(mTopActivity.get());
            } else {
                SDKScreenShot.ableScreenShot(mTopActivity.get());
            }
        } catch (UserNotAuthenticatedException e) {
            Log.i("SDK", "shouldDisableScreenShot " + e.getMessage());
        }
    }

    /**
     * 刷新策略后调用此方法，处理策略
     */
    public static void refreshPolicy() {
        Log.i("SDK", "refresh policy");
        // Before any SDKBaseActivity has been created there is no handler, so the refresh is
        // dropped.
        if (null == mHandle) {
            return;
        }
        // Posted so the window change runs on the handler's thread instead of the caller's.
        mHandle.post(new Runnable() {
            public void run() {
                shouldDisableScreenShot();
            }
        });
    }

    /**
     * close lock activity
     */
    public static void closeLockActivity() {
        if (null != mTopActivity && null != mTopActivity.get()
                && mTopActivity.get() instanceof GesturePasswordActivity) {
            mTopActivity.get().finish();
            // Clearing the reference means onResume and LockTask no longer see the lock screen as
            // the top activity.
            mTopActivity = null;
        }
    }

    /**
     * LockTask 锁屏 Task，每隔100毫秒检查距上次点击的时间，
     * 超过锁屏时间则启动锁屏界面
     */
    class LockTask extends TimerTask {

        @Override
        public void run() {
            Log.i("GestureManager", "go on task");
            // Marks a lock task as running, so onResume will not start another lock timer while
            // the flag stays true.
            GestureManager.setIsOpenTask(true);
            // If no numeric lockstart is stored, now is saved, so the idle window starts at the
            // first run.
            long lastClick = System.currentTimeMillis();
            String lasttime = KeySpace.getGroupItemPrivate("GESTURE","lockstart");
            if (null != lasttime && lasttime.matches("\\d+")) {
                try {
                    lastClick = Long.parseLong(lasttime);
                } catch (NumberFormatException e) {
                    Log.e("GestureManager", "parseLong " + e.getMessage());
                }

            } else {
                KeySpace.setGroupItemPrivate("GESTURE","lockstart", String.valueOf(lastClick));
            }
            // The later of the stored time and the in-memory last input wins, because the touch
            // task writes lockstart only every few seconds.
            if (lastClick < lastTouchTimer) {
                lastClick = lastTouchTimer;
            }

            // Example: lastClick 10000 and now 200000 gives 190000 ms idle, which exceeds the
            // default 180000 and triggers the lock.
            long time = (System.currentTimeMillis() - lastClick);

            Log.i("GestureManager", "go compare time " + time + " currentTime "
                    + System.currentTimeMillis());

            String locktime = KeySpace.getGroupItemPrivate("GESTURE","lockTime");
            // A missing lockTime is stored as the default; a stored non-numeric value falls back
            // to the default without being overwritten.
            if (null == locktime) {
                locktime = defaultLockTime;
                KeySpace.setGroupItemPrivate("GESTURE","lockTime", defaultLockTime);
            }

            Log.i("GestureManager", "lockTime" + locktime);

            long locktimeCmp = 0;
            if (locktime.matches("\\d+")) {
                locktimeCmp = Long.parseLong(locktime);
            } else {
                locktimeCmp = Long.parseLong(defaultLockTime);
            }

            if (time > locktimeCmp && null != mTopActivity) {

                    // When the lock screen is already on top, nothing starts and the timer keeps
                    // checking.
                    if (!(mTopActivity.get() instanceof GesturePasswordActivity)) {
                        Log.i("GestureManager", "go set lock");
                        // The "1" written here is what onResume reads as a pending lock.
                        KeySpace.setGroupItemPrivate("GESTURE", "hasAppOpenLockActivity", "1");
                        TimeOutReLoginManager.startSetGestureOrLoginViewActivity(SDKBaseActivity.this, false, false);
                        Log.e("GestureManager", "startSetGestureActivityby timer");
                        GestureManager.setIsOpenTask(false);
                        stopTimer(STOPLOCKTIMER);
                        stopTimer(STOPTOCHTIMER);
                    }

            } else {
                try {
                    
                    // Sleeps for the rest of the lock window inside the timer thread, so a
                    // fixed-rate schedule of 100 ms becomes a check about once per remaining
                    // interval. With lockTime 180000 and 60000 ms idle, the task sleeps 120000 ms
                    // before the next run. When the window has passed without a top activity,
                    // nothing is left to sleep and the next run checks again.
                    long sleep = locktimeCmp - time;
                    Thread.sleep(Math.max(0, sleep));
                } catch (NumberFormatException e) {
                    Log.e("GestureManager", "Task sleep failde with NumberFormatException "
                            + e.getMessage());
                } catch (InterruptedException e) {
                    Log.e("GestureManager", "Task sleep failde with InterruptedException "
                            + e.getMessage());
                }
            }
        }

    }

    /**
     * set whether the lock timers should not be started
     *
     * @param notStart true to not start the timers
     */
    public static void setNotStartTimer(boolean notStart) {
        notStartTimer = notStart;
    }

    /**
     * TouchTask
     */
    class TouchTask extends TimerTask {

        @Override
        public void run() {
            // Each run persists the newest input time at most once, then sleeps. Example: input at
            // 1000 with handledTouchTime 0 and lockstart 0 writes "1000"; a later run with no new
            // input finds handledTouchTime equal to lastTouchTimer and stops the timer.
            touchTimerStatus = true;
            String lockStartTemp = KeySpace.getGroupItemPrivate("GESTURE","lockstart");
            long lockStartTime = 0;
            if (null != lockStartTemp && lockStartTemp.matches("\\d+")) {
                lockStartTime = Long.parseLong(lockStartTemp);
            }

            if (handledTouchTime < lastTouchTimer && lockStartTime < lastTouchTimer) {
                KeySpace.setGroupItemPrivate("GESTURE","lockstart", String.valueOf(lastTouchTimer));
            } else {
                stopTimer(STOPTOCHTIMER);
                touchTimerStatus = false;
            }

            handledTouchTime = lastTouchTimer;
            try {
                // The sleep runs on the timer's own thread, and the schedule is fixed-delay, so
                // the next run comes about 100 ms after it ends: lockstart is written at most
                // about every 5.1 s while input continues.
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                Log.e("GestureManager", "sleep. " + e.getMessage());
            }
        }

    }

    /**
     * 将当前Activity存起来
     *
     * @param mTopActivity Activity
     */
    public static void setmTopActivity(Activity mTopActivity) {
        // Every call wraps the activity in a new weak reference; passing null gives a reference
        // whose get() returns null.
        SDKBaseActivity.mTopActivity = new WeakReference<Activity>(mTopActivity);
    }

    public static Activity getmTopActivity() {
    	// Null when no activity has resumed yet or after closeLockActivity cleared the reference.
    	if ( null == mTopActivity ) {
    		return null;
    	}
        return mTopActivity.get();
    }

    /**
     * Idle time in milliseconds before locking, used when KeySpace holds no lockTime or a
     * non-numeric one.
     */
    public static final String defaultLockTime = "180000";
}
