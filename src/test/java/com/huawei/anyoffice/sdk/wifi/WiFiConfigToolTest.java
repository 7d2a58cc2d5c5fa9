/*
 * Tests the Wi-Fi configuration tool and manager under Robolectric, using a stubbed gateway and
 * the shadow WifiManager. After a silent login, configureWiFiAsync reports its progress to the
 * callback as configuration, certificate and completion steps. The test starts the certificate
 * installer activity itself, then reads the resulting network back from the WifiManager. The
 * callback's return value decides whether the tool goes on, and assertStepsStopAt checks and
 * clears the recorded steps. Certificates and the key held statically by WiFiConfigManager are
 * dropped after each test. Other tests drive the manager's request-code interface, the
 * enterprise-config wrapper and the state check directly.
 */
package com.huawei.anyoffice.sdk.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.huawei.anyoffice.sdk.SdkTestBase;
import com.huawei.anyoffice.sdk.login.LoginAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.natives.Gateway;

public class WiFiConfigToolTest extends SdkTestBase {
    private WifiManager wifi;
    /**
     * The callbacks can run off the test thread while waitFor polls this list. A copy-on-write
     * list lets both sides use it without locking.
     */
    private final List<String> steps = new CopyOnWriteArrayList<>();
    private WiFiConfiguration received;
    private X509Certificate cert;
    /**
     * Stays true unless a test sets it false. When false, each callback refuses, so the tool stops
     * after the first step.
     */
    private boolean goOn = true;

    /** A host app's callback: notes each step and answers goOn. */
    private final IWiFiCallback callback = new IWiFiCallback() {
        @Override
        public boolean onConfigurationReceived(WiFiConfiguration configuration, int resultCode) {
            received = configuration;
            // Each step is recorded as its name plus the result code, for example "config 0".
            // Assertions compare against these exact strings.
            steps.add("config " + resultCode);
            return goOn;
        }

        @Override
        public boolean onCertificateReceived(X509Certificate certificate, int resultCode) {
            cert = certificate;
            steps.add("cert " + resultCode);
            return goOn;
        }

        @Override
        public void onWiFiConfigureCompleted(int stateCode) {
            steps.add("completed " + stateCode);
        }
    };

    @Before
    public void startHost() {
        // The SDK must be started before the tool or login can be used. getSystemService returns
        // the shadowed WifiManager that the assertions inspect.
        assertTrue(startSdk());
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    }

    @After
    public void dropCertificates() {
        // These setters write static state in WiFiConfigManager. Clearing it keeps a certificate
        // installed by one test from showing up in the next.
        WiFiConfigManager.setCaCertificate(null);
        WiFiConfigManager.setUserCertificate(null);
        WiFiConfigManager.setUserPrivateKey(null);
    }

    private void login(String user) throws InterruptedException {
        // Login runs on its own thread, and join waits at most 5000 ms. The result is not checked
        // here, so a failed login only shows up later as a configuration failure.
        Thread worker = new Thread(() -> LoginAgent.getInstance().loginSync(app,
                silentLoginParam("gw.corp.example", user, user + "-pass")));
        worker.start();
        worker.join(5000);
    }

    /**
     * Runs the configuration as a host app does (the test starts the certificate installer as Android
     * would) and waits until the network is enabled.
     */
    private WiFiConfigTool configure() throws InterruptedException {
        WiFiConfigTool tool = new WiFiConfigTool(app);
        tool.configureWiFiAsync(callback);
        // A one-element array lets the lambda below store the intent, since a lambda may only
        // capture effectively final locals.
        Intent[] installer = new Intent[1];
        // Polls until the tool has started an activity. That intent is the certificate installer
        // request.
        waitFor(() -> null != (installer[0] = shadowOf(app).getNextStartedActivity()));
        // Plays Android's part by creating the installer with the exact intent the tool sent.
        Robolectric.buildActivity(WiFiCertInstaller.class, installer[0]).create();
        waitFor(() -> steps.contains("completed 0"));
        // Android stores SSIDs in quotes, so the lookup needs "\"CorpNet\"". The call throws if
        // the network was never added.
        waitFor(() -> shadowOf(wifi).isNetworkEnabled(network("\"CorpNet\"").networkId));
        return tool;
    }

