/*
 * Stand-in for the KeySpace natives of the native layer: a persistent store (see NativeStore).
 */
package stubs.natives;

import com.huawei.anyoffice.sdk.keyspace.KeySpace;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(KeySpace.class)
public class ShadowKeySpace {
    @Implementation
    protected static boolean writeItemPrivate(String groupName, String key, String value) {
        return NativeStore.write("private", groupName, key, value);
    }

    @Implementation
    protected static String readItemPrivate(String groupName, String key) {
        return NativeStore.read("private", groupName, key);
    }

    @Implementation
    protected static boolean deleteItemPrivate(String groupName, String key) {
        return NativeStore.delete("private", groupName, key);
    }

    @Implementation
    protected static boolean writeItem(String groupName, String key, String value) {
        return NativeStore.write("shared", groupName, key, value);
    }

    @Implementation
    protected static String readItem(String groupName, String key) {
        return NativeStore.read("shared", groupName, key);
    }

    @Implementation
    protected static boolean deleteItem(String groupName, String key) {
        return NativeStore.delete("shared", groupName, key);
    }
}
