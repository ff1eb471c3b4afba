// Stand-in for com.alipay.sdk.app.PayTask of the Alipay app SDK (outside SDK); answers UNPAID
// (resultStatus 4000) unless a test's own call to setPaid(true) makes the next payments succeed.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static volatile boolean paid;

    public PayTask(Activity activity) {
    }

    /** For tests only. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /**
     * Ignores orderInfo and isShowPayLoading, whereas the real payV2 runs Alipay's payment for
     * orderInfo.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", paid ? "9000" : "4000");
        result.put("memo", paid ? "" : "unpaid");
        result.put("result", "");
        return result;
    }
}
