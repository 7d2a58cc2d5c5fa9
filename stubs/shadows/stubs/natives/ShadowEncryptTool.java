/*
 * Stand-in for EncryptTool's natives: real AES (CBC, PKCS#5, a random IV before the cipher text)
 * with keys the stand-in makes once and keeps in the persistent store, one for the app's data and
 * one shared with the share platform. The "encode" forms are URL-safe Base64 text.
 */
package stubs.natives;

import android.util.Base64;

import com.huawei.anyoffice.sdk.sandbox.EncryptTool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@Implements(EncryptTool.class)
public class ShadowEncryptTool {
    private static final int BLOCK = 16;
    private static final int CODE_FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    private static byte[] key(String name) {
        String stored = NativeStore.read("private", "native.keys", name);
        if (null == stored) {
            byte[] k = new byte[BLOCK];
            new SecureRandom().nextBytes(k);
            stored = Base64.encodeToString(k, Base64.NO_WRAP);
            NativeStore.write("private", "native.keys", name, stored);
        }
        return Base64.decode(stored, Base64.NO_WRAP);
    }

    static byte[] encrypt(String keyName, byte[] src) {
        if (null == src) {
            return null;
        }
        try {
            byte[] iv = new byte[BLOCK];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key(keyName), "AES"), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(src);
            byte[] out = new byte[BLOCK + body.length];
            System.arraycopy(iv, 0, out, 0, BLOCK);
            System.arraycopy(body, 0, out, BLOCK, body.length);
            return out;
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    static byte[] decrypt(String keyName, byte[] enc) {
        if (null == enc || enc.length < 2 * BLOCK || enc.length % BLOCK != 0) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key(keyName), "AES"),
                    new IvParameterSpec(enc, 0, BLOCK));
            return cipher.doFinal(enc, BLOCK, enc.length - BLOCK);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    private static byte[] encode(byte[] enc) {
        return null == enc ? null : Base64.encode(enc, CODE_FLAGS);
    }

    private static byte[] decode(byte[] text) {
        try {
            return null == text ? null : Base64.decode(text, CODE_FLAGS);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Implementation
    protected static byte[] nativeEncrypt(byte[] src) {
        return encrypt("data", src);
    }

    @Implementation
    protected static long nativeGetEncryptLen(long srclen) {
        return srclen < 0 ? -1 : BLOCK + (srclen / BLOCK + 1) * BLOCK;
    }

    @Implementation
    protected static byte[] nativeDecrypt(byte[] encData) {
        return decrypt("data", encData);
    }

    @Implementation
    protected static byte[] nativeEncryptAndEncode(byte[] input) {
        return encode(encrypt("data", input));
    }

    @Implementation
    protected static byte[] nativeDecodeAndDecrypt(byte[] input) {
        return decrypt("data", decode(input));
    }

    @Implementation
    protected static byte[] nativeEncryptshare2WeChat(byte[] input) {
        return encode(encrypt("share", input));
    }

    @Implementation
    protected static byte[] nativeDecryptshare2WeChat(byte[] input) {
        return decrypt("share", decode(input));
    }
}
