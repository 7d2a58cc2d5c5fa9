/*
 * Stand-in for the gateway (the sign-in and VPN server, which also pushes the app policy). It is not
 * rebuilt: it keeps an account table and an app policy from properties files in stubs/resources,
 * and the session of the last successful login. Addresses are names only: nothing connects to them.
 */
package stubs.natives;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class Gateway {
    public static final int WRONG_PASSWORD = -5;
    public static final int ACCOUNT_LOCKED = -16;
    public static final int NO_USER_CONFIG = -3006;
    public static final int NO_GATEWAY_CONFIG = -3007;
    public static final int BOUND_TO_OTHER_USER = -5003;

    private static Properties policy = null;
    private static Properties accounts = null;
    private static boolean loggedIn = false;

    private Gateway() {
    }

    private static Properties load(String name) {
        Properties props = new Properties();
        try (InputStream in = Gateway.class.getResourceAsStream("/stubs/" + name)) {
            props.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return props;
    }

    private static synchronized Properties policy() {
        if (null == policy) {
            policy = load("gateway-policy.properties");
        }
        return policy;
    }

    /** The policy value the SDK holds now: the served one after a login, the default before. */
    public static synchronized String policy(String key) {
        return policy().getProperty(loggedIn ? key : "default." + key);
    }

    /** Lets a run change a served policy value (and the default, so it holds before login too). */
    public static synchronized void setPolicy(String key, String value) {
        policy().setProperty(key, value);
        policy().setProperty("default." + key, value);
    }

    public static synchronized String account(String key) {
        if (null == accounts) {
            accounts = load("gateway-accounts.properties");
        }
        return accounts.getProperty(key);
    }

    /** Lets a run change the account table, e.g. bind the device or mark an account. */
    public static synchronized void setAccount(String key, String value) {
        account(key);
        accounts.setProperty(key, value);
    }

    /**
     * Checks a sign-in: 0, or NO_GATEWAY_CONFIG without an address, NO_USER_CONFIG without a user
     * name, WRONG_PASSWORD for an unknown user or a wrong password, ACCOUNT_LOCKED for a locked one.
     */
    public static synchronized int authenticate(String host, String user, String password) {
        if (null == host || host.isEmpty()) {
            return NO_GATEWAY_CONFIG;
        }
        if (null == user || user.isEmpty()) {
            return NO_USER_CONFIG;
        }
        String expected = account("user." + user + ".password");
        if (null == expected || !expected.equals(password)) {
            return WRONG_PASSWORD;
        }
        if ("locked".equals(account("user." + user + ".status"))) {
            return ACCOUNT_LOCKED;
        }
        return 0;
    }

    public static synchronized boolean isLoggedIn() {
        return loggedIn;
    }

    static synchronized void setLoggedIn(boolean value) {
        loggedIn = value;
    }

    public static synchronized void reset() {
        policy = null;
        accounts = null;
        loggedIn = false;
        wifi = null;
    }

    // The Wi-Fi table (gateway-wifi.properties): the enterprise Wi-Fi configuration and the CA
    // certificate the gateway serves to a user.
    private static final String[] WIFI_KEYS = {"ssid", "hidden", "autoJoin", "displayName", "description",
            "encryptionType", "securityType", "securityPassword", "eap", "phase2", "caCert", "clientCert", "privateKey"};
    private static Properties wifi = null;

    private static synchronized Properties wifi() {
        if (null == wifi) {
            wifi = load("gateway-wifi.properties");
        }
        return wifi;
    }

    /** Lets a run change the Wi-Fi table; an empty value removes the key. */
    public static synchronized void setWifi(String key, String value) {
        if (value.isEmpty()) {
            wifi().remove(key);
        } else {
            wifi().setProperty(key, value);
        }
    }

    /**
     * The Wi-Fi configuration (JSON) served to a user of the account table, with the user's name as
     * identity and the user's password; null for an unknown user or when the table has no SSID.
     */
    public static synchronized String wifiConfig(String user) {
        String password = account("user." + user + ".password");
        if (null == password || !wifi().containsKey("ssid")) {
            return null;
        }
        org.json.JSONObject json = new org.json.JSONObject();
        try {
            for (String key : WIFI_KEYS) {
                json.putOpt(key, wifi().getProperty(key));
            }
            json.put("identity", user);
            json.put("iPassword", password);
        } catch (org.json.JSONException e) {
            return null;
        }
        return json.toString();
    }

    /** The CA certificate (PEM text) of the Wi-Fi table, null when it names none or its file is missing. */
    public static synchronized String wifiCaCertificate() {
        String file = wifi().getProperty("caCertFile");
        try (InputStream in = null == file ? null : Gateway.class.getResourceAsStream("/stubs/" + file)) {
            return null == in ? null : new String(in.readAllBytes(), java.nio.charset.StandardCharsets.US_ASCII);
        } catch (IOException e) {
            return null;
        }
    }

    // The update table: newest version and download per package (app update check and download).
    private static Properties updates = null;

    /** A value of the update table (stubs/resources/stubs/gateway-updates.properties), or null. */
    public static synchronized String update(String key) {
        if (null == updates) {
            updates = load("gateway-updates.properties");
        }
        return updates.getProperty(key);
    }

    // The web-app access list (webAppAcl of the app policy): the urls the user's web apps may open
    // through the VPN, ";"-separated, "*" for any text; an empty or absent list allows every url.
    public static synchronized boolean webAppAllowed(String url) {
        String list = policy("webAppAcl");
        if (null == list || list.trim().isEmpty()) {
            return true;
        }
        for (String entry : list.split(";")) {
            String glob = entry.trim();
            if (!glob.isEmpty() && url.toLowerCase(java.util.Locale.ROOT).matches(
                    ("\\Q" + glob.toLowerCase(java.util.Locale.ROOT) + "\\E").replace("*", "\\E.*\\Q"))) {
                return true;
            }
        }
        return false;
    }
}
