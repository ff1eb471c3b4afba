/*
 * Checks CipherDES with the CipherKeys key and IV: a round trip of JSON that holds non-ASCII text,
 * and an empty string for each kind of bad input.
 */
package com.galsavan.android.base.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import com.galsavan.android.fusion.network.security.CipherKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * CipherDES (the stored device ids and the fusion server's time reply): text comes back from its
 * Base64 cipher text; null, damaged or foreign input gives "" instead of throwing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CipherDESTest {

    @Test
    public void roundTripAndBadInput() {
        String plain = "{\"uuid\":\"设备-42\"}";
        String secret = CipherDES.encrypt(plain, CipherKeys.KEY, CipherKeys.IV);
        assertNotEquals(plain, secret);
        // The appended line break shows that decrypt accepts the Base64 text with trailing
        // whitespace.
        assertEquals(plain, CipherDES.decrypt(secret + "\n", CipherKeys.KEY, CipherKeys.IV));

        assertEquals("", CipherDES.encrypt(null, CipherKeys.KEY, CipherKeys.IV));
        assertEquals("", CipherDES.decrypt(null, CipherKeys.KEY, CipherKeys.IV));
        assertEquals("", CipherDES.decrypt("not base64 !!", CipherKeys.KEY, CipherKeys.IV));
        // Dropping four characters keeps the text valid Base64, because four characters make one
        // group. The cipher text is then three bytes shorter, no longer a whole number of 8-byte
        // DES blocks, and does not decrypt.
        assertEquals("", CipherDES.decrypt(secret.substring(4), CipherKeys.KEY, CipherKeys.IV));
        // "otherkey" has eight characters, the length a DES key takes, so this exercises a wrong
        // key rather than a malformed one.
        assertEquals("", CipherDES.decrypt(secret, "otherkey", CipherKeys.IV));
        // A five-character key makes encrypt return "" as well, so bad keys are absorbed on both
        // sides.
        assertEquals("", CipherDES.encrypt(plain, "short", CipherKeys.IV));
    }
}
