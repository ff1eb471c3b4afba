/*
 * Payment entry point that forwards every pay request to the Tsdk singleton and reports every
 * method name as supported.
 */
package com.obmenia.third;

import android.app.Activity;

import com.obmenia.PayInterface;
import com.obmenia.PayParams;

public class PayAdapter implements PayInterface {
    public PayAdapter(Activity context) {

    }

    @Override
    public void pay(PayParams data) {
        Tsdk.getInstance().paySDK(data);
    }

    @Override
    public boolean isSupportMethod(String method) {
        return true;
    }
}
