/*
 * Linear search: reports whether an array holds an element equal to a value.
 */
package com.obmenia.sdk.utils;

public class Arrays {

    public static boolean contain(Object[] obj, Object equal) {
        if (obj == null || obj.length == 0) return false;
        for (Object o : obj) {
            // A null element throws here.
            if (o.equals(equal))
                return true;
        }
        return false;
    }

}
