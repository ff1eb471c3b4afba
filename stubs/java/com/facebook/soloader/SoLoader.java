/*
 * Stand-in for com.facebook.soloader.SoLoader (outside library, Facebook SoLoader); the real AAR
 * unpacks and loads native libraries from the APK. Here init does nothing, and loadLibrary loads a
 * library only when its file lies on java.library.path (System.loadLibrary); otherwise it does
 * nothing and answers false. It never throws.
 */
package com.facebook.soloader;

import android.content.Context;

import java.io.File;

public class SoLoader {

    private SoLoader() {
    }

    public static void init(Context context, boolean nativeExopackage) {
    }

    public static synchronized boolean loadLibrary(String shortName) {
        if (shortName == null || !existsOnLibraryPath(System.mapLibraryName(shortName))) {
            return false;
        }
        try {
            System.loadLibrary(shortName);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    private static boolean existsOnLibraryPath(String fileName) {
        String path = System.getProperty("java.library.path");
        if (path == null) {
            return false;
        }
        for (String dir : path.split(File.pathSeparator)) {
            if (!dir.isEmpty() && new File(dir, fileName).isFile()) {
                return true;
            }
        }
        return false;
    }
}
