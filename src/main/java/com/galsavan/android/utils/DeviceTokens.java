/*
 * Builds device identifiers, caches them in static fields, and persists them in three files under
 * the app data directory's fusion/files folder. initialize must run before any getter. Under a
 * class lock it does three things: it creates or reads a random install id; it creates or
 * re-checks an encrypted JSON of the Android id, IMEI and subscriber values; and it creates or
 * reads a unique id derived from the Android id or IMEI. Every stored value is ciphertext from
 * DeviceInfo.encrypt. The install id and unique id keep their first written value for as long as
 * their files exist.
 */
package com.galsavan.android.utils;

import android.content.Context;
import android.text.TextUtils;

import com.galsavan.android.base.crypto.CipherDES;
import com.galsavan.android.fusion.network.security.CipherKeys;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Generates and caches encrypted unique ids for the device
 */
public class DeviceTokens {

    /**
     * All five caches are null until initialize fills them, and the getters dereference them
     * without a check. The three OS caches hold individually encrypted values or "".
     */
    private static String androidIdValue;// 用来保存的Android id
    private static String deviceIdValue;// 用来保存IMEI的值
    private static String simIdValue;// 用来保存sim卡的值
    /**
     * Holds the file content: an encrypted random UUID written once, when the file is first
     * created.
     */
    private static String installIdValue;// 用来保存安装随机数的值
    private static String uniqueIdValue;// 用来保存设备唯一id

    private static final String TAG = "DeviceTokens";


