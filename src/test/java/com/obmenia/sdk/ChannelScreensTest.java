/*
 * Runs the forgotten-password flow on a Robolectric activity. Each test gets a GameSession whose
 * init has already reported code 1, and the session is torn down afterwards so dialogs and the
 * float window do not carry into the next test. The test seeds an account through ChannelApi and
 * reaches the reset screens from the login dialog by tapping view ids. It reads the SMS code back
 * from the server, sets a new password, and then logs in with it on the same login dialog.
 */
package com.obmenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.app.DialogFragment;

import com.standin.server.ChannelApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Forgot password (the login screen's link -> ForgetPsdDialog -> SetPsdDialog), then a login
 * with the new password, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChannelScreensTest {

    /**
     * Rebuilt in every setUp; it holds the activity and the codes the SDK reports through its
     * callbacks.
     */
    private GameSession game;

    @Before
    public void setUp() throws Exception {
        game = new GameSession().init();
    }

    @After
    public void tearDown() {
        game.finish();
    }

    @Test
    public void forgottenPasswordIsSetAgain() throws Exception {
        ChannelApi.addAccount("tester02", "oldpass1", "13900000002");
        BeApi.getInstance().login(game.activity);
        DialogFragment login = game.dialog("loginDialog");
        game.click(login, "buer_tv_registeraccount"); // "已有账号"
        game.click(login, "buer_login_forget_password");
        DialogFragment forget = game.dialog("forgetPsdDialog");
        game.type(forget, "buer_input_account", "tester02");
        game.type(forget, "buer_input_phone", "13900000002");
        game.sendCode(forget, "buer_btn_get_code");
        // The code is read from what the server recorded for this phone, so sendCode must have
        // seen the request go out first.
        game.type(forget, "buer_et_input_code", ChannelApi.lastSmsCode("13900000002"));
        game.click(forget, "buer_btn_bind_phone");
        DialogFragment setPsd = game.awaitDialog("setPsdDialog");
        game.type(setPsd, "buer_new_psd", "newpass2");
        game.type(setPsd, "buer_again_new_psd", "newpass2");
        game.click(setPsd, "buer_btn_set_psd");
        // The server-side password is checked only after the set-password dialog has gone, so its
        // request has had time to complete.
        game.awaitGone("setPsdDialog");
        assertEquals("newpass2", ChannelApi.password("tester02"));
        assertNull(game.dialog("forgetPsdDialog"));

        // The login dialog reference taken at the start is reused here, so this step relies on
        // that dialog still being shown once both reset screens have closed.
        game.type(login, "buer_account_login_account", "tester02");
        game.type(login, "buer_account_login_password", "newpass2");
        game.click(login, "buer_btn_login_account");
        // waitForResult fails the test after 15 seconds if onLoginResult never reports code 4.
        game.waitForResult(4);
        assertEquals("tester02", game.user.getUsername());
    }
}
