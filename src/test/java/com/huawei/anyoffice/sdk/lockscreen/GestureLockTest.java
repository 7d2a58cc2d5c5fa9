/*
 * Exercises the gesture lock through GestureManager, GesturePasswordActivity and the private items
 * of the GESTURE group in KeySpace. The first tests check the configuration calls and the values
 * they store. Later tests draw patterns on the real pattern view to set a gesture, unlock a locked
 * host screen and use up the five tries. The forget path is then followed after a login through
 * LoginAgent, with an empty, a wrong and a right password, and for an account the gateway reports
 * as locked.
 */
package com.huawei.anyoffice.sdk.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import com.huawei.anyoffice.sdk.keyspace.KeySpace;
import com.huawei.anyoffice.sdk.ui.SDKStrings;
import com.huawei.anyoffice.sdk.ui.keyboard.SecEditText;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** Gesture lock: the configuration API, setting a gesture, unlocking, and the forgotten gesture. */
public class GestureLockTest extends LockScreenTestBase {
    /**
     * Points are numbered 0..8 row by row, so this pattern runs along the top row and down the
     * right column: point 5 is row 1, column 2, and point 8 is row 2, column 2.
     */
    private static final String GESTURE = "01258";

    private static String gesture(String key) {
        return KeySpace.getGroupItemPrivate("GESTURE", key);
    }

    /**
     * BigInteger(1, digest) reads the 32 bytes as a positive number, and %064x pads it back to 64
     * hex digits, so a digest that starts with a zero byte still gives two leading zeros; the
     * tests compare this string with the stored password item.
     */
    private static String sha256(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%064x", new BigInteger(1, digest));
    }

    /** The host app screen that locked. */
    private HostActivity host;

    /** The app is locked by idling on a host screen with a gesture set; the lock screen opens. */
    private GesturePasswordActivity lockedScreen() throws Exception {
        setGesture(GESTURE);
        GestureManager.setGlobalLockScreenEnable(true);
        GestureManager.setGestureLockTime(LOCK_TIME);
        GestureManager.resetLockTimes();
        host = openHost();
        // The setup screen used by setGesture also calls the unlock listener, so the counter is
        // cleared to count only lock-screen unlocks.
        unlocks.set(0);
        return idleUntilLocked(GesturePasswordActivity.class);
    }

    @Test
    public void configurationApiKeepsTheGestureKeysAndStartsTheScreens() throws Exception {
        assertTrue(startSdk());
        host = openHost();
        // With the global policy on, the app's switch is only stored; with it off, turning the
        // app's lock on also opens the setup screen over the screen on top.
        GestureManager.setGlobalLockScreenEnable(true);
        // With the global policy on, the app switch is only stored and no screen is started.
        assertEquals("1", gesture("isOpenLockScreenPolicy"));
        GestureManager.setLockScreenEnable(true);
        assertEquals("1", gesture("AppOpenLockScreen"));
        assertNull(shadowOf(app).getNextStartedActivity());
        GestureManager.setGlobalLockScreenEnable(false);
        assertEquals("0", gesture("isOpenLockScreenPolicy"));
        GestureManager.setLockScreenEnable(true);
        // getBooleanExtra defaults to true here, so the assert fails if isFixPwd is missing as
        // well as if it is true.
        Intent setup = nextStarted();
        assertEquals(GesturePasswordActivity.class.getName(), setup.getComponent().getClassName());
        assertFalse(setup.getBooleanExtra("isFixPwd", true));
        GestureManager.setLockScreenEnable(false);
        assertEquals("0", gesture("AppOpenLockScreen"));

        // 180000 ms is the lock time returned when none is set, and the getter falls back to it
        // after a negative value is set.
        assertEquals(180000, GestureManager.getGestureLockTime());
        GestureManager.setGestureLockTime(60000);
        assertEquals("60000", gesture("lockTime"));
        assertEquals(60000, GestureManager.getGestureLockTime());
        GestureManager.setGestureLockTime(-1);
        assertEquals(180000, GestureManager.getGestureLockTime());

        assertFalse(GestureManager.isConfigGesture());
        setGesture(GESTURE);
        assertTrue(GestureManager.isConfigGesture());
        // Only cleanGesturePassword(true) clears the configured flag; with false the gesture stays
        // configured.
        GestureManager.cleanGesturePassword(false);
        assertTrue(GestureManager.isConfigGesture());
        GestureManager.cleanGesturePassword(true);
        assertEquals("0", gesture("isConfigGesture"));
        assertFalse(GestureManager.isConfigGesture());

        // The three items are set to used-up values and the clock is moved 5000 ms, so each reset
        // value, including a lockstart equal to the current uptime, is shown to be written by
        // resetLockTimes.
        KeySpace.setGroupItemPrivate("GESTURE", "gestureTryTimes", "0");
        KeySpace.setGroupItemPrivate("GESTURE", "accountLocked", "1");
        KeySpace.setGroupItemPrivate("GESTURE", "hasAppOpenLockActivity", "1");
        advanceClock(5000);
        GestureManager.resetLockTimes();
        assertEquals("5", gesture("gestureTryTimes"));
        assertEquals("0", gesture("accountLocked"));
        assertEquals("0", gesture("hasAppOpenLockActivity"));
        assertEquals(String.valueOf(SystemClock.uptimeMillis()), gesture("lockstart"));

        // The stored string maps to a code: "2" gives TOUCHID_OPEN and "1" gives TOUCHID_CLOSE,
        // while an unknown value such as "yes" is stored as "0".
        assertEquals(GestureManager.TOUCHID_NOT_SET, GestureManager.getTouchIDLockCode());
        GestureManager.setTouchIDEnableStatus("2");
        assertEquals("2", gesture("useFingerprint"));
        assertEquals(GestureManager.TOUCHID_OPEN, GestureManager.getTouchIDLockCode());
        GestureManager.setTouchIDEnableStatus("1");
        assertEquals(GestureManager.TOUCHID_CLOSE, GestureManager.getTouchIDLockCode());
        GestureManager.setTouchIDEnableStatus("yes");
        assertEquals("0", gesture("useFingerprint"));

        // The setup screen with its extras; the Ex form starts nothing when a gesture is set
        // and the lock screen is on top already.
        assertTrue(GestureManager.startSetGestureActivity(host, true, true));
        Intent fixed = nextStarted();
        assertTrue(fixed.getBooleanExtra("isFixPwd", false));
        assertTrue(fixed.getBooleanExtra("isCannotBack", false));
        assertFalse(GestureManager.startSetGestureActivity(null, false, false));
        setGesture(GESTURE);
        // With a gesture set, this call returns true yet starts nothing; the next call, with the
        // third argument true and the last false, starts the setup screen with isCannotBack set.
        assertTrue(GestureManager.startSetGestureActivityEx(host, false, false, true));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(GestureManager.startSetGestureActivityEx(host, false, true, false));
        assertTrue(nextStarted().getBooleanExtra("isCannotBack", false));
    }

