/*
 * Keeps the device's saved logins as a JSON array string under one key, and the last-used name
 * under another, both through SPUtils. Every change reads the whole list, removes the name,
 * appends the new entry and writes the list back. List order is therefore save order, and a
 * re-saved account moves to the end.
 */
package com.obmenia.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.obmenia.sdk.model.LoginInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Accounts saved on this device for the login screens, oldest first, each name once. The account
 * saved last is the one the login screens pre-fill.
 */
public class AccountStore {
    private static final String KEY_ACCOUNTS = "buer_accounts";
    private static final String KEY_LAST = "buer_last_account";

    /**
     * A new list each call (callers may reorder it).
     */
    public static List<LoginInfo> getAccounts(Context context) {
        // Stored in the old versions' format, so their reader serves.
        return RUtils.getLoginInfo(context, (String) SPUtils.get(context, KEY_ACCOUNTS, ""));
    }

    public static List<LoginInfo> getLoginInfoList(Context context) {
        return getAccounts(context);
    }

    /**
     * The account saved last if it is in the list, else the list's first; null for an empty list.
     */
    public static LoginInfo getLastAccount(Context context, List<LoginInfo> accounts) {
        if (accounts == null || accounts.isEmpty()) {
            return null;
        }
        // Names are compared exactly and case-sensitively; if the last name was deleted or never
        // stored, the first entry is returned.
        String last = (String) SPUtils.get(context, KEY_LAST, "");
        for (LoginInfo info : accounts) {
            if (info.getU() != null && info.getU().equals(last)) {
                return info;
            }
        }
        return accounts.get(0);
    }

    /**
     * Adds or replaces the account and marks it as the last one; without savePwd its password is
     * not kept.
     */
    public static void saveAccount(Context context, String u, String p, boolean savePwd) {
        if (TextUtils.isEmpty(u)) {
            return;
        }
        // Removing before appending keeps each name once; for example, saving B into [A, B, C]
        // gives [A, C, B].
        List<LoginInfo> list = without(getAccounts(context), u);
        // With savePwd false, any password kept earlier for this name is dropped too, because the
        // old entry was removed.
        list.add(new LoginInfo(u, savePwd && p != null ? p : ""));
        store(context, list);
        SPUtils.put(context, KEY_LAST, u);
    }

    public static void deleteAccount(Context context, String u) {
        // KEY_LAST is left unchanged; getLastAccount falls back to the first entry once that name
        // is gone.
        store(context, without(getAccounts(context), u));
    }

    private static List<LoginInfo> without(List<LoginInfo> list, String u) {
        List<LoginInfo> result = new ArrayList<>();
        for (LoginInfo info : list) {
            // Entries with a null name are always kept.
            if (info.getU() == null || !info.getU().equals(u)) {
                result.add(info);
            }
        }
        return result;
    }

    private static void store(Context context, List<LoginInfo> list) {
        JSONArray array = new JSONArray();
        try {
            for (LoginInfo info : list) {
                JSONObject item = new JSONObject();
                item.put("u", info.getU());
                item.put("p", info.getP() == null ? "" : info.getP());
                array.put(item);
            }
        } catch (Exception e) {
            // If building the JSON fails, nothing is written and the stored list stays as it was.
            return;
        }
        SPUtils.put(context, KEY_ACCOUNTS, array.toString());
    }
}
