/*
 * Looks up resource ids by type and name in the host app's package and measures an activity's
 * screen. It also reads and writes keys of the SDK's preference file through SPUtils. Finally, it
 * turns the account list saved by older SDK versions into LoginInfo objects.
 */
package com.obmenia.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.obmenia.BeSdk;
import com.obmenia.sdk.model.LoginInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Resources found by name in the app's package, screen sizes, and the key/value store of old SDK
 * versions.
 */
public class RUtils {

    /**
     * Resource id of type/name in the application; 0 when there is none.
     */
    public static int addRInfo(String type, String name) {
        // Uses the application kept by BeSdk; while that is null, the overload below answers 0.
        return addRInfo(BeSdk.getInstance().getApplication(), type, name);
    }

    public static int addRInfo(Context context, String type, String name) {
        if (context == null) {
            return 0;
        }
        // getIdentifier returns 0 when no resource of that name and type exists, which is the same
        // value as the null-context case, so callers test for 0 either way.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Width of the whole display in pixels, system bars included.
     */
    public static int getRealScreenWidth(Activity activity) {
        Point size = new Point();
        // getRealSize counts the whole panel, navigation bar included, unlike getMetrics below,
        // which leaves out areas taken by system decorations.
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        return size.x;
    }

    /**
     * Height of the app's display area in pixels.
     */
    public static int getScreenHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * Value of an old-version key; "" when absent.
     */
    public static String getStringKeyForValue(Context context, String key) {
        // The "" default makes SPUtils read a string; a key stored with another type hits SPUtils'
        // ClassCastException branch and also gives "".
        return (String) SPUtils.get(context, key, "");
    }

    /**
     * A null value removes the key.
     */
    public static void setSharePreferences(Context context, String key, String value) {
        SPUtils.put(context, key, value);
    }

    /**
     * Accounts kept by old versions: a JSON array of {"u":name,"p":password}; unreadable text
     * gives an empty list.
     */
    public static List<LoginInfo> getLoginInfo(Context context, String accounts) {
        List<LoginInfo> list = new ArrayList<>();
        if (TextUtils.isEmpty(accounts)) {
            return list;
        }
        try {
            // Only the array constructor can throw here, since the opt calls below never do, so
            // bad text yields an empty list and never a partial one. Example:
            // [{"u":"a","p":"1"},{"p":"2"},7] gives one entry, a/1, because the second item has no
            // name and the third is not an object.
            JSONArray array = new JSONArray(accounts);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null && !TextUtils.isEmpty(item.optString("u"))) {
                    // A missing "p" comes back from optString as "", so an entry may hold an empty
                    // password.
                    list.add(new LoginInfo(item.optString("u"), item.optString("p")));
                }
            }
        } catch (Exception e) {
        }
        return list;
    }
}
