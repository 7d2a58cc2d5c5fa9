/*
 * Checks that EncryptTool's paired encrypt and decrypt calls round-trip and how they behave on
 * input that is not cipher text or is empty. Also checks the two hex digest helpers. The first two
 * tests start the SDK; the digest test runs without it.
 */
package com.huawei.anyoffice.sdk.sandbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.huawei.anyoffice.sdk.SdkTestBase;
import com.huawei.anyoffice.sdk.log.Log;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class EncryptToolTest extends SdkTestBase {

    @Test
    public void roundTrips() {
        startSdk();
        byte[] plain = "secret bytes".getBytes(StandardCharsets.UTF_8);
        byte[] enc = EncryptTool.encrypt(plain);
        // Encryption must change the bytes, not only return something that decrypts back to the
        // input.
        assertFalse(java.util.Arrays.equals(plain, enc));
        assertArrayEquals(plain, EncryptTool.decryptByte(enc));
        assertEquals("secret text", EncryptTool.decrypt(EncryptTool.encrypt("secret text")));

        // The string pair returns text, and the input mixes non-ASCII and ASCII characters.
        String b64 = EncryptTool.encryption("中文 text");
        assertNotEquals("中文 text", b64);
        assertEquals("中文 text", EncryptTool.decryption(b64));

        String coded = EncryptTool.encryptAndEncode("https://intra.example/a?b=c");
        assertEquals("https://intra.example/a?b=c", EncryptTool.decodeAndDecrypt(coded));
    }

    @Test
    public void failuresFallBackAsDocumented() throws Exception {
        startSdk();
        // text that is not cipher text comes back as it was, and the log does not show it
        assertEquals("plain", EncryptTool.decrypt("plain".getBytes(StandardCharsets.UTF_8)));
        // The SDK log file under Log.getLogPath() is read back to check that the failed input was
        // not written to it.
        assertFalse(new String(Files.readAllBytes(new File(Log.getLogPath(), "sdk.log").toPath()),
                StandardCharsets.UTF_8).contains("plain"));
        // The encoded variant gives null on bad input, unlike decrypt above.
        assertEquals(null, EncryptTool.decodeAndDecrypt("not-cipher"));
        // An empty string encrypts to a zero-length array.
        assertEquals(0, EncryptTool.encrypt("").length);
    }

    @Test
    public void digests() {
        // Both digests are compared as lowercase hex strings with fixed expected values for the
        // same input "abc".
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                EncryptTool.digestSHA256("abc"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", EncryptTool.digestMD5("abc"));
    }
}
