/*
 * Checks device-side services under Robolectric with stubbed native code: the plain and secure
 * event trackers and how the gateway policy gates their queueing, the SDK clipboard, root
 * detection, the MDM compliance check and screenshot auditing. The shadow classes record native
 * calls in their queue and basicInfo lists, which the tests inspect, while Gateway sets the policy
 * and account values the SDK reads. A marker file named by an environment variable decides whether
 * the stub su grants access, and it is removed after each test so that root stays off by default.
 */
package com.huawei.anyoffice.sdk.mdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.TextView;

import com.huawei.anyoffice.sdk.SdkTestBase;
import com.huawei.anyoffice.sdk.login.LoginAgent;
import com.huawei.anyoffice.sdk.sandbox.SDKClipboard;
import com.huawei.anyoffice.sdk.tracker.Bridge;
import com.huawei.anyoffice.sdk.tracker.Event;
import com.huawei.anyoffice.sdk.tracker.SecTracker;
import com.huawei.anyoffice.sdk.tracker.Tracker;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.natives.Gateway;
import stubs.natives.ShadowTracker;

public class DeviceServicesTest extends SdkTestBase {
    /** The device's su (stubs/bin/su) is granted while this file exists. */
    private static final File SU_GRANTED = new File(System.getenv("SU_STUB_GRANTED"));

    @After
    public void denySu() {
        // delete does nothing when the file was never created, so this is harmless for tests that
        // never grant su.
        SU_GRANTED.delete();
    }

    private static Event event(String label) {
        // Every event shares its category and action and differs only in label, which shows which
        // send reached the queue.
        return new Event.Builder().setCategory("app").setAction("open").setLabel(label).build();
    }

    @Test
    public void trackersQueueEventsOnlyWhenThePolicyAllows() throws Exception {
        assertTrue(startSdk());
        // With the default policy the plain tracker queues nothing.
        Tracker.getTracker().send(event("off"));
        assertTrue(ShadowTracker.queue.isEmpty());

        // the secure tracker carries the device id from its first event on
        Gateway.setPolicy("secTrackerEnable", "true");
        SecTracker.getTracker().send(event("early"));
        // Queue entries are string arrays: index 1 holds the basic info JSON, 2 the event JSON,
        // and 3 a flag that is 1 for the secure tracker and 0 for the plain one.
        assertEquals("1", ShadowTracker.queue.get(0)[3]);
        assertTrue(ShadowTracker.queue.get(0)[1].contains("\"deviceid\""));

        // the login refreshes both trackers (Bridge.javaBridge(0)) with the served policy and the user
        Thread login = new Thread(() -> LoginAgent.getInstance()
                .loginSync(app, silentLoginParam("gw.corp.example", "alice", "alice-pass")));
        login.start();
        // The join is bounded; a login still running after five seconds lets the test carry on and
        // fail on the queue size.
        login.join(5000);
        Tracker.getTracker().send(event("on"));
        SecTracker.getTracker().send(event("secure"));
        // The early event plus the two sent after login make three; the plain tracker's info names
        // the package but no user, while the secure tracker's names alice.
        assertEquals(3, ShadowTracker.queue.size());
        String[] sent = ShadowTracker.queue.get(1);
        assertEquals("{\"category\":\"app\",\"action\":\"open\",\"label\":\"on\"}", sent[2]);
        assertEquals("0", sent[3]);
        assertTrue(sent[1].contains("\"packagename\":\"" + app.getPackageName() + "\""));
        assertFalse(sent[1].contains("username"));
        assertTrue(ShadowTracker.queue.get(2)[1].contains("\"username\":\"alice\""));

        Gateway.setPolicy("trackerEnable", "false");
        // Turning trackerEnable off takes effect only when Bridge.javaBridge(0) refreshes the
        // trackers again, after which the send is dropped.
        Bridge.javaBridge(0);
        Tracker.getTracker().send(event("dropped"));
        assertEquals(3, ShadowTracker.queue.size());
    }

    @Test
    public void theSecureTrackersStartLeavesTheNormalTrackersInfo() {
        assertTrue(startSdk());
        // With the plain tracker set to collect user info, starting the secure tracker must still
        // leave the device id in both recorded basic info entries.
        Tracker.shouldGetUserInfo(true);
        SecTracker.getTracker();
        assertTrue(ShadowTracker.basicInfo.get(0).contains("\"deviceid\""));
        assertTrue(ShadowTracker.basicInfo.get(1).contains("\"deviceid\""));
    }

