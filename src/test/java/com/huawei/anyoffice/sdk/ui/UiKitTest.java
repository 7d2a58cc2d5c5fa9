/*
 * Exercises the UI kit pieces a host app can use on plain Activity screens: AlertDialog.Builder
 * and CustomAlertDialog, CustomProgressDialog, WaterMarkView, the SecEditText secure keyboard,
 * SDKStrings language switching and SdkResourceHelper skins read from host assets. Dialogs and
 * popups are fetched through Robolectric shadows (latest dialog, latest popup window) and then
 * searched by their visible text, so each lookup follows the show call it checks. Tests that
 * change process-wide state restore it in a finally block so later tests see the defaults. That
 * state is the default Locale, the SDKStrings language and overrides, and the SdkResourceHelper
 * singleton.
 */
package com.huawei.anyoffice.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.huawei.anyoffice.sdk.SDKContext;
import com.huawei.anyoffice.sdk.SDKContextOption;
import com.huawei.anyoffice.sdk.lockscreen.LockScreenTestBase;
import com.huawei.anyoffice.sdk.res.SdkResourceHelper;
import com.huawei.anyoffice.sdk.ui.SDKStrings.LANGUAGE_TYPE;
import com.huawei.anyoffice.sdk.ui.keyboard.SecEditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The UI kit a host app uses: dialogs, progress dialog, watermark, secure keyboard, strings and skins. */
public class UiKitTest extends LockScreenTestBase {

    /**
     * Opens a bare Activity through the base helpers, giving the dialogs a live owner screen.
     */
    private Activity screen() {
        return open(Activity.class, new Intent(app, Activity.class));
    }

