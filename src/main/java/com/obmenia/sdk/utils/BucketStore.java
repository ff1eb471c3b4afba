/*
 * Single-instance file cache that maps each CacheConfig to one file and reads, replaces or deletes
 * that file's whole UTF-8 content. All three operations lock the same instance, so calls from
 * different threads never overlap. Errors become log lines, and a missing file and a failed read
 * both give "".
 */
package com.obmenia.sdk.utils;

import android.content.Context;

import com.obmenia.sdk.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Keeps one text per file (the cache dir and file of a CacheConfig). write replaces the file;
 * read gives "" when there is none. Failures are logged, never thrown.
 */
public class BucketStore {
    private static BucketStore instance;

    private BucketStore() {
    }

    public static synchronized BucketStore getInstance() {
        if (instance == null) {
            instance = new BucketStore();
        }
        return instance;
    }

    public synchronized void write(Context context, CacheConfig config) {
        FileOutputStream out = null;
        try {
            File file = file(context, config);
            // append=false truncates the file first, so a shorter text leaves no tail of the old
            // one; null content writes an empty file.
            out = new FileOutputStream(file, false);
            out.write((config.getContent() == null ? "" : config.getContent()).getBytes("UTF-8"));
        } catch (Exception e) {
            Log.e("cache not written: " + e.getMessage());
        } finally {
            close(out);
        }
    }

    public synchronized String read(Context context, CacheConfig config) {
        FileInputStream in = null;
        try {
            File file = file(context, config);
            if (!file.exists()) {
                return "";
            }
            in = new FileInputStream(file);
            // Collects 1 KB chunks in memory and decodes once at the end, so a multi-byte
            // character split across chunks still decodes correctly.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
            return bytes.toString("UTF-8");
        } catch (Exception e) {
            Log.e("cache not read: " + e.getMessage());
            return "";
        } finally {
            close(in);
        }
    }

    public synchronized void delete(Context context, CacheConfig config) {
        File file = file(context, config);
        // A missing file counts as deleted; only a failed delete of an existing file is logged.
        if (file.exists() && !file.delete()) {
            Log.e("cache not deleted: " + file);
        }
    }

    private File file(Context context, CacheConfig config) {
        // Without a cache dir, the context's cache directory is used; for example, file name "cfg"
        // resolves to <cache dir>/cfg.
        String dir = config.getCacheDir() != null ? config.getCacheDir() : context.getCacheDir().getPath();
        return new File(dir, config.getFileName());
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
            }
        }
    }
}
