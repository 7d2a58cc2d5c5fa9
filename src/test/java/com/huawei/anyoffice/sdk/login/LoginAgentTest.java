/*
 * Exercises the login agent singleton against stubbed native code and a stubbed gateway under
 * Robolectric. It covers app authentication, silent and foreground login, unified-account logout,
 * single sign-on data, certificate storage, error texts, password-expiry dialogs, and bind and MDM
 * checks. Each test starts the SDK in the setup method and fetches the agent again. Teardown stops
 * the worker thread, restores English strings and sets the static instance field of
 * CommonErrorCode back to null. Blocking login calls go through a single daemon worker and are
 * awaited for at most five seconds, while the test thread polls for started activities and
 * releases waiting calls with notifySendMessage.
 */
package com.huawei.anyoffice.sdk.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.huawei.anyoffice.sdk.CommonErrorCode;
import com.huawei.anyoffice.sdk.SdkTestBase;
import com.huawei.anyoffice.sdk.exception.AppNotAuthenticatedException;
import com.huawei.anyoffice.sdk.exception.UserNotAuthenticatedException;
import com.huawei.anyoffice.sdk.ui.LoginAuthActivity;
import com.huawei.anyoffice.sdk.ui.SDKStrings;
import com.huawei.anyoffice.sdk.ui.Utils;

import org.bouncycastle.x509.X509V1CertificateGenerator;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.security.auth.x500.X500Principal;

import stubs.natives.Gateway;
import stubs.natives.ShadowLoginAgent;

public class LoginAgentTest extends SdkTestBase {
    /**
     * Gateway host for the silent logins; the session assertions expect it back with port 8443
     * attached, though the param names only the host.
     */
    private static final String HOST = "gw.corp.example";

    /**
     * One thread runs the blocking SDK calls in submission order; it is a daemon so that a call
     * still blocked after a failed test does not keep the JVM alive.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        return thread;
    });
    private LoginAgent agent;

    @Before
    public void startHost() {
        // Every test relies on a started SDK, so getInstance is only called after startSdk has
        // succeeded.
        assertTrue(startSdk());
        agent = LoginAgent.getInstance();
    }

    @After
    public void stopWorker() {
        // shutdownNow interrupts a login still waiting on the worker so it cannot run on into the
        // next test.
        worker.shutdownNow();
        SDKStrings.switchLanguage(SDKStrings.LANGUAGE_TYPE.LANGUAGE_TYPE_EN);
        // With the static instance cleared, the next use builds CommonErrorCode afresh instead of
        // reusing state from this test.
        ReflectionHelpers.setStaticField(CommonErrorCode.class, "instance", null);
    }

    /** Runs a blocking login call off the UI thread, as the SDK requires. */
    private <T> Future<T> offUiThread(Callable<T> call) {
        return worker.submit(call);
    }

    private int login(LoginParam param) throws Exception {
        // A login that blocks longer than five seconds fails the test with a TimeoutException
        // instead of hanging it.
        return offUiThread(() -> agent.loginSync(app, param)).get(5, TimeUnit.SECONDS);
    }

    /** The next activity the SDK started, waiting a bounded time for a worker thread to start it. */
    private Intent nextStartedActivity() throws InterruptedException {
        // 500 polls of 10 ms give the worker about five seconds to start the screen, matching the
        // timeout used for login results.
        for (int i = 0; i < 500; i++) {
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (null != intent) {
                return intent;
            }
            Thread.sleep(10);
        }
        // fail throws, so the return below is only there to satisfy the compiler.
        fail("no activity was started");
        return null;
    }

