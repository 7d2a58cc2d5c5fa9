/*
 * Drives a host screen (HostActivity) through the SDK's started and logged-in states to check the
 * services SDKBaseActivity gives it: the idle lock timer, the lock at start, the screenshot flag
 * and the watermark overlay. Each test starts the SDK, through startSdk or through startWith with
 * its own option, and puts the lock settings into GestureManager and KeySpace before the host
 * opens. A lock shows up as the next started activity once the clock has moved on. It is undone by
 * drawing the stored gesture or typing the login password on that screen. The switches
 * setNotStartTimer and mTopActivity are static and shared by every screen, so the test that
 * changes them sets them back before it ends.
 */
package com.huawei.anyoffice.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.huawei.anyoffice.sdk.SDKContext;
import com.huawei.anyoffice.sdk.SDKContextOption;
import com.huawei.anyoffice.sdk.keyspace.KeySpace;
import com.huawei.anyoffice.sdk.lockscreen.AgentApplication;
import com.huawei.anyoffice.sdk.lockscreen.GestureManager;
import com.huawei.anyoffice.sdk.lockscreen.GesturePasswordActivity;
import com.huawei.anyoffice.sdk.lockscreen.LockScreenTestBase;
import com.huawei.anyoffice.sdk.lockscreen.LocusPassWordView;
import com.huawei.anyoffice.sdk.lockscreen.TimeOutReLoginActivity;
import com.huawei.anyoffice.sdk.ui.keyboard.SecEditText;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stubs.natives.Gateway;

/** The services every SDK screen gets: idle lock, lock at start, screenshot policy, watermark. */
public class SDKBaseActivityTest extends LockScreenTestBase {
    /**
     * The gesture stored by gestureLockOn and drawn on the lock screens; setGesture and draw must
     * get the same string for the unlock to succeed.
     */
    private static final String GESTURE = "0125";

    /**
     * Reads one item of the private "GESTURE" group in KeySpace, where the lock state is kept as
     * strings: flags as "1" or "0", and unlock and lock-start moments as uptime milliseconds (the
     * relogin test parses unlocktime as a long and compares it with SystemClock.uptimeMillis).
     */
    private static String gesture(String key) {
        return KeySpace.getGroupItemPrivate("GESTURE", key);
    }

    /** The gesture lock as a host turns it on after the user set a gesture. */
    private void gestureLockOn() {
        setGesture(GESTURE);
        GestureManager.setGlobalLockScreenEnable(true);
        GestureManager.setGestureLockTime(LOCK_TIME);
        // The reset comes after the lock time is set, so the idle span is measured from here; the
        // idle test relies on nothing locking within LOCK_TIME - 100 ms after this call.
        GestureManager.resetLockTimes();
    }

