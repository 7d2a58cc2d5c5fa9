package com.huawei.anyoffice.sdk.sandbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.huawei.anyoffice.sdk.SdkTestBase;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

public class EncryptToolTest extends SdkTestBase {

    @Test
    public void roundTrips() {
        startSdk();
        byte[] plain = "secret bytes".getBytes(StandardCharsets.UTF_8);
        byte[] enc = EncryptTool.encrypt(plain);
        assertFalse(java.util.Arrays.equals(plain, enc));
        assertArrayEquals(plain, EncryptTool.decryptByte(enc));
        assertEquals("secret text", EncryptTool.decrypt(EncryptTool.encrypt("secret text")));

        String b64 = EncryptTool.encryption("中文 text");
        assertNotEquals("中文 text", b64);
        assertEquals("中文 text", EncryptTool.decryption(b64));

        String coded = EncryptTool.encryptAndEncode("https://intra.example/a?b=c");
        assertEquals("https://intra.example/a?b=c", EncryptTool.decodeAndDecrypt(coded));
    }

    @Test
    public void failuresFallBackAsDocumented() {
        startSdk();
        // text that is not cipher text comes back as it was
        assertEquals("plain", EncryptTool.decrypt("plain".getBytes(StandardCharsets.UTF_8)));
        assertEquals(null, EncryptTool.decodeAndDecrypt("not-cipher"));
        assertEquals(0, EncryptTool.encrypt("").length);
    }

    @Test
    public void digests() {
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                EncryptTool.digestSHA256("abc"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", EncryptTool.digestMD5("abc"));
    }
}
