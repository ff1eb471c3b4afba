package com.obmenia.logreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.obmenia.BeSdk;
import com.obmenia.PayParams;
import com.obmenia.SDKCallBack;
import com.obmenia.UserExtraData;
import com.obmenia.connect.BuerSdkController;
import com.obmenia.sdk.BeApi;
import com.obmenia.sdk.model.ExtensionBean;
import com.obmenia.sdk.model.SDKUser;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.AccountStore;
import com.obmenia.sdk.utils.ApplicationHolder;
import com.obmenia.sdk.utils.SPUtils;
import com.standin.server.ChannelApi;
import com.standin.server.StandInServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * J36: the game drives the channel SDK through BeApi (init, login, pay, role data, exit) and each
 * step's log report reaches the log server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogReportJobTest {

    private final List<String> results = new ArrayList<>();

    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static List<String> logEvents() {
        List<String> events = new ArrayList<>();
        for (StandInServer.Request r : ChannelApi.requests("log")) {
            events.add(r.param("event"));
        }
        return events;
    }

    private static void newProcess(Class<?> singleton) throws Exception {
        Field instance = singleton.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void initLoginPayRoleAndExitAreReported() throws Exception {
        StandInServer.start();
        ChannelApi.reset();
        newProcess(LogReporter2.class);
        newProcess(BuerSdkController.class);
        BuerSdkController.isOrdering = false;
        ApplicationHolder.set(RuntimeEnvironment.getApplication());
        BeSdk.getInstance().application = RuntimeEnvironment.getApplication();
        BaseInfo.gAppId = "1001";
        BaseInfo.gChannelId = "1";
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        BeApi api = BeApi.getInstance();

        api.initSDK(game, null, new SDKCallBack() {
            public void onInitResult(int code, String msg) {
                results.add("init " + code);
            }

            public void onLoginResult(int code, String msg, SDKUser user) {
                results.add("login " + code);
            }

            public void onLogoutResult(int code, String msg) {
            }

            public void onPayResult(int code, String msg, PayParams params) {
                results.add("pay " + code);
            }

            public void onExitResult(boolean isExit) {
                results.add("exit " + isExit);
            }

            public void onExtension(ExtensionBean extensionBean) {
            }
        });
        waitFor("init", () -> results.contains("init 1"));

        ChannelApi.addAccount("logger01", "pass123", null);
        AccountStore.saveAccount(game, "logger01", "pass123", true);
        SPUtils.put(game, "isautologin", true);
        api.login(game);
        waitFor("login", () -> results.contains("login 4"));

        UserExtraData role = new UserExtraData();
        role.setDataType(2);
        role.setRoleID("r7");
        role.setRoleName("Pea");
        role.setRoleLevel("5");
        role.setServerID("s1");
        api.submitExtendData(game, role);

        Thread.sleep(650); // the pay button ignores a tap within 600 ms of the login tap
        ChannelApi.failNext("get_oi", 0, "维护中");
        PayParams pay = new PayParams();
        pay.setPrice(6);
        pay.setProductId("p6");
        pay.setRoleId("r7");
        pay.setExtension("{}");
        api.pay(game, pay);
        waitFor("pay failure", () -> results.contains("pay 11"));

        api.exit(game);
        waitFor("exit", () -> results.contains("exit true"));
        for (String event : new String[]{"init", "login", "role", "pay", "exit"}) {
            waitFor(event + " report", () -> logEvents().contains(event));
        }
        for (StandInServer.Request r : ChannelApi.requests("log")) {
            if ("login".equals(r.param("event"))) {
                assertEquals("logger01", r.param("uname"));
            } else if ("role".equals(r.param("event"))) {
                assertEquals("r7", r.param("roleID"));
            } else if ("pay".equals(r.param("event"))) {
                assertEquals("0", r.param("success"));
            }
        }
    }
}
