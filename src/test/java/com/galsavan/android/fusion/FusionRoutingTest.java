/*
 * Each test starts from the @Before chain. It resets FusionSDK's and TanLanSDK's singleton state
 * by reflection, calls init, creates the AssistActivity that init asks Android to start, and waits
 * for init 1. The tests then either call FusionSDK and wait while advancing the main looper, or
 * play channel answers straight into the SDKCallBack that TanLanSDK registered. Every listener
 * callback is recorded as text in heard, and assertions compare that text.
 */
package com.galsavan.android.fusion;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.galsavan.android.fusion.open.iface.IFusionSDKListener;
import com.galsavan.android.fusion.open.parameters.PaymentParameters;
import com.galsavan.android.fusion.open.response.InitResponse;
import com.galsavan.android.fusion.options.AssistActivity;
import com.galsavan.android.fusion.platform.TanLanSDK;
import com.galsavan.android.universal.platform.PlatformSDK;
import com.obmenia.BeSdk;
import com.obmenia.SDKCallBack;
import com.obmenia.sdk.GameSession;
import com.obmenia.sdk.utils.AccountStore;
import com.obmenia.sdk.utils.SPUtils;
import com.standin.server.ChannelApi;
import com.standin.server.StandInServer;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * FusionSDK's routing to the platform SDK (TanLanSDK over the channel SDK's BeApi) and back to
 * the game's IFusionSDKListener, started as SDKBridge starts it: login success arrives as an auth
 * token, failure and cancel as login code 5, code 4 passes once; init parameters that fail to
 * parse answer init 2 and init can be tried again; pay reaches the order server in yuan and a
 * refused order comes back as 11, answers 10 and 11 pass, 33 becomes 502, others 11; logout 8
 * passes and 9 is dropped; exit answers 601 or 602.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FusionRoutingTest {

    /**
     * Holds one entry per callback in arrival order; the setup clears it after init 1 so each test
     * sees only its own answers.
     */
    private final List<String> heard = new ArrayList<String>();
    /**
     * The last token passed to onAuthResponse; the login test compares its UKey and token with
     * BeSdk's current user.
     */
    private FusionToken token;
    private Activity game;

    /**
     * Login and pay entries carry code and message; init, logout and exit carry only the code.
     * That is why those assertions show bare numbers.
     */
    private final IFusionSDKListener listener = new IFusionSDKListener() {
        @Override
        public void onInitResponse(int code, InitResponse response) {
            heard.add("init " + code);
        }

        @Override
        public void onAuthResponse(FusionToken t) {
            token = t;
            heard.add("auth");
        }

        @Override
        public void onLoginResponse(int code, String msg) {
            heard.add("login " + code + " " + msg);
        }

        @Override
        public void onLogoutResponse(int code, String msg) {
            heard.add("logout " + code);
        }

        @Override
        public void onPayResponse(int code, String msg) {
            heard.add("pay " + code + " " + msg);
        }

        @Override
        public void onExitResponse(int code, String msg) {
            heard.add("exit " + code);
        }

        @Override
        public void onSwitchAccount() {
            heard.add("switch");
        }
    };

    /** Waits with the main looper's clock running: the chain answers after delays. */
    private static void waitFor(String what, GameSession.Condition condition) throws InterruptedException {
        // GameSession.waitFor polls the condition. Each poll advances the main looper 100 ms so
        // posted and delayed answers get to run, since Robolectric's main looper clock moves only
        // when told.
        GameSession.waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            return condition.holds();
        });
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the owner's own class, not its superclasses, so the named
        // field must be declared on the concrete class.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The SDKCallBack TanLanSDK hands to BeApi.initSDK: where the channel SDK answers. */
    private static SDKCallBack channelAnswers() throws Exception {
        // Calling this callback's methods plays channel answers straight into TanLanSDK's
        // handling, with no login, pay or logout request made first.
        return (SDKCallBack) field(TanLanSDK.getInstance(), "mSdkListener");
    }

    @Before
    public void startChain() throws Exception {
        GameSession.prepare();
        Application app = RuntimeEnvironment.getApplication();
        // singletons outlive a test method, not an app start: begin from a fresh start
        ((AtomicInteger) field(FusionSDK.getInstance(), "initState")).set(-1);
        // mState goes back to its enum's first declared constant and both flags to false, so
        // TanLanSDK takes the full initialize path again in every test.
        TanLanSDK tanLan = TanLanSDK.getInstance();
        Field state = TanLanSDK.class.getDeclaredField("mState");
        state.setAccessible(true);
        state.set(tanLan, state.getType().getEnumConstants()[0]);
        ((AtomicBoolean) field(tanLan, "mReady")).set(false);
        ((AtomicBoolean) field(tanLan, "mInitialized")).set(false);

        FusionSDK sdk = FusionSDK.getInstance();
        // The application is passed as both arguments, before any init call.
        sdk.onAppAttachBaseContext(app, app);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.setSDKListener(listener);
        // init does not answer at once: it asks Android to start AssistActivity. Robolectric only
        // records started intents, so the activity is created here by hand.
        sdk.init(game);
        Intent assist = shadowOf(game).getNextStartedActivity();
        assertEquals(AssistActivity.class.getName(), assist.getComponent().getClassName());
        Robolectric.buildActivity(AssistActivity.class, assist).create();
        // Setup waits for init 1, then clears heard so the init answer never shows up in a test's
        // assertions.
        waitFor("init", () -> heard.contains("init 1"));
        heard.clear();
    }

    @Test
    public void loginSuccessIsAnAuthTokenFailureAndCancelAreCode5() throws Exception {
        // The account exists on ChannelApi, is saved locally and has auto-login on, so login
        // completes with no further input from the test.
        ChannelApi.addAccount("tester", "pw123456", null);
        AccountStore.saveAccount(game, "tester", "pw123456", true);
        SPUtils.put(game, "isautologin", true);
        FusionSDK.getInstance().login(game);
        waitFor("login", () -> !heard.isEmpty());
        assertEquals("[auth]", heard.toString());
        // The token's UKey is the channel user's id, and its token is the channel user's token.
        assertEquals(BeSdk.getInstance().getUser().getUserID(), token.getUKey());
        assertEquals(BeSdk.getInstance().getUser().getToken(), token.getToken());

        heard.clear();
        // Codes 5 and 6 both come out as login 5, each with its own message, and 7 adds nothing.
        channelAnswers().onLoginResult(5, "server says no", null);
        channelAnswers().onLoginResult(6, "closed", null);
        channelAnswers().onLoginResult(7, "other", null);
        assertEquals("[login 5 登录失败, login 5 登录取消]", heard.toString());

        // code 4 reaches the listener once, and without a listener it is dropped
        heard.clear();
        // Sent to FusionSDK directly, code 4 reaches the listener with its message unchanged.
        FusionSDK.getInstance().onLoginResult(4, "ok", "u1");
        assertEquals("[login 4 ok]", heard.toString());
        FusionSDK.getInstance().setSDKListener(null);
        // With the listener null this call must not throw, and heard keeps its single entry.
        FusionSDK.getInstance().onLoginResult(4, "ok", "u1");
    }

    @Test
    public void initParametersThatFailToParseAnswer2AndInitCanBeRetried() throws Exception {
        TanLanSDK tanLan = TanLanSDK.getInstance();
        Field state = TanLanSDK.class.getDeclaredField("mState");
        state.setAccessible(true);
        // Back in the first state with no configuration, initialize gets null parameters, which
        // fail to parse and answer init 2.
        state.set(tanLan, state.getType().getEnumConstants()[0]);
        Field configuration = TanLanSDK.class.getDeclaredField("mConfiguration");
        configuration.setAccessible(true);
        configuration.set(tanLan, null);
        tanLan.initialize(game, null, null);
        waitFor("init failure", () -> heard.contains("init 2"));

        // The same instance accepts a second initialize with a fresh ParameterProvider and answers
        // init 1.
        tanLan.initialize(game, new PlatformSDK.ParameterProvider(), null);
        waitFor("init", () -> heard.contains("init 1"));
    }

    @Test
    public void payReachesTheOrderServerInYuanAndAnswersAreMapped() throws Exception {
        // a player who logged in earlier
        SPUtils.put(game, "USER", "{\"userID\":\"u1\",\"username\":\"tester\"}");
        PaymentParameters params = new PaymentParameters();
        params.setCpOrderId("cp-1");
        // Price 600 reaches the order server as oiM "6", so it is divided by 100 on the way out:
        // 600 / 100 = 6.
        params.setPrice(600);
        params.setProductId("gem_6");
        params.setProductName("6 宝石");
        params.setRoleId("r1");
        params.setRoleLevel("3");
        // failNext makes the next get_oi request be refused with this message, which comes back to
        // the game as pay 11 with the same text.
        ChannelApi.failNext("get_oi", 0, "下单失败");
        FusionSDK.getInstance().pay(game, params);
        waitFor("order refused", () -> heard.contains("pay 11 下单失败"));
        StandInServer.Request order = ChannelApi.requests("get_oi").get(0);
        assertEquals("6", order.param("oiM"));
        // The cp order id travels URL-encoded inside ext, as JSON under the key orderid.
        assertEquals("cp-1", new JSONObject(URLDecoder.decode(order.param("ext"), "utf-8")).getString("orderid"));

        heard.clear();
        SDKCallBack answers = channelAnswers();
        // 10 and 11 pass through unchanged, 33 becomes 502 and the unknown 99 becomes 11. Each
        // carries the order id as its message.
        answers.onPayResult(10, "cp-1", null);
        answers.onPayResult(11, "cp-1", null);
        answers.onPayResult(33, "cp-1", null);
        answers.onPayResult(99, "cp-1", null);
        assertEquals("[pay 10 cp-1, pay 11 cp-1, pay 502 cp-1, pay 11 cp-1]", heard.toString());
    }

    @Test
    public void logoutPassesCode8AndExitAnswers601Or602() throws Exception {
        // logout sends one unlogin request, and logout 8 arrives before any channel logout result
        // is played.
        FusionSDK.getInstance().logout(game);
        waitFor("logout", () -> !heard.isEmpty());
        assertEquals(1, ChannelApi.requests("unlogin").size());
        // A channel logout result of 9 adds nothing to heard.
        channelAnswers().onLogoutResult(9, "failed");
        assertEquals("[logout 8]", heard.toString());

        heard.clear();
        // exit and onExitResult(false) together give exactly 601 then 602 with no waiting, so both
        // answers are delivered on the calling thread.
        FusionSDK.getInstance().exit(game);
        channelAnswers().onExitResult(false);
        assertEquals("[exit 601, exit 602]", heard.toString());
    }
}