    /**
     * Searches the newest dialog's view tree for views whose text contains the given string,
     * ignoring case; gives false when there is no dialog or it is no longer showing.
     */
    private static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        if (null != dialog && dialog.isShowing()) {
            dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        }
        return !found.isEmpty();
    }

    @Test
    public void appAuthenticationAnswersFromTheAddresses() throws Exception {
        // With no addresses the agent answers 1 and records it as the last result; the no-argument
        // form also answers 1 while no login has configured addresses.
        assertEquals(1, agent.doAppAuthentication(null, null));
        assertEquals(1, agent.getAppAuthResult());
        assertEquals(1, agent.doAppAuthentication());

        // An unresolved address is enough to change the answer to 0, so no DNS lookup is needed.
        assertEquals(0, agent.doAppAuthentication(null, InetSocketAddress.createUnresolved("intra.corp.example", 443)));
        assertEquals(0, agent.getAppAuthResult());
        // the no-argument form uses the addresses the login configured
        assertEquals(0, login(silentLoginParam(HOST, "alice", "alice-pass")));
        // After login, explicit null addresses still give 1, while the no-argument form now gives
        // 0 from the login's addresses.
        assertEquals(1, agent.doAppAuthentication(null, null));
        assertEquals(0, agent.doAppAuthentication());
        assertEquals(0, agent.getAppAuthResult());
    }

    @Test
    public void silentLoginKeepsTheSession() throws Exception {
        try {
            // Reading the app policy before any login throws UserNotAuthenticatedException instead
            // of returning empty data.
            agent.getAppPolicySync();
            fail("policy before login");
        } catch (UserNotAuthenticatedException expected) {
            // no user yet
        }
        // a login without a user name is refused by the gateway
        assertEquals(-3006, login(silentLoginParam(HOST, null, null)));

        LoginParam param = silentLoginParam(HOST, "alice", "alice-pass");
        // The domain is set on the param's user info after the param is built, and is expected
        // back unchanged from getUserInfo.
        param.getUserInfo().domain = "CORP";
        assertEquals(0, login(param));

        assertEquals("alice", agent.getUserInfo().userName);
        assertEquals("CORP", agent.getUserInfo().domain);
        LoginParam session = agent.getLoginParam();
        assertEquals("alice", session.getUserInfo().userName);
        assertEquals(HOST, session.getLoginAddress().getHostString());
        // The stored gatewayIP carries port 8443, and getCurrentGatewayIP gives the host without
        // it.
        assertEquals(HOST + ":8443", session.gatewayIP);
        assertNotNull(session.getSSOInfo().ssoToken);
        assertEquals(HOST, agent.getCurrentGatewayIP());
        assertEquals(HOST + ":8443", agent.getCurrentGatewayIPandPort());
        // The email address and policy values come from the stubbed gateway's data; the policy
        // arrives as a JSON string whose values are strings.
        assertEquals("alice@corp.example", agent.getEmailAddress());
        assertNotNull(agent.getLoginIP());
        JSONObject policy = new JSONObject(agent.getAppPolicySync());
        assertEquals("2", policy.getString("defaultZoom"));
        assertEquals("true", policy.getString("clearCookie"));

        // A new start: the login client keeps its configuration, so a login naming no address works.
        resetSdk();
        // After a full reset the SDK must be started again and the agent fetched anew before
        // logging in.
        assertTrue(startSdk());
        agent = LoginAgent.getInstance();
        assertEquals(0, login(silentLoginParam(null, "alice", "alice-pass")));
        assertEquals(HOST + ":8443", agent.getCurrentGatewayIPandPort());
    }

    @Test
    public void silentLoginErrorsComeBackToTheCaller() throws Exception {
        // An empty user name gives 2, a different code from the null name refused with -3006 in
        // the previous test.
        assertEquals(2, login(silentLoginParam(HOST, "", "alice-pass")));
        // A login that names no address returns -3007 here.
        assertEquals(-3007, login(silentLoginParam(null, "alice", "alice-pass")));
        LoginParam needsApp = silentLoginParam(HOST, "alice", "alice-pass");
        // Asking the login to check for the named package makes it return -4302.
        needsApp.setCheckAnyOfficeWhenLogin(true);
        needsApp.setAnyOfficePackageName("com.huawei.anyoffice");
        assertEquals(-4302, login(needsApp));

        // A background login with a wrong password returns -5, keeps the gateway's message for
        // authErrorMsg, stores no session or user and opens no screen.
        assertEquals(-5, login(silentLoginParam(HOST, "alice", "wrong")));
        assertEquals(Gateway.account("message.wrongPassword"), agent.authErrorMsg());
        assertNull(agent.getLoginParam());
        assertNull(agent.getUserInfo());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void foregroundFailureOpensTheLoginScreenAndWaitsForIt() throws Exception {
        LoginParam param = silentLoginParam(HOST, "alice", "wrong");
        // In foreground mode a failure opens the login screen, and the call waits on it instead of
        // returning the failure code.
        param.setLoginBackground(false);
        Future<Integer> result = offUiThread(() -> agent.doGatewayAuthenticationSync(app, param));

        Intent screen = nextStartedActivity();
        assertEquals(LoginAuthActivity.class.getName(), screen.getComponent().getClassName());
        // The screen receives the failure code -5 in the iRet extra.
        assertEquals(-5, screen.getIntExtra("iRet", 0));
        // NEW_TASK is required because the application context, not an activity, starts the
        // screen.
        assertTrue((screen.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The caller stays blocked while the screen is open and returns 0, not -5, once
        // notifySendMessage releases it.
        assertFalse(result.isDone());
        agent.notifySendMessage();
        assertEquals(0, (int) result.get(5, TimeUnit.SECONDS));

        // a screen that is done as soon as it starts still releases the caller
        Context quickScreen = new ContextWrapper(app) {
            @Override
            public void startActivity(Intent intent) {
                super.startActivity(intent);
                agent.notifySendMessage();
            }
        };
        result = offUiThread(() -> agent.doGatewayAuthenticationSync(quickScreen, param));
        assertEquals(0, (int) result.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void loginWithoutGatewayNamesTheLocalUser() {
        // UserInfo is an inner class, so it can only be built from a LoginParam instance.
        LoginParam.UserInfo info = new LoginParam().new UserInfo();
        info.userName = "dave";
        // loginWithoutAuth stores the given user as the current user and reports success.
        assertTrue(agent.loginWithoutAuth(app, info));
        assertEquals("dave", agent.getUserInfo().userName);

        // The same object with an empty name is refused.
        info.userName = "";
        assertFalse(agent.loginWithoutAuth(app, info));
    }

    @Test
    public void ssoSessionTicketsAndIntents() throws Exception {
        try {
            // Before login getSSOInfo throws AppNotAuthenticatedException; after clearSSOSession
            // below it returns null instead.
            agent.getSSOInfo();
            fail("SSO info before login");
        } catch (AppNotAuthenticatedException expected) {
            // no session yet
        }
        assertEquals(0, login(silentLoginParam(HOST, "alice", "alice-pass")));
        String token = agent.getSSOInfo().ssoToken;
        assertNotNull(token);
        // The agent's token and the one in the cached login param are the same value.
        assertEquals(token, agent.getLoginParam().getSSOInfo().ssoToken);

        // A service ticket exists right after login; setTicket replaces it, refuses an empty
        // string, and clearTicket leaves none.
        assertNotNull(agent.getServiceTicket());
        assertTrue(agent.setTicket("ST-1"));
        assertEquals("ST-1", agent.getServiceTicket());
        assertFalse(agent.setTicket(""));
        agent.clearTicket();
        assertNull(agent.getServiceTicket());
        agent.clearSSOSession();
        assertNull(agent.getSSOInfo());

        SSOIntent sent = new SSOIntent();
        // putExtraEnc stores values so that the plain getStringExtra on the same key gives null;
        // only the SSOIntent getters read them back.
        sent.putExtraEnc(SSOIntent.KEY_USERNAME, "alice");
        sent.putExtraEnc(SSOIntent.KEY_PASSWORD, "alice-pass");
        sent.putExtraEnc(SSOIntent.KEY_SERVERADDRESS, HOST);
        sent.putExtraEnc(SSOIntent.kEY_SSOTOCKEN, token);
        assertNull(sent.getStringExtra(SSOIntent.KEY_PASSWORD));
        // Copying through a plain Intent and wrapping it again shows that the encoded extras
        // survive the copy.
        SSOIntent received = new SSOIntent(new Intent(sent));
        assertEquals("alice", received.getUsername());
        assertEquals("alice-pass", received.getPassword());
        assertEquals(HOST, received.getServerAddress());
        assertEquals(token, received.getSsoToken());
    }

    @Test
    public void unifiedAccountLogoutAndStatus() throws Exception {
        // before any login there is no cached param and nothing to log out
        assertEquals(0, agent.logoutUnifiedAccount(new UAlogoutOption(null, false, true)));
        assertFalse(agent.logoutUnifiedAccount(true, null));
        assertEquals(-1007, agent.logoutUnifiedAccount((UAlogoutOption) null));
        assertNull(agent.getUnifiedAccount());
        assertEquals(LoginAgent.UnifiedAccountStatus.UNIFIED_ACCOUNT_ERROR, agent.GetUnifiedAccountStatus(null));

        assertEquals(0, login(silentLoginParam(HOST, "alice", "alice-pass")));
        assertEquals("alice", agent.getUnifiedAccount());
        // The status compares the given name with the logged-in account: the same name gives
        // UNIFIED_ACCOUNT_NORMOL and another name gives UNIFIED_ACCOUNT_CHANGE.
        assertEquals(LoginAgent.UnifiedAccountStatus.UNIFIED_ACCOUNT_NORMOL, agent.GetUnifiedAccountStatus("alice"));
        assertEquals(LoginAgent.UnifiedAccountStatus.UNIFIED_ACCOUNT_CHANGE, agent.GetUnifiedAccountStatus("bob"));
        // This option returns 1 and drops the user from the agent and from the cached param while
        // keeping the param itself; no screen is opened.
        assertEquals(1, agent.logoutUnifiedAccount(new UAlogoutOption(null, true, true)));
        assertNull(agent.getUserInfo());
        assertNull(agent.getLoginParam().getUserInfo());
        assertEquals(LoginAgent.UnifiedAccountStatus.UNIFIED_ACCOUNT_LOGOUT, agent.GetUnifiedAccountStatus("alice"));
        assertNull(shadowOf(app).getNextStartedActivity());

        // a foreground logout opens the login screen and keeps the callback for it
        assertEquals(0, login(silentLoginParam(HOST, "alice", "alice-pass")));
        LoginCallback callback = result -> { };
        assertTrue(agent.logoutUnifiedAccount(false, callback));
        assertNull(agent.getUserInfo());
        assertSame(callback, agent.getLoginCallback());
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginAuthActivity.class.getName(), screen.getComponent().getClassName());
        assertTrue((screen.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        assertEquals(0, login(silentLoginParam(HOST, "alice", "alice-pass")));
        // The no-argument logout reports success and leaves no unified account.
        assertTrue(agent.logoutUnifiedAccount());
        assertNull(agent.getUnifiedAccount());
    }

    @Test
    public void certificateStore() throws Exception {
        assertEquals(0, login(silentLoginParam(HOST, "alice", "alice-pass")));
        // A fresh login stores no certificate.
        assertFalse(agent.hasCertificate());
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A self-signed version-1 RSA certificate, valid from a minute ago for one hour, is shared
        // by every store below.
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        X509V1CertificateGenerator certs = new X509V1CertificateGenerator();
        certs.setSerialNumber(BigInteger.ONE);
        certs.setIssuerDN(new X500Principal("CN=alice"));
        certs.setSubjectDN(new X500Principal("CN=alice"));
        certs.setNotBefore(new Date(System.currentTimeMillis() - 60000));
        certs.setNotAfter(new Date(System.currentTimeMillis() + 3600000));
        certs.setPublicKey(keys.getPublic());
        certs.setSignatureAlgorithm("SHA256WithRSA");
        X509Certificate cert = certs.generate(keys.getPrivate());
        RSAPrivateKey key = (RSAPrivateKey) keys.getPrivate();

        // setCertificate is covered in three forms, as objects, as DER-encoded bytes and as a
        // PKCS#12 file with its password; each entry reads back as the same certificate under its
        // own name.
        assertTrue(agent.setCertificate("alice", cert, key));
        assertTrue(agent.hasCertificate());
        assertEquals(cert, agent.getCertificate("alice"));
        assertTrue(agent.setCertificate("bob", cert.getEncoded(), key.getEncoded()));
        assertEquals(cert, agent.getCertificate("bob"));

        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("alice", key, "p12-pass".toCharArray(), new Certificate[] {cert});
        ByteArrayOutputStream p12 = new ByteArrayOutputStream();
        store.store(p12, "p12-pass".toCharArray());
        // The PKCS#12 file is rejected when the wrong password is given.
        assertFalse(agent.setCertificate("carol", p12.toByteArray(), "wrong"));
        assertTrue(agent.setCertificate("carol", p12.toByteArray(), "p12-pass"));
        assertEquals(cert, agent.getCertificate("carol"));

        // an encrypted p12 comes with the device's key material and sets the pin of the key
        byte[] aesKey = Arrays.copyOf((byte[]) ReflectionHelpers.callInstanceMethod(agent, "getKey"), 16);
        byte[] aesIv = Arrays.copyOf((byte[]) ReflectionHelpers.callInstanceMethod(agent, "getIV"), 16);
        byte[] encrypted = EncryptAESUtil.AES_CBC_Encrypt(p12.toByteArray(), aesKey, aesIv);
        // The agent decrypts with that same key and IV, stores the certificate, and protects the
        // private key with the pin 1234.
        assertTrue(agent.setEncryptedCertificate("dave", encrypted, "p12-pass", "1234"));
        assertEquals(cert, agent.getCertificate("dave"));
        // A wrong pin yields null instead of the key.
        assertNull(agent.getEncryptedPrivateKey("dave", "0000"));
        byte[] encryptedKey = agent.getEncryptedPrivateKey("dave", "1234");
        // The exported key is the Base64 text of the key's PKCS#8 encoding, encrypted with the
        // same key and IV.
        assertArrayEquals(Base64.getEncoder().encode(key.getEncoded()),
                EncryptAESUtil.AES_CBC_Decrypt(encryptedKey, aesKey, aesIv));
    }

    @Test
    public void errorTextsCanBeOverridden() {
        SDKStrings.switchLanguage(SDKStrings.LANGUAGE_TYPE.LANGUAGE_TYPE_EN);
        // -17 serves as the generic text and -16 has its own; each listed code must have a text
        // that differs from the generic one.
        String generic = Utils.getErrorDiscription(-17);
        String locked = Utils.getErrorDiscription(-16);
        for (int code : new int[] {-1011, -4302, -5003}) {
            assertNotNull(Utils.getErrorDiscription(code));
            assertNotEquals(generic, Utils.getErrorDiscription(code));
        }
        HashMap<Integer, String> en = new HashMap<>();
        en.put(-5, "Check your password");
        HashMap<Integer, String> ch = new HashMap<>();
        ch.put(-5, "请检查密码");
        // Overrides apply per language: the English map takes effect now and the Chinese one after
        // switching, while a code with no override, such as -16, keeps its text.
        agent.setEnMsgByErrorCode(en);
        agent.setChMsgByErrorCode(ch);
        assertEquals("Check your password", Utils.getErrorDiscription(-5));
        assertEquals(locked, Utils.getErrorDiscription(-16));
        SDKStrings.switchLanguage(SDKStrings.LANGUAGE_TYPE.LANGUAGE_TYPE_ZH_HANS);
        assertEquals("请检查密码", Utils.getErrorDiscription(-5));
    }

    @Test
    public void passwordExpiryNoticeShowsOnTheCurrentActivity() throws Exception {
        // with no activity in front nothing is shown
        LoginAgent.checkPswOverdue(4300);
        // The dialog is shown from work posted to the main looper, so it only appears after idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        Robolectric.buildActivity(Activity.class).setup();
        // Logging in as bob shows the will-overdue notice on the activity created above.
        assertEquals(0, login(silentLoginParam(HOST, "bob", "bob-pass")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialogShows(SDKStrings.getInstance().get_anyoffice_password_will_overdue()));

        // Passing 4300 directly shows the already-overdue notice instead.
        LoginAgent.checkPswOverdue(4300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialogShows(SDKStrings.getInstance().get_anyoffice_password_overdue()));
    }

    @Test
    public void trustListBindAndMdmChecks() throws Exception {
        // The moduli reach the native side in the order added, as the shadow records them, and
        // removeAllTrustCAs empties that list.
        agent.addTrustCAModulus("A1B2");
        agent.addTrustCAModulus("C3D4");
        assertEquals(Arrays.asList("A1B2", "C3D4"), ShadowLoginAgent.trustedCAs);
        agent.removeAllTrustCAs();
        assertTrue(ShadowLoginAgent.trustedCAs.isEmpty());

        // An empty param gives 65535, and a param for bob gives 0 until the gateway reports
        // another bound user; then it gives -5003, and getBindUser names that user.
        assertEquals(65535, agent.checkBindWith(new LoginParam()));
        LoginParam bob = silentLoginParam(HOST, "bob", "bob-pass");
        assertEquals(0, agent.checkBindWith(bob));
        Gateway.setAccount("device.boundUser", "someone");
        assertEquals(-5003, agent.checkBindWith(bob));
        assertEquals("someone", agent.getBindUser());

        // nativeCheckMDMValid is nonzero by default and 0 once the gateway's account data sets
        // mdmValid to false.
        assertNotEquals(0, agent.nativeCheckMDMValid());
        Gateway.setAccount("device.mdmValid", "false");
        assertEquals(0, agent.nativeCheckMDMValid());
        // with the caller's MDM check on, a non-compliant device goes to the login screen's MDM task
        LoginParam param = silentLoginParam(HOST, "alice", "alice-pass");
        param.setCheckMdmWhenLogin(true);
        // The login blocks on a screen started with openMdmTask set, and it returns 0 after
        // release.
        Future<Integer> result = offUiThread(() -> agent.doGatewayAuthenticationSync(app, param));
        Intent screen = nextStartedActivity();
        assertTrue(screen.getBooleanExtra("openMdmTask", false));
        agent.notifySendMessage();
        assertEquals(0, (int) result.get(5, TimeUnit.SECONDS));
    }
}
