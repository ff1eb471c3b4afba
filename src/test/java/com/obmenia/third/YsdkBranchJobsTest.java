/*
 * Runs the Tencent YSDK branch through Tsdk, its dialogs and the channel server. setUp clears the
 * singletons and static flags that persist between tests in a class. It then calls initSDK with
 * the manifest's params and collects the codes sent to a BeSdk listener. loginWith goes through
 * the chooser dialog. pay() goes through BeApi.pay and returns the order id that ChannelApi
 * issued. YSDKApi's static hooks inject what YSDK would report: login flags, recharge outcome,
 * anti-addiction instructions and wake-ups. The tests then check listener codes, Tsdk's login and
 * platform state, the dialogs shown and the requests the server saw.
 */
package com.obmenia.third;

import static com.obmenia.sdk.GameSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.galsavan.android.fusion.FusionSDK;
import com.galsavan.android.fusion.platform.TanLanSDK;
import com.galsavan.android.universal.platform.PlatformSDK;
import com.obmenia.BeSdk;
import com.obmenia.PayParams;
import com.obmenia.PluginLoader;
import com.obmenia.SDKParams;
import com.obmenia.UserExtraData;
import com.obmenia.SdkResultListener;
import com.obmenia.connect.BuerSdkController;
import com.obmenia.sdk.BeApi;
import com.obmenia.sdk.GameSession;
import com.obmenia.sdk.model.SDKUser;
import com.obmenia.sdk.net.status.BaseInfo;
import com.standin.server.ChannelApi;
import com.talvirio.buer.zwtf.TanlanApplication;
import com.tencent.tmgp.twzwdlm.wxapi.WXEntryActivity;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.WakeupRet;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.FusionSDKListener;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Tencent YSDK branch: login (chooser, extLogin, auto-login, logout; a failed
 * login reaches the game), pay (balance, recharge unpaid / paid / failed), anti-addiction
 * instructions, wake-up with another account, the WeChat callback activity; YSDK stand-in
 * and channel server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YsdkBranchJobsTest {

    private GameSession session;
    /**
     * Codes from onResult in the order they arrive; tests check membership, such as 1 after init
     * and 8 after logout or the modal dialog.
     */
    private final List<Integer> results = new ArrayList<Integer>();
    /**
     * Cleared by pay(), so index 0 is always the result for the current order.
     */
    private final List<Integer> payResults = new ArrayList<Integer>();
    /**
     * 0 stands for no answer yet: callers reset it to 0 before a login and wait until the listener
     * changes it.
     */
    private int authCode;
    private SDKUser authUser;

    @Before
    public void setUp() throws Exception {
        session = new GameSession();
        BaseInfo.gAppKey = "test-app-key";
        BaseInfo.gChannelId = "2";
        // fresh YSDK branch state (singletons live across the tests of one class)
        YSDKApi.logout();
        YSDKApi.setRechargePaid(false);
        YSDKApiManager.mAntiAddictExecuteState = false;
        // Tsdk's singleton is nulled by reflection so that getInstance builds a new one, with no
        // login or platform left over from the previous test.
        Field instance = Tsdk.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The shared init state is reset so that initSDK below runs init again instead of treating
        // the SDK as already started.
        BaseTUserPay.state = BaseTUserPay.SDKState.StateDefault;
        // Clears the recorded dialogs so that getLatestAlertDialog only returns dialogs from this
        // test.
        ShadowAlertDialog.reset();

        BeSdk.getInstance().setSDKListener(new SdkResultListener() {
            @Override
            public void onResult(int code, String msg) {
                results.add(code);
            }

            @Override
            public void onPayResult(int code, String msg, PayParams params) {
                payResults.add(code);
            }

            @Override
            public void onAuthResult(int code, String msg, SDKUser user, boolean showDialog) {
                authCode = code;
                authUser = user;
            }
        });
        // The assert runs right after initSDK with no waiting, so the init code 1 must reach the
        // listener before initSDK returns.
        Tsdk.getInstance().initSDK(session.activity, PluginLoader.getInstance().loadParams(session.activity));
        assertTrue("init result", results.contains(1));
    }

    @After
    public void tearDown() {
        YSDKApi.setRechargePaid(false);
        YSDKApi.setRechargeFailed(false);
    }

    /** Login through the chooser dialog with the given button; returns the channel user. */
    private SDKUser loginWith(String button) throws Exception {
        authCode = 0;
        Tsdk.getInstance().loginSDK();
        // Lets the chooser's fragment transaction run so that findFragmentByTag can see the
        // dialog.
        session.idle();
        ChooseLoginTypeDialog chooser =
                (ChooseLoginTypeDialog) session.activity.getFragmentManager().findFragmentByTag("logindialog");
        assertNotNull("login chooser shown", chooser);
        session.view(chooser.getView(), button).performClick();
        // The button tap leads to an extLogin request; the listener is called once the server
        // answers.
        waitFor("extLogin", () -> authCode != 0);
        session.idle();
        // 4 is the success code the tests expect for a login; 5 is what a refused login gives.
        assertEquals(4, authCode);
        assertTrue(Tsdk.getInstance().isLogined());
        return authUser;
    }

    @Test
    public void loginChooserExtLoginAutoLoginAndLogout() throws Exception {
        SDKUser user = loginWith("xx_imgbtn_wx");
        // The user name is the platform prefix followed by the YSDK open id; QQ gives the qq_
        // prefix below.
        assertEquals("wx_standin-wx-openid", user.getUsername());
        assertFalse(user.getSessionId() == null || user.getSessionId().isEmpty());
        assertNull("chooser closed", session.activity.getFragmentManager().findFragmentByTag("logindialog"));
        assertEquals(ePlatform.WX, Tsdk.getPlatform());
        assertEquals(1, ChannelApi.requests("extLogin").size());

        // logged in with a saved YSDK record: a new login goes straight to extLogin
        authCode = 0;
        // login() with a saved YSDK record skips the chooser and sends a second extLogin right
        // away.
        Tsdk.getInstance().login();
        waitFor("auto-login", () -> authCode != 0);
        assertEquals(4, authCode);
        assertEquals(2, ChannelApi.requests("extLogin").size());

        // the server refuses the saved login (expired): the next login offers the chooser again
        ChannelApi.failNext("extLogin", 401, "登录已过期");
        authCode = 0;
        Tsdk.getInstance().login();
        waitFor("refused auto-login", () -> authCode != 0);
        assertEquals(5, authCode);
        loginWith("xx_imgbtn_wx");

        Tsdk.getInstance().logoutSDK();
        assertTrue(results.contains(8));
        assertFalse(Tsdk.getInstance().isLogined());
        UserLoginRet record = new UserLoginRet();
        // getLoginRecord fills in the given object; a nonzero flag after logoutSDK means YSDK no
        // longer holds a usable record.
        YSDKApi.getLoginRecord(record);
        assertTrue("YSDK record cleared", record.flag != 0);

        // after logout the chooser comes back; QQ this time
        user = loginWith("xx_imgbtn_qq");
        assertEquals("qq_standin-qq-openid", user.getUsername());
    }

    /** A channel SDK whose init finishes later (initSucc). */
    private static class LateInitSdk extends SDKAdapter {
        int inits;
        int logins;

        @Override
        protected void getParams(SDKParams params) {
        }

        @Override
        protected void init() {
            inits++;
        }

        @Override
        protected void login() {
            logins++;
        }

        @Override
        protected void submitExtraData(UserExtraData data) {
        }
    }

    @Test
    public void loginDuringInitRunsWhenInitSucceeds() throws Exception {
        LateInitSdk sdk = new LateInitSdk();
        // The init state is static, so it is reset again before this adapter's own init.
        BaseTUserPay.state = BaseTUserPay.SDKState.StateDefault;
        sdk.initSDK(session.activity, PluginLoader.getInstance().loadParams(session.activity));
        sdk.loginSDK();
        // loginSDK before init has finished must not start a second init, and must not log in yet.
        assertEquals("init not started twice", 1, sdk.inits);
        assertEquals(0, sdk.logins);
        // initSucc runs the login that was held back, exactly once.
        sdk.initSucc();
        assertEquals(1, sdk.logins);
        // A second init and initSucc cycle must not replay the held-back login again.
        sdk.initSDK(session.activity, PluginLoader.getInstance().loadParams(session.activity));
        sdk.initSucc();
        assertEquals("no second login", 1, sdk.logins);
    }

    /** The game's login through TanLanSDK up to the chooser; returns it. */
    private ChooseLoginTypeDialog gameLoginChooser(Activity game) throws Exception {
        session.pauseBetweenTaps(); // BuerSdkController.login ignores taps closer than 300 ms
        TanLanSDK.getInstance().login(game);
        // Advances 600 ms of looper time so that work posted by the login call, such as showing
        // the dialog, gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
        final android.app.FragmentManager fm = game.getFragmentManager();
        waitFor("login chooser", () -> {
            // The chooser is added by a fragment transaction; running pending transactions on each
            // poll lets the tag lookup find it.
            fm.executePendingTransactions();
            return fm.findFragmentByTag("logindialog") != null;
        });
        return (ChooseLoginTypeDialog) fm.findFragmentByTag("logindialog");
    }

    /** The JD_ON_AUTH_RESULT events the game's script got, with the bridge's escapes removed. */
    private static List<String> authEvents() {
        List<String> events = new ArrayList<String>();
        for (String script : Cocos2dxJavascriptJavaBridge.evaluated()) {
            if (script.contains("JD_ON_AUTH_RESULT")) {
                // Backslashes are stripped so the JSON payload can be matched as plain text, for
                // example {"suc":false,...}.
                events.add(script.replace("\\", ""));
            }
        }
        return events;
    }

    @Test
    @Config(application = TanlanApplication.class)
    public void failedLoginReachesTheGame() throws Exception {
        // With login type "0" the game's login ends at the YSDK chooser that gameLoginChooser
        // waits for.
        ChannelApi.setLoginType("0");
        // Clears what the bridge evaluated before, so authEvents only counts events from this
        // test.
        Cocos2dxJavascriptJavaBridge.clearEvaluated();
        final Activity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        FusionSDK.getInstance().setSDKListener(new FusionSDKListener(game));
        TanLanSDK.getInstance().initialize(game, new PlatformSDK.ParameterProvider(), null);
        TanLanSDK.getInstance().listenerReady();
        // Init finishes through posted main-looper work, so each poll advances the looper 100 ms
        // before checking again.
        waitFor("init", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            return TanLanSDK.getInstance().isInited();
        });

        // YSDK answers the QQ login with a failure flag
        YSDKApi.setNextLoginFlag(1001);
        session.view(gameLoginChooser(game).getView(), "xx_imgbtn_qq").performClick();
        // Exactly one auth event must reach the game's script, and it must carry the failure
        // payload.
        waitFor("login failed", () -> authEvents().size() == 1);
        assertTrue(authEvents().get(0), authEvents().get(0).contains("{\"suc\":false,\"msg\":\"登录失败\"}"));
        assertFalse(Tsdk.getInstance().isLogined());
    }

    /** The game's pay as TanLanSDK hands it on (BeApi.pay); returns the channel's order id. */
    private String pay(int price) throws Exception {
        payResults.clear();
        session.pauseBetweenTaps(); // BuerSdkController.pay ignores orders closer than 600 ms
        PayParams params = new PayParams();
        params.setPrice(price);
        params.setProductId("p1");
        params.setProductName("60钻石");
        params.setRoleId("r1");
        params.setRoleName("role");
        params.setServerId("1");
        params.setServerName("s1");
        // Each pay adds one login.php/pay request; waiting for the count to grow ties lastOrderId
        // to this call rather than an earlier one.
        int before = ChannelApi.requests("login.php/pay").size();
        BeApi.getInstance().pay(session.activity, params);
        waitFor("order and pay type", () -> ChannelApi.requests("login.php/pay").size() > before);
        return ChannelApi.lastOrderId();
    }

    private void waitForPayResult() throws InterruptedException {
        waitFor("pay result", () -> !payResults.isEmpty());
    }

    @Test
    public void payByBalanceOrRecharge_unpaidCancelled_paidPays_failedFails() throws Exception {
        BuerSdkController.isInitialized = true; // BeApi.pay waits for the channel SDK's init
        ChannelApi.setLoginType("0"); // the server sends pay to the YSDK branch as well
        // Logging in first is needed: the pay branch runs for a logged-in YSDK user.
        loginWith("xx_imgbtn_qq");

        // enough balance: the confirm dialog pays from the balance
        ChannelApi.setYsdkBalance(60);
        // A balance of 60 covers price 6 and ends at 0, as asserted below, so one unit of price
        // costs ten units of balance.
        String byBalance = pay(6);
        waitFor("balance dialog", () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing();
        });
        // Confirming the dialog pays from the balance; the server then marks the order paid.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForPayResult();
        assertEquals(Integer.valueOf(10), payResults.get(0));
        assertTrue(ChannelApi.isPaid(byBalance));
        assertEquals(0, ChannelApi.ysdkBalance());

        // no balance, YSDK recharge not paid: cancelled, the order stays unpaid
        String unpaid = pay(6);
        waitForPayResult();
        assertEquals(Integer.valueOf(33), payResults.get(0));
        assertFalse(ChannelApi.isPaid(unpaid));

        // the test lets the recharge be paid: coins added, callback.php pays the order
        YSDKApi.setRechargePaid(true);
        String recharged = pay(6);
        waitForPayResult();
        assertEquals(Integer.valueOf(10), payResults.get(0));
        assertTrue(ChannelApi.isPaid(recharged));

        // the YSDK recharge fails: the game hears failed, the order stays unpaid
        YSDKApi.setRechargeFailed(true);
        String failed = pay(6);
        waitForPayResult();
        assertEquals(Integer.valueOf(11), payResults.get(0));
        assertFalse(ChannelApi.isPaid(failed));

        // the balance query fails, or the pay by balance: the game hears failed
        ChannelApi.failNext("ysdk/query", 0, "服务器繁忙");
        pay(6);
        waitForPayResult();
        assertEquals(Integer.valueOf(11), payResults.get(0));
        // The balance is set again so the confirm dialog appears; then the callback that pays by
        // balance fails and the game hears 11.
        ChannelApi.setYsdkBalance(60);
        ChannelApi.failNext("ysdk/callback", 0, "服务器繁忙");
        pay(6);
        waitFor("balance dialog", () -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForPayResult();
        assertEquals(Integer.valueOf(11), payResults.get(0));
    }

    private static AntiAddictRet instruction(int type, int modal) {
        // Builds an instruction with ret 0 and fixed texts; only type and modal change between
        // cases.
        AntiAddictRet ret = new AntiAddictRet();
        ret.ret = 0;
        ret.type = type;
        ret.modal = modal;
        ret.title = "健康游戏提示";
        ret.content = "今日游戏时间已用完";
        ret.url = "http://notice.example/antiaddiction.html";
        ret.ruleFamily = "xg_work_noplay";
        return ret;
    }

    @Test
    public void antiAddictionPopupDialogAndWindowClose() throws Exception {
        loginWith("xx_imgbtn_qq");

        // type 3, not modal: web popup with a close button
        YSDKApi.notifyTimeLimit(instruction(3, 0));
        session.idle();
        // Popup windows are recorded by the application's shadow, so the latest one is the
        // anti-addiction popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        assertTrue(session.view(content, "xx_pop_window_webview") instanceof WebView);
        // The close button must dismiss the popup and clear the execute flag, without logging out,
        // because the popup is not modal.
        session.view(content, "xx_pop_window_close").performClick();
        session.idle();
        assertFalse(popup.isShowing());
        assertFalse(YSDKApiManager.mAntiAddictExecuteState);
        assertTrue("not modal: still logged in", Tsdk.getInstance().isLogined());

        // type 1, modal: dialog, its button logs the user out
        YSDKApi.notifyLoginLimit(instruction(1, 1));
        session.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("今日游戏时间已用完", shadowOf(dialog).getMessage().toString());
        // The modal dialog's positive button logs out: 8 reaches the listener and Tsdk is no
        // longer logged in.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        session.idle();
        assertTrue(results.contains(8));
        assertFalse(Tsdk.getInstance().isLogined());
        assertFalse(YSDKApiManager.mAntiAddictExecuteState);

        // the real-name window closed: back to the login chooser
        YSDKApi.notifyAntiRegisterWindowClose();
        // After logout, closing the real-name window brings the login chooser back.
        session.idle();
        assertNotNull(session.activity.getFragmentManager().findFragmentByTag("logindialog"));
    }

    @Test
    public void wakeupWithAnotherAccount() throws Exception {
        loginWith("xx_imgbtn_wx");

        WakeupRet wakeup = new WakeupRet();
        // platform 1 with this flag and another open id makes the branch ask which account to
        // keep; taking it later leaves Tsdk on QQ.
        wakeup.flag = 3303;
        wakeup.platform = 1;
        wakeup.open_id = "other-qq-openid";
        YSDKApi.notifyWakeup(wakeup);
        session.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("异账号提示", shadowOf(dialog).getTitle().toString());
        // keep the local account
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Keeping the local account sends no logout code and leaves the platform on WX.
        session.idle();
        assertFalse(results.contains(8));
        assertEquals(ePlatform.WX, Tsdk.getPlatform());

        // again, now taking the account the game was woken with
        YSDKApi.notifyWakeup(wakeup);
        session.idle();
        // The neutral button takes the woken account: the YSDK record now has flag 0, the other
        // open id, and the QQ platform.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        session.idle();
        UserLoginRet record = new UserLoginRet();
        YSDKApi.getLoginRecord(record);
        assertEquals(0, record.flag);
        assertEquals("other-qq-openid", record.open_id);
        assertEquals(ePlatform.QQ, Tsdk.getPlatform());

        // a wake-up that needs a new login drops the YSDK record
        wakeup.flag = 3301;
        YSDKApi.notifyWakeup(wakeup);
        // No idle is needed: notifyWakeup clears the platform before it returns.
        assertEquals(ePlatform.None, Tsdk.getPlatform());
    }

    @Test
    public void wxEntryActivityIsDeclaredExportedAndCloses() throws Exception {
        // The activity info comes from the merged manifest by class name.
        ActivityInfo info = session.activity.getPackageManager().getActivityInfo(
                new ComponentName(session.activity.getPackageName(), WXEntryActivity.class.getName()), 0);
        // Passes only when the app's package equals the Java package of WXEntryActivity without
        // its .wxapi suffix.
        assertEquals(session.activity.getPackageName() + ".wxapi.WXEntryActivity", info.name);
        assertTrue(info.exported);
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // The activity finishes during setup, so it never stays on screen.
        assertTrue(wx.isFinishing());
    }
}
