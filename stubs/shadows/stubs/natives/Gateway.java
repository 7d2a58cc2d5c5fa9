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
    private static Properties policy = null;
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

    public static synchronized boolean isLoggedIn() {
        return loggedIn;
    }

    static synchronized void setLoggedIn(boolean value) {
        loggedIn = value;
    }

    public static synchronized void reset() {
        policy = null;
        loggedIn = false;
    }
}
