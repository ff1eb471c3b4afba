/*
 * String-to-string map that can be written to a Parcel and rebuilt from one through CREATOR.
 * Builders chain append calls, each converting the value to text before storing it. Readers get
 * single values or a detached copy.
 */
package com.galsavan.android.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * String-to-string map that can travel as an Intent extra. Numbers and booleans are stored as
 * their decimal / "true"/"false" text.
 */
public class HashMapParcelable implements Parcelable {

    private final HashMap<String, String> map = new HashMap<String, String>();

    public HashMapParcelable() {
    }

    /**
     * Reads the count first, then exactly that many key/value pairs, mirroring writeToParcel's
     * order. Any change to one side must be made to the other, or every later read misaligns.
     */
    protected HashMapParcelable(Parcel in) {
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            String value = in.readString();
            // A repeated key replaces the earlier value, so the last pair read wins.
            map.put(key, value);
        }
    }

    public HashMapParcelable append(String key, String value) {
        map.put(key, value);
        return this;
    }

    /**
     * Stored as decimal text: for example 42 becomes "42", and a caller must parse it back.
     */
    public HashMapParcelable append(String key, int value) {
        map.put(key, String.valueOf(value));
        return this;
    }

    public HashMapParcelable append(String key, boolean value) {
        map.put(key, String.valueOf(value));
        return this;
    }

    /**
     * Null when the key is absent.
     */
    public String get(String key) {
        return map.get(key);
    }

    /**
     * A copy, so changes to it do not reach this map.
     */
    public HashMap<String, String> toHashMap() {
        return new HashMap<String, String>(map);
    }

    @Override
    public int describeContents() {
        // Zero means the contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The size is written first so the reading constructor knows how many pairs follow.
        // HashMap iteration order is unspecified, but each key is written directly before its
        // value.
        dest.writeInt(map.size());
        for (Map.Entry<String, String> entry : map.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    /**
     * Android finds the unparceling factory through a public static field that must be named
     * exactly CREATOR.
     */
    public static final Creator<HashMapParcelable> CREATOR = new Creator<HashMapParcelable>() {
        @Override
        public HashMapParcelable createFromParcel(Parcel in) {
            return new HashMapParcelable(in);
        }

        @Override
        public HashMapParcelable[] newArray(int size) {
            return new HashMapParcelable[size];
        }
    };

    @Override
    public String toString() {
        return map.toString();
    }
}
