/*
 * Checks that SDKPolicy getters report the policy Gateway serves once the SDK is started, and that
 * a later Gateway.setPolicy change shows on the same instance's next call, so the getters read the
 * current value each time.
 */
package com.huawei.anyoffice.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.webkit.WebSettings;

import org.junit.Test;

import stubs.natives.Gateway;

public class SDKPolicyTest extends SdkTestBase {

    @Test
    public void gettersGiveTheServedPolicy() throws Exception {
        assertTrue(startSdk());
        SDKPolicy policy = SDKPolicy.getInstance();
        assertTrue(policy.webappEnable());
        assertTrue(policy.useSecureTransfer());
        assertFalse(policy.shouldDisableScreenShot());
        assertFalse(policy.trackerEnable());
        assertEquals(WebSettings.ZoomDensity.MEDIUM, policy.getDefaultZoom());
        assertEquals("UTF-8", policy.defaultEncoding());

        // Raw codes as served; the asserts below expect defaultZoom "1" to give FAR and
        // defaultEncoding "2" to give GBK.
        Gateway.setPolicy("disableScreenShot", "true");
        Gateway.setPolicy("defaultZoom", "1");
        Gateway.setPolicy("defaultEncoding", "2");
        assertTrue(policy.shouldDisableScreenShot());
        assertEquals(WebSettings.ZoomDensity.FAR, policy.getDefaultZoom());
        assertEquals("GBK", policy.defaultEncoding());
    }
}
