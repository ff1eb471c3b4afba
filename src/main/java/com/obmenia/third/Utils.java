/*
 * Computes the request signature that QueryTask sends, from a string map and the global app key.
 */
package com.obmenia.third;

import com.obmenia.sdk.net.status.BaseInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Utils {
	
    public static String generateSign(Map<String, String> params) {
        StringBuffer content = new StringBuffer();
        // Keys are sorted so the result does not depend on map order. Pairs are joined with no
        // separator and null values become empty, so {b=2, a=1} gives a=1b=2. gAppKey is appended
        // before EncryptUtils.md5, and the digest is lowercased.
        List<String> keys = new ArrayList<String>(params.keySet());
        Collections.sort(keys);
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            String val = "";
            if(null == params.get(key)){
                val = "";
            }else{
                val = params.get(key).toString();
            }
            if (val != null) {
                content.append(key + "=" + val);
            } else {
                content.append(key + "=");
            }
        }
        return EncryptUtils.md5(content.toString()+ BaseInfo.gAppKey).toLowerCase(Locale.getDefault());
    }
}
