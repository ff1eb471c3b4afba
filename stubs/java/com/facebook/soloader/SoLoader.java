/*
 * Stand-in for com.facebook.soloader.SoLoader (outside library, Facebook SoLoader); the real AAR
 * unpacks and loads native libraries from the APK. Here init does nothing, and loadLibrary loads a
 * library only when its file lies on java.library.path (System.loadLibrary); otherwise it does
 * nothing and answers false. The JVM lets only one class loader hold a library file, so a second
 * one (another Robolectric sandbox in the same JVM) gets its own copy of the file. It never throws.
 */
package com.facebook.soloader;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Set;

public class SoLoader {

    /** Libraries this class loader holds already. */
    private static final Set<String> sLoaded = new HashSet<>();

    private SoLoader() {
    }

    public static void init(Context context, boolean nativeExopackage) {
    }

    /**
     * A library that can't be found gives false here, whereas the real SoLoader.loadLibrary throws
     * UnsatisfiedLinkError. This stub also looks only on java.library.path, never inside the APK.
     */
    public static synchronized boolean loadLibrary(String shortName) {
        File file = shortName == null ? null : findOnLibraryPath(System.mapLibraryName(shortName));
        if (file == null) {
            return false;
        }
        if (sLoaded.contains(shortName)) {
            return true;
        }
        boolean loaded;
        try {
            System.loadLibrary(shortName);
            loaded = true;
        } catch (UnsatisfiedLinkError e) {
            loaded = loadCopy(file);
        } catch (Throwable e) {
            loaded = false;
        }
        if (loaded) {
            sLoaded.add(shortName);
        }
        return loaded;
    }

    private static boolean loadCopy(File file) {
        try {
            File copy = File.createTempFile("soloader-", "-" + file.getName());
            copy.deleteOnExit();
            Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            System.load(copy.getAbsolutePath());
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    private static File findOnLibraryPath(String fileName) {
        String path = System.getProperty("java.library.path");
        if (path == null) {
            return null;
        }
        for (String dir : path.split(File.pathSeparator)) {
            if (!dir.isEmpty() && new File(dir, fileName).isFile()) {
                return new File(dir, fileName);
            }
        }
        return null;
    }
}
