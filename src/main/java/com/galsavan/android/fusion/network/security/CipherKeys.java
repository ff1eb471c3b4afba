/*
 * Fixed DES key and IV strings for the fusion layer's encryption, 8 characters each to match DES's
 * 8-byte key and block size. The class cannot be instantiated.
 */
package com.galsavan.android.fusion.network.security;

/**
 * DES key and IV of the fusion layer (8 characters each). The original values are lost; these
 * were chosen anew. Only this build reads back what it writes with them.
 */
public final class CipherKeys {

    private CipherKeys() {
    }

    public static final String KEY = "fsn7Q2ke";

    public static final String IV = "iv4Dx9Lm";
}
