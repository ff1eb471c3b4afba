/*
 * Resolves and creates private directories under the app's data directory, and reads or writes
 * whole files as strings. getPrivateFilesDir builds the path data dir/fusion/sdk/files and creates
 * it through mkdirs, which replaces a plain file standing in the way with a directory or throws
 * CreateDirectoryException.
 */
package com.galsavan.android.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * <h3>Class:FileUtil</h3>
 * <p>Function: file operation management</p>
 */

public class FileUtil {

    private static final String relativeSdkDir = "fusion" + File.separator + "sdk";

    /**
     * A plain file at the path is deleted first; if that delete fails, the error carries
     * FileDeleteException as its cause.
     */
    public static void mkdirs(File dir) throws CreateDirectoryException {
        if (dir.exists()) {
            if (dir.isDirectory()) {
                return;
            }
            if (!dir.delete()) {
                throw new CreateDirectoryException(dir.getAbsolutePath(),
                        new FileDeleteException(dir.getAbsolutePath()));
            }
        }

        if (!dir.mkdirs()) {

             // mkdirs returns false if the directory appeared in the meantime, so a directory that
             // now exists is not treated as an error.
             if (!dir.isDirectory()) {
                throw new CreateDirectoryException(dir.getAbsolutePath());
            }
        }
    }

    public static class FileDeleteException extends IOException {
        public FileDeleteException(String path) {
            super(path);
        }
    }

    public static class CreateDirectoryException extends IOException {
        public CreateDirectoryException(String path) {
            super(path);
        }

        public CreateDirectoryException(String path, Throwable cause) {
            super(path);
            initCause(cause);
        }
    }

    public static String getPrivateRootDir(Context context) {
        // The parent of getFilesDir(), which is the app's data directory, followed by fusion/sdk.
        return context.getFilesDir().getParent() + File.separator
                + relativeSdkDir;
    }

    public static String getPrivateFilesDir(Context context) {
        String filePath = getPrivateRootDir(context) + File.separator
                + "files";
        File file = new File(filePath);
        try {
            FileUtil.mkdirs(file);
        } catch (FileUtil.CreateDirectoryException e) {
            e.printStackTrace();
            // Returns "" when the directory cannot be created.
            return "";
        }
        return filePath;
    }

    public static String readFile(File file) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        // Reads the whole file into one buffer sized from its length cast to int.
        byte[] buffer = new byte[(int) raf.length()];
        try {
            raf.readFully(buffer);
        } finally {
            raf.close();
        }
        // Decodes with the platform default charset, the same charset writeFile uses to encode.
        return new String(buffer);
    }

    public static void writeFile(File file, String data) throws IOException {
        // Replaces any existing content of the file.
        FileOutputStream fos = new FileOutputStream(file);
        try {
            fos.write(data.getBytes());
        } finally {
            fos.close();
        }
    }

}
