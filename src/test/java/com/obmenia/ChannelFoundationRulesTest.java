/*
 * Checks three low-level rules under Robolectric with a plain Application. PayParams must survive
 * a toJson/fromJson round-trip while carrying extra keys. SPUtils must return a stored value only
 * when it is asked for in the stored type. An HTTP reply that cannot be parsed must reach
 * Callback.onError with ERROR_PARSE. The tests share no state, and only the last one registers a
 * route on StandInServer before sending its request.
 */
package com.obmenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.obmenia.sdk.GameSession;
import com.obmenia.sdk.model.BaseData;
import com.obmenia.sdk.net.http.Callback;
import com.obmenia.sdk.utils.ApplicationHolder;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.SPUtils;
import com.standin.server.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rules the channel SDK's parts rest on, beside ChannelSdkFoundationTest: an order kept as JSON
 * (with the re-check's extras) comes back whole; SPUtils gives values back in the type they were
 * stored with; a reply that is not the server's JSON reaches Callback.onError.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChannelFoundationRulesTest {

    @Test
    public void payParamsSurviveJsonWithExtras() throws Exception {
        PayParams params = new PayParams();
        params.setBuyNum(1);
        params.setExtension("{\"orderid\":\"cp-9\",\"gameid\":\"459\"}");
        params.setPrice(648);
        params.setProductId("gem_648");
        params.setProductName("648 宝石");
        params.setRoleId("r1");
        params.setRoleName("Sunflower");
        params.setRoleLevel(30);
        params.setServerId("s1");
        params.setServerName("Server 1");
        params.setVip("3");
        params.setOrderID("o-77");
        Map<String, Object> extra = new HashMap<>();
        extra.put("paymentChannel", "ali");
        extra.put("retries", 2);

        // toJson(extra) writes each extra entry as a top-level key next to the order's own fields,
        // which is why getString("paymentChannel") can read it back below.
        String json = params.toJson(extra);
        PayParams back = new PayParams().fromJson(json);
        // Comparing toJson(null) of both objects checks every order field at once; the extras are
        // not fields of PayParams, so only the order itself has to come back whole.
        assertEquals(params.toJson(null), back.toJson(null));
        // productDesc was never set, so after the round-trip it must still be null and not some
        // filled-in value.
        assertNull(back.getProductDesc());
        assertEquals("ali", new JSONObject(json).getString("paymentChannel"));
        // fromJson on text that is not JSON must hand back the same object unchanged, so it still
        // reports the order ID it read earlier.
        assertEquals("o-77", back.fromJson("not json").getOrderID());
    }

    @Test
    public void spUtilsKeepsTypes() {
        Context context = RuntimeEnvironment.getApplication();
        SPUtils.put(context, "b", true);
        SPUtils.put(context, "i", 7);
        // 1L << 40 is 1099511627776, which is outside the int range, so a long narrowed to int on
        // the way in or out would fail this check.
        SPUtils.put(context, "l", 1L << 40);
        SPUtils.put(context, "f", 1.5f);
        SPUtils.put(context, "s", "text");
        assertEquals(Boolean.TRUE, SPUtils.get(context, "b", false));
        assertEquals(7, SPUtils.get(context, "i", 0));
        assertEquals(1L << 40, SPUtils.get(context, "l", 0L));
        assertEquals(1.5f, SPUtils.get(context, "f", 0f));
        assertEquals("text", SPUtils.get(context, "s", ""));
        // Key "s" holds a String, so asking for it with an Integer default must return -1 and not
        // throw a ClassCastException.
        assertEquals("other type gives the default", -1, SPUtils.get(context, "s", -1));
        // After a null is put, the key reads as absent and the next get falls back to the default.
        SPUtils.put(context, "s", null);
        assertEquals("gone", SPUtils.get(context, "s", "gone"));
        // A null Context must also give back the default rather than fail.
        assertEquals(false, SPUtils.get(null, "b", false));
    }

    @Test
    public void unreadableReplyIsAnError() throws Exception {
        ApplicationHolder.set(RuntimeEnvironment.getApplication());
        StandInServer.start().route("/api/unreadable.php", new StandInServer.Handler() {
            @Override
            public StandInServer.Reply handle(StandInServer.Request r) {
                // This route answers with HTML, which cannot be parsed into BaseData.
                return StandInServer.Reply.text("<html>busy</html>");
            }
        });
        final List<String> calls = new ArrayList<>();
        HttpUtils.getInstance().post().url("http://sdk.example/api/unreadable.php").addDo("x").build()
                .execute(new Callback<BaseData>(BaseData.class) {
                    @Override
                    protected void onNext(BaseData data) {
                        calls.add("next");
                    }

                    @Override
                    protected void onError(int code, String msg, String raw) {
                        calls.add(code + " " + raw);
                    }
                });
        // The callback arrives asynchronously, so the test polls until the list holds an entry
        // instead of asserting at once.
        GameSession.waitFor("reply", () -> !calls.isEmpty());
        // Exactly one call may arrive: onError with ERROR_PARSE and the raw body, and never
        // onNext.
        assertEquals("[" + Callback.ERROR_PARSE + " <html>busy</html>]", calls.toString());
    }
}
