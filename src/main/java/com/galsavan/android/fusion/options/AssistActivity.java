/*
 * Transparent helper activity. start launches it with no transition animation. onCreate calls
 * FusionSDK.preprocessing once and then finishes at once, again without animation, so the user
 * sees no change of screen.
 */
package com.galsavan.android.fusion.options;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.galsavan.android.fusion.FusionSDK;

/**
 * Invisible activity that FusionSDK.init starts once. It runs FusionSDK.preprocessing(), which
 * collects the device data and so starts the init chain (65281 ... fusion ready), and closes.
 * The splash screen has already asked for the runtime permissions.
 */
public class AssistActivity extends Activity {

    private static final String TAG = "AssistActivity";

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, AssistActivity.class);
        activity.startActivity(intent);
        // Must come right after startActivity. Zero enter and exit animations make the hop
        // invisible.
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "# >>> [F] AssistActivity onCreate");
        FusionSDK.getInstance().preprocessing();
        finish();
        overridePendingTransition(0, 0);
    }
}