    @Test
    public void touchIdNeedsHardwareASecureKeyguardAndAnEnrolledFinger() throws Exception {
        assertTrue(startSdk());
        // canUseTouchID needs detected hardware and a secure keyguard; needEnableTouchID also
        // needs at least one enrolled finger.
        assertFalse(GestureManager.canUseTouchID());
        fingerprints().setIsHardwareDetected(true);
        assertFalse(GestureManager.canUseTouchID());
        keyguard().setIsKeyguardSecure(true);
        assertTrue(GestureManager.canUseTouchID());
        assertFalse(GestureManager.needEnableTouchID());
        fingerprints().setDefaultFingerprints(1);
        assertTrue(GestureManager.needEnableTouchID());
    }

    @Test
    public void setupStoresTheGestureDrawnTwice() throws Exception {
        assertTrue(startSdk());
        GesturePasswordActivity setup = open(GesturePasswordActivity.class,
                new Intent(app, GesturePasswordActivity.class));
        SDKStrings strings = SDKStrings.getInstance();
        assertTrue(shows(setup, strings.get_anyoffice_gesture_please_set_password()));
        LocusPassWordView pad = find(setup, LocusPassWordView.class);
        LockIndicator indicator = find(setup, LockIndicator.class);

        // A three-point drawing is refused with the limit message and leaves the indicator path
        // empty, while the five-point drawing below is accepted.
        draw(pad, "012");
        assertTrue(shows(setup, strings.get_anyoffice_gesture_please_select_limit_fourth()));
        assertEquals("", ReflectionHelpers.getField(indicator, "path"));

        // The first accepted drawing is only shown on the indicator; no password is stored until
        // it is confirmed.
        draw(pad, GESTURE);
        assertTrue(shows(setup, strings.get_anyoffice_gesture_set_again()));
        assertEquals(GESTURE, ReflectionHelpers.getField(indicator, "path"));
        assertNull(gesture("password"));

        // A confirmation that differs keeps the first drawing pending: nothing is stored and the
        // screen stays open.
        draw(pad, "01254");
        assertTrue(shows(setup, strings.get_anyoffice_gesture_set_again_error()));
        assertNull(gesture("password"));
        assertFalse(setup.isFinishing());

        // A matching confirmation stores the SHA-256 hex of the point string, marks the gesture
        // configured, resets the tries to five and finishes the screen with one unlock callback.
        draw(pad, GESTURE);
        assertEquals(sha256(GESTURE), gesture("password"));
        assertEquals("1", gesture("isConfigGesture"));
        assertEquals("5", gesture("gestureTryTimes"));
        assertEquals("0", gesture("hasAppOpenLockActivity"));
        assertTrue(setup.isFinishing());
        assertEquals(1, unlocks.get());
    }

