/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS#5 padding, using a
 * caller-supplied key and IV for each call. Encryption logs and swallows most cipher failures and
 * returns null. Decryption throws them all to the caller. Both use the same transformation, so
 * data from AES_CBC_Encrypt decrypts with the same key and IV.
 */
package com.huawei.anyoffice.sdk.login;

import com.huawei.anyoffice.sdk.log.Log;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with a 16-byte key and a 16-byte IV.
 */
public class EncryptAESUtil {

    private static final String LOGTAG = "EncryptAESUtil";

    /**
     * Shared by both directions. Padding makes ciphertext a whole number of 16-byte blocks: 20
     * bytes of data give 32 bytes, and 16 bytes also give 32 because a full block of padding is
     * added.
     */
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /**
     * Encrypts the data; returns null for null data or when the key, IV or cipher is unusable.
     */
    public static byte[] AES_CBC_Encrypt(byte[] data, byte[] key, byte[] iv) throws NoSuchAlgorithmException {
        if (null == data) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // init checks the key and IV. An AES key must be 16, 24 or 32 bytes, otherwise
            // InvalidKeyException is thrown. An IV of other than 16 bytes throws
            // InvalidAlgorithmParameterException.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (NoSuchPaddingException e) {
            Log.e(LOGTAG, "AES_CBC_Encrypt failed: " + e.getMessage());
        } catch (InvalidKeyException e) {
            Log.e(LOGTAG, "AES_CBC_Encrypt failed: " + e.getMessage());
        } catch (InvalidAlgorithmParameterException e) {
            Log.e(LOGTAG, "AES_CBC_Encrypt failed: " + e.getMessage());
        } catch (IllegalBlockSizeException e) {
            Log.e(LOGTAG, "AES_CBC_Encrypt failed: " + e.getMessage());
        } catch (BadPaddingException e) {
            Log.e(LOGTAG, "AES_CBC_Encrypt failed: " + e.getMessage());
        }
        // Reached only after a caught exception has been logged, so null means either null data or
        // a failed cipher step.
        return null;
    }

    /**
     * Decrypts the data; returns null for null data.
     */
    public static byte[] AES_CBC_Decrypt(byte[] data, byte[] key, byte[] iv) throws InvalidKeyException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        if (null == data) {
            return null;
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        // A wrong key, a wrong IV or damaged data usually surfaces here as BadPaddingException,
        // which is thrown on to the caller.
        return cipher.doFinal(data);
    }
}
