/*
 * Contract for a platform SDK. Every operation takes a Context and covers initialization, login,
 * logout, account switching, exit, payment and extra-data reporting. hasAny and any handle named
 * calls outside this fixed set, with a HashMapParcelable carrying their arguments.
 */
package com.galsavan.android.fusion.open.iface;

import android.content.Context;

import com.galsavan.android.common.HashMapParcelable;
import com.galsavan.android.fusion.open.parameters.ExtraParameters;
import com.galsavan.android.fusion.open.parameters.PaymentParameters;

public interface IPlatformSDK {

    void initialize(Context context);

    void login(Context context);

    void logout(Context context);

    void switchAccount(Context context);

    void exit(Context context);

    void pay(Context context, PaymentParameters parameters);

    void submitExtraData(Context context, ExtraParameters parameter);

    boolean hasAny(Context context, String key);

    void any(Context context, String key, HashMapParcelable bag);
}
