/*
 * Tests the login screen's paths: account login with a refused password, auto-login on the next
 * attempt, phone login with an SMS code, quick register, and the saved-account drop-down. Every
 * test starts from an initialised session. openLogin calls BeApi.login and waits for the login
 * dialog, so it suits only cases where a dialog is expected. The saved-account tests fill
 * AccountStore and the isautologin preference before the dialog opens. They then check both what
 * the server received and what was stored locally.
 */
package com.obmenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obmenia.sdk.model.LoginInfo;
import com.obmenia.sdk.utils.AccountStore;
import com.obmenia.sdk.utils.SPUtils;
import com.standin.server.ChannelApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Account login with saved accounts and auto-login, phone + SMS code login, quick
 * register, started by BeApi.login on an SDK started with BeApi.initSDK; and the saved-account rules.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginJobsTest {

    private GameSession game;

    @Before
    public void setUp() throws Exception {
        game = new GameSession().init();
    }

    @After
    public void tearDown() {
        game.finish();
    }

    private DialogFragment openLogin() throws InterruptedException {
        BeApi.getInstance().login(game.activity);
        return game.awaitDialog("loginDialog");
    }

    @Test
    public void accountLoginShowsTheRefusalThenLogsInAndLogsInByItselfNextTime() throws Exception {
        ChannelApi.addAccount("tester01", "pass123", null);
        DialogFragment login = openLogin();
        game.click(login, "buer_tv_registeraccount"); // "已有账号"
        game.type(login, "buer_account_login_account", "tester01");
        game.type(login, "buer_account_login_password", "wrong99");
        game.click(login, "buer_btn_login_account");
        // A refused login is observed through its toast; no success code is reported, as the next
        // assert checks.
        GameSession.waitFor("refusal", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(game.results.contains(4));

        game.type(login, "buer_account_login_password", "pass123");
        ((CheckBox) game.view(login, "buer_cb_auto_login")).setChecked(true);
        game.click(login, "buer_btn_login_account");
        game.waitForResult(4);
        assertEquals("tester01", game.user.getUsername());
        assertFalse(game.user.getSessionId().isEmpty());
        assertNull(game.dialog("loginDialog"));

        // the next login (e.g. the next start) needs no screen
        game.results.clear();
        // Calls LoginManager directly, not BeApi.login, and asserts that no login dialog appears.
        LoginManager.getInstance().login(game.activity, "1");
        game.waitForResult(4);
        assertNull(game.dialog("loginDialog"));
        GameSession.assertRequest("login", "pwd", "pass123");
        // A saved plain password goes out as the pwd parameter with type 1; compare the hashed
        // case sent as type 2 below.
        GameSession.assertRequest("login", "type", "1");
    }

    @Test
    public void phoneLoginWithTheSmsCode() throws Exception {
        ChannelApi.addAccount("phoneuser", "secret77", "13700000007");
        DialogFragment login = openLogin();
        game.type(login, "buer_phonenum_input", "13700000007");
        game.sendCode(login, "buer_btn_getverificationcode");
        game.type(login, "buer_verificationcode_input", ChannelApi.lastSmsCode("13700000007"));
        game.click(login, "buer_btn_login_phonenum");
        game.waitForResult(4);
        assertEquals("phoneuser", game.user.getUsername());
        assertNull(game.dialog("loginDialog"));
        LoginInfo saved = AccountStore.getLastAccount(game.activity, AccountStore.getAccounts(game.activity));
        assertEquals("phoneuser", saved.getU());
        // After a phone login the local store keeps the password hash from the server, not the
        // plain password.
        assertEquals(ChannelApi.passwordHash("secret77"), saved.getP());
    }

    @Test
    public void quickRegisterLogsInWithTheNewAccount() throws Exception {
        DialogFragment login = openLogin();
        game.click(login, "buer_tv_phonelogin"); // "账号注册"
        final EditText account = (EditText) game.view(login, "buer_account_login_account");
        // The register tab fills in an offered account asynchronously, so the test waits until it
        // is non-empty before reading both fields.
        GameSession.waitFor("offered account", () -> account.getText().length() > 0);
        String uname = account.getText().toString();
        String pwd = ((EditText) game.view(login, "buer_account_login_password")).getText().toString();
        game.click(login, "buer_account_login_reg");
        game.waitForResult(4);
        assertEquals(uname, game.user.getUsername());
        // The server stores exactly the password that was offered in the field.
        assertEquals(pwd, ChannelApi.password(uname));
        assertNull(game.dialog("loginDialog"));
        assertTrue((Boolean) SPUtils.get(game.activity, "isautologin", false));
        assertEquals(uname, AccountStore.getLastAccount(game.activity, AccountStore.getAccounts(game.activity)).getU());
    }

    @Test
    public void savedAccountsAreOfferedNewestFirstAndCanBeDeleted() throws Exception {
        AccountStore.saveAccount(game.activity, "alpha01", "pw0001", true);
        AccountStore.saveAccount(game.activity, "beta002", "pw0002", true);
        AccountStore.saveAccount(game.activity, "gamma03", "pw0003", true);
        // The newest saved account, gamma03, is the one prefilled in the fields.
        DialogFragment login = openLogin(); // saved accounts: opens on account login
        assertEquals("gamma03", ((EditText) game.view(login, "buer_account_login_account")).getText().toString());
        assertEquals("pw0003", ((EditText) game.view(login, "buer_account_login_password")).getText().toString());

        game.click(login, "buer_account_login_more");
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) pop.getContentView();
        // The drop-down lists saved accounts newest first.
        assertEquals("[gamma03, beta002, alpha01]", rows(list).toString());

        // Child 2 is the delete icon; deleting the account shown in the fields also clears them.
        row(list, 0).getChildAt(2).performClick(); // delete the one in the fields
        assertEquals("", ((EditText) game.view(login, "buer_account_login_account")).getText().toString());
        assertEquals("[beta002, alpha01]", rows(list).toString());
        // Child 1 is the account name; picking a row fills in both the account and its saved
        // password.
        row(list, 1).getChildAt(1).performClick(); // pick
        assertEquals("alpha01", ((EditText) game.view(login, "buer_account_login_account")).getText().toString());
        assertEquals("pw0001", ((EditText) game.view(login, "buer_account_login_password")).getText().toString());
        List<LoginInfo> stored = AccountStore.getAccounts(game.activity);
        // The deletion is persisted, and picking an account makes it the last one used.
        assertEquals(2, stored.size());
        assertEquals("alpha01", AccountStore.getLastAccount(game.activity, stored).getU());
    }

    @Test
    public void refusedAutoLoginFallsBackToTheLoginScreen() throws Exception {
        ChannelApi.addAccount("moved01", "changed1", null);
        AccountStore.saveAccount(game.activity, "moved01", "oldpass1", true);
        SPUtils.put(game.activity, "isautologin", true);
        DialogFragment login = openLogin();
        // By the time the login dialog is up, the refused auto-login has shown its toast and
        // prefilled the saved name, and no success code was reported.
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("moved01", ((EditText) game.view(login, "buer_account_login_account")).getText().toString());
        assertFalse(game.results.contains(4));
    }

    @Test
    public void aSavedPasswordHashIsSentAsType2() throws Exception {
        ChannelApi.addAccount("hashuser", "plain88", null);
        // The saved password is the server's hash itself, and the login request sends it unchanged
        // with type 2.
        AccountStore.saveAccount(game.activity, "hashuser", ChannelApi.passwordHash("plain88"), true);
        DialogFragment login = openLogin();
        // The fields are prefilled from the saved account, so a single tap on login is enough.
        game.click(login, "buer_btn_login_account");
        game.waitForResult(4);
        GameSession.assertRequest("login", "type", "2");
        GameSession.assertRequest("login", "pwd", ChannelApi.passwordHash("plain88"));
    }

    /** A drop-down row: select mark, account name, delete icon (the adapter renumbers their ids). */
    private static ViewGroup row(ListView list, int position) {
        // Offsets by the header count, so position 0 is the first account row.
        return (ViewGroup) list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    private static List<String> rows(ListView list) {
        List<String> names = new ArrayList<String>();
        // Headers and footers are excluded, so only account rows are read.
        int count = list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
        for (int i = 0; i < count; i++) {
            names.add(((TextView) row(list, i).getChildAt(1)).getText().toString());
        }
        return names;
    }
}
