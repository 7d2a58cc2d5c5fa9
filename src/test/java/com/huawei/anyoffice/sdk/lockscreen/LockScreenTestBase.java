package com.huawei.anyoffice.sdk.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.anyoffice.sdk.SdkTestBase;
import com.huawei.anyoffice.sdk.login.LoginAgent;
import com.huawei.anyoffice.sdk.login.LoginParam;
import com.huawei.anyoffice.sdk.ui.SDKBaseActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Lock-screen tests: a host app screen (an SDKBaseActivity), the gesture screens drawn with touch
 * events, the SDK clock moved forward, and the lock state that lives in static fields reset.
 */
public abstract class LockScreenTestBase extends SdkTestBase {
    /** The idle time after which the tests' screens lock (SDK clock, ms). */
    protected static final long LOCK_TIME = 300;

    /** A host app screen: it extends SDKBaseActivity as the SDK asks. */
    public static class HostActivity extends SDKBaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            TextView content = new TextView(this);
            content.setText("host content");
            setContentView(content);
        }
    }

    private final List<ActivityController<?>> screens = new ArrayList<>();
    /** Counts the UnLcokFinishedListener calls. */
    protected final AtomicInteger unlocks = new AtomicInteger();

    @Before
    public void freshLockState() {
        resetLockState();
        GesturePasswordActivity.setUnLcokListener(unlocks::incrementAndGet);
    }

    @After
    public void closeScreens() throws InterruptedException {
        // Destroying the screens cancels their timers; a lock task that is asleep is waited for,
        // so it cannot act in the next test.
        for (ActivityController<?> screen : screens) {
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // finished and destroyed by the test itself
            }
        }
        awaitThreadsIn(SDKBaseActivity.class.getName() + "$LockTask");
        resetLockState();
    }

    /** The lock state held in memory (static fields), as a fresh app process starts. */
    protected static void resetLockState() {
        ReflectionHelpers.setStaticField(SDKBaseActivity.class, "mTopActivity", null);
        ReflectionHelpers.setStaticField(SDKBaseActivity.class, "mHandle", null);
        SDKBaseActivity.lastTouchTimer = 0;
        SDKBaseActivity.setNotStartTimer(false);
        GestureManager.setIsOpenTask(false);
        GesturePasswordActivity.removeUnLcokListener();
        GesturePasswordActivity.setActivityExist(false);
        AgentApplication registry = AgentApplication.getInstance();
        ((List<?>) ReflectionHelpers.getField(registry, "activityList")).clear();
        ((List<?>) ReflectionHelpers.getField(registry, "extraActivityList")).clear();
    }

    /** Builds and resumes a screen, as the system does for the intent. */
    protected <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        screens.add(controller);
        controller.setup();
        idle();
        return controller;
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        return start(type, intent).get();
    }

    protected HostActivity openHost() {
        return open(HostActivity.class, new Intent(app, HostActivity.class));
    }

    /** The next screen the SDK started, from any thread, waiting a bounded time. */
    protected Intent nextStarted() throws InterruptedException {
        Intent[] started = new Intent[1];
        waitFor(() -> null != (started[0] = shadowOf(app).getNextStartedActivity()));
        return started[0];
    }

    /** Opens the next screen the SDK started, which must be of the given type. */
    protected <T extends Activity> T openStarted(Class<T> type) throws InterruptedException {
        Intent intent = nextStarted();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /** Asserts that no screen is started while the timers get the time to act. */
    protected void assertNothingStarted() throws InterruptedException {
        Thread.sleep(LOCK_TIME + 200);
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertTrue("started " + started, null == started);
    }

    protected ShadowFingerprintManager fingerprints() {
        return Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
    }

    protected ShadowKeyguardManager keyguard() {
        return Shadow.extract(app.getSystemService(Context.KEYGUARD_SERVICE));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the SDK clock (SystemClock, which System.currentTimeMillis follows in the SDK). */
    protected static void advanceClock(long millis) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
        idle();
    }

    /** A silent login of the user through LoginAgent, on a worker thread as the SDK requires. */
    protected int login(String user, String password) throws InterruptedException {
        LoginParam param = silentLoginParam("gw.corp.example", user, password);
        AtomicInteger result = new AtomicInteger(Integer.MIN_VALUE);
        Thread worker = new Thread(() -> result.set(LoginAgent.getInstance().loginSync(app, param)));
        worker.start();
        worker.join(5000);
        return result.get();
    }

    /** The first view of the type in the tree, depth first. */
    protected static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (null != found) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static <T extends View> T find(Activity screen, Class<T> type) {
        T view = find(screen.getWindow().getDecorView(), type);
        assertNotNull(type.getSimpleName(), view);
        return view;
    }

    /** The shown view whose text is exactly the given one. */
    protected static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())
                && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (null != found) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static boolean shows(Activity screen, String text) {
        return null != withText(screen.getWindow().getDecorView(), text);
    }

    protected static void click(Activity screen, String text) {
        View view = withText(screen.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, view);
        view.performClick();
        idle();
    }

    /** The dialog on top, when it shows the text. */
    protected static Dialog dialogShowing(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (null != dialog && dialog.isShowing() && null != withText(dialog.getWindow().getDecorView(), text)) {
            return dialog;
        }
        return null;
    }

    /** Draws a pattern (the point numbers 0..8, row by row) with one finger on the 3x3 view. */
    protected static void draw(LocusPassWordView view, String pattern) {
        int width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        int height = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        assertTrue("the pattern view is not laid out", width > 0 && height > 0);
        float cell = Math.min(width, height) / 3f;
        float left = view.getPaddingLeft() + (width - cell * 3) / 2;
        float top = view.getPaddingTop() + (height - cell * 3) / 2;
        long downTime = SystemClock.uptimeMillis();
        for (int i = 0; i < pattern.length(); i++) {
            int point = pattern.charAt(i) - '0';
            int action = 0 == i ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            float x = left + cell * (point % 3 + 0.5f);
            float y = top + cell * (point / 3 + 0.5f);
            view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
            if (i == pattern.length() - 1) {
                view.dispatchTouchEvent(
                        MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        idle();
    }

    /** Opens the gesture setup screen as GestureManager does and sets the pattern on it. */
    protected GesturePasswordActivity setGesture(String pattern) {
        GesturePasswordActivity setup = open(GesturePasswordActivity.class,
                new Intent(app, GesturePasswordActivity.class).putExtra("isFixPwd", false)
                        .putExtra("isCannotBack", false));
        LocusPassWordView pad = find(setup, LocusPassWordView.class);
        draw(pad, pattern);
        draw(pad, pattern);
        if (!setup.isFinishing()) {
            fail("the gesture was not set");
        }
        return setup;
    }

    /**
     * Lets a resumed SDK screen sit idle past the lock time (the SDK clock moves, the lock timer
     * runs in real time) and opens the lock screen it started, which must be of the given type.
     */
    protected <T extends Activity> T idleUntilLocked(Class<T> lockScreen) throws InterruptedException {
        advanceClock(LOCK_TIME + 100);
        return openStarted(lockScreen);
    }
}