    /**
     * @brief 获取os level的标识符的Json字符串
     */
    private static String generateOsIds(Context c, File osInfoFile) {
        // Fills the three OS caches from fresh system reads as a side effect. It then encrypts the
        // whole JSON again, so the stored file is ciphertext of JSON whose values are themselves
        // ciphertext. It returns null on any failure.
        try {
            Map<String, String> kvs = new HashMap<String, String>();
            String json = getOsIdsJson(c, kvs);

            androidIdValue = kvs.get("ai");// android
            // id
            deviceIdValue = kvs.get("di");// imei;
            simIdValue = kvs.get("si");// sim
            // A null or empty JSON, which only happens when getOsIdsJson failed, returns null to
            // the caller that writes the file.
            if (!TextUtils.isEmpty(json))
                return DeviceInfo.encrypt(json);

            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    // 获取明文的os level的标识符的Json字符串
    private static String getOsIdsJson(Context c, Map<String, String> kvs) {
        // On success, each of the keys ai, di and si is present, holding either the encrypted
        // value or "". The same strings go into kvs, so callers can compare them without parsing
        // the JSON again.
        try {
            JSONObject jsonObj = new JSONObject();

            String androididstr = DeviceInfo.getAndroidId(c);// 获取androidid
            if (!TextUtils.isEmpty(androididstr)) {
                String eandroidid = DeviceInfo.encrypt(androididstr);// 加密android
                // id
                jsonObj.put("ai", eandroidid);

                kvs.put("ai", eandroidid);
            } else {
                jsonObj.put("ai", "");

                kvs.put("ai", "");
            }

            // getImei can fall back to the Android id, so di may hold the same plaintext as ai.
            String imeistr = DeviceInfo.getImei(c);
            if (!TextUtils.isEmpty(imeistr)) {
                String eimeistr = DeviceInfo.encrypt(imeistr);// 加密imei
                jsonObj.put("di", eimeistr);

                kvs.put("di", eimeistr);
            } else {
                jsonObj.put("di", "");

                kvs.put("di", "");
            }

            String sim = DeviceInfo.getSimSerial(c);
            if (!TextUtils.isEmpty(sim)) {
                String esim = DeviceInfo.encrypt(sim);// 加密sim卡
                jsonObj.put("si", esim);

                kvs.put("si", esim);
            } else {
                jsonObj.put("si", "");

                kvs.put("si", "");
            }

            return jsonObj.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    // 解密
    private static String decrypt(String text) {
        // Reverses the outer encryption of the stored OS ids file, using the same key and IV.
        return CipherDES.decrypt(text, CipherKeys.KEY,
                CipherKeys.IV);
    }

    // IO: 确保路径为目录，若为其他则删除后重建
    private static boolean makeDirWithNewFile(File dir) {
        // Handles three cases: a missing path is created; a plain file at the path is deleted and
        // replaced with a directory; an existing directory is left alone. The final check returns
        // false if the delete or mkdirs left no directory.
        if (!dir.exists() || (dir.exists() && !dir.isDirectory())) {
            if (dir.exists()) {
                dir.delete();
            }
            try {
                makeDirs(dir);
            } catch (IOException e) {
                return false;
            }
        }
        return dir.exists() && dir.isDirectory();
    }

    /**
     * Chooses the UUID in this order. A usable Android id is hashed into a name-based UUID. If the
     * Android id is empty or equals the one excluded value, the IMEI reading is hashed instead. If
     * that is null, a random UUID is used, which differs on every call.
     */
    private static UUID getDeviceUUID(Context c) {
        String androidIdString = DeviceInfo.getAndroidId(c);
        try {
            if (TextUtils.isEmpty(androidIdString)
                    || "9774d56d682e549c".equals(androidIdString)) {
                String imeiString = DeviceInfo.getImei(c);
                return (imeiString != null) ? UUID.nameUUIDFromBytes(imeiString
                        .getBytes("utf8")) : UUID.randomUUID();
            } else {
                return UUID
                        .nameUUIDFromBytes(androidIdString.getBytes("utf8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Converts the checked charset exception to an unchecked one; getDeviceUUIDString
            // catches it and returns null.
            throw new RuntimeException(e);
        }
    }

    // 设备UUID的字符串形式，出错时返回null
    private static String getDeviceUUIDString(Context context) {
        try {
            return getDeviceUUID(context).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // 生成随机字符串
    private static String getRandomString() {

        // Produces a new encrypted random value on each call, so the install id stays fixed only
        // through the file that stores it.
        String uuid = UUID.randomUUID().toString();
        if (!TextUtils.isEmpty(uuid))
            return DeviceInfo.encrypt(uuid);
        else
            return null;
    }

    // 获取唯一标识的UUID
    private static String getUniqueUUID(Context context) {
        // Returns null when no UUID string could be built. initialize then passes that null to the
        // file write.
        String uuid = getDeviceUUIDString(context);
        if (!TextUtils.isEmpty(uuid)) {
            return DeviceInfo.encrypt(uuid);
        } else
            return null;
    }

    /**
     * @brief 获取唯一标识
     */
    static String getUniqueId() {
        // initialize must have run first; a null cache makes new String throw
        // NullPointerException.
        return new String(uniqueIdValue);
    }

    /**
     * @param c
     * @brief 初始化
     */
    static void initialize(Context c) {
        // The lock makes concurrent initialize calls run one at a time. The install id is loaded
        // once per process, while the OS ids and unique file are processed again on every call.
        synchronized (DeviceTokens.class) {

            if (installIdValue == null) {

                File installFile = new File(getTokenDirectory(c),
                        "token_ids_install_unique_");
                try {
                    // The file is written only when it is missing, so the first random value
                    // persists and later calls read it back.
                    if (!installFile.exists()) {
                        String content = getRandomString();
                        FileUtil.writeFile(installFile, content);
                    }

                    // Reading back, rather than keeping the generated value, makes the cache match
                    // exactly what is on disk.
                    installIdValue = FileUtil.readFile(installFile);
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
            }

            File osInfoFile = new File(getTokenDirectory(c), "token_ids_os_");
            try {
                // A missing, non-regular or empty OS ids file is regenerated. Otherwise the stored
                // content is compared with current readings, and the caches are filled from it.
                if (!osInfoFile.exists() ||
                        !osInfoFile.isFile() ||
                        osInfoFile.length() <= 0) {
                    String content = generateOsIds(c, osInfoFile);
                    FileUtil.writeFile(osInfoFile, content);
                } else {
                    String content = FileUtil.readFile(osInfoFile);
                    reCheckOsIds(c, osInfoFile, content);
                }
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }

            File uniqueFile = new File(getTokenDirectory(c),
                    "token_ids_unique_");
            try {
                // Written only once, so later changes to the Android id or IMEI do not change the
                // unique id while the file exists.
                if (!uniqueFile.exists()) {
                    String content = getUniqueUUID(c);
                    FileUtil.writeFile(uniqueFile, content);
                }

                uniqueIdValue = FileUtil.readFile(uniqueFile);
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }

        }
    }

    /**
     * @param c
     * @param osInfoFile
     * @param content
     * @brief 重新确认os level的标识符集合
     */
    private static void reCheckOsIds(Context c, File osInfoFile, String content) throws IOException {
        // Example: the stored ai is X and the fresh ai is Y. If Y is non-empty and differs from X
        // ignoring case, the cache becomes Y and the file is rewritten. If Y is empty, X is kept.
        try {
            boolean isDirty = false;

            Map<String, String> kvs = new HashMap<String, String>();
            // Fresh readings are taken first, so kvs is ready before the stored content is parsed.
            String json = getOsIdsJson(c, kvs);

            // The caches are first set from the stored file. If decryption or JSON parsing fails,
            // the catch generates the file and the caches again.
            JSONObject jsonObj = new JSONObject(decrypt(content));
            // optString defaults missing keys to "", so a file without ai yields "" here. Any
            // non-empty fresh ai then replaces it.
            androidIdValue = jsonObj.optString("ai", "");// android id
            deviceIdValue = jsonObj.optString("di", "");// imei
            simIdValue = jsonObj.optString("si", "");// sim

            // json获取错误为空则不更新
            if (!TextUtils.isEmpty(json)) {
                // 最新的值
                String ai = kvs.get("ai");
                String di = kvs.get("di");
                String si = kvs.get("si");

                if (androidIdValue == null || (!TextUtils.isEmpty(ai)// 新版本的android
                        // id为空不更新文件
                        && !ai.equalsIgnoreCase(androidIdValue))) {
                    // 更新
                    androidIdValue = ai;
                    isDirty = true;
                }

                if (deviceIdValue == null || (!TextUtils.isEmpty(di)// 新版本的imei为空不更新文件
                        && !di.equalsIgnoreCase(deviceIdValue))) {
                    // 更新
                    deviceIdValue = di;
                    isDirty = true;
                }

                if (simIdValue == null || (!TextUtils.isEmpty(si)// 新版本的sim卡为空不更新文件
                        && !si.equalsIgnoreCase(simIdValue))) {
                    // 更新
                    simIdValue = si;
                    isDirty = true;
                }
            }

            // When any field changed, the whole fresh JSON is written, including fresh empty
            // values whose caches kept their stored values.
            if (isDirty) {
                // 重写
                FileUtil.writeFile(osInfoFile, DeviceInfo.encrypt(json));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any decryption, parse or rewrite failure above regenerates the file and all three
            // caches from fresh readings.
            FileUtil.writeFile(osInfoFile, generateOsIds(c, osInfoFile));
        }
    }

    /**
     * android id
     */
    static String getAndroidIdToken() {
        // Same precondition as getUniqueId. The returned value is ciphertext or "".
        return new String(androidIdValue);
    }

    /**
     * imei信息
     */
    static String getDeviceToken() {
        // Returns the encrypted di cache, which may derive from the Android id when no device id
        // was available; it needs initialize first.
        return new String(deviceIdValue);
    }

    /**
     * sim信息
     */
    static String getSimToken() {
        // Returns the encrypted subscriber value or ""; it needs initialize first.
        return new String(simIdValue);
    }

    /**
     * 安装Id
     */
    static String getInstallToken() {
        // Returns the file-backed install id; it needs initialize first.
        return new String(installIdValue);
    }

    /**
     * @param c
     * @brief 获取token目录
     */
    private static String getTokenDirectory(Context c) {
        // Resolves to fusion/files under the parent of the app's files directory. It returns ""
        // when that directory cannot be made, so callers build file names without a directory
        // part.
        String dir = getFusionRoot(c) + File.separator + "files";
        boolean isOk = makeDirWithNewFile(new File(dir));

        return (!isOk) ? "" : dir;

    }

    /**
     * @param c
     * @brief 获取fusion的根目录
     */
    private static String getFusionRoot(Context c) {
        return c.getFilesDir().getParent() + File.separator + "fusion";
    }

    /**
     * @param path
     * @brief 内部创建目录的方法
     */
    private static void makeDirs(File path) throws IOException {
        // mkdirs returns false when the directory already exists, so only a false result with no
        // directory present is an error.
        boolean ok = path.mkdirs();
        if (!ok && !path.isDirectory()) {
            throw new IOException("cannot mkdir: " + path);
        }
    }

}
