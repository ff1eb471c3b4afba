/*
 * Callback interface with one no-argument method and no return value.
 */
package com.obmenia.sdk.dialog.listener;

/**
 * Told when a new password has been set.
 */
public interface OnPasswordSetListener {
    void onPasswordSet();
}
