/*
 * Stand-in for the multidex installer (outside code, a wrapper of androidx MultiDex.install).
 * The host JVM loads every class from one class path, so there are no secondary dex files to
 * install: install does nothing.
 */
package com.galsavan.android.base.multidex;

import android.content.Context;

public class MultiDexInstaller {

    private MultiDexInstaller() {
    }

    public static void install(Context context) {
    }
}
