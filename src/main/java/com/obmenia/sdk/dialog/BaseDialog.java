/*
 * Dialog built from a context and a theme resource id, with nothing added.
 */
package com.obmenia.sdk.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * The plain dialog window of BaseDialogFragment.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }
}