    @Test
    public void clipboardKeepsCopiedTextOutOfTheSystemClipboard() {
        assertTrue(startSdk());
        ClipboardManager system = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        SDKClipboard clipboard = SDKClipboard.getInstance();
        assertFalse(clipboard.hasText());
        // Text set through the SDK stays inside it, so the system clipboard reads empty.
        clipboard.setText("secret");
        assertEquals("", system.getText().toString());
        assertTrue(clipboard.hasText());
        assertEquals("secret", clipboard.getText().toString());

        // text copied in the system clipboard is hidden while the app is paused and comes back
        system.setText("from the host");
        // Pausing blanks the system clipboard to a single space while the SDK keeps its own text;
        // on resume the host's text returns, and the SDK clipboard then gives that text instead of
        // its own.
        clipboard.onPause(app);
        assertEquals(" ", system.getText().toString());
        assertEquals("secret", clipboard.getText().toString());
        clipboard.onResume(app);
        assertEquals("from the host", system.getText().toString());
        assertEquals("from the host", clipboard.getText().toString());
    }

    @Test
    public void rootCheckTellsAGrantedSuFromADeniedOne() throws Exception {
        // Without the marker file su is denied; the parent directory must already exist and
        // createNewFile must create the file for the second check to be meaningful.
        assertFalse(DeviceManager.getInstance().isRoot());
        assertTrue(SU_GRANTED.getParentFile().isDirectory() && SU_GRANTED.createNewFile());
        assertTrue(DeviceManager.getInstance().isRoot());
    }

    @Test
    public void mdmCheckReportsViolationsWithTheirPolicies() throws Exception {
        assertTrue(startSdk());
        List<List<SDKMdmCheckResultInfo>> reports = new ArrayList<>();
        // The listener gets one report per check, and a compliant device gives a null report
        // rather than an empty list.
        SDKMdm.setMdmListener(reports::add);
        SDKMdm.check();
        assertEquals(1, reports.size());
        assertNull(reports.get(0));

        // Granted su and enabled ADB give two violations in this order: ID 0 for root, which warns
        // and forbids login but does not lock the screen, and ID 7, which does not forbid login.
        SU_GRANTED.createNewFile();
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        SDKMdm.check();
        List<SDKMdmCheckResultInfo> report = reports.get(1);
        assertEquals(2, report.size());
        SDKMdmCheckResultInfo root = report.get(0);
        assertEquals(0, root.getID());
        assertEquals("Your device has obtained root privileges and may carry risks.", root.getDescription());
        assertTrue(root.getViolationPolicy(SDKMdmCheckResultInfo.CONTROL_POLICY_WARN));
        assertTrue(root.getViolationPolicy(SDKMdmCheckResultInfo.CONTROL_POLICY_FORBID_LOGIN));
        assertFalse(root.getViolationPolicy(SDKMdmCheckResultInfo.CONTROL_POLICY_LOCK_SCREEN));
        assertEquals(7, report.get(1).getID());
        assertFalse(report.get(1).getViolationPolicy(SDKMdmCheckResultInfo.CONTROL_POLICY_FORBID_LOGIN));
    }

    /** MediaStore with one image, added now at the given path. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static so the test can set the path after Robolectric has created the provider.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            // Returns one row whatever is asked: the file name, the full path and the time added
            // in seconds from Robolectric's clock, placed by position, so they line up only with a
            // projection asking for those three columns in that order.
            cursor.addRow(new Object[] {new File(path).getName(), path, ShadowSystem.currentTimeMillis() / 1000});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void screenshotInFrontOfAnSdkScreenIsAudited() throws Exception {
        assertTrue(startSdk());
        Gateway.setPolicy("secTrackerEnable", "true");
        Gateway.setPolicy("screenShotLogEnable", "true");
        Gateway.setPolicy("screenShotPicEnable", "true");
        // Registering under the MediaStore authority routes the SDK's media queries to this
        // provider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // An activity in front with content is what the screenshot is attributed to; idle lets the
        // SDK's main-thread work for it run.
        screen.setContentView(new TextView(screen));
        shadowOf(Looper.getMainLooper()).idle();
        MediaProvider.path = "/sdcard/Pictures/Screenshots/Screenshot_1.png";
        // The change notification is what tells the SDK about the new image; the audit event is
        // sent asynchronously, so the test waits for the queue.
        app.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        waitFor(() -> !ShadowTracker.queue.isEmpty());
        String sent = ShadowTracker.queue.get(0)[2];
        // The event records the action mdm with the label screen shot, the activity class as
        // InterfaceName, and the image itself because screenShotPicEnable is on.
        assertTrue(sent, sent.contains("\"action\":\"mdm\",\"label\":\"screen shot\""));
        assertTrue(sent, sent.contains("\"InterfaceName\":\"Activity\""));
        assertTrue(sent, sent.contains("\"screenShotImage\""));
    }
}
