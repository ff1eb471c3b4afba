/*
 * Builds an InitResponse whose content is a JSON string holding the zone id and zone description
 * taken from FusionSDK.
 */
package com.galsavan.android.fusion.open.helper;

import com.galsavan.android.common.Numeric;
import com.galsavan.android.fusion.FusionSDK;
import com.galsavan.android.fusion.open.response.InitResponse;

import org.json.JSONObject;

public class InitResponseHelper {

    public static InitResponse ZoneInitResponseFactory(boolean result) {

        try {

            JSONObject content = new JSONObject();
            // -1 is passed as the fallback for a zone id that Numeric.convertToNumber cannot turn
            // into a number.
            content.put("zone", Numeric.convertToNumber(FusionSDK.getInstance().getZoneId(), -1));
            content.put("desc", FusionSDK.getInstance().getZoneDesc());

            return new InitResponse(result, content.toString());
        } catch (Exception e) {

            e.printStackTrace();
            // Callers receive null instead of an exception when building the JSON fails.
            return null;
        }
    }
}
