/*
 * Four Application callbacks forwarded to a proxy. attachBaseContext comes first with the base
 * Context, then onCreate, with configuration changes and termination following as they happen.
 */
package com.galsavan.android.fusion.open.iface;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Application-level proxy named by the meta-data fusion_application_proxy or
 * fusion_game_application. Implementers need a public no-argument constructor.
 */
public interface IApplicationListener {

    void attachBaseContext(Context base);

    void onCreate();

    void onConfigurationChanged(Configuration newConfig);

    void onTerminate();
}
