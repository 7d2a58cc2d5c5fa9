/*
 * Drives the touch-ID path of the gesture lock screen, with Robolectric's fingerprint and keyguard
 * shadows set to a detected reader, a secure keyguard and one enrolled finger. Each test locks the
 * app by idling on a host screen. It then checks what a good scan, three failed scans, a scan
 * error on a cover screen, or a missing switch or finger does to the fingerprint dialog, the
 * unlock count and the stored GESTURE items.
 */
package com.huawei.anyoffice.sdk.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.SystemClock;

import com.huawei.anyoffice.sdk.keyspace.KeySpace;
import com.huawei.anyoffice.sdk.ui.SDKStrings;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Fingerprint unlock on the gesture lock screen, with an enrolled finger. */
public class FingerprintLockTest extends LockScreenTestBase {
    private SDKStrings strings;

    @Before
    public void enrolledFinger() {
        // These are the three conditions under which the gesture tests see
        // GestureManager.needEnableTouchID return true.
        fingerprints().setIsHardwareDetected(true);
        fingerprints().setDefaultFingerprints(1);
        keyguard().setIsKeyguardSecure(true);
        strings = SDKStrings.getInstance();
    }

    /** The app locked by idling, with a gesture and touch ID set: the lock screen opens. */
    private GesturePasswordActivity lockedScreen() throws Exception {
        assertTrue(startSdk());
        setGesture("0125");
        GestureManager.setTouchIDEnableStatus(GestureManager.TOUCHID_OPEN);
        GestureManager.setGlobalLockScreenEnable(true);
        GestureManager.setGestureLockTime(LOCK_TIME);
        GestureManager.resetLockTimes();
        openHost();
        // The setup screen used by setGesture also calls the unlock listener when it finishes, so
        // the counter is cleared here.
        unlocks.set(0);
        return idleUntilLocked(GesturePasswordActivity.class);
    }

    @Test
    public void recognisedFingerUnlocks() throws Exception {
        GesturePasswordActivity lock = lockedScreen();
        assertNotNull(dialogShowing(strings.anyoffice_touch_usetouch()));

        // The clock moves first so the unlock time differs from the lockstart written by
        // resetLockTimes; matching values below show that both were rewritten on unlock.
        advanceClock(1000);
        String now = String.valueOf(SystemClock.uptimeMillis());
        fingerprints().authenticationSucceeds();
        idle();
        assertTrue(lock.isFinishing());
        assertNull("the dialog outlives the screen", dialogShowing(strings.anyoffice_touch_usetouch()));
        assertEquals(1, unlocks.get());
        assertEquals(now, KeySpace.getGroupItemPrivate("GESTURE", "unlocktime"));
        assertEquals(now, KeySpace.getGroupItemPrivate("GESTURE", "lockstart"));
        assertEquals("0", KeySpace.getGroupItemPrivate("GESTURE", "hasAppOpenLockActivity"));
    }

    @Test
    public void failedFingersCountDownThenOnlyTheGestureIsLeft() throws Exception {
        GesturePasswordActivity lock = lockedScreen();
        fingerprints().authenticationFails();
        idle();
        assertNotNull(dialogShowing(strings.anyoffice_touch_tryonemore()));
        fingerprints().authenticationFails();
        idle();
        assertNotNull(dialogShowing(strings.anyoffice_touch_tryonemore()));
        fingerprints().authenticationFails();
        idle();
        assertNull(dialogShowing(strings.anyoffice_touch_tryonemore()));
        assertTrue(shows(lock, strings.anyoffice_touch_trylimit()));
        assertFalse(lock.isFinishing());
        // The shadow throws IllegalStateException when no scan is pending, so reaching the catch
        // is what the test expects after the third failure.
        try {
            fingerprints().authenticationSucceeds();
            fail("the fingerprint scan still runs");
        } catch (IllegalStateException stopped) {
            // the scan was cancelled
        }
        // The gesture still unlocks.
        draw(find(lock, LocusPassWordView.class), "0125");
        assertTrue(lock.isFinishing());
        assertEquals(1, unlocks.get());
    }

    @Test
    public void aCoverScansOnceAgainAfterAnError() throws Exception {
        // Finishing the locked screen leaves the scan to a separate instance started with the
        // cover extra.
        lockedScreen().finish();
        ActivityController<GesturePasswordActivity> cover = start(GesturePasswordActivity.class,
                new Intent(app, GesturePasswordActivity.class).putExtra("cover", true));
        assertNotNull(dialogShowing(strings.anyoffice_touch_usetouch()));
        // The pending scan's callback is read from a private field of the shadow, so that an error
        // can be delivered to it directly.
        FingerprintManager.AuthenticationCallback scan = ReflectionHelpers.getField(fingerprints(), "pendingCallback");
        scan.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_CANCELED, "canceled");
        idle();
        int dialogs = ShadowDialog.getShownDialogs().size();
        cover.pause().resume();
        idle();
        // One more shown dialog after pause and resume means the cover began a new scan after the
        // error.
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void noScanWithoutTouchIdOrAnEnrolledFinger() throws Exception {
        lockedScreen().finish();
        int dialogs = ShadowDialog.getShownDialogs().size();
        GestureManager.setTouchIDEnableStatus(GestureManager.TOUCHID_CLOSE);
        // The flag is set back to 1, its value while a lock screen is up, before lock screens are
        // opened first without the switch and then without a finger.
        KeySpace.setGroupItemPrivate("GESTURE", "hasAppOpenLockActivity", "1");
        GesturePasswordActivity closed = open(GesturePasswordActivity.class,
                new Intent(app, GesturePasswordActivity.class));
        assertFalse(closed.isFinishing());
        GestureManager.setTouchIDEnableStatus(GestureManager.TOUCHID_OPEN);
        fingerprints().setDefaultFingerprints(0);
        open(GesturePasswordActivity.class, new Intent(app, GesturePasswordActivity.class));
        // Neither case shows any dialog.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }
}
