/*
 * Tests LoginConfigActivity, which saves an internet and an intranet gateway address, and how
 * LoginAuthActivity opens it and uses what it saved. saveAddresses builds the settings screen from
 * a given intent, fills both address fields and clicks save, and returns the screen so that
 * callers can check whether it finished. The tests cover opening settings from the icon and
 * automatically when no address is known, a restart through resetSdk, refusing malformed
 * addresses, and the extra rows that addCustomSetting adds.
 */
package com.huawei.anyoffice.sdk.ui;

import static com.huawei.anyoffice.sdk.ui.LoginAuthActivityTest.gatewayParam;
import static com.huawei.anyoffice.sdk.ui.LoginAuthActivityTest.latestDialog;
import static com.huawei.anyoffice.sdk.ui.LoginAuthActivityTest.login;
import static com.huawei.anyoffice.sdk.ui.LoginAuthActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.huawei.anyoffice.sdk.SdkTestBase;
import com.huawei.anyoffice.sdk.login.LoginAgent;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.natives.ShadowLoginAgent;

/** The gateway settings screen and how the login screen picks up what it saves. */
public class LoginConfigActivityTest extends SdkTestBase {
    // The ids LoginConfigActivity gives its views.
    private static final int SAVE = 10002;
    private static final int INTERNET = 10006;
    private static final int INTRANET = 10010;

    /**
     * The screen is built from the caller's intent, so extras set by the login screen come
     * through.
     */
    private static LoginConfigActivity saveAddresses(Intent intent, String internet, String intranet) {
        LoginConfigActivity settings = Robolectric.buildActivity(LoginConfigActivity.class, intent).setup().get();
        ((EditText) settings.findViewById(INTERNET)).setText(internet);
        ((EditText) settings.findViewById(INTRANET)).setText(intranet);
        settings.findViewById(SAVE).performClick();
        return settings;
    }

    @Test
    public void addressesSavedFromTheSettingsIconAreUsedByTheLogin() throws Exception {
        assertTrue(startSdk());
        // An older address is already in memory; the login must use the one saved below instead.
        LoginAgent.getInstance().setLoginParam(gatewayParam("old.corp.example"));
        LoginAuthActivity screen = Robolectric.buildActivity(LoginAuthActivity.class,
                new Intent(app, LoginAuthActivity.class)).setup().get();

        screen.findViewById(LoginAuthActivity.id_anyoffice_loginsetting).performClick();
        // The settings screen is opened from the exact intent the icon started.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginConfigActivity.class.getName(), intent.getComponent().getClassName());
        LoginConfigActivity settings = saveAddresses(intent, "gw.corp.example:8443", "10.1.2.3:443");
        assertTrue(settings.isFinishing());
        // The internet address is stored in the "saveInternetAddress" preferences file under a key
        // of the same name.
        assertEquals("gw.corp.example:8443", app.getSharedPreferences("saveInternetAddress",
                Context.MODE_PRIVATE).getString("saveInternetAddress", null));

        login(screen, "alice", "alice-pass");
        waitFor(screen::isFinishing);
        assertEquals("gw.corp.example:8443", LoginAgent.getInstance().getCurrentGatewayIPandPort());
    }

    @Test
    public void withoutAddressTheLoginScreenOpensSettingsOnceAndKeepsWhatIsSaved() throws Exception {
        assertTrue(startSdk());
        LoginAuthActivity screen = Robolectric.buildActivity(LoginAuthActivity.class,
                new Intent(app, LoginAuthActivity.class)).setup().get();
        // With no address anywhere, the login screen starts settings by itself while it is being
        // created.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginConfigActivity.class.getName(), intent.getComponent().getClassName());
        // It must start settings only once.
        assertNull("settings opened twice", shadowOf(screen).getNextStartedActivity());
        // Only an intranet address is saved here, and it has no port.
        saveAddresses(intent, "", "gw.corp.example");
        // Settings returns "cancelled", yet the login still uses the saved intranet address.
        // Without a port it reads back as "gw.corp.example:0".
        shadowOf(screen).receiveResult(intent, Activity.RESULT_CANCELED, null);
        login(screen, "alice", "alice-pass");
        waitFor(screen::isFinishing);
        assertEquals("gw.corp.example:0", LoginAgent.getInstance().getCurrentGatewayIPandPort());

        // A new start of the app: nothing in memory, the saved address still reaches the screen.
        resetSdk();
        assertTrue(startSdk());
        screen = Robolectric.buildActivity(LoginAuthActivity.class, new Intent(app, LoginAuthActivity.class))
                .setup().get();
        assertNull(shadowOf(screen).getNextStartedActivity());
        login(screen, "alice", "alice-pass");
        waitFor(screen::isFinishing);
        assertEquals("gw.corp.example", LoginAgent.getInstance().getCurrentGatewayIP());
    }

    @Test
    public void invalidAddressesAreRefused() {
        assertTrue(startSdk());
        Intent intent = new Intent(app, LoginConfigActivity.class);
        String refused = SDKStrings.getInstance().get_anyoffice_setting_sys_format_error();
        // The refused forms are: a port above 65535, an IPv4 part above 255, an address with three
        // parts, and an address with two colons.
        for (String address : new String[] {"gw.corp.example:70000", "300.1.2.3",
                "10.1.2", "a:1:2"}) {
            LoginConfigActivity settings = saveAddresses(intent, address, "");
            // The address is the assertion message, so a failure names the form that got through.
            assertTrue(address, latestDialog().contains(refused));
            assertFalse(address, settings.isFinishing());
        }
        // An upper-case host with a port, and an IP without a port, are both accepted and close
        // the screen.
        assertTrue(saveAddresses(intent, "GW.CORP.EXAMPLE:443", "10.1.2.3").isFinishing());
    }

    @Test
    public void customRowsStackAndEachStartsItsActivity() {
        assertTrue(startSdk());
        LoginAgent.getInstance().addCustomSetting("Diagnose", "com.example.host.DiagnoseActivity");
        LoginAgent.getInstance().addCustomSetting("Proxy", "com.example.host.ProxyActivity");
        LoginConfigActivity settings = Robolectric.buildActivity(LoginConfigActivity.class,
                new Intent(app, LoginConfigActivity.class)).setup().get();
        // findByText returns the label; its parent is the clickable row.
        View diagnose = (View) findByText(settings.getWindow().getDecorView(), "Diagnose").getParent();
        View proxy = (View) findByText(settings.getWindow().getDecorView(), "Proxy").getParent();
        // The rows must not overlap vertically, so one is stacked above the other.
        assertTrue(diagnose.getBottom() <= proxy.getTop() || proxy.getBottom() <= diagnose.getTop());
        diagnose.performClick();
        assertEquals("com.example.host.DiagnoseActivity",
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        proxy.performClick();
        assertEquals("com.example.host.ProxyActivity",
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The search is depth-first and returns the first match. A group is never a match itself: it
     * returns a child's match or null. A leaf matches when all its trimmed text equals the text
     * exactly.
     */
    private static View findByText(View view, String text) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (null != found) {
                    return found;
                }
            }
            return null;
        }
        return text.equals(texts(view).trim()) ? view : null;
    }
}
