/*
 * Tests LoginAuthActivity in three situations. It is opened by a blocked
 * doGatewayAuthenticationSync call whose parameter has no password. It runs its own input checks.
 * It shows the error text for each login result, either as a toast or as a dialog. The static
 * helpers read back every text in a toast or dialog by walking the view tree, and fill in and
 * submit the form. LoginConfigActivityTest reuses these helpers. openScreen sets LoginAgent's
 * parameter first, then builds the screen with a result code in the "iRet" extra and runs the main
 * looper so the messages queued while the screen opens get shown.
 */
package com.huawei.anyoffice.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.huawei.anyoffice.sdk.SdkTestBase;
import com.huawei.anyoffice.sdk.keyspace.KeySpace;
import com.huawei.anyoffice.sdk.login.LoginAgent;
import com.huawei.anyoffice.sdk.login.LoginParam;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.natives.Gateway;

/** The login screen: the fallback of the blocking login, its input checks and its error texts. */
public class LoginAuthActivityTest extends SdkTestBase {

    /** A param as a host builds it: the gateway address and the user name, no password. */
    static LoginParam gatewayParam(String host) {
        // An unresolved address keeps the host name with port 443 and needs no name lookup.
        LoginParam param = new LoginParam();
        param.setInternetAddress(InetSocketAddress.createUnresolved(host, 443));
        // UserInfo is an inner class, so it is created through the param instance. Only the user
        // name is set.
        LoginParam.UserInfo info = param.new UserInfo();
        info.userName = "alice";
        param.setUserInfo(info);
        return param;
    }

    /** All texts shown in a view tree, joined. */
    static String texts(View view) {
        // The walk is depth-first and the view itself comes first. Each TextView, buttons and edit
        // fields included, adds its trimmed text and a newline. For example, a title above a Login
        // button gives "title\nLogin\n".
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText().toString().trim()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    static String latestToast() {
        // The trim removes the final newline that texts always adds.
        return texts(ShadowToast.getLatestToast().getView()).trim();
    }

    static String latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With no dialog shown, the result is an empty string, so contains checks fail cleanly
        // instead of throwing.
        return null == dialog ? "" : texts(dialog.getWindow().getDecorView());
    }

    static void login(LoginAuthActivity screen, String user, String password) {
        ((EditText) screen.findViewById(LoginAuthActivity.id_anyoffice_usernameinput)).setText(user);
        ((EditText) screen.findViewById(LoginAuthActivity.id_anyoffice_passwordinput)).setText(password);
        // The click runs the screen's own login path; callers wait for its toasts or for the
        // screen to finish.
        screen.findViewById(LoginAuthActivity.id_anyoffice_loginbutton).performClick();
    }

