/*
 * Tests AppManager's three paths: the update check against the versions the gateway serves,
 * installs through the store app's service, and the local install that downloads the APK into the
 * sandbox and then starts a package-archive view intent. Results are read back from the shadow
 * package manager through installed(), or from the toast, dialog and started intents the calls
 * leave.
 */
package com.huawei.anyoffice.sdk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.huawei.anyoffice.sdk.lockscreen.LockScreenTestBase;
import com.huawei.anyoffice.sdk.ui.CustomProgressDialog;
import com.huawei.anyoffice.sdk.ui.SDKStrings;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import stubs.apps.StoreApp;

/** App update check, install through the store app's service, and the local install. */
public class AppManagerTest extends LockScreenTestBase {

    /**
     * True only when the package exists at exactly this version code; a missing package gives
     * false instead of an exception, which lets waitFor poll it.
     */
    private boolean installed(String pkg, long version) {
        try {
            return version == app.getPackageManager().getPackageInfo(pkg, 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Test
    public void updateCheckGivesTheNewerVersionOnly() {
        startSdk();
        // With current version "7" below the served 12 an AppInfo comes back; at "12", or for a
        // package with no entry, the result is null.
        AppInfo info = new AppManager().checkUpdateWithAppid("com.example.mail", "7", AppManager.SDK_APP_TYPE_IM);
        assertEquals("com.example.mail", info.getPackageName());
        assertEquals("12", info.getVersionCode());
        assertEquals("2.4.0", info.getVersionName());
        assertEquals("/updates/com.example.mail.apk", info.getDownloadUrl());
        assertTrue(info.isCanDoSelfInstall());
        assertNull(new AppManager().checkUpdateWithAppid("com.example.mail", "12", AppManager.SDK_APP_TYPE_IM));
        assertNull(new AppManager().checkUpdateWithAppid("com.example.none", "1", AppManager.SDK_APP_TYPE_IM));
    }

    /**
     * Registers the package at version 1, so a finished install shows as the version changing to
     * the served one.
     */
    private void installOld(String pkg) {
        PackageInfo old = new PackageInfo();
        old.packageName = pkg;
        old.setLongVersionCode(1);
        shadowOf(app.getPackageManager()).installPackage(old);
    }

    @Test
    public void storeInstallsEachPackageAskedFor() throws InterruptedException {
        startSdk();
        // Makes the store app available; withoutStoreItsMessageShows covers the case where it is
        // not.
        StoreApp.install(app);
        installOld("com.example.mail");
        AppManager manager = new AppManager();
        // both asked for before the service is connected
        assertTrue(manager.installPackage(app, "com.example.mail"));
        // The empty name in the list does not make the call fail, and the other two packages are
        // still installed.
        assertTrue(manager.installPackage(app, Arrays.asList("com.example.broken", "", "com.example.notes")));
        waitFor(() -> installed("com.example.mail", 12) && installed("com.example.broken", 3)
                && installed("com.example.notes", 5));
        // bound now: the next request goes to the same service
        installOld("com.example.mail");
        assertTrue(manager.installPackage(app, "com.example.mail"));
        waitFor(() -> installed("com.example.mail", 12));
    }

    @Test
    public void withoutStoreItsMessageShows() {
        startSdk();
        // No store app is installed here, so binding fails, the call returns false and a toast
        // carries the bind-failed text.
        assertFalse(new AppManager().installPackage(app, "com.example.mail"));
        TextView text = find(ShadowToast.getLatestToast().getView(), TextView.class);
        assertEquals(SDKStrings.getInstance().get_anyoffice_msg_installer_bindfailed(), text.getText().toString().trim());
    }

    @Test
    public void localInstallShowsTheRateThenStartsTheInstall() throws InterruptedException {
        startSdk();
        // A real activity is used as host because the local install shows its progress dialog on
        // it.
        Activity host = open(Activity.class, new Intent(app, Activity.class));
        assertTrue(new AppManager().installPackage(host, AppManager.SDK_APP_INSTALL_TYPE_SELF, "com.example.mail"));
        // The install intent is the next started activity, so it exists only after the download
        // has finished.
        Intent install = nextStarted();
        // the progress dialog was shown, showed the rate and is gone
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof CustomProgressDialog);
        assertFalse(progress.isShowing());
        TextView message = find(progress.getWindow().getDecorView(), TextView.class);
        // Matches the English text, which depends on the language left set by earlier tests.
        assertTrue(message.getText().toString().matches("Downloading update: \\d+%"));
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // The APK is saved under the sandbox folder of the app's package, in updateAPK, named
        // after the package.
        assertTrue(apk.getPath().endsWith("/sandbox/" + app.getPackageName() + "/updateAPK/com.example.mail"));
        assertTrue(apk.length() > 0);
        // Waits for the install flag to clear so that the next test does not begin while the
        // install is still running.
        waitFor(() -> !LocalInstall.isStartInstall());
    }

    @Test
    public void localInstallFailuresShowTheirToasts() throws InterruptedException {
        startSdk();
        SDKStrings strings = SDKStrings.getInstance();
        // A package with no entry fails at once with false; its toast is posted, so idle runs it
        // before the check.
        assertFalse(new AppManager().installPackage(app, AppManager.SDK_APP_INSTALL_TYPE_SELF, "com.example.none"));
        idle();
        assertEquals(strings.get_anyoffice_msg_app_store_update_start_failed(), ShadowToast.getTextOfLatestToast());

        // the table names a download that is gone
        assertTrue(new AppManager().installPackage(app, AppManager.SDK_APP_INSTALL_TYPE_SELF, "com.example.broken"));
        waitFor(() -> strings.get_anyoffice_msg_app_store_update_failed().equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> !LocalInstall.isStartInstall()); // set after the failure is posted
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
