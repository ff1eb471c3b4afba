/*
 * Encrypts text with DES in ECB mode using a key fixed in the class, and returns Base64 without
 * line breaks. Null text or a missing cipher provider throws to the caller.
 */
package com.obmenia.sdk.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) with the SDK's key, Base64 without line breaks: the des_data field of
 * the activation and emulator reports.
 */
public class DesUtils {
    private static final String KEY = "bUeR#d3s";

    public static String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY.getBytes("UTF-8"))));
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
