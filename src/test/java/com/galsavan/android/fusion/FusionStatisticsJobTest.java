/*
 * Runs the init path against FusionApi, which keeps the form fields each path received, and checks
 * what the device and role reports post. The first test is ordered: init and AssistActivity must
 * run before the device report can arrive, and the role is submitted only after that. Reports
 * arrive off the test thread, so they are awaited by polling FusionApi with sleeps. The second
 * test feeds raw OkHttp responses to a CommonCallback whose handle has no listener.
 */
package com.galsavan.android.fusion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.galsavan.android.common.okhttp.listener.DisposeDataHandle;
import com.galsavan.android.common.okhttp.response.CommonCallback;
import com.galsavan.android.fusion.open.iface.IFusionSDKListener;
import com.galsavan.android.fusion.open.parameters.ExtraParameters;
import com.galsavan.android.fusion.open.response.InitResponse;
import com.galsavan.android.fusion.options.AssistActivity;
import com.obmenia.sdk.GameSession;
import com.standin.server.FusionApi;

import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * FusionSDK.init starts AssistActivity, whose preprocessing collects the device
 * data and reports it to the fusion server; a role submitted by the game is reported too, also
 * with a vip level that is not a number. Answers to a request handle without a listener are
 * dropped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FusionStatisticsJobTest {

    private static List<Map<String, String>> awaitReceived(String path) throws InterruptedException {
        // Polls up to 100 times, 100 ms apart, so about ten seconds at most. After that it returns
        // whatever is there, possibly an empty list, and the size assertion fails instead of the
        // test hanging.
        for (int i = 0; i < 100; i++) {
            List<Map<String, String>> received = FusionApi.received(path);
            if (!received.isEmpty()) {
                return received;
            }
            Thread.sleep(100);
        }
        return FusionApi.received(path);
    }

    @Before
    public void startServer() throws Exception {
        // the channel SDK that init reaches needs its application, as BeApplication gives it
        GameSession.prepare();
        // reset empties what FusionApi received, so the counts of 1 below belong to this test
        // alone.
        FusionApi.reset();
    }

    @Test
    public void deviceAndRoleReachTheFusionServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FusionSDK sdk = FusionSDK.getInstance();
        sdk.onAppAttachBaseContext(app, app);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Every callback is left empty, because this test looks only at what reaches the server.
        sdk.setSDKListener(new IFusionSDKListener() {
            @Override
            public void onInitResponse(int code, InitResponse response) {
            }

            @Override
            public void onAuthResponse(FusionToken token) {
            }

            @Override
            public void onLoginResponse(int code, String msg) {
            }

            @Override
            public void onLogoutResponse(int code, String msg) {
            }

            @Override
            public void onPayResponse(int code, String msg) {
            }

            @Override
            public void onExitResponse(int code, String msg) {
            }

            @Override
            public void onSwitchAccount() {
            }
        });

        sdk.init(game);
        // init only asks Android to start AssistActivity; the recorded intent is taken and the
        // activity is created by hand from it.
        Intent started = shadowOf(game).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(AssistActivity.class.getName(), started.getComponent().getClassName());
        Activity assist = Robolectric.buildActivity(AssistActivity.class, started).create().get();
        // isFinishing is already true after create alone, so AssistActivity calls finish during
        // its own onCreate.
        assertTrue(assist.isFinishing());

        List<Map<String, String>> devices = awaitReceived(FusionApi.PATH_STAT_DEVICE);
        assertEquals(1, devices.size());
        Map<String, String> device = devices.get(0);
        // These exact values are pinned by the assertions; the uuid differs per install and only
        // has to be present.
        assertEquals("10459", device.get("appId"));
        assertEquals("65", device.get("channelId"));
        assertEquals("0", device.get("mode"));
        assertFalse(device.get("uuid").isEmpty());

        ExtraParameters role = new ExtraParameters();
        // TYPE_ENTER_GAME is sent as dataType "3", as the assertion at the end shows.
        role.setDataType(ExtraParameters.TYPE_ENTER_GAME);
        role.setRoleId("r1");
        role.setRoleName("Sunflower");
        role.setRoleLevel("3");
        // An empty vip level cannot be read as a number, yet the role report must still go out.
        role.setRoleVip("");
        role.setServerId("s1");
        role.setServerName("Server 1");
        sdk.submitExtraData(game, role);

        List<Map<String, String>> roles = awaitReceived(FusionApi.PATH_STAT_ROLE);
        assertEquals(1, roles.size());
        assertEquals("r1", roles.get(0).get("roleId"));
        assertEquals("3", roles.get(0).get("dataType"));
    }

    /** A request handle without a listener: empty and non-JSON answers are dropped quietly. */
    @Test
    public void answersToAHandleWithoutAListenerAreDropped() throws Exception {
        Request request = new Request.Builder().url("http://fusion.example/").build();
        Call call = new OkHttpClient().newCall(request);
        // The DisposeDataHandle is built with null, so no parsed or failed answer has a listener
        // to reach.
        CommonCallback<Void> callback = new CommonCallback<Void>(1, null, new DisposeDataHandle(null));
        // Both bodies come with status 200 but cannot be parsed as JSON: one is empty and one is
        // plain text.
        for (String body : new String[]{"", "not json"}) {
            callback.onResponse(call, new Response.Builder().request(request).protocol(Protocol.HTTP_1_1)
                    .code(200).message("OK").body(ResponseBody.create(null, body)).build());
            // Idling the main looper runs anything onResponse posted there, so a failure in
            // delivery would surface here. The test passes by not throwing.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
