/*
 * Stand-in for SSOIntent's native identifier: a fresh random id, which names the KeySpace group
 * that carries the intent's values.
 */
package stubs.natives;

import com.huawei.anyoffice.sdk.login.SSOIntent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.UUID;

@Implements(SSOIntent.class)
public class ShadowSSOIntent {
    @Implementation
    protected String getIntentIdentifier() {
        return UUID.randomUUID().toString();
    }
}