    /**
     * Decor view of the dialog created most recently; it is called right after a show so that it
     * points at the dialog just shown.
     */
    private static View dialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void dialogsShowTheirPartsAndButtonsRunTheirListeners() {
        Activity activity = screen();
        // The positive button adds 1 and the negative adds 10, so the total shows which listeners
        // ran: 1 after "Yes", 11 after "Yes" and then "No".
        AtomicInteger clicks = new AtomicInteger();
        EditText appended = new EditText(activity);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("Delete file")
                .setMessage("Delete it?").setCancelable(true).appendEditText(appended)
                .setPositiveButton("Yes", v -> clicks.addAndGet(1))
                .setNegativeButton("No", v -> clicks.addAndGet(10));
        builder.show();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertTrue(shadowOf(shown).isCancelable());
        assertNotNull(withText(dialogView(), "Delete file"));
        assertNotNull(withText(dialogView(), "Delete it?"));
        assertTrue(appended.isShown());
        withText(dialogView(), "Yes").performClick();
        assertEquals(1, clicks.get());
        // The builder's dialog closes itself once a button's listener has run.
        assertFalse(shown.isShowing());
        builder.show();
        withText(dialogView(), "No").performClick();
        assertEquals(11, clicks.get());
        assertFalse(shown.isShowing());
        builder.show();
        // dismiss on the builder closes the shown dialog without any button.
        builder.dismiss();
        assertFalse(shown.isShowing());

        // The custom dialog: its buttons run the listener, which closes it when it wants to
        CustomAlertDialog custom = new CustomAlertDialog(activity, activity);
        custom.setTitle("Rename file");
        custom.setMessage("New name:");
        custom.setEditText("old.txt");
        custom.setCheckPanelVisiblity(View.VISIBLE);
        custom.setCheckMessage("Remember");
        custom.setNegativeButton("Cancel", v -> clicks.set(-1));
        custom.setNeutralButton("Later", v -> clicks.set(-2));
        custom.setPositiveButton("Rename", v -> custom.dismiss());
        custom.show();
        Dialog customShown = ShadowDialog.getLatestDialog();
        TextView title = (TextView) withText(dialogView(), "Rename file");
        // The title's pixel size divided by scaledDensity gives its size in sp, which must match
        // SDKDimens within 0.01.
        assertEquals(SDKDimens.getInstance(activity).get_anyoffice_dialog_title_text_size(),
                title.getTextSize() / activity.getResources().getDisplayMetrics().scaledDensity, 0.01);
        assertNotNull(withText(dialogView(), "New name:"));
        assertNotNull(withText(dialogView(), "Remember"));
        ((EditText) withText(dialogView(), "old.txt")).setText("new.txt");
        assertEquals("new.txt", custom.getEditText());
        // The check panel starts checked, and a click on its CheckBox turns it off.
        assertTrue(custom.getChecked());
        find(dialogView(), CheckBox.class).performClick();
        assertFalse(custom.getChecked());
        // "Later" and "Cancel" only change the counter and leave the dialog open (last value -1);
        // only the "Rename" listener calls dismiss.
        withText(dialogView(), "Later").performClick();
        withText(dialogView(), "Cancel").performClick();
        assertEquals(-1, clicks.get());
        assertTrue(customShown.isShowing());
        withText(dialogView(), "Rename").performClick();
        assertFalse(customShown.isShowing());

        CustomAlertDialog single = new CustomAlertDialog(activity, activity);
        single.setSignalButton("Got it", v -> single.dismiss());
        single.show();
        withText(dialogView(), "Got it").performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void dialogsShowOnlyForALiveOwnerActivity() {
        Activity activity = screen();
        // With a null owner, show leaves the inner dialog hidden; a builder used after its
        // activity is finished does the same.
        CustomAlertDialog orphan = new CustomAlertDialog(activity, null);
        orphan.setTitle("No owner");
        orphan.show();
        assertFalse(ReflectionHelpers.<Dialog>getField(orphan, "myCustomDialog").isShowing());
        activity.finish();
        AlertDialog.Builder late = new AlertDialog.Builder(activity).setTitle("Too late");
        late.show();
        assertFalse(ReflectionHelpers.<CustomAlertDialog>getField(late, "mDialog").myCustomDialog.isShowing());
    }

    @Test
    public void progressDialogShowsOnlyWhenAllowed() {
        Activity activity = screen();
        // No dialog is built without a context.
        assertNull(CustomProgressDialog.getLoadingDialog(null, "Logging in"));
        CustomProgressDialog loading = CustomProgressDialog.getLoadingDialog(activity, "Logging in");
        loading.show();
        // show does nothing until setCanShow(true) is called.
        assertFalse(loading.isShowing());
        loading.setCanShow(true);
        loading.show();
        assertTrue(loading.isShowing());
        assertNotNull(withText(loading.getWindow().getDecorView(), "Logging in"));
        // setMessage changes the text of the dialog already showing.
        loading.setMessage("Downloading update: 45%");
        assertNotNull(withText(loading.getWindow().getDecorView(), "Downloading update: 45%"));
        loading.dismiss();
        assertFalse(loading.isShowing());
    }

    @Test
    public void watermarkCoversTheContentOnceAndRefreshesItsTime() {
        Activity activity = screen();
        WaterMarkView.WatermarkConfig config = new WaterMarkView.WatermarkConfig(activity);
        config.setText("CONFIDENTIAL");
        // The alpha of 80 replaces the alpha byte of the colour: 80 is 0x50, so 0xFF112233 becomes
        // 0x50112233.
        config.setTextColor(0xFF112233);
        config.setAlpha(80);
        config.setTextSize(20);
        config.setRows(2);
        config.setColumns(5);
        LinearLayout grid = WaterMarkView.addWaterMarkView(config);
        assertNotNull(grid);
        // A second call for the same screen returns null, so one content view gets one grid.
        assertNull(WaterMarkView.addWaterMarkView(config));
        assertEquals(2, grid.getChildCount());
        // Row 1 of the 2 rows holds 5 cells; the last, at index 4, is checked.
        RotateTextView cell = (RotateTextView) ((LinearLayout) grid.getChildAt(1)).getChildAt(4);
        assertEquals(5, ((LinearLayout) grid.getChildAt(1)).getChildCount());
        String label = "CONFIDENTIAL \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";
        assertTrue(cell.getText().toString().matches(label));
        assertEquals(0x50112233, cell.getCurrentTextColor());
        // The text size is set in sp: 20 sp equals the pixel size divided by scaledDensity.
        assertEquals(20, cell.getTextSize() / activity.getResources().getDisplayMetrics().scaledDensity, 0.01);
        cell.setText("stale");
        // updateTimestamp rewrites each cell, turning "stale" back into the text plus the current
        // time.
        WaterMarkView.updateTimestamp(grid);
        assertTrue(cell.getText().toString().matches(label));
    }

    /**
     * The up event comes 50 ms after the down; the main looper is then idled for 50 ms so that
     * work the view posts for the tap runs.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * The assertion names the missing label, so a failed lookup shows which key was not on the
     * current page of the keyboard.
     */
    private static void key(PopupWindow keyboard, String label) {
        View key = withText(keyboard.getContentView(), label);
        assertNotNull("no key " + label, key);
        key.performClick();
    }

    @Test
    public void secureKeyboardTypesIntoTheFieldAndItsLoginKeyRunsTheCallback() throws Exception {
        Activity activity = screen();
        SecEditText field = new SecEditText(activity);
        activity.setContentView(field);
        AtomicInteger logins = new AtomicInteger();
        // Login mode adds the login key, whose callback is counted in logins.
        field.useForLoginView(true);
        field.setDoneButtonCallback(logins::incrementAndGet);
        // Child 1 is the field the user sees (masked); getText on the SecEditText returns the real
        // text, and child 2 switches between masked and plain display.
        EditText shown = (EditText) field.getChildAt(1);
        tap(shown);
        PopupWindow keyboard = shadowOf(app).getLatestPopupWindow();
        assertNotNull(keyboard);
        assertTrue(keyboard.isShowing());
        // The system soft keyboard stays hidden while the secure keyboard popup is up.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN,
                activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);

        // Trace: "a"; shift, then capital "B"; "123" switches to digits, then "7"; "#+=" to
        // symbols, then "@"; the delete key removes "@"; "ABC" back to letters; the space key adds
        // " ". Result: "aB7 ".
        key(keyboard, "a");
        key(keyboard, "\u2191");
        key(keyboard, "B");
        key(keyboard, "123");
        key(keyboard, "7");
        key(keyboard, "#+=");
        key(keyboard, "@");
        key(keyboard, "\u2190");
        key(keyboard, "ABC");
        key(keyboard, "   ");
        assertEquals("aB7 ", field.getText());
        // The last character typed shows a different mark from the earlier ones until a delay
        // passes and it is masked like the rest.
        assertEquals("\u2022\u2022\u2022\u25cf", shown.getText().toString());
        waitFor(() -> "\u2022\u2022\u2022\u2022".equals(shown.getText().toString()));

        // With plain display on, a character typed stays readable even after the 700 ms pause and
        // a looper idle; a second click masks all five again.
        field.getChildAt(2).performClick();
        assertEquals("aB7 ", shown.getText().toString());
        key(keyboard, "   ");
        Thread.sleep(700);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("aB7  ", shown.getText().toString());
        field.getChildAt(2).performClick();
        assertEquals("\u2022\u2022\u2022\u2022\u2022", shown.getText().toString());

        // The login key hides the keyboard and runs the callback once, leaving the text as typed.
        key(keyboard, SDKStrings.getInstance().get_anyoffice_secedittext_login());
        assertFalse(keyboard.isShowing());
        waitFor(() -> 1 == logins.get());
        assertEquals("aB7  ", field.getText());
    }

