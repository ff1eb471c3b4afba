/*
 * Supplies the AdvContract implementation as a new AdvDispatchService on each call.
 */
package com.obmenia.sdk;

import com.obmenia.sdk.feature.adv.AdvDispatchService;

class AdvWrapper {

    public static AdvContract unwrap() {
        return new AdvDispatchService();
    }
}
