/*
 * Encrypts and decrypts UTF-8 text with DES in CBC mode and PKCS5 padding, and carries the
 * ciphertext as Base64 without line breaks. Each public call builds a fresh Cipher from the
 * caller's key and IV strings, so nothing is shared between calls. Any exception, including a null
 * key or IV, is logged and turned into an empty string.
 */
package com.galsavan.android.base.crypto;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES/CBC/PKCS5Padding with Base64 text. Never returns null: a failure gives "".
 */
public class CipherDES {

    private static final String TAG = "CipherDES";
    private static final String TRANSFORMATION = "DES/CBC/PKCS5Padding";

    private CipherDES() {
    }

    private static Cipher cipher(int mode, String key, String iv) throws Exception {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
        // DESKeySpec takes the first 8 bytes of the key's UTF-8 encoding and throws if there are
        // fewer, so a 7-character ASCII key ends in "".
        DESKeySpec keySpec = new DESKeySpec(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The IV must be exactly 8 bytes for DES/CBC or init throws, and decryption needs the same
        // key and IV as encryption.
        cipher.init(mode, factory.generateSecret(keySpec), new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }

    public static String encrypt(String plainText, String key, String iv) {
        if (plainText == null) {
            return "";
        }
        try {
            // PKCS5 padding always adds 1 to 8 bytes up to a multiple of 8. A 5-byte text becomes
            // 8 bytes (12 Base64 characters), and an 8-byte text becomes 16 bytes (24 characters).
            byte[] data = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, "encrypt failed: " + e);
            return "";
        }
    }

    public static String decrypt(String cipherText, String key, String iv) {
        if (cipherText == null) {
            return "";
        }
        try {
            // trim drops surrounding whitespace such as a trailing newline before decoding. A
            // wrong key or IV or damaged text fails in doFinal and yields "", which is also what
            // an encrypted empty plaintext decrypts to.
            byte[] data = Base64.decode(cipherText.trim(), Base64.NO_WRAP);
            return new String(cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e(TAG, "decrypt failed: " + e);
            return "";
        }
    }
}