    @Test
    public void shiftTypesTheSameLetterUnderATurkishLocale() {
        Locale locale = Locale.getDefault();
        try {
            // Under tr-TR, shift and "I" must give "I", and "i" after shift again must give "i",
            // so the keys do not follow the locale's case rules; the old locale is put back in
            // finally.
            Locale.setDefault(new Locale("tr", "TR"));
            Activity activity = screen();
            SecEditText field = new SecEditText(activity);
            activity.setContentView(field);
            tap(field.getChildAt(1));
            PopupWindow keyboard = shadowOf(app).getLatestPopupWindow();
            key(keyboard, "\u2191");
            key(keyboard, "I");
            key(keyboard, "\u2191");
            key(keyboard, "i");
            assertEquals("Ii", field.getText());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void stringsFollowTheLanguageAndHostOverrides() {
        SDKContext sdk = SDKContext.getInstance();
        SDKStrings strings = SDKStrings.getInstance();
        String loading = strings.get_anyoffice_webapp_loading_info();
        try {
            sdk.setLanguageType(LANGUAGE_TYPE.LANGUAGE_TYPE_ZH_HANS);
            assertEquals("登录", strings.get_anyoffice_login_login());
            // The traditional Chinese setting returns the same string as the simplified one, and
            // Turkish returns the English one.
            sdk.setLanguageType(LANGUAGE_TYPE.LANGUAGE_TYPE_ZH_HANT);
            assertEquals("登录", strings.get_anyoffice_login_login());
            sdk.setLanguageType(LANGUAGE_TYPE.LANGUAGE_TYPE_TR);
            assertEquals("Login", strings.get_anyoffice_login_login());
            sdk.setLanguageType(LANGUAGE_TYPE.LANGUAGE_TYPE_EN);
            assertEquals("Login", strings.get_anyoffice_login_login());
            // The override is stored on the singleton, so a later getInstance sees it; finally
            // restores it and switches back to English.
            strings.set_anyoffice_webapp_loading_info("Opening the portal...");
            assertEquals("Opening the portal...", SDKStrings.getInstance().get_anyoffice_webapp_loading_info());
        } finally {
            strings.set_anyoffice_webapp_loading_info(loading);
            SDKStrings.switchLanguage(LANGUAGE_TYPE.LANGUAGE_TYPE_EN);
        }
    }

    /** A host app whose assets hold the given files (name, text pairs). */
    private Context hostWithAssets(String... files) throws Exception {
        // Writes the name/text pairs as zip entries under assets/ of a fake apk; the file name
        // includes the argument count, so calls with different counts get different files.
        File apk = new File(app.getCacheDir(), "host-" + files.length + ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (int i = 0; i < files.length; i += 2) {
                zip.putNextEntry(new ZipEntry("assets/" + files[i]));
                zip.write(files[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        // The AssetManager is created by reflection and pointed at the zip; the wrapper also
        // returns itself as application context, so code that reaches the assets through
        // getApplicationContext sees the same files.
        AssetManager assets = AssetManager.class.newInstance();
        assets.addAssetPath(apk.getAbsolutePath());
        return new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }

            @Override
            public Context getApplicationContext() {
                return this;
            }
        };
    }

    /** Sets the helper the SDK hands out (built once per process) and returns it. */
    private static SdkResourceHelper useResources(SdkResourceHelper helper) throws Exception {
        // Replaces the static "singlton" field of the nested SingletonWrapper by reflection and
        // returns getInstance, so the caller gets what the SDK itself will hand out.
        Class<?> holder = Class.forName(SdkResourceHelper.class.getName() + "$SingletonWrapper");
        ReflectionHelpers.setStaticField(holder, "singlton", helper);
        return SdkResourceHelper.getInstance();
    }

    @Test
    public void resourceHelperReadsTheHostSkinForTheLocale() throws Exception {
        assertTrue(startSdk());
        // The helper built for the plain app is kept and put back in finally.
        SdkResourceHelper before = SdkResourceHelper.getInstance(); // the plain app's, kept for later tests
        resetSdk();
        String strings = "<resources><string name=\"login\">%s</string></resources>";
        SDKContextOption option = new SDKContextOption();
        option.setContext(hostWithAssets(
                "values/strings.xml", String.format(strings, "登录系统"),
                "values-EN/strings.xml", String.format(strings, "Sign in"),
                "values/color.xml", "<resources><color name=\"loginbutton_color\">#FF3366CC</color></resources>",
                "sdkconfig.properties", String.format(strings.replace("login", "hideLoginsettingBtn"), "1")));
        option.setWorkPath(workDir.getAbsolutePath());
        assertTrue(SDKContext.getInstance().init(option));
        Locale locale = Locale.getDefault();
        try {
            // The helper is built after init with the host context, so it reads the host's assets.
            SdkResourceHelper skin = useResources(ReflectionHelpers.callConstructor(SdkResourceHelper.class));
            // Under the test's default locale the values-EN entry wins, names that are missing
            // return the given default, and the config value comes from sdkconfig.properties.
            assertEquals("Sign in", skin.getString("login", "Login"));
            assertEquals("User", skin.getString("username", "User"));
            assertEquals("#FF3366CC", skin.getColor("loginbutton_color", "#FFFFFF"));
            assertEquals("15", skin.getDimen("login_inputfield_space", "15"));
            assertEquals("1", skin.getConfig("hideLoginsettingBtn", "0"));
            assertEquals("1", skin.getConfig("defaultAutoLoginFlag", "1"));
            Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
            // A new helper built under the Chinese locale reads the plain values/ entry instead.
            assertEquals("登录系统", useResources(ReflectionHelpers.callConstructor(SdkResourceHelper.class)).getString("login", "Login"));
        } finally {
            Locale.setDefault(locale);
            useResources(before);
        }
    }
}