    @Test
    public void setupResetStartsOverAndBackKeepsTheOldGesture() throws Exception {
        assertTrue(startSdk());
        GesturePasswordActivity setup = open(GesturePasswordActivity.class,
                new Intent(app, GesturePasswordActivity.class));
        SDKStrings strings = SDKStrings.getInstance();
        LocusPassWordView pad = find(setup, LocusPassWordView.class);
        draw(pad, "3456");
        // The reset button discards the first drawing, clears the indicator and goes back to the
        // opening prompt.
        click(setup, strings.get_anyoffice_gesture_reset_password());
        assertEquals("", ReflectionHelpers.getField(find(setup, LockIndicator.class), "path"));
        assertTrue(shows(setup, strings.get_anyoffice_gesture_paint_lock_picture()));
        // After a reset the next drawing is a first drawing again, then its confirmation.
        draw(pad, GESTURE);
        draw(pad, GESTURE);
        assertEquals(sha256(GESTURE), gesture("password"));

        // Changing it later: leaving the new setup keeps the stored gesture in force.
        GestureManager.cleanGesturePassword(true);
        GesturePasswordActivity again = open(GesturePasswordActivity.class,
                new Intent(app, GesturePasswordActivity.class));
        draw(find(again, LocusPassWordView.class), "3456");
        // The first ImageView in the tree is taken as the back arrow.
        find(again, ImageView.class).performClick(); // the back arrow in the title bar
        assertTrue(again.isFinishing());
        assertEquals("1", gesture("isConfigGesture"));
        assertEquals(sha256(GESTURE), gesture("password"));
    }

    @Test
    public void rightGestureUnlocksAndWrongOnesCountDown() throws Exception {
        assertTrue(startSdk());
        GesturePasswordActivity lock = lockedScreen();
        SDKStrings strings = SDKStrings.getInstance();
        assertTrue(shows(lock, strings.get_anyoffice_gesture_please_input_unlock()));
        assertEquals("1", gesture("hasAppOpenLockActivity"));
        LocusPassWordView pad = find(lock, LocusPassWordView.class);

        draw(pad, "0125");
        // The drawing 0125 lacks point 8, so it is wrong and uses one of the five tries; the
        // message shows the four left, and the stored count matches.
        assertTrue(shows(lock, String.format(strings.get_anyoffice_gesture_input_error(), 4)));
        assertEquals("4", gesture("gestureTryTimes"));
        assertFalse(lock.isFinishing());

        // The clock moves 1000 ms before the right drawing, so the asserts below show that the
        // unlock rewrites lockstart and unlocktime with the new uptime and restores five tries.
        advanceClock(1000);
        draw(pad, GESTURE);
        assertTrue(lock.isFinishing());
        assertEquals(1, unlocks.get());
        String now = String.valueOf(SystemClock.uptimeMillis());
        assertEquals(now, gesture("lockstart"));
        assertEquals(now, gesture("unlocktime"));
        assertEquals("0", gesture("hasAppOpenLockActivity"));
        assertEquals("5", gesture("gestureTryTimes"));
    }

    @Test
    public void afterTheLastTryOnlyTheForgetPathIsLeft() throws Exception {
        assertTrue(startSdk());
        GesturePasswordActivity lock = lockedScreen();
        SDKStrings strings = SDKStrings.getInstance();
        LocusPassWordView pad = find(lock, LocusPassWordView.class);
        // Four wrong drawings show the tries left, from 4 down to 1; the fifth wrong drawing below
        // reaches the limit.
        for (int tries = 4; tries > 0; tries--) {
            draw(pad, "876");
            assertTrue(shows(lock, String.format(strings.get_anyoffice_gesture_input_error(), tries)));
        }
        draw(pad, "876");
        assertTrue(shows(lock, strings.get_anyoffice_gesture_try_times_limit()));
        assertEquals("0", gesture("gestureTryTimes"));

        // Input is refused, even the right gesture, also on a new lock screen.
        draw(pad, GESTURE);
        assertFalse(lock.isFinishing());
        assertEquals(0, unlocks.get());
        KeySpace.setGroupItemPrivate("GESTURE", "hasAppOpenLockActivity", "1");
        GesturePasswordActivity reopened = open(GesturePasswordActivity.class,
                new Intent(app, GesturePasswordActivity.class));
        assertTrue(shows(reopened, strings.get_anyoffice_gesture_try_times_limit()));
        draw(find(reopened, LocusPassWordView.class), GESTURE);
        assertFalse(reopened.isFinishing());
        assertEquals("0", gesture("gestureTryTimes"));

        // The forget button starts another GesturePasswordActivity with the forget extra set.
        click(reopened, strings.get_anyoffice_gesture_forget_password());
        Intent forget = nextStarted();
        assertEquals(GesturePasswordActivity.class.getName(), forget.getComponent().getClassName());
        assertTrue(forget.getBooleanExtra("forget", false));
    }

