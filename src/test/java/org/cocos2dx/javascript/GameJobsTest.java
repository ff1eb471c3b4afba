/*
 * Runs the game's SDK jobs end to end on a booted Device against StandInServer. The server starts
 * once per class. Before each test, startGame launches the app, taps the consent button, waits for
 * AppActivity and has the game call init, which must produce one JD_ON_RESULT. Each test then
 * calls the shared SDKBridge and drives the SDK screens by tapping and typing on the device. It
 * checks the answers in device.scripts() with count and last, and what reached the servers through
 * ChannelApi and FusionApi.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.standin.phone.Device;
import com.talvirio.buer.zwtf.TanlanTestApplication;
import com.standin.server.ChannelApi;
import com.standin.server.FusionApi;
import com.standin.server.StandInServer;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

/**
 * The game's calls into SDKBridge on the app as the manifest joins it (TanlanApplication, the
 * launcher splash, AppActivity, AssistActivity): init, login through the own screens,
 * logout and switch, pay through PayDialog, role data, exit, rewarded ads; each
 * read from what reached the engine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TanlanTestApplication.class)
public class GameJobsTest {

    /**
     * SDKBridge.getInstance() is one object shared by all tests; each test reaches it only after
     * startGame.
     */
    private final SDKBridge game = SDKBridge.getInstance();
    private Device device;

    @BeforeClass
    public static void serversBeforeTheApp() {
        // Runs once per class, before any test's application is created, so requests made while
        // the app starts find a server.
        StandInServer.start();
    }

    /** The phone starts the app up to the game's activity, and the game inits the SDK. */
    @Before
    public void startGame() throws Exception {
        device = Device.boot();
        device.launch();
        device.settle();
        device.tap("同意");
        device.waitFor("the game's activity", () -> device.activity() instanceof AppActivity);
        game.init();
        // The wait asks for exactly one init answer, not for at least one.
        device.waitFor("init answer", () -> count("JD_ON_RESULT") == 1);
    }

    private int count(String action) {
        int n = 0;
        for (String script : device.scripts()) {
            // The message sits inside a JavaScript string literal in the script, so its quotes
            // appear escaped. For JD_ON_RESULT this looks for \"action\":\"JD_ON_RESULT\". The
            // closing quote keeps a name such as JD_ON_PAY from matching inside JD_ON_PAY_RESULT.
            if (script.contains("\\\"action\\\":\\\"" + action + "\\\"")) {
                n++;
            }
        }
        return n;
    }

    private JSONObject last(String action) throws Exception {
        // Reads the newest answer of the action and fails when the game heard none.
        return DeviceFactsJobTest.dataOf(device.scripts(), action);
    }

    /** The game calls login; the user logs in with an account on the channel's login screen. */
    private void login(String user, String password) throws Exception {
        game.login();
        device.settle();
        if (device.shows("已有账号")) {
            device.tap("已有账号"); // no saved account: from phone login to account login
        }
        // Fields and buttons are addressed by their view id names.
        device.type("buer_account_login_account", user);
        device.type("buer_account_login_password", password);
        device.tap("buer_btn_login_account");
        device.settle();
    }

    private void loginAs(String user) throws Exception {
        // The account has no phone. A failed login fails the test here rather than in the caller.
        ChannelApi.addAccount(user, "pass123", null);
        login(user, "pass123");
        assertTrue(last("JD_ON_AUTH_RESULT").getBoolean("suc"));
    }

    @Test
    public void initAnswersWithTheZone() throws Exception {
        // Reads the single init answer that startGame waited for.
        JSONObject zone = last("JD_ON_RESULT");
        assertEquals(-1, zone.getInt("zone"));
        assertEquals("", zone.getString("desc"));
    }

    @Test
    public void accountLoginAnswersWithTheUser() throws Exception {
        ChannelApi.addAccount("tester01", "pass123", null);
        login("tester01", "pass123");
        JSONObject auth = last("JD_ON_AUTH_RESULT");
        assertTrue(auth.getBoolean("suc"));
        assertFalse(auth.getString("userID").isEmpty());
        // The SDK puts the same id in both fields and also hands out a non-empty token.
        assertEquals(auth.getString("userID"), auth.getString("sdkUserID"));
        assertFalse(auth.getString("token").isEmpty());
        // The server itself records tester01 as logged in.
        assertEquals("tester01", ChannelApi.currentUser());
        assertFalse("the login screen closed", device.shows("buer_btn_login_account"));
    }

    @Test
    public void wrongPasswordKeepsTheScreenAndBackCancels() throws Exception {
        ChannelApi.addAccount("tester02", "pass123", null);
        login("tester02", "wrong99");
        // A wrong password sends no answer at all and leaves the login form up; only backing out
        // produces an answer.
        assertEquals(0, count("JD_ON_AUTH_RESULT"));
        assertTrue(device.shows("buer_btn_login_account"));
        device.back();
        device.settle();
        assertTrue(count("JD_ON_AUTH_RESULT") > 0);
        JSONObject auth = last("JD_ON_AUTH_RESULT");
        // The cancel answer reports failure along with the cancel message.
        assertFalse(auth.getBoolean("suc"));
        assertEquals("登录取消", auth.getString("msg"));
    }

    @Test
    public void logoutAndSwitchLoginAnswerJdOnLogout() throws Exception {
        loginAs("tester03");
        game.logout();
        device.waitFor("logout answer", () -> count("JD_ON_LOGOUT") == 1);
        JSONObject out = last("JD_ON_LOGOUT");
        assertTrue(out.getBoolean("suc"));
        assertEquals(8, out.getInt("code"));
        loginAs("tester03");
        // Switching is checked only through a second JD_ON_LOGOUT, because it answers through the
        // logout action.
        game.switchLogin();
        device.waitFor("switch answer", () -> count("JD_ON_LOGOUT") == 2);
    }

    /**
     * The price is 600, yet the pay screen shows it as 6, as the amount text checked below proves.
     */
    private static final String ORDER = "{\"productId\":\"p1\",\"productName\":\"60 gems\",\"price\":\"600\","
            + "\"serverID\":\"s1\",\"serverName\":\"Server 1\",\"roleID\":\"r1\",\"roleName\":\"Sunflower\","
            + "\"roleLevel\":\"5\",\"cp_order_no\":\"cp-1\"}";

    @Test
    public void payStaysUnpaidUntilTheOrderIsPaid() throws Exception {
        loginAs("tester04");
        game.pay(ORDER);
        device.settle();
        assertTrue(device.shows("金额：6元"));
        // Picks the pay row by its view id and closes the pay dialog without paying. The order
        // stays unpaid on the server and the game hears nothing.
        device.tap("buer_ll_wxpay");
        device.settle();
        device.tap("buer_iv_close_dia");
        device.settle();
        assertEquals(0, count("JD_ON_PAY_RESULT"));
        assertFalse(ChannelApi.isPaid(ChannelApi.lastOrderId()));

        game.pay(ORDER);
        device.settle();
        device.tap("buer_ll_wxpay");
        device.settle();
        // lastOrderId is the newest order, the one this second pay created. Marking it paid before
        // closing makes the close produce exactly one pay answer.
        ChannelApi.markPaid(ChannelApi.lastOrderId());
        device.tap("buer_iv_close_dia");
        device.waitFor("pay answer", () -> count("JD_ON_PAY_RESULT") == 1);
    }

    @Test
    public void closingThePayScreenAnswersNothing() throws Exception {
        loginAs("tester05");
        game.pay(ORDER);
        device.settle();
        // The screen is closed before any pay method was chosen: the order screen goes away and no
        // pay answer follows.
        device.tap("buer_iv_close_dia");
        device.settle();
        assertFalse("pay screen closed", device.shows("确认订单"));
        assertEquals(0, count("JD_ON_PAY_RESULT"));
    }

    @Test
    public void roleDataReachesTheChannelAndFusionServers() throws Exception {
        loginAs("tester06");
        // The auth answer's userID is later expected as the uid the fusion server received.
        String uid = last("JD_ON_AUTH_RESULT").getString("userID");
        game.submitExtraData("{\"dataType\":\"3\",\"roleID\":\"r1\",\"roleName\":\"Sunflower\",\"roleLevel\":\"5\","
                + "\"serverID\":\"s1\",\"serverName\":\"Server 1\",\"vipLv\":\"1\"}");
        // The wait holds until both the channel report and the fusion role stat have arrived.
        device.waitFor("role reports", () -> !ChannelApi.requests("report").isEmpty()
                && !FusionApi.received(FusionApi.PATH_STAT_ROLE).isEmpty());
        // requests keeps arrival order, so index 0 is the first report and index 1 the second.
        StandInServer.Request report = ChannelApi.requests("report").get(0);
        assertEquals("r1", report.param("roleID"));
        assertEquals("3", report.param("dataType"));
        List<Map<String, String>> roles = FusionApi.received(FusionApi.PATH_STAT_ROLE);
        assertEquals("r1", roles.get(0).get("roleId"));
        assertEquals("the logged-in user", uid, roles.get(0).get("uid"));

        // a role without a vip level is reported with level 0
        game.submitExtraData("{\"dataType\":\"4\",\"roleID\":\"r1\",\"roleLevel\":\"6\",\"serverID\":\"s1\"}");
        device.waitFor("second report", () -> ChannelApi.requests("report").size() == 2);
        assertEquals("0", ChannelApi.requests("report").get(1).param("vip_level"));
    }

    @Test
    public void exitAnswersAndEndsTheGame() throws Exception {
        // Held before exit so that the activity in front can be checked after it finishes.
        AppActivity activity = (AppActivity) device.activity();
        game.exit();
        device.waitFor("exit answer", () -> count("JD_ON_EXIT_GAME") == 1);
        device.settle();
        assertTrue(activity.isFinishing());
        // Robolectric records the kill of its own process instead of ending the JVM.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /** The ad service takes the calls and never answers. */
    @Test
    public void rewardedAdsReachTheAdServiceAndGetNoAnswer() throws Exception {
        loginAs("tester07");
        // Clears earlier logs so only this test's calls are counted.
        ShadowLog.clear();
        game.loadRewardedAd("ad1");
        game.showRewardedVideo("ad1");
        device.settle();
        int reached = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BeAdvCompat")) {
            // Exactly one INFO entry tagged BeAdvCompat with loadRewardVideoAdv shows that the
            // load reached the ad service.
            if (item.type == Log.INFO && "loadRewardVideoAdv".equals(item.msg)) {
                reached++;
            }
        }
        assertEquals("the load reached AdvDispatchService", 1, reached);
        for (String script : device.scripts()) {
            // No script mentioning REWARD may reach the engine: neither the load nor the show is
            // answered.
            assertFalse(script, script.contains("REWARD"));
        }
    }
}