    /**
     * A down and an up at (10, 10) with the same timestamp, sent through the activity's
     * dispatchTouchEvent, which is where the base screen sees user activity.
     */
    private static void touch(HostActivity host) {
        long now = SystemClock.uptimeMillis();
        host.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        host.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /**
     * Fills in the app context and a work path under workDir and returns whether init succeeded;
     * callers set their own flags (lock at init, watermark) on the option first.
     */
    private boolean startWith(SDKContextOption option) {
        option.setContext(app);
        option.setWorkPath(workDir.getAbsolutePath());
        return SDKContext.getInstance().init(option);
    }

    @Test
    public void idleScreenLocksWithTheGestureAndATouchRestartsTheCount() throws Exception {
        assertTrue(startSdk());
        gestureLockOn();
        HostActivity host = openHost();
        assertTrue(AgentApplication.getInstance().isForeground());

        // The two spans of LOCK_TIME - 100 ms add up to more than LOCK_TIME, so nothing locks only
        // because the touch between them restarts the count.
        advanceClock(LOCK_TIME - 100);
        assertNothingStarted();
        touch(host);
        advanceClock(LOCK_TIME - 100);
        assertNothingStarted();

        GesturePasswordActivity screen = idleUntilLocked(GesturePasswordActivity.class);
        // "1" marks that a lock screen is open; the relogin test sees it go back to "0" after
        // unlocking.
        assertEquals("1", gesture("hasAppOpenLockActivity"));
        assertTrue(shows(screen, SDKStrings.getInstance().get_anyoffice_gesture_please_input_unlock()));
        draw(find(screen, LocusPassWordView.class), GESTURE);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void idleScreenUnderPolicyTwoAsksForTheLoginPasswordAgain() throws Exception {
        assertTrue(startSdk());
        // Lock policy "2" (timeout relogin) comes with the login, as the gateway pushes it.
        Gateway.setPolicy("lockScreenPolicy", "2");
        assertEquals(0, login("alice", "alice-pass"));
        // No gesture is set here; only the lock time and a fresh count are needed for the relogin
        // screen to appear.
        GestureManager.setGestureLockTime(LOCK_TIME);
        GestureManager.resetLockTimes();
        ActivityController<HostActivity> host = start(HostActivity.class, new Intent(app, HostActivity.class));

        TimeOutReLoginActivity relogin = idleUntilLocked(TimeOutReLoginActivity.class);
        // The host is paused because the relogin screen now sits on top of it.
        host.pause();
        SDKStrings strings = SDKStrings.getInstance();
        assertTrue(shows(relogin, strings.get_anyoffice_gesture_please_input_loginpassword()));
        SecEditText password = find(relogin, SecEditText.class);
        password.setText("wrong");
        click(relogin, strings.get_anyoffice_common_confirm());
        // A wrong password leaves the screen open and shows the error dialog that has no
        // countdown.
        waitFor(() -> null != dialogShowing(strings.get_anyoffice_gesture_input_error_without_timecount()));
        assertFalse(relogin.isFinishing());

        // The clock moves on before "confirmed" is taken, so unlocktime >= confirmed proves the
        // time is stamped at the second, successful confirm and not at the failed one.
        advanceClock(1000);
        long confirmed = SystemClock.uptimeMillis();
        password.setText("");
        password.setText("alice-pass");
        click(relogin, strings.get_anyoffice_common_confirm());
        waitFor(relogin::isFinishing);
        assertTrue(Long.parseLong(gesture("unlocktime")) >= confirmed);
        // The lock start equals the unlock moment, so the next idle span is counted from the
        // unlock.
        assertEquals(gesture("unlocktime"), gesture("lockstart"));
        assertEquals("0", gesture("hasAppOpenLockActivity"));
        // Back on the app screen the count starts again.
        host.resume();
        assertNothingStarted();
    }

    @Test
    public void reloginRefusesAnEmptyPasswordAndEndsTheAppForALockedAccount() throws Exception {
        assertTrue(startSdk());
        assertEquals(0, login("alice", "alice-pass"));
        // Writing policy "2" straight into KeySpace reaches the same relogin screen as the gateway
        // push in the previous test.
        KeySpace.setGroupItemPrivate("GESTURE", "isOpenLockScreenPolicy", "2");
        GestureManager.setGestureLockTime(LOCK_TIME);
        GestureManager.resetLockTimes();
        HostActivity host = openHost();
        TimeOutReLoginActivity relogin = idleUntilLocked(TimeOutReLoginActivity.class);
        SDKStrings strings = SDKStrings.getInstance();
        // Confirming with the field still empty only shows the "must not be empty" dialog.
        click(relogin, strings.get_anyoffice_common_confirm());
        assertNotNull(dialogShowing(strings.get_anyoffice_gesture_password_not_be_empty()));

        // The gateway locked the account while the app was idle.
        Gateway.setAccount("user.alice.status", "locked");
        find(relogin, SecEditText.class).setText("alice-pass");
        click(relogin, strings.get_anyoffice_common_confirm());
        waitFor(() -> null != dialogShowing(strings.get_anyoffice_gesture_click_forget_to_relogin()));
        // The app keeps running until the user answers the locked-account dialog.
        assertFalse(host.isFinishing());
        View ok = withText(dialogShowing(strings.get_anyoffice_gesture_click_forget_to_relogin())
                .getWindow().getDecorView(), strings.get_anyoffie_dialog_nomal_ok());
        ok.performClick();
        // Pressing OK turns auto login off ("0") and ends both the host and the relogin screen.
        assertEquals("0", KeySpace.getGroupItemPrivate("GESTURELOGIN", "autologin"));
        assertTrue(host.isFinishing());
        assertTrue(relogin.isFinishing());
    }

    @Test
    public void lockTimerStaysOffWhenAskedAndSurvivesAMomentWithoutTopScreen() throws Exception {
        assertTrue(startSdk());
        gestureLockOn();
        // Set before the host starts: ten lock times then pass without any lock screen.
        SDKBaseActivity.setNotStartTimer(true);
        ActivityController<HostActivity> host = start(HostActivity.class, new Intent(app, HostActivity.class));
        advanceClock(LOCK_TIME * 10);
        assertNothingStarted();

        SDKBaseActivity.setNotStartTimer(false);
        // A pause and resume after the switch is cleared starts the timer again.
        host.pause().resume();
        // Until a screen is on top (the start of the app) the timer waits instead of locking.
        ReflectionHelpers.setStaticField(SDKBaseActivity.class, "mTopActivity", null);
        advanceClock(LOCK_TIME * 10);
        assertNothingStarted();
        SDKBaseActivity.setmTopActivity(host.get());
        assertEquals(GesturePasswordActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void lockWhenInitLocksAtStart() throws Exception {
        assertTrue(startSdk());
        gestureLockOn();
        // The app is started again (a new process) with the lock at init; the idle time starts
        // afresh, so only the init can lock.
        resetSdk();
        resetLockState();
        advanceClock(1000);
        SDKContextOption option = new SDKContextOption();
        option.setLockWhenInit(true);
        assertTrue(startWith(option));
        // The idle count is reset after init, so the lock screen opened next can only come from
        // setLockWhenInit.
        GestureManager.resetLockTimes();

        ActivityController<HostActivity> host = start(HostActivity.class, new Intent(app, HostActivity.class));
        GesturePasswordActivity lock = openStarted(GesturePasswordActivity.class);
        assertFalse(lock.isFinishing());
        host.pause();
        // Drawing the gesture 100 ms later unlocks; resuming the host must not start another lock.
        advanceClock(100);
        draw(find(lock, LocusPassWordView.class), GESTURE);
        assertTrue(lock.isFinishing());
        host.resume();
        assertNothingStarted();
    }

    @Test
    public void screenshotPolicyAndWatermarkCoverTheScreen() throws Exception {
        // The policy is set before the SDK starts, so it is already in force when the host opens.
        Gateway.setPolicy("disableScreenShot", "true");
        SDKContextOption option = new SDKContextOption();
        option.setEnableWaterMark(true);
        assertTrue(startWith(option));
        assertEquals(0, login("alice", "alice-pass"));
        HostActivity host = openHost();
        assertTrue(0 != (host.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE));

        ViewGroup content = host.findViewById(android.R.id.content);
        // Child 0 is the host's own view and child 1 is the watermark laid over it at full size.
        assertEquals(2, content.getChildCount());
        assertEquals("host content", ((android.widget.TextView) content.getChildAt(0)).getText().toString());
        LinearLayout watermark = (LinearLayout) content.getChildAt(1);
        assertEquals(content.getWidth(), watermark.getWidth());
        assertEquals(content.getHeight(), watermark.getHeight());
        // Without row or column settings the grid is 4 rows of 3 cells; each cell shows the user
        // name followed by a timestamp.
        assertEquals(4, watermark.getChildCount());
        for (int row = 0; row < 4; row++) {
            LinearLayout cells = (LinearLayout) watermark.getChildAt(row);
            assertEquals(3, cells.getChildCount());
            for (int column = 0; column < 3; column++) {
                RotateTextView cell = (RotateTextView) cells.getChildAt(column);
                assertTrue(cell.getText().toString(),
                        cell.getText().toString().matches("alice \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
                assertEquals(View.VISIBLE, cell.getVisibility());
            }
        }
    }

    @Test
    public void screenshotSwitchFollowsThePolicyAndTheWatermarkIsAddedOnce() throws Exception {
        SDKContextOption option = new SDKContextOption();
        option.setEnableWaterMark(true);
        assertTrue(startWith(option));
        ActivityController<HostActivity> host = start(HostActivity.class, new Intent(app, HostActivity.class));
        int secure = WindowManager.LayoutParams.FLAG_SECURE;
        assertEquals(0, host.get().getWindow().getAttributes().flags & secure);

        Gateway.setPolicy("disableScreenShot", "true");
        // Each refreshPolicy is followed by idle() before the flag is read, so any main-thread
        // work it posts has run.
        SDKBaseActivity.refreshPolicy();
        idle();
        assertEquals(secure, host.get().getWindow().getAttributes().flags & secure);
        Gateway.setPolicy("disableScreenShot", "false");
        SDKBaseActivity.refreshPolicy();
        idle();
        assertEquals(0, host.get().getWindow().getAttributes().flags & secure);

        // A full stop, restart and resume cycle still leaves two children: the watermark is not
        // added a second time.
        host.pause().stop().restart().resume();
        ViewGroup content = host.get().findViewById(android.R.id.content);
        assertEquals(2, content.getChildCount());
        assertNotNull(find(content, RotateTextView.class));
    }
}