    /** The forget screen over a lock screen, with the login password typed and confirmed. */
    private void confirmLoginPassword(GesturePasswordActivity forget, String password) {
        SecEditText field = find(forget, SecEditText.class);
        field.setText("");
        field.setText(password);
        click(forget, SDKStrings.getInstance().get_anyoffice_common_confirm());
    }

    @Test
    public void forgottenGestureIsResetWithTheLoginPassword() throws Exception {
        assertTrue(startSdk());
        // A successful silent login returns 0; it comes first so the forget screen has a login to
        // check the typed password against.
        assertEquals(0, login("alice", "alice-pass"));
        // A new start of the app, with nothing logged in yet: the login client keeps its configuration.
        resetSdk();
        assertTrue(startSdk());
        GesturePasswordActivity lock = lockedScreen();
        SDKStrings strings = SDKStrings.getInstance();
        click(lock, strings.get_anyoffice_gesture_forget_password());
        GesturePasswordActivity forget = openStarted(GesturePasswordActivity.class);
        assertTrue(shows(forget, strings.get_anyoffice_gesture_please_input_loginpassword()));

        // An empty password shows its dialog at once, while the wrong one below is answered later,
        // hence the waitFor.
        confirmLoginPassword(forget, "");
        assertNotNull(dialogShowing(strings.get_anyoffice_gesture_password_not_be_empty()));

        confirmLoginPassword(forget, "wrong");
        waitFor(() -> null != dialogShowing(strings.get_anyoffice_gesture_input_error_without_timecount()));
        assertEquals("1", gesture("isConfigGesture"));
        assertFalse(forget.isFinishing());

        // The right password finishes both the forget screen and the lock screen, clears the
        // configured gesture, restores five tries and starts the setup screen for a new gesture.
        confirmLoginPassword(forget, "alice-pass");
        waitFor(forget::isFinishing);
        assertTrue(lock.isFinishing());
        assertEquals("0", gesture("isConfigGesture"));
        assertEquals("5", gesture("gestureTryTimes"));
        GesturePasswordActivity setup = openStarted(GesturePasswordActivity.class);
        assertTrue(shows(setup, strings.get_anyoffice_gesture_please_set_password()));
    }

    @Test
    public void lockedAccountEndsTheAppFromTheForgetScreen() throws Exception {
        assertTrue(startSdk());
        // The account is locked at the gateway: the silent login fails, but the login client keeps
        // the user it tried.
        assertEquals(-16, login("carol", "carol-pass"));
        GesturePasswordActivity lock = lockedScreen();
        SDKStrings strings = SDKStrings.getInstance();
        click(lock, strings.get_anyoffice_gesture_forget_password());
        GesturePasswordActivity forget = openStarted(GesturePasswordActivity.class);

        // Confirming the right password records the locked account in the GESTURE items, yet the
        // host stays open until the dialog is answered.
        confirmLoginPassword(forget, "carol-pass");
        waitFor(() -> null != dialogShowing(strings.get_anyoffice_gesture_click_forget_to_relogin()));
        assertEquals("1", gesture("accountLocked"));
        assertFalse(host.isFinishing());
        // Pressing OK turns auto-login off in the GESTURELOGIN group and finishes the host, the
        // lock screen and the forget screen together.
        click(dialogShowing(strings.get_anyoffice_gesture_click_forget_to_relogin()).getWindow().getDecorView(),
                strings.get_anyoffie_dialog_nomal_ok());
        assertEquals("0", KeySpace.getGroupItemPrivate("GESTURELOGIN", "autologin"));
        assertTrue(host.isFinishing());
        assertTrue(lock.isFinishing());
        assertTrue(forget.isFinishing());
    }

    /**
     * Works like the base class click but searches any view tree, here a dialog's decor view, and
     * idles the main looper so the click's posted work runs before the next assert.
     */
    private static void click(View root, String text) {
        View view = withText(root, text);
        assertNotNull("no view shows " + text, view);
        view.performClick();
        idle();
    }
}
