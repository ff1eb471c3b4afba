/*
 * Connects the Cocos2d-x game activity to two SDK singletons. Every lifecycle and system callback
 * first runs the Cocos2dxActivity behaviour through super. It then hands the same arguments, with
 * this activity, to FusionSDK. AdUnifyManager hears only create, resume, pause, destroy and the
 * back key. onCreate gives the activity to SDKBridge before either SDK's onCreate runs. The back
 * key goes to the ad layer first, and reaches FusionSDK only when the ad layer does not take it.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.dalretra.adunify.AdUnifyManager;
import com.galsavan.android.fusion.FusionSDK;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: the game's script reaches the SDK through SDKBridge, which answers
 * through this activity; its lifecycle goes to FusionSDK and AdUnifyManager.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // FusionSDK receives both this activity and the raw base context, and only after super has
        // attached that context to the activity.
        FusionSDK.getInstance().attachBaseContext(this, newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is handed to SDKBridge before FusionSDK and AdUnifyManager start, so
        // anything SDKBridge does from here on finds it already set.
        SDKBridge.getInstance().setActivity(this);
        // FusionSDK starts before AdUnifyManager, and both get the same saved state, which Android
        // passes as null on a first launch.
        FusionSDK.getInstance().onCreate(this, savedInstanceState);
        AdUnifyManager.getInstance().onCreate(this, savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        FusionSDK.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Start, restart and stop reach FusionSDK alone; AdUnifyManager is not told about them.
        FusionSDK.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        FusionSDK.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FusionSDK.getInstance().onResume(this);
        // The order is the same as in onCreate: super, then FusionSDK, then AdUnifyManager.
        AdUnifyManager.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FusionSDK.getInstance().onPause(this);
        AdUnifyManager.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FusionSDK.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        // super.onDestroy runs first here too, so both SDKs get their destroy call after the
        // engine's own.
        super.onDestroy();
        FusionSDK.getInstance().onDestroy(this);
        AdUnifyManager.getInstance().onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded whatever its request code, after super has seen it; no code is
        // filtered here.
        FusionSDK.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are likewise passed on unfiltered, with the arrays exactly as Android
        // delivered them.
        FusionSDK.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FusionSDK.getInstance().onConfigurationChanged(this, newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        FusionSDK.getInstance().onSaveInstanceState(this, outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        FusionSDK.getInstance().onRestoreInstanceState(this, savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        FusionSDK.getInstance().onWindowFocusChanged(this, hasFocus);
    }

    /**
     * The back key does not close the game here: the ad layer may take it, else the SDK
     * (the game leaves through SDKBridge.exit).
     */
    @Override
    public void onBackPressed() {
        // A true return ends the handling here. On false the key goes to FusionSDK. On neither
        // path does super.onBackPressed run.
        if (AdUnifyManager.getInstance().onBackPressed(this)) {
            return;
        }
        FusionSDK.getInstance().onBackPressed(this);
    }
}
