/*
 * Runs one game session through BeApi (init, login as logger01, role data, a refused pay, exit)
 * and then checks that each step's event reached the log server. GameSession drives the SDK and
 * its activity, and ChannelApi holds the log requests the server received. The field checks run
 * only after every event has been awaited.
 */
package com.obmenia.logreport;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.obmenia.PayParams;
import com.obmenia.UserExtraData;
import com.obmenia.sdk.BeApi;
import com.obmenia.sdk.GameSession;
import com.standin.server.ChannelApi;
import com.standin.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The game drives the channel SDK through BeApi (init, login, pay, role data, exit) and each
 * step's log report reaches the log server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogReportJobTest {

    @Test
    public void initLoginPayRoleAndExitAreReported() throws Exception {
        GameSession game = new GameSession().init().logIn("logger01");
        BeApi api = BeApi.getInstance();

        UserExtraData role = new UserExtraData();
        role.setDataType(2);
        role.setRoleID("r7");
        role.setRoleName("Pea");
        role.setRoleLevel("5");
        role.setServerID("s1");
        api.submitExtendData(game.activity, role);

        game.pauseBetweenTaps();
        // The next order request is refused, so the pay ends with result 11 and its report must
        // carry success 0.
        ChannelApi.failNext("get_oi", 0, "维护中");
        PayParams pay = new PayParams();
        pay.setPrice(6);
        pay.setProductId("p6");
        pay.setRoleId("r7");
        pay.setExtension("{}");
        api.pay(game.activity, pay);
        game.waitForResult(11);

        api.exit(game.activity);
        assertEquals("[true]", game.exits.toString());
        for (String event : new String[]{"init", "login", "role", "pay", "exit"}) {
            // Reports are sent asynchronously, so each event is awaited in turn before any fields
            // are checked.
            GameSession.waitFor(event + " report", () -> GameSession.logEvents().contains(event));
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
