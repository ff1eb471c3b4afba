/*
 * Drives the SDK's account screens end to end, checking both the UI and the server state that
 * ChannelApi exposes. Each test starts from a GameSession whose SDK is already initialised, logs
 * in its own tester account, and walks the dialogs by fragment tag and view id name. The helpers
 * chain: floatButton finds the float window's button, openUserCentre clicks it, and
 * openAccountScreen goes one level deeper. pay submits a 6-unit order, which the real-name tests
 * use to trigger the server's demand. tearDown finishes the session after every test, so no dialog
 * or window is carried into the next one.
 */
package com.obmenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obmenia.AuthenticationCallback;
import com.obmenia.PayParams;
import com.obmenia.sdk.dialog.AuthenticationDialog;
import com.obmenia.sdk.dialog.AuthenticationNoticeDialog;
import com.obmenia.sdk.floatView.DraggableFloatWindow;
import com.obmenia.sdk.floatView.RightFloatMenu;
import com.obmenia.sdk.model.FcmData;
import com.obmenia.sdk.model.PayOrderResult;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.JsonUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.SPUtils;
import com.standin.server.ChannelApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Change password and log in again, bind phone, real-name verification on the
 * server's demand (optional and forced), float button and user centre; a user logged in on an
 * SDK started with BeApi.initSDK, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountJobsTest {

    /**
     * Recreated in setUp for every test; it holds the activity, the results reported to the game
     * and the logged-in user.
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

    private View floatButton() {
        // The id is looked up by name at run time from the activity's package resources, so a
        // renamed layout id makes this return null.
        return DraggableFloatWindow.getInstance().getContentView()
                .findViewById(game.activity.getResources().getIdentifier("img_floatwindows", "id", game.activity.getPackageName()));
    }

    /** The float button shown after the login opens the user centre. */
    private DialogFragment openUserCentre() {
        // performClick returns true only when a click listener is set, so the assertion also
        // proves the button is wired.
        assertTrue(floatButton().performClick());
        DialogFragment userCentre = game.dialog("userCenterDialog");
        assertNotNull("user centre", userCentre);
        return userCentre;
    }

    /**
     * Reached through the user centre's account entry, so a user must already be logged in.
     */
    private DialogFragment openAccountScreen() {
        game.click(openUserCentre(), "buer_tv_uc_account");
        return game.dialog("accountDialog");
    }

    private void pay() throws InterruptedException {
        PayParams params = new PayParams();
        params.setPrice(6);
        params.setProductId("p6");
        params.setProductName("60 coins");
        params.setRoleId("r1");
        params.setRoleName("hero");
        params.setServerId("1");
        params.setServerName("S1");
        game.pauseBetweenTaps();
        BeApi.getInstance().pay(game.activity, params);
    }

    @Test
    public void floatButtonOpensTheUserCentreAndGoesAwayOnLogout() throws Exception {
        game.logIn("tester08");
        assertTrue(DraggableFloatWindow.getInstance().isShowing());
        // onPause makes the button INVISIBLE, which keeps its place in the layout, and onResume
        // makes it VISIBLE again.
        BeApi.getInstance().onPause(game.activity);
        assertEquals(View.INVISIBLE, floatButton().getVisibility());
        BeApi.getInstance().onResume(game.activity);
        assertEquals(View.VISIBLE, floatButton().getVisibility());
        DialogFragment userCentre = openUserCentre();
        assertEquals("账号：tester08", ((TextView) game.view(userCentre, "buer_tv_uc_uname")).getText().toString());
        // Logout reports result 8 to the game. After it the user centre, the float window and the
        // server-side session are all gone.
        game.click(userCentre, "buer_tv_uc_logout");
        game.waitForResult(8);
        assertNull(game.dialog("userCenterDialog"));
        assertFalse(DraggableFloatWindow.getInstance().isShowing());
        assertNull(ChannelApi.currentUser());
    }

    private int windowX() {
        // The float window's position is read from the WindowManager.LayoutParams on the root view
        // of its content.
        return ((WindowManager.LayoutParams) DraggableFloatWindow.getInstance().getContentView().getRootView().getLayoutParams()).x;
    }

    @Test
    public void idleFloatButtonStaysAtItsEdgeAndTheRightMenuCloses() throws Exception {
        game.logIn("tester10");
        View content = DraggableFloatWindow.getInstance().getContentView();
        int screen = RUtils.getRealScreenWidth(game.activity);
        Thread.sleep(3300); // 3 s idle: pinned to the right edge (the manifest's placement)
        game.idle();
        assertTrue(content.getMeasuredWidth() > 0);
        // Pinned right means x equals screen width minus button width; for example, a 1080-px
        // screen with a 150-px button gives x = 930.
        assertEquals(screen - content.getMeasuredWidth(), windowX());

        // shown again where the placement is left: it stays at the left edge
        DraggableFloatWindow.getInstance().dismissSafely();
        // The placement is changed in the app's meta-data before attach, and the window then
        // settles at the left edge, so the placement is read when the window is attached.
        shadowOf(game.activity.getPackageManager()).getInternalMutablePackageInfo(game.activity.getPackageName())
                .applicationInfo.metaData.putString("BUER_FLOATVIEWSTATE", "left");
        DraggableFloatWindow.getInstance().attach(game.activity);
        Thread.sleep(3300);
        game.idle();
        // At the left edge x is 0.
        assertEquals(0, windowX());

        RightFloatMenu menu = new RightFloatMenu(game.activity, (ImageButton) floatButton());
        menu.showAtLocation(content, Gravity.TOP | Gravity.LEFT, 0, 0);
        // The gift entry closes the menu and opens the customer service dialog.
        assertTrue(game.view(menu.getContentView(), "buer_rbtn_float_gift_right").performClick());
        assertFalse(menu.isShowing());
        assertNotNull(game.dialog("contactCustomerServicesDialog"));
    }

    @Test
    public void changedPasswordLogsOutAndTheNextLoginUsesIt() throws Exception {
        game.logIn("tester05");
        game.click(openAccountScreen(), "buer_tv_account_change_psd");
        DialogFragment change = game.dialog("changePsdDialog");
        game.type(change, "buer_old_psd", "pass123");
        game.type(change, "buer_new_psd", "newpass1");
        game.type(change, "buer_again_new_psd", "newpass1");
        game.click(change, "buer_btn_login_account");
        // The server already holds the new password by the time the re-login prompt appears.
        DialogFragment relogin = game.awaitDialog("TwLogoutAfterUpdataAccountDialog");
        assertEquals("newpass1", ChannelApi.password("tester05"));
        // Going back to login logs the user out with result 8 and closes the whole stack of
        // password, account and user centre dialogs.
        game.click(relogin, "buer_tv_back_login");
        game.waitForResult(8);
        assertNull(game.dialog("changePsdDialog"));
        assertNull(game.dialog("accountDialog"));
        assertNull(game.dialog("userCenterDialog"));

        // no auto-login with the old session: the login screen, filled with the new password
        game.results.clear();
        game.pauseBetweenTaps();
        // Auto-login does not use the old session, so the login form is shown instead, with the
        // new password already in its password field.
        BeApi.getInstance().login(game.activity);
        DialogFragment login = game.dialog("loginDialog");
        assertNotNull(login);
        assertEquals("newpass1", ((EditText) game.view(login, "buer_account_login_password")).getText().toString());
        game.click(login, "buer_btn_login_account");
        game.waitForResult(4);
        assertEquals("tester05", game.user.getUsername());
    }

    @Test
    public void bindPhoneWithTheSmsCode() throws Exception {
        game.logIn("tester06");
        DialogFragment account = openAccountScreen();
        game.click(account, "buer_tv_account_bind_phone");
        DialogFragment bind = game.dialog("bindingPhoneDialog");
        game.type(bind, "buer_account_phone", "13600000006");
        game.sendCode(bind, "buer_btn_get_code");
        // The code is read from what the server sent to that number, so the test never has to
        // guess it.
        game.type(bind, "buer_et_input_code", ChannelApi.lastSmsCode("13600000006"));
        game.click(bind, "buer_btn_bind_phone");
        game.awaitGone("bindingPhoneDialog");
        assertEquals("13600000006", ChannelApi.phoneOf("tester06"));
        // Once binding succeeds, the account screen that is still open updates its bind entry to
        // the bound text.
        assertEquals("手机已绑定", ((TextView) game.view(account, "buer_tv_account_bind_phone")).getText().toString());
    }

    @Test
    public void realNameDemandedAtPayIsVerifiedAndAnEmptyNameIsRefused() throws Exception {
        // The server demands real-name verification at pay and names both buttons; naming
        // btn_wait_autonym makes the demand optional.
        ChannelApi.setRealNameDemanded(true, "btn_autonym", "btn_wait_autonym");
        game.logIn("tester07");
        pay();
        DialogFragment notice = game.awaitDialog("authenticationNoticeDialog");
        assertEquals(View.VISIBLE, game.view(notice, "btn_wait_autonym").getVisibility());
        game.click(notice, "btn_autonym");
        DialogFragment form = game.dialog("authenticationDialog");
        // Because the demand is optional, the form can be cancelled.
        assertTrue(form.isCancelable());

        game.type(form, "buer_et_input_id", "110101199001011234");
        game.click(form, "buer_btn_submit");
        // With only an ID number filled in, submit is refused locally with a toast asking for the
        // real name, and no setFcm request reaches the server.
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        assertTrue(ChannelApi.requests("setFcm").isEmpty());

        game.type(form, "buer_et_authentication", "张三");
        game.click(form, "buer_btn_submit");
        game.awaitGone("authenticationDialog");
        assertTrue(ChannelApi.isVerified("tester07"));
        // Success stores fcm 1 in the session info, and no logout result 8 is reported to the
        // game.
        assertEquals(1, BaseInfo.gSessionObj.getInfo().getFcm());
        assertFalse(game.results.contains(8));
    }

    @Test
    public void realNameFormForcedByTheGameTakesAFifteenDigitId() throws Exception {
        final List<String> verified = new ArrayList<String>();
        // The game-side callback records the verified info as JSON, or "fail".
        BeApi.getInstance().authentication(new AuthenticationCallback() {
            public void onSuccess(FcmData.FcmDataInfo info) {
                verified.add(JsonUtils.toJson(info));
            }

            public void onFail() {
                verified.add("fail");
            }
        });
        game.logIn("tester11");
        // a prompt that names no buttons shows nothing
        PayOrderResult prompt = JsonUtils.fromJson("{\"ret\":100002,\"msg\":\"实名\",\"info\":{\"is_sm_pop\":1,\"sm_message\":\"请先实名\"}}", PayOrderResult.class);
        // The prompt has is_sm_pop 1 and a message but no button list.
        AuthenticationNoticeDialog.openFCM(game.activity, prompt, prompt.getInfo());
        assertNull(game.dialog("authenticationNoticeDialog"));

        AuthenticationDialog form = new AuthenticationDialog();
        // enableForce makes the form non-cancellable even though no server demand is involved.
        form.enableForce();
        form.show(game.activity.getFragmentManager(), "authenticationDialog");
        game.idle();
        assertFalse(form.isCancelable());
        game.type(form, "buer_et_authentication", "李四");
        game.type(form, "buer_et_input_id", "110101900101132"); // the last digit, 2, is the sex
        game.click(form, "buer_btn_submit");
        game.awaitGone("authenticationDialog");
        // The callback gets adult 1 and sex 2, both taken from the 15-digit ID.
        assertEquals("[{\"adult\":1,\"sex\":2}]", verified.toString());
        // Clearing the callback keeps it from reaching later tests.
        BeApi.getInstance().authentication(null);
    }

    @Test
    public void forcedRealNameIsLeftOnlyByLoggingOut() throws Exception {
        // Only btn_autonym is named, so the demand is forced: the wait button is GONE and the form
        // cannot be cancelled.
        ChannelApi.setRealNameDemanded(true, "btn_autonym");
        game.logIn("tester09");
        pay();
        DialogFragment notice = game.awaitDialog("authenticationNoticeDialog");
        assertEquals(View.GONE, game.view(notice, "btn_wait_autonym").getVisibility());
        game.click(notice, "btn_autonym");
        DialogFragment form = game.dialog("authenticationDialog");
        assertFalse(form.isCancelable());

        // The first close only warns with a toast and leaves the form open.
        game.click(form, "buer_iv_close_dia");
        assertEquals("游戏强制实名认证，再关闭将会注销游戏", ShadowToast.getTextOfLatestToast());
        assertNotNull(game.dialog("authenticationDialog"));
        // The second close logs the user out, which reports result 8 and closes the form.
        game.click(form, "buer_iv_close_dia");
        game.waitForResult(8);
        assertNull(game.dialog("authenticationDialog"));
        // The check reads isautologin with a default of true, so a missing key would fail it;
        // logging out this way must store false.
        assertFalse((Boolean) SPUtils.get(game.activity, "isautologin", true));
        // The user stays unverified on the server.
        assertFalse(ChannelApi.isVerified("tester09"));
    }
}