    private LoginAuthActivity openScreen(LoginParam param, int iRet) {
        LoginAgent.getInstance().setLoginParam(param);
        Intent intent = new Intent(app, LoginAuthActivity.class).putExtra("iRet", iRet);
        LoginAuthActivity screen = Robolectric.buildActivity(LoginAuthActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void missingPasswordOpensTheScreenAndItsLoginReleasesTheCaller() throws Exception {
        assertTrue(startSdk());
        // Both holders start at 1, so only a real success sets them to 0.
        AtomicInteger callback = new AtomicInteger(1);
        LoginAgent.getInstance().setLoginCallback(callback::set);
        AtomicInteger result = new AtomicInteger(1);
        Thread caller = new Thread(() -> result.set(
                LoginAgent.getInstance().doGatewayAuthenticationSync(app, gatewayParam("gw.corp.example"))));
        // As a daemon, a caller that stays blocked cannot keep the test JVM running.
        caller.setDaemon(true);
        caller.start();

        Intent[] started = new Intent[1];
        // The caller's blocking call is what starts the screen. The lambda polls for that intent
        // and stores it in started[0].
        waitFor(() -> null != (started[0] = shadowOf(app).getNextStartedActivity()));
        assertEquals(LoginAuthActivity.class.getName(), started[0].getComponent().getClassName());
        // The screen is built from the started intent, so it receives the result code that the
        // blocking call put in it.
        LoginAuthActivity screen = Robolectric.buildActivity(LoginAuthActivity.class, started[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The silent attempt failed (-5): the screen opens with the gateway's text.
        assertEquals(Gateway.account("message.wrongPassword"), latestToast());

        login(screen, "alice", "alice-pass");
        // Submitting on the screen must release the blocked caller within 3 seconds with result 0.
        caller.join(3000);
        assertFalse("the caller is still blocked", caller.isAlive());
        assertEquals(0, result.get());
        waitFor(screen::isFinishing);
        waitFor(() -> 0 == callback.get());
        // A successful login through the screen stores "1" under autologin in the GESTURELOGIN
        // group.
        assertEquals("1", KeySpace.getGroupItemPrivate("GESTURELOGIN", "autologin"));
        assertEquals("alice", LoginAgent.getInstance().getUserInfo().userName);
    }

    @Test
    public void inputChecksAndWrongPasswordShowTheirMessages() throws Exception {
        assertTrue(startSdk());
        LoginAuthActivity screen = openScreen(gatewayParam("gw.corp.example"), 0);
        EditText userName = screen.findViewById(LoginAuthActivity.id_anyoffice_usernameinput);
        assertEquals("Login", ((TextView) screen.findViewById(LoginAuthActivity.id_anyoffice_loginbutton)).getText().toString());

        // An empty password is refused by a dialog before any login is tried.
        login(screen, "alice", "");
        assertTrue(latestDialog().contains(SDKStrings.getInstance().get_anyoffice_login_faillog_errorproof()));
        // A 64-character name, built by replacing the nulls in an empty char array, fails the
        // length check.
        login(screen, new String(new char[64]).replace('\0', 'a'), "alice-pass");
        assertTrue(latestDialog().contains(
                SDKStrings.getInstance().get_anyoffice_login_faillog_anyoffice_username_maxlength()));
        assertFalse(screen.isFinishing());

        // -5: the gateway's own text, or the SDK's text when the gateway gives none.
        login(screen, "alice", "wrong");
        // The test waits for the toast and also for the name field to be enabled again, so the
        // screen has finished handling the result before the next submit.
        waitFor(() -> 1 == ShadowToast.shownToastCount() && userName.isEnabled());
        assertEquals("The user name or password is incorrect.", latestToast());
        // When the gateway's text is empty, the screen falls back to the SDK's own wording.
        Gateway.setAccount("message.wrongPassword", "");
        login(screen, "alice", "wrong");
        waitFor(() -> 2 == ShadowToast.shownToastCount() && userName.isEnabled());
        assertEquals("Incorrect user name or password", latestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void rootAppMissingAndBoundUserShowTheirOwnTexts() throws Exception {
        assertTrue(startSdk());
        LoginParam param = gatewayParam("gw.corp.example");
        param.setCheckAnyOfficeWhenLogin(true);
        param.setAnyOfficePackageName("com.example.notinstalled");
        param.setAnyOfficeDisplayName("AnyOffice");
        LoginAuthActivity screen = openScreen(param, 0);
        // a failed background login dropped LoginAgent's param meanwhile
        LoginAgent.getInstance().setLoginParam(null);
        login(screen, "alice", "alice-pass");
        waitFor(() -> 1 == ShadowToast.shownToastCount());
        assertEquals("AnyOffice is not installed. Please install it before logging in.", latestToast());
        // the MDM hand-off to the app, with the install check off
        param.setCheckAnyOfficeWhenLogin(false);
        param.setCheckMdmWhenLogin(true);
        // With the MDM check on and the device reported invalid, login needs the named app, so the
        // same "not installed" text appears.
        Gateway.setAccount("device.mdmValid", "false");
        screen = openScreen(param, 0);
        login(screen, "alice", "alice-pass");
        waitFor(() -> 2 == ShadowToast.shownToastCount());
        assertEquals("AnyOffice is not installed. Please install it before logging in.", latestToast());
        param.setCheckMdmWhenLogin(false);
        Gateway.setAccount("device.mdmValid", "true");

        param.setCheckAnyOfficeWhenLogin(false);
        param.setCheckBindWhenLogin(true);
        // The gateway reports a bound user different from the one logging in, and the toast names
        // that user.
        Gateway.setAccount("device.boundUser", "bob");
        screen = openScreen(param, 0);
        login(screen, "alice", "alice-pass");
        waitFor(() -> 3 == ShadowToast.shownToastCount());
        assertEquals("This device is bound to user bob. Other users cannot use AnyOffice on it.", latestToast());
        // A code handed in by the caller (LoginAgent passes its result as iRet).
        openScreen(param, -1011);
        assertTrue(latestDialog().contains("This device is rooted."));
    }
}
