/*
 * Tests SDKContext start-up in its several init forms, the log it sets up (path, level filter,
 * refusal of blank lines), reset, the server CA list kept by AnyOfficeTrustManager, and the
 * language switch of the SDKStrings table. Each test begins from the state resetSdk leaves, so no
 * log path, init or language carries over except through singletons that resetSdk does not clear.
 */
package com.huawei.anyoffice.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.huawei.anyoffice.sdk.cert.AnyOfficeTrustManager;
import com.huawei.anyoffice.sdk.log.Log;
import com.huawei.anyoffice.sdk.ui.SDKStrings;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;

import stubs.natives.ShadowSDKContext;

public class SDKContextTest extends SdkTestBase {

    /**
     * Reads the whole sdk.log under the current log path; a missing file gives an empty string, so
     * a later contains check fails instead of throwing.
     */
    private String logText() throws Exception {
        File log = new File(Log.getLogPath(), "sdk.log");
        return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
    }

    @Test
    public void initStartsTheSdkAndItsLog() throws Exception {
        assertTrue(startSdk());
        SDKContext sdk = SDKContext.getInstance();
        assertTrue(sdk.sdkInitComplete());
        assertSame(app, sdk.getAppContext());
        // With no log path set before init, the log goes to the work path plus /log.
        assertEquals(workDir.getAbsolutePath() + "/log", Log.getLogPath());
        assertNotNull(sdk.getVersion());
        // Both resets are expected to succeed only because init completed just above;
        // initWithoutWorkPathFails shows reset failing otherwise.
        assertTrue(sdk.reset());
        assertTrue(sdk.resetUser("alice"));

        assertEquals(Log.VOS_OK, Log.i("SDKContextTest", "info line"));
        // A written line carries the tag and message as "tag: message".
        assertTrue(logText().contains("SDKContextTest: info line"));
    }

    @Test
    public void logLinesAreFilteredByLevel() throws Exception {
        File dir = new File(workDir, "mylog");
        // Set before any init: at warning level the following info line is dropped but the error
        // line is kept.
        assertTrue(SDKContext.getInstance().setLogParam(dir.getAbsolutePath(), Log.LOG_TYPE_WARNING));
        Log.i("T", "hidden info");
        Log.e("T", "shown error");
        // The level change applies to lines written afterwards, so the debug line below appears
        // while the earlier info line stays absent.
        assertTrue(SDKContext.getInstance().setLogLevel(Log.LOG_TYPE_DEBUG));
        Log.d("T", "shown debug");
        String text = logText();
        assertFalse(text.contains("hidden info"));
        assertTrue(text.contains("shown error"));
        assertTrue(text.contains("shown debug"));
        // a blank message is refused without a write
        assertEquals(Log.VOS_ERR, Log.e("T", ""));
        // init keeps a log path that the host set before
        assertTrue(startSdk());
        assertEquals(dir.getAbsolutePath(), Log.getLogPath());
    }

    @Test
    public void setLogLevelBeforeAnyLogFails() {
        // resetSdk cleared the log path and nothing has set one since, so the level change is
        // expected to be refused.
        assertFalse(SDKContext.getInstance().setLogLevel(Log.LOG_TYPE_DEBUG));
    }

    @Test
    public void otherInitForms() {
        assertTrue(SDKContext.getInstance().init(app, workDir.getAbsolutePath()));
        assertTrue(SDKContext.getInstance().sdkInitComplete());
        assertTrue(SDKContext.getInstance().init(app, "bob", workDir.getAbsolutePath()));
        assertTrue(SDKContext.getInstance().sdkInitComplete());
        // the option's own form passes its security-key switch on
        SDKContextOption option = new SDKContextOption("bob", workDir.getAbsolutePath(), false);
        option.setContext(app);
        assertTrue(SDKContext.getInstance().init(option));
        // The third constructor argument, false, is what ShadowSDKContext records under "sdkey".
        assertEquals(false, ShadowSDKContext.switches.get("sdkey"));
    }

    @Test
    public void serverCasAreTrustedAsSetEachTime() throws Exception {
        // A single CA read from the test resources.
        X509Certificate ca = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(getClass().getResourceAsStream("/stubs/gateway-wifi-ca.pem"));
        assertTrue(AnyOfficeTrustManager.addTrustAnyOfficeSrvCAs(Collections.singletonList(ca)));
        // Read twice with the same count: reading the list does not consume or change it.
        assertEquals(1, AnyOfficeTrustManager.getSystemTrustCAs(false).length);
        assertEquals(1, AnyOfficeTrustManager.getSystemTrustCAs(false).length);
        // A null list is refused, and the count of 0 after it shows the earlier CA is gone too.
        assertFalse(AnyOfficeTrustManager.addTrustAnyOfficeSrvCAs(null));
        assertEquals(0, AnyOfficeTrustManager.getSystemTrustCAs(false).length);
    }

    @Test
    public void initWithoutWorkPathFails() {
        // The log is set up first, so the failure below comes from init being given no user and no
        // work path.
        SDKContext.getInstance().setLogParam(workDir.getAbsolutePath() + "/log", Log.LOG_TYPE_INFO);
        assertFalse(SDKContext.getInstance().init(app, null, null));
        assertFalse(SDKContext.getInstance().sdkInitComplete());
        // reset follows init: after the failed init it is expected to return false.
        assertFalse(SDKContext.getInstance().reset());
    }

    @Test
    public void languageSwitchesTheStringTable() {
        SDKContext sdk = SDKContext.getInstance();
        sdk.setLanguageType(SDKStrings.LANGUAGE_TYPE.LANGUAGE_TYPE_EN);
        String english = SDKStrings.getInstance().get_anyoffice_login_login();
        assertEquals(SDKStrings.LANGUAGE_TYPE.LANGUAGE_TYPE_EN, sdk.getLanguageType());
        // The asserts fix the native codes: 2 for English, 0 for simplified Chinese.
        assertEquals(2, sdk.getLanguageTypeforNative());
        sdk.setLanguageType(SDKStrings.LANGUAGE_TYPE.LANGUAGE_TYPE_ZH_HANS);
        assertEquals(0, sdk.getLanguageTypeforNative());
        assertFalse(english.equals(SDKStrings.getInstance().get_anyoffice_login_login()));
        // Restores English because resetSdk does not clear the SDKStrings table, and other tests
        // compare English texts.
        sdk.setLanguageType(SDKStrings.LANGUAGE_TYPE.LANGUAGE_TYPE_EN);
    }
}
