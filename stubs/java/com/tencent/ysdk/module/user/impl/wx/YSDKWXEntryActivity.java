// Stand-in for the Tencent YSDK (outside SDK, sign-in and billing); the WeChat callback activity.
// The stand-in has no WeChat to hear from: it closes at once.
package com.tencent.ysdk.module.user.impl.wx;

import android.app.Activity;
import android.os.Bundle;

public class YSDKWXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
