/*
 * Checks the SDK key-value store: items set under a group and key survive a simulated restart, a
 * private and a shared item under the same group and key stay apart, misses and null parameters
 * give null or false, and the device id is kept across restarts.
 */
package com.huawei.anyoffice.sdk.keyspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.huawei.anyoffice.sdk.SdkTestBase;

import org.junit.Test;

public class KeySpaceTest extends SdkTestBase {

    @Test
    public void itemsAreKeptAcrossRestarts() {
        assertTrue(startSdk());
        // The private and shared items use the same group and key, and the asserts below show that
        // neither overwrites the other.
        assertTrue(KeySpace.setGroupItemPrivate("grp", "k", "private value"));
        assertTrue(KeySpace.setGroupItem("grp", "k", "shared value"));

        resetSdk();
        assertTrue(startSdk());
        assertEquals("private value", KeySpace.getGroupItemPrivate("grp", "k"));
        assertEquals("shared value", KeySpace.getGroupItem("grp", "k"));

        // Deleting the private item leaves the shared one readable.
        assertTrue(KeySpace.deleteGroupItemPrivate("grp", "k"));
        assertNull(KeySpace.getGroupItemPrivate("grp", "k"));
        assertEquals("shared value", KeySpace.getGroupItem("grp", "k"));
        assertTrue(KeySpace.deleteGroupItem("grp", "k"));
        assertNull(KeySpace.getGroupItem("grp", "k"));
    }

    @Test
    public void missesAndBadParameters() {
        assertNull(KeySpace.getGroupItemPrivate("grp", "absent"));
        assertFalse(KeySpace.deleteGroupItem("grp", "absent"));
        // A null group makes the set return false.
        assertFalse(KeySpace.setGroupItemPrivate(null, "k", "v"));
        assertNull(KeySpace.getGroupItem("grp", null));
        // getUserName reads the shared item stored under the user-info group and user-name key.
        assertTrue(KeySpace.setGroupItem(KeySpace.GROUP_NAME_USER_INFO, KeySpace.KEY_USER_NAME, "carol"));
        assertEquals("carol", KeySpace.getUserName());
    }

    @Test
    public void deviceIdIsStable() {
        // Before the SDK starts, no device id is available.
        assertNull(DeviceIdInfo.getDeviceId());
        assertTrue(startSdk());
        String id = DeviceIdInfo.getDeviceId();
        assertNotEquals("...", id);
        resetSdk();
        assertTrue(startSdk());
        // After a restart, the other getter returns the id from the first start.
        assertEquals(id, KeySpace.getDeviceID());
    }
}
