/*
 * Exercises the channel SDK's start-up and network layer against StandInServer, reading back what
 * the server received through ChannelApi's per-name request lists and GameSession.logEvents. setUp
 * calls GameSession.prepare before every test. The tests cover config read at application start
 * and plugin lookup by type number, and how a form POST's success, server refusal and transport
 * failure are split across CallBackAdapter's hooks. They also cover the shared headers on a
 * blocking post, error reports sent through LogReporter2, and PayQueryThread re-checking a kept
 * order until the server reports it paid.
 */
package com.obmenia;

import static com.obmenia.sdk.GameSession.logEvents;
import static com.obmenia.sdk.GameSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.obmenia.connect.BuerSdkController;
import com.obmenia.logreport.LogReporter2;
import com.obmenia.sdk.GameSession;
import com.obmenia.sdk.model.NewsResult;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.service.BaseService;
import com.obmenia.sdk.okhttp.HttpConstants;
import com.obmenia.sdk.okhttp.OkHttpManger;
import com.obmenia.sdk.service.PayQueryThread;
import com.obmenia.sdk.utils.HttpUtils;
import com.standin.server.ChannelApi;
import com.standin.server.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Start-up config (BeApplication -> SDKParams, plugins), the channel server's reply handling of
 * the form requests, error reports and the background re-check of an unconfirmed order,
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChannelSdkFoundationTest {

    @Before
    public void setUp() throws Exception {
        GameSession.prepare();
    }

    @Test
    @Config(application = BeApplication.class)
    public void appStartReadsConfigAndFindsPlugins() throws Exception {
        SDKParams params = BeSdk.getInstance().getSDKParams();
        // The typed getters must parse the config values: WG_RATIO as int 10, WG_FIXEDPAY as
        // boolean false, WG_COIN_ICON_NAME as a String.
        assertEquals(10, params.getInt("WG_RATIO"));
        assertFalse(params.getBoolean("WG_FIXEDPAY"));
        assertEquals("coin_icon", params.getString("WG_COIN_ICON_NAME"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // load takes a plugin type number: 2 yields a PayAdapter, while 3 yields null.
        assertTrue(PluginLoader.getInstance().load(2, activity) instanceof com.obmenia.third.PayAdapter);
        assertEquals(null, PluginLoader.getInstance().load(3, activity));
        // Robolectric runs the app in its main process, so isMainProcess must be true.
        assertTrue(BeSdk.isMainProcess(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void formRequestOutcomesReachTheRightCallbacks() throws Exception {
        final List<String> calls = new ArrayList<>();
        // One adapter records which hook fired, so the order of entries in calls shows how each
        // outcome is dispatched.
        CallBackAdapter<NewsResult> callback = new CallBackAdapter<NewsResult>(NewsResult.class) {
            @Override
            protected void onNext(NewsResult result) {
                calls.add("next");
            }

            @Override
            protected void onErrorJavaBean(NewsResult bean) {
                calls.add("bean " + bean.getRet());
            }

            @Override
            public void onErrorData(int code, String errMsg, String requestData, String responseData) {
                calls.add("data " + code + " " + errMsg);
            }

            @Override
            protected void onErrorAfterToast(int code, String msg, String raw) {
                calls.add("error " + code + " " + msg);
            }
        };

        // A null param value must go out as an empty string, and appid 1001 is on the request
        // although it is never passed here.
        HttpUtils.getInstance().postBASE_URL().addDo("news").addParams("uname", null).build().execute(callback);
        waitFor("news answer", () -> !calls.isEmpty());
        // A normal reply reaches onNext and no error hook.
        assertEquals("[next]", calls.toString());
        StandInServer.Request request = ChannelApi.requests("news").get(0);
        assertEquals("1001", request.param("appid"));
        assertEquals("", request.param("uname"));

        calls.clear();
        // failNext makes the next news request answer with ret 0 and the given message.
        ChannelApi.failNext("news", 0, "维护中");
        HttpUtils.getInstance().postBASE_URL().addDo("news").build().execute(callback);
        // A refusal fires three hooks in this order: onErrorJavaBean with the parsed reply,
        // onErrorData with code and message, then onErrorAfterToast. The wait is for all three
        // entries.
        waitFor("news failure", () -> calls.size() >= 3);
        assertEquals("[bean 0, data 0 维护中, error 0 维护中]", calls.toString());

        calls.clear();
        // Nothing answers on this address, so no reply body exists; the first two entries must
        // come from onErrorData and onErrorAfterToast, both with code 0, and there is no bean
        // entry before them.
        HttpUtils.getInstance().post().url("http://127.0.0.1:9/api/user.php").addDo("news").build().execute(callback);
        waitFor("transport failure", () -> calls.size() >= 2);
        assertTrue(calls.toString(), calls.get(0).startsWith("data 0 ") && calls.get(1).startsWith("error 0 "));
    }

    @Test
    public void aWaitedPostCarriesTheSharedHeaders() throws Exception {
        // postSynBackString blocks until the reply is in, so the recorded request can be read at
        // once without waitFor.
        OkHttpManger.getInstance().postSynBackString(BaseService.BASE_URL, HttpConstants.defaultClientKey, "do=news&appid=1001");
        StandInServer.Request request = ChannelApi.requests("news").get(0);
        assertEquals("no-cache", request.header("Cache-Control"));
        // The header must end with "; JXTW"; the assertion message shows the actual value if it
        // does not.
        assertTrue(request.header("User-Agent"), request.header("User-Agent").endsWith("; JXTW"));
    }

    @Test
    public void errorReportsArePostedWithCodeAndMessage() throws Exception {
        LogReporter2.getInstance().init(RuntimeEnvironment.getApplication());
        // Only the code 500 and the message are checked on the wire below; the 1, the URL and the
        // empty last argument are not.
        LogReporter2.getInstance().reportError(500, 1, "order fail: x", "http://pay.example/api/pay.php", "");
        waitFor("error report", () -> logEvents().contains("error"));
        // The index of "error" in logEvents picks the matching entry from requests("log"), so both
        // lists are taken to be in the same arrival order.
        StandInServer.Request r = ChannelApi.requests("log").get(logEvents().indexOf("error"));
        assertEquals("1001", r.param("appid"));
        assertEquals("500", r.param("code"));
        assertEquals("order fail: x", r.param("msg"));
    }

    @Test
    public void unconfirmedOrderIsQueriedUntilPaid() throws Exception {
        LogReporter2.getInstance().init(RuntimeEnvironment.getApplication());
        ChannelApi.addAccount("tester", "pw123456", null);
        final List<String> orders = new ArrayList<>();
        // get_oi creates an order on the server, and the callback keeps the order ID from the
        // reply's info.
        HttpUtils.getInstance().postPay_URL().addParams("op", "get_oi").addParams("oiM", "6")
                .addParams("uri", "u1").addParams("urN", "tester").addParams("prdti", "p6")
                .build().execute(new CallBackAdapter<com.obmenia.sdk.model.PayOrderResult>(com.obmenia.sdk.model.PayOrderResult.class) {
                    @Override
                    protected void onNext(com.obmenia.sdk.model.PayOrderResult result) {
                        orders.add(result.getInfo().getOi());
                    }
                });
        waitFor("order", () -> !orders.isEmpty());
        final String orderId = orders.get(0);

        final PayQueryThread worker = BuerSdkController.getInstance().getWorker();
        // The worker thread is started and given 200 ms before an order is handed to it.
        worker.start();
        Thread.sleep(200);
        PayParams params = new PayParams();
        params.setOrderID(orderId);
        params.setPrice(6);
        Map<String, Object> extra = new HashMap<>();
        extra.put("paymentChannel", "wx");
        String json = params.toJson(extra);
        // recordOrder keeps the order JSON in buer_bucket.ini in the cache directory; the test
        // waits for that file to appear.
        worker.recordOrder(json);
        final File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "buer_bucket.ini");
        waitFor("order kept", () -> cache.exists());
        assertEquals(orderId, new PayParams().fromJson(json).getOrderID());

        // A delay of 0L makes the first Payquery go out immediately.
        worker.scheduleRecheck(orderId.hashCode(), json, 0L);
        waitFor("first query", () -> ChannelApi.requests("Payquery").size() == 1);
        // The order is marked paid only after the first query is seen, so that query came back
        // unpaid and a second one is needed.
        ChannelApi.markPaid(orderId);
        // Idling the main looper for 6 seconds lets the next scheduled re-check run without
        // waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        // Once the order is confirmed paid, the worker reports pay_recheck and the kept file is
        // removed.
        waitFor("paid order confirmed", () -> logEvents().contains("pay_recheck") && !cache.exists());
        // Exactly two queries must have gone out, one unpaid and one paid, with no further
        // re-check after success.
        assertEquals(2, ChannelApi.requests("Payquery").size());
        for (StandInServer.Request r : ChannelApi.requests("log")) {
            // The pay_recheck report carries the order ID, the paymentChannel extra "wx" as
            // pay_type, and success 1.
            if ("pay_recheck".equals(r.param("event"))) {
                assertEquals(orderId, r.param("orderID"));
                assertEquals("wx", r.param("pay_type"));
                assertEquals("1", r.param("success"));
            }
        }
    }
}
