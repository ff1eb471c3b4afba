/*
 * Finds an ad channel id and caches it in static fields. The id comes from the first asset, or the
 * first APK META-INF entry, whose name starts with a fusion-adchannel_ prefix, and is everything
 * after the first underscore. getChannelFromAsset and getChannelFromMETAINF share one read-once
 * flag and one cached value, so whichever is called first decides what both return for the rest of
 * the process. getChannelIdFormFile keeps the id in a private file, seeding that file from the
 * asset lookup on the first run so later runs read the stored value.
 */
package com.galsavan.android.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * <h3>ADHelper 提供 AD Channel Id 访问</h3>
 */
public class ADHelper {
    private static final String TAG = ADHelper.class.getSimpleName();

    private static final String IDS_V2 = "token_idsv2";

    /**
     * Set once the first lookup has run, even when that lookup found nothing, so an empty result
     * is cached too.
     */
    private static AtomicBoolean mPackageIdAlreadyRead = new AtomicBoolean(false);
    private static String mADPackageId;
    private static String mADFileId;

    /**
     * get AD ChannelID from assets
     */
    public static String getChannelFromAsset(Context context) {
        // The flag is claimed under the lock; only the caller that flips it from false does the
        // read, and the others wait for it.
        synchronized (ADHelper.class) {
            boolean alreadyRead = mPackageIdAlreadyRead.getAndSet(true);
            if(alreadyRead){
                return mADPackageId;
            } else {
                return mADPackageId = getChannelFromAsset_(context);
            }
        }
    }

    private static String getChannelFromAsset_(Context context) {
        String adChannel = "";
        try
        {
            AssetManager assetManager = context.getAssets();
            String fileNames[] = assetManager.list("");
            for (String name : fileNames) {
                // Only the first matching name, in the order list returns them, is used.
                if (name.startsWith("fusion-adchannel_")) {
                    adChannel = name;
                    break;
                }
            }
        } catch (Exception e) {
            // Any failure leaves the name empty, which gives "" below.
            adChannel = "";
        }

        Log.i(TAG, "# >>> [F] adChannel: " + adChannel);
        // Example: "fusion-adchannel_1234" splits into "fusion-adchannel" and "1234", and taking
        // the text after 16+1 characters gives "1234"; "fusion-adchannel_12_ab" gives "12_ab". An
        // empty name or "fusion-adchannel_" splits into one part and returns "".
        String[] strs = adChannel.split("_");
        if (strs == null || strs.length < 2)
            return "";
        return adChannel.substring(strs[0].length()+1);
    }

    /**
     * get AD ChannelID from META-INF
     */
    public static String getChannelFromMETAINF(Context context) {
        synchronized (ADHelper.class) {
            // Same flag and field as getChannelFromAsset: if the asset lookup already ran, this
            // returns its result without scanning the APK.
            boolean alreadyRead = mPackageIdAlreadyRead.getAndSet(true);
            if(alreadyRead){
                return mADPackageId;
            } else {
                return mADPackageId = getChannelFromMETAINF_(context);
            }
        }
    }

    private static String getChannelFromMETAINF_(Context context) {
        String adChannel = "";
        String sourceDir = context.getApplicationInfo().sourceDir;
        ZipFile zipfile = null;
        try {
            // Opens the installed APK at sourceDir as a zip file in order to scan its entries.
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();

            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String entryName = entry.getName();
                // Example: "META-INF/fusion-adchannel_77" yields "77", because the first split
                // part includes the META-INF/ prefix.
                if (entryName.startsWith("META-INF/fusion-adchannel_")) {
                    adChannel = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        String[] strs = adChannel.split("_");
        if (strs == null || strs.length < 2)
            return "";
        return adChannel.substring(strs[0].length()+1);
    }

    public static String getChannelIdFormFile(Context context) {
        // A cached id that is not blank is returned without taking the lock.
        if (isNotEmpty(mADFileId)) {
            return mADFileId;
        }

        synchronized (ADHelper.class) {
            // The result is cached even when it is empty, but an empty or blank cache fails the
            // check above, so the next call looks again.
            return mADFileId = getChannelIdFormFile_(context);
        }
    }

    private static String getChannelIdFormFile_(Context context) {
        File idFile = new File(FileUtil.getPrivateFilesDir(context), IDS_V2);
        try {
            // On the first run, the asset channel id is copied into the file; an empty id writes
            // nothing and returns "".
            if (!idFile.exists()) {
                String id = getChannelFromAsset(context);
                if (TextUtils.isEmpty(id)) {
                    return "";
                }
                FileUtil.writeFile(idFile, id);
            }

            // Returns the file's contents as written, so a later change to the asset id does not
            // replace a stored id.
            return FileUtil.readFile(idFile);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Treats null, "" and whitespace-only strings as empty; for example, " \t" is empty.
     */
    public static boolean isEmpty(String str) {
        if (str == null)
            return true;
        int len = str.length();
        if (len == 0)
            return true;
        for (int i = 0; i < len; i++)
            if (!Character.isWhitespace(str.charAt(i)))
                return false;
        return true;
    }

    private static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }
}
