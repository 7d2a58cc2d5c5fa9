/*
 * Stand-in for the native layer's persistent key/value store (libanyofficesdk), which can't be had
 * here. Items are kept in properties files under the app's files dir, so they survive SDKContext
 * restarts of the same app. "private" holds the app's own items, "shared" the items apps share.
 */
package stubs.natives;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public final class NativeStore {
    private NativeStore() {
    }

    private static File file(String store) {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "native-keyspace");
        dir.mkdirs();
        return new File(dir, store + ".properties");
    }

    private static Properties load(String store) {
        Properties props = new Properties();
        File f = file(store);
        if (f.exists()) {
            try (InputStream in = new FileInputStream(f)) {
                props.load(in);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return props;
    }

    private static boolean save(String store, Properties props) {
        try (OutputStream out = new FileOutputStream(file(store))) {
            props.store(out, null);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static String name(String group, String key) {
        return group + "/" + key;
    }

    public static synchronized String read(String store, String group, String key) {
        if (null == group || null == key) {
            return null;
        }
        return load(store).getProperty(name(group, key));
    }

    public static synchronized boolean write(String store, String group, String key, String value) {
        if (null == group || null == key || null == value) {
            return false;
        }
        Properties props = load(store);
        props.setProperty(name(group, key), value);
        return save(store, props);
    }

    public static synchronized boolean delete(String store, String group, String key) {
        if (null == group || null == key) {
            return false;
        }
        Properties props = load(store);
        if (null == props.remove(name(group, key))) {
            return false;
        }
        return save(store, props);
    }
}