    /** Lets the main looper run a while, then checks that the steps stopped at these. */
    private void assertStepsStopAt(String... expected) throws InterruptedException {
        // Waits for at least the expected number of steps. The sleep and the looper idle then give
        // any extra step time to arrive, so the exact equality check below catches steps that
        // should not have happened.
        waitFor(() -> steps.size() >= expected.length);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(expected), steps);
        // A null here means no installer activity was started, so the flow really stopped.
        assertNull(shadowOf(app).getNextStartedActivity());
        steps.clear();
    }

    /**
     * Linear search over the configured networks. It returns null when no network matches, and the
     * ssid passed in must include Android's quotes.
     */
    private WifiConfiguration network(String ssid) {
        for (WifiConfiguration wc : wifi.getConfiguredNetworks()) {
            if (ssid.equals(wc.SSID)) {
                return wc;
            }
        }
        return null;
    }

    @Test
    public void configureInstallsAndEnablesTheGatewaysNetwork() throws Exception {
        login("alice");
        configure();
        assertEquals(Arrays.asList("config 0", "cert 0", "completed 0"), steps);
        assertEquals("CorpNet", received.getSsid());
        assertEquals("alice", received.getIdentity());
        assertEquals("PEAP", received.getEap());
        // The certificate received is the CA certificate from the gateway, and it is the same
        // object later put into the network's enterprise config.
        assertTrue(cert.getSubjectX500Principal().getName().contains("CN=Corp Wi-Fi CA"));

        WifiConfiguration net = network("\"CorpNet\"");
        assertTrue(net.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP));
        assertEquals(WifiEnterpriseConfig.Eap.PEAP, net.enterpriseConfig.getEapMethod());
        assertEquals(WifiEnterpriseConfig.Phase2.MSCHAPV2, net.enterpriseConfig.getPhase2Method());
        assertEquals("alice", net.enterpriseConfig.getIdentity());
        assertEquals("alice-pass", net.enterpriseConfig.getPassword());
        assertEquals(cert, net.enterpriseConfig.getCaCertificate());
    }

    @Test
    public void configureStopsOnErrorsAndRefusalsAndTakesGivenOptions() throws Exception {
        // No login has happened yet, so fetching user info fails and the first step carries
        // WIFI_GET_USERINFO_FAILED.
        new WiFiConfigTool(app).configureWiFiAsync(callback);
        assertStepsStopAt("config " + WiFiConfigTool.WIFI_GET_USERINFO_FAILED);

        login("alice");
        goOn = false;
        WiFiConfigTool tool = new WiFiConfigTool(app);
        // The identity set in the options replaces the logged-in user's identity in the
        // configuration handed to the callback.
        tool.setConfigOptions(new WiFiConfigOptions("device-1", "", "bob@corp.example", "bob"));
        tool.configureWiFiAsync(callback);
        assertStepsStopAt("config 0");
        assertEquals("bob", received.getIdentity());

        // a certificate that does not parse is an error, not OK
        goOn = true;
        // Points the CA certificate file at a properties file. The bytes cannot be parsed as
        // X.509, so the certificate step reports WIFI_OP_FAIL_BADDATA with a null certificate, and
        // no network is added.
        Gateway.setWifi("caCertFile", "gateway-wifi.properties");
        new WiFiConfigTool(app).configureWiFiAsync(callback);
        assertStepsStopAt("config 0", "cert " + WiFiConfigTool.WIFI_OP_FAIL_BADDATA);
        assertNull(cert);
        assertNull(network("\"CorpNet\""));
    }

    @Test
    public void stateFollowsTheNetworksAndTheGatewaysTable() throws Exception {
        login("alice");
        assertEquals(WiFiConfigTool.WIFI_CONFIG_STATE_UNINSTALLED, new WiFiConfigTool(app).checkWiFiConfigState());
        configure();
        assertEquals(WiFiConfigTool.WIFI_CONFIG_STATE_INSTALLED, new WiFiConfigTool(app).checkWiFiConfigState());
        // Changing phase2 in the gateway's table makes the installed network differ from what the
        // gateway now wants, which the check reports as UPDATE.
        Gateway.setWifi("phase2", "GTC");
        assertEquals(WiFiConfigTool.WIFI_CONFIG_STATE_UPDATE, new WiFiConfigTool(app).checkWiFiConfigState());
        // Removing the network outside the SDK takes the state back to UNINSTALLED; the check
        // reads the live network list.
        wifi.removeNetwork(network("\"CorpNet\"").networkId);
        assertEquals(WiFiConfigTool.WIFI_CONFIG_STATE_UNINSTALLED, new WiFiConfigTool(app).checkWiFiConfigState());
    }

    @Test
    public void wipeRemovesTheNetworkTheSdkAdded() throws Exception {
        login("alice");
        WiFiConfigTool tool = configure();
        assertEquals(WiFiConfigTool.VOS_OK, tool.wipeWiFiConfig());
        assertNull(network("\"CorpNet\""));
        assertEquals(WiFiConfigTool.WIFI_CONFIG_STATE_UNINSTALLED, tool.checkWiFiConfigState());
    }

    @Test
    public void responseBuildsEachSecurityTypeAndDeletesBySsid() throws Exception {
        // Each row holds the SSID, the security-type code and the key. The assertions below show
        // what each code produces: no key management, a WEP key, or a pre-shared key.
        String[][] nets = {{"Open", "0", ""}, {"Wep", "1", "0123456789"}, {"Psk", "2", "psk-secret"}, {"Eap", "3", ""}};
        for (String[] n : nets) {
            // A fresh manager for each network, so settings from one row cannot leak into the
            // next.
            WiFiConfigManager manager = new WiFiConfigManager(app);
            assertEquals(WiFiConfigManager.OK, manager.response(WiFiConfigManager.REQUEST_TYPE_SETSSID, 0, n[0]));
            assertEquals(WiFiConfigManager.OK,
                    manager.response(WiFiConfigManager.REQUEST_TYPE_SETSECURITYTYPE, Integer.parseInt(n[1]), n[2]));
            if ("Eap".equals(n[0])) {
                manager.response(WiFiConfigManager.REQUEST_TYPE_SETEAP, 0, "TTLS");
                manager.response(WiFiConfigManager.REQUEST_TYPE_SETPHASE2, 0, "PAP");
                manager.response(WiFiConfigManager.REQUEST_TYPE_SETIDENTITY, 0, "alice");
            }
            assertEquals(WiFiConfigManager.OK, manager.response(WiFiConfigManager.REQUEST_TYPE_ADDWIFICONFIG, 0, null));
            // Run after the network is added. Both requests must return ERROR without changing
            // that network.
            assertEquals(WiFiConfigManager.ERROR, manager.response(WiFiConfigManager.REQUEST_TYPE_HIDDENSSID, 2, null));
            assertEquals(WiFiConfigManager.ERROR, manager.response(WiFiConfigManager.REQUEST_TYPE_SETSECURITYTYPE, 7, ""));
        }
        assertTrue(network("\"Open\"").allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        assertEquals("0123456789", network("\"Wep\"").wepKeys[0]);
        // The pre-shared key comes back quoted, while the WEP key above is stored as given.
        assertEquals("\"psk-secret\"", network("\"Psk\"").preSharedKey);
        WifiEnterpriseConfig eap = network("\"Eap\"").enterpriseConfig;
        assertEquals(WifiEnterpriseConfig.Eap.TTLS, eap.getEapMethod());
        assertEquals(WifiEnterpriseConfig.Phase2.PAP, eap.getPhase2Method());
        assertEquals("alice", eap.getIdentity());
        // The id is copied into a local because the lambda needs an effectively final value.
        int psk = network("\"Psk\"").networkId;
        waitFor(() -> shadowOf(wifi).isNetworkEnabled(psk));

        assertEquals(WiFiConfigManager.OK,
                new WiFiConfigManager(app).response(WiFiConfigManager.REQUEST_TYPE_DELETEWIFICONFIG, 0, "Psk"));
        assertNull(network("\"Psk\""));
        // Only the network with the given SSID is removed; the other three remain.
        assertEquals(3, wifi.getConfiguredNetworks().size());
    }

    @Test
    public void enterpriseWrapperReadsAndWritesTheEnterpriseConfig() throws Exception {
        X509Certificate ca;
        byte[] p12;
        try (InputStream pem = getClass().getResourceAsStream("/stubs/gateway-wifi-ca.pem");
                InputStream client = getClass().getResourceAsStream("/wifi-client.p12")) {
            ca = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(pem);
            p12 = client.readAllBytes();
        }
        // the certificate installer takes a client PKCS#12 with its password
        Robolectric.buildActivity(WiFiCertInstaller.class, new Intent(app, WiFiCertInstaller.class)
                .putExtra("certFileName", "alice").putExtra("certdata", p12).putExtra("fortifyPassword", "client-pass"))
                .create();
        X509Certificate client = WiFiConfigManager.userCertificate();
        assertTrue(client.getSubjectX500Principal().getName().contains("CN=alice"));

        WifiConfiguration wc = new WifiConfiguration();
        // The wrapper writes through to the given WifiConfiguration's enterpriseConfig, which is
        // how the password is read back below.
        WiFiEnterpriseConfig config = new WiFiEnterpriseConfig(wc);
        config.setEapMethod(WiFiEnterpriseConfig.Eap.TLS);
        config.setPhase2Method(WiFiEnterpriseConfig.Phase2.GTC);
        config.setIdentity("alice");
        config.setAnonymousIdentity("anonymous");
        config.setPassword("secret");
        config.setCaCertificate(ca);
        config.setClientKeyEntry(WiFiConfigManager.userPrivateKey(), client);
        assertEquals(WiFiEnterpriseConfig.Eap.TLS, config.getEapMethod());
        assertEquals(WiFiEnterpriseConfig.Phase2.GTC, config.getPhase2Method());
        assertEquals("alice", config.getIdentity());
        assertEquals("anonymous", config.getAnonymousIdentity());
        assertEquals(ca, config.getCaCertificate());
        assertEquals(client, config.getClientCertificate());
        // The password is checked on the underlying platform object, not through the wrapper.
        assertEquals("secret", wc.enterpriseConfig.getPassword());

        // the platform refuses a CA certificate as client certificate: logged, the old one stays
        config.setClientKeyEntry(WiFiConfigManager.userPrivateKey(), ca);
        assertEquals(client, config.getClientCertificate());

        // without a configuration: nothing set, the failure values
        WiFiEnterpriseConfig none = new WiFiEnterpriseConfig(null);
        none.setIdentity("alice");
        assertEquals(WiFiEnterpriseConfig.Eap.NONE, none.getEapMethod());
        assertNull(none.getIdentity());
    }

    @Test
    public void checkTurnsWiFiOffOnlyWhenItWasOff() {
        WiFiConfigManager manager = new WiFiConfigManager(app);
        manager.setSsid("CorpNet");
        wifi.setWifiEnabled(false);
        // Wi-Fi was off before the check, so it is off again afterwards.
        manager.checkConfigInNetwork();
        assertFalse(wifi.isWifiEnabled());
        // the user turns it on; a later check leaves it on
        wifi.setWifiEnabled(true);
        manager.checkConfigInNetwork();
        assertTrue(wifi.isWifiEnabled());
    }
}
