/*
 * Single-method callback interface with no parameters and no result.
 */
package com.obmenia.sdk.dialog.callback;

/**
 * Told when a dialog has logged the user out, so the caller can close itself.
 */
public interface LogoutCallback {
    void onLogout();
}
