/*
 * Drives the own-channel pay screen end to end under Robolectric and checks what the game is told.
 * pay() calls BeApi.pay and returns the PayDialog. payOnWebPage taps the WeChat row and runs the
 * WebReActivity the dialog starts for result. returnFromWebPage hands that result back and
 * advances the main looper so the pay screen's delayed server query runs. Each test logs a new
 * GameSession in, then reads the codes collected in game.results and the requests ChannelApi
 * recorded. The background re-check is watched through the cache file buer_bucket.ini, which
 * exists while an unconfirmed order is kept.
 */
package com.obmenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.obmenia.PayParams;
import com.obmenia.sdk.activity.WebReActivity;
import com.obmenia.sdk.dialog.PayDialog;
import com.obmenia.sdk.dialog.PayRecordFrgment;
import com.obmenia.sdk.dialog.SelectPayRecordDialog;
import com.obmenia.sdk.utils.BucketStore;
import com.obmenia.sdk.utils.CacheConfig;
import com.standin.phone.Device;
import com.standin.server.ChannelApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;

/**
 * The own-channel pay screen after BeApi.pay (web pay unpaid / paid, Alipay paid), pay records
 * by month and the background re-check of unconfirmed orders (its retry limit and the order
 * left from the last run), against the stand-in server and the Alipay stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PayJobsTest {

    /**
     * A new session is built for every test and finished in tearDown, so nothing the session holds
     * carries from one test to the next.
     */
    private GameSession game;

    @Before
    public void setUp() throws Exception {
        game = new GameSession();
    }

    @After
    public void tearDown() {
        // PayTask's paid flag is static and paidAlipayOrderReportsSuccess sets it, so it is
        // cleared here to keep every other test on an unpaid Alipay result.
        PayTask.setPaid(false);
        game.finish();
    }

    /** BeApi.pay as TanLanSDK calls it; returns the pay screen. */
    private PayDialog pay(int price) throws Exception {
        // Product fields are derived from the price: pay(6) gives id "p6" and name "60钻石", which
        // payRecordsByMonth later reads back as the record title.
        PayParams params = new PayParams();
        params.setPrice(price);
        params.setProductId("p" + price);
        params.setProductName(price * 10 + "钻石");
        params.setProductDesc("充值" + price + "元");
        params.setRoleId("r1");
        params.setRoleName("role");
        params.setServerId("1");
        params.setServerName("s1");
        // Spaces this pay call from the previous tap, because the SDK ignores calls that come too
        // close together.
        game.pauseBetweenTaps();
        BeApi.getInstance().pay(game.activity, params);
        PayDialog dialog = game.awaitDialog("payDialog");
        // Confirms that the dialog shows the amount that was passed in; pay(30) expects "金额：30元".
        assertEquals("金额：" + price + "元", ((TextView) game.view(dialog, "buer_tv_price")).getText().toString());
        return dialog;
    }

    /** Taps WeChat on the pay screen and goes through the web pay page; returns its intent. */
    private Intent payOnWebPage(PayDialog dialog) throws Exception {
        // The WeChat package must be present in the package manager before the tap, because the
        // pay screen checks for it.
        Device.install("com.tencent.mm");
        game.pauseBetweenTaps();
        game.view(dialog, "buer_ll_wxpay").performClick();
        // The web page is started for result from the game's activity, so it is found in that
        // activity's started-for-result queue rather than the application's.
        final ShadowActivity host = shadowOf(game.activity);
        GameSession.waitFor("web pay page", () -> host.peekNextStartedActivityForResult() != null);
        Intent page = host.getNextStartedActivityForResult().intent;
        assertEquals(WebReActivity.class.getName(), page.getComponent().getClassName());
        // Robolectric does not launch started activities, so the page is built from the captured
        // intent and set up here, which makes its WebView load the URL.
        Activity web = Robolectric.buildActivity(WebReActivity.class, page).setup().get();
        WebView webView = (WebView) game.view(web.getWindow().getDecorView(), "buer_webview_pay");
        // The page URL must carry the order id that ChannelApi issued last, so that the page and
        // the later query refer to the same order.
        assertEquals("http://pay.example/pay/page?op=w_htm&oi=" + ChannelApi.lastOrderId(), shadowOf(webView).getLastLoadedUrl());
        // Closing with the close image must finish the page; the intent that is returned is what
        // returnFromWebPage hands back as the page's result.
        game.view(web.getWindow().getDecorView(), "buer_iv_close_dia").performClick();
        assertTrue(web.isFinishing());
        return page;
    }

    /** The pay screen gets the page's result and asks the server (200 ms later). */
    private void returnFromWebPage(Intent page) throws Exception {
        shadowOf(game.activity).receiveResult(page, Activity.RESULT_OK, null);
        // Advancing 300 ms of main-looper time runs the query that the pay screen posts 200 ms
        // after it receives the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        GameSession.waitFor("pay result", () -> game.results.size() > 2); // after init and login
    }

    /**
     * Same cache directory and file name as the BucketStore write in the last-run test, so the
     * file existing means an unconfirmed order is being kept.
     */
    private File pendingOrderFile() {
        return new File(game.activity.getCacheDir(), "buer_bucket.ini");
    }

    @Test
    public void unpaidWebPayReportsFailureAndIsRecheckedFiveTimes() throws Exception {
        game.init().logIn("payer01");
        Intent page = payOnWebPage(pay(6));
        // The order is written while the web page is still open, before any result comes back, so
        // the file must already exist at this point.
        GameSession.waitFor("order kept for re-check", () -> pendingOrderFile().exists());
        returnFromWebPage(page);
        // Codes 1 and 4 come from init and login; 11 is the failure that the unpaid order reports,
        // and the dialog is closed by then.
        assertEquals("[1, 4, 11]", game.results.toString());
        assertNull(game.dialog("payDialog"));
        // Only the pay screen's own query has run so far; the background loop has not asked yet.
        assertEquals(1, ChannelApi.requests("Payquery").size());

        // the background re-check asks every 5 s, five times, then drops the order
        for (int i = 0; i < 80 && pendingOrderFile().exists(); i++) {
            // Each pass advances 1 s of looper time and sleeps 50 ms of real time so the
            // background work can post back. 80 passes cap the wait at 80 s of looper time, well
            // past five checks 5 s apart.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
        }
        assertFalse(pendingOrderFile().exists());
        // Another 30 s after the file is gone shows that the re-check stopped. That leaves six
        // Payquery requests in all, one from the pay screen and five from the loop, and no second
        // result reaches the game.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Thread.sleep(300);
        assertEquals(6, ChannelApi.requests("Payquery").size());
        assertEquals("[1, 4, 11]", game.results.toString());
    }

    @Test
    public void paidAlipayOrderReportsSuccess() throws Exception {
        game.init().logIn("payer02");
        // ChannelApi is set up with the w_htm and AliAppOfficial pair before the order is made;
        // the last assert expects exactly one AliAppOfficial request.
        ChannelApi.setPayDo("w_htm", "AliAppOfficial");
        Device.install("com.eg.android.AlipayGphone");
        PayDialog dialog = pay(30);
        // the server name is no pay method: a tap on it asks for no pay channel
        game.pauseBetweenTaps();
        game.view(dialog, "buer_tv_service_name").performClick();
        // The 300 ms sleep and the idle give any request the tap might start time to reach
        // ChannelApi before the test checks that neither switch request arrived.
        Thread.sleep(300);
        game.idle();
        assertTrue(ChannelApi.requests("paychange/ali_switch").isEmpty() && ChannelApi.requests("paychange/wx_switch").isEmpty());
        // Both sides must say paid before the Alipay tap: the order on the server and PayTask's
        // own result.
        ChannelApi.markPaid(ChannelApi.lastOrderId());
        PayTask.setPaid(true);
        game.pauseBetweenTaps();
        game.view(dialog, "buer_ll_zfbpay").performClick();
        GameSession.waitFor("pay result", () -> game.results.size() > 2); // after init and login
        // 10 is the success code, and the dialog closes after it.
        assertEquals("[1, 4, 10]", game.results.toString());
        assertNull(game.dialog("payDialog"));
        assertEquals(1, ChannelApi.requests("AliAppOfficial").size());
    }

    @Test
    public void resultWithoutExtrasWhilePayingIsCancelled() throws Exception {
        game.init().logIn("payer04");
        payOnWebPage(pay(6));
        // A result with an empty intent arrives while the order is still open; the test expects
        // code 33 and the dialog gone.
        BeApi.getInstance().onActivityResult(7, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[1, 4, 33]", game.results.toString());
        assertNull(game.dialog("payDialog"));
    }

    @Test
    public void payRecordsByMonth() throws Exception {
        game.init().logIn("payer03");
        Intent page = payOnWebPage(pay(6));
        // The order is marked paid before the page returns, so the query that follows the result
        // finds it paid and reports 10.
        ChannelApi.markPaid(ChannelApi.lastOrderId());
        returnFromWebPage(page);
        assertEquals("[1, 4, 10]", game.results.toString());

        game.openFromUserCentre("buer_tv_uc_pay_record");
        PayRecordFrgment records = game.awaitDialog("payRecordFrgment");
        final ListView list = (ListView) game.view(records, "buer_lv_pay_record");
        // The record list loads asynchronously; this waits until the single record of this month
        // is in the adapter.
        GameSession.waitFor("this month's record", () -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("60钻石", ((TextView) game.view(row, "buer_pay_record_title")).getText().toString());
        // Single amounts show two decimals and the total shows none: 6 gives "￥6.00" on the row
        // and "累计充值￥6" in the header.
        assertEquals("￥6.00", ((TextView) game.view(row, "buer_tv_pay_record_money")).getText().toString());
        assertEquals("累计充值￥6", ((TextView) game.view(records, "buer_pay_record_money")).getText().toString());

        // another month: nothing paid there
        game.view(records, "buer_img_select").performClick();
        SelectPayRecordDialog select = game.awaitDialog("selectPayRecordDialog");
        Calendar now = Calendar.getInstance();
        ((NumberPicker) game.view(select, "buer_np_year")).setValue(now.get(Calendar.YEAR) - 1);
        // Only the year picker is moved back one; the month stays the current one, so the query is
        // for the same month of last year.
        game.view(select, "buer_btn_select_sure").performClick();
        // Calendar.MONTH counts from 0, hence the +1; the header shows the month without zero
        // padding.
        final String lastYear = (now.get(Calendar.YEAR) - 1) + "-" + (now.get(Calendar.MONTH) + 1);
        final TextView date = (TextView) game.view(records, "buer_pay_record_date");
        GameSession.waitFor("last year's month", () -> lastYear.equals(date.getText().toString()));
        // Nothing was paid in that month, so the list is empty and the total shows 0.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("累计充值￥0", ((TextView) game.view(records, "buer_pay_record_money")).getText().toString());
        assertNull(game.dialog("selectPayRecordDialog"));
    }

    @Test
    public void orderLeftByTheLastRunIsRecheckedWhenTheSdkStarts() throws Exception {
        PayParams order = new PayParams();
        order.setOrderID("SO-last-run");
        order.setPrice(6);
        // Writes the order's JSON to the file the SDK keeps its pending order in, as a previous
        // run would have left it, before any SDK call is made.
        BucketStore.getInstance().write(game.activity, new CacheConfig.CacheConfigBuilder()
                .setCacheDir(game.activity.getCacheDir().getPath()).setFileName("buer_bucket.ini")
                .setContent(order.toJson(null)).build());
        // Only init runs, with no login and no pay, so the query must come from SDK start alone.
        game.init();
        GameSession.waitFor("re-check", () -> ChannelApi.requests("Payquery").size() == 1);
        // The oi parameter of the query carries the order id that was read back from the file.
        assertEquals("SO-last-run", ChannelApi.requests("Payquery").get(0).param("oi"));
    }
}
