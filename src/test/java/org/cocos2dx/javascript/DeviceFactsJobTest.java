/*
 * Starts AppActivity with READ_PHONE_STATE granted, fills in the TelephonyManager shadow, calls
 * four SDKBridge getters and idles the main looper. The scripts recorded by the engine bridge are
 * then parsed by dataOf and checked per action. GameJobsTest also uses dataOf to read what the
 * game heard.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.standin.phone.Device;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * The game asks SDKBridge for device facts and hears them back through the engine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceFactsJobTest {

    /**
     * Every script handed to the engine must start with this emit call; dataOf checks this before
     * parsing.
     */
    private static final String PREFIX = "cc.director.emit(\"RECEIVE_SDK_JSON\", \"";

    /** The data the game got for an action, parsed as the game's script would parse it. */
    static JSONObject dataOf(List<String> scripts, String action) throws Exception {
        // Scans all scripts and keeps the last one whose action matches. The data field is itself
        // a JSON string, so it is parsed a second time. Fails when no script has the action.
        JSONObject found = null;
        for (String script : scripts) {
            assertEquals(PREFIX, script.substring(0, PREFIX.length()));
            JSONObject json = new JSONObject(Device.message(script));
            if (action.equals(json.getString("action"))) {
                found = new JSONObject(json.getString("data"));
            }
        }
        assertNotNull("no " + action + " in " + scripts, found);
        return found;
    }

    @Test
    public void gameGetsDeviceIdImsiNetworkAndOperator() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The recorded scripts are static state; clearing them first keeps scripts from earlier
        // tests out of the list.
        Cocos2dxJavascriptJavaBridge.clearEvaluated();
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        ShadowTelephonyManager telephony =
                shadowOf((TelephonyManager) controller.get().getSystemService(TelephonyManager.class));
        // These values are set after the activity is up but before the calls, so they are read no
        // earlier than the bridge calls.
        telephony.setDeviceId("860000000000017");
        telephony.setSubscriberId("460001234567890");
        telephony.setSimOperatorName("Example Mobile");

        SDKBridge bridge = SDKBridge.getInstance();
        bridge.getDeviceId();
        bridge.getIMSI();
        bridge.getNetworkType();
        bridge.getOperator();
        // Runs whatever the calls queued on the main looper, so their answers are recorded before
        // the list is read.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> scripts = Cocos2dxJavascriptJavaBridge.evaluated();
        assertEquals("860000000000017", dataOf(scripts, "JD_DEVICE_ID").getString("device_id"));
        assertEquals("460001234567890", dataOf(scripts, "JD_IMSI").getString("imsi"));
        // The shadow was given no network type, so only the presence of the value is checked.
        assertNotNull(dataOf(scripts, "JD_NETWORK_TYPE").getString("network_type"));
        assertEquals("Example Mobile", dataOf(scripts, "JD_OPERATOR").getString("operator"));
        controller.pause().stop().destroy();
    }
}
