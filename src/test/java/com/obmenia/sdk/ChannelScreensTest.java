package com.obmenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obmenia.BeSdk;
import com.obmenia.PayParams;
import com.obmenia.SdkResultListener;
import com.obmenia.sdk.dialog.AccountDialog;
import com.obmenia.sdk.dialog.ForgetPsdDialog;
import com.obmenia.sdk.dialog.LoginDialog;
import com.obmenia.sdk.dialog.SetPsdDialog;
import com.obmenia.sdk.dialog.UserCenterDialog;
import com.obmenia.sdk.model.SDKUser;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.AccountStore;
import com.obmenia.sdk.utils.ApplicationHolder;
import com.standin.server.ChannelApi;
import com.standin.server.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * J13 account login through LoginManager's LoginDialog, J20 the user centre's account entry, and
 * J16 forgot password (ForgetPsdDialog -> SetPsdDialog), each against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChannelScreensTest {

    private Activity activity;
    private int authCode;
    private SDKUser authUser;

    @Before
    public void setUp() {
        StandInServer.start();
        ChannelApi.reset();
        ApplicationHolder.set(RuntimeEnvironment.getApplication());
        BaseInfo.gAppId = "1001";
        BaseInfo.gChannelId = "1";
        BaseInfo.gSessionObj = null;
        BaseInfo.tempPhpsessid = "";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        BeSdk.getInstance().setSDKListener(new SdkResultListener() {
            @Override
            public void onResult(int code, String msg) {
            }

            @Override
            public void onPayResult(int code, String msg, PayParams params) {
            }

            @Override
            public void onAuthResult(int code, String msg, SDKUser user, boolean showDialog) {
                authCode = code;
                authUser = user;
            }
        });
    }

    private interface Condition {
        boolean holds();
    }

    private static void waitFor(String what, Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private View view(DialogFragment dialog, String id) {
        int resId = activity.getResources().getIdentifier(id, "id", activity.getPackageName());
        View v = dialog.getDialog().findViewById(resId);
        assertNotNull(id, v);
        return v;
    }

    private void idle() {
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void accountLoginReportsTheUserAndOpensTheUserCentre() throws Exception {
        ChannelApi.addAccount("tester01", "pass123", "13800000001");
        final FragmentManager fm = activity.getFragmentManager();

        LoginManager.getInstance().login(activity, "1");
        idle();
        final LoginDialog loginDialog = (LoginDialog) fm.findFragmentByTag("loginDialog");
        assertNotNull(loginDialog);
        // No saved account: the dialog opens on phone login; "已有账号" switches to account login.
        TextView switchView = (TextView) view(loginDialog, "buer_tv_registeraccount");
        assertEquals("已有账号", switchView.getText().toString());
        switchView.performClick();
        idle();
        ((EditText) view(loginDialog, "buer_account_login_account")).setText("tester01");
        ((EditText) view(loginDialog, "buer_account_login_password")).setText("pass123");
        view(loginDialog, "buer_btn_login_account").performClick();

        waitFor("login result", new Condition() {
            public boolean holds() {
                return authCode == 4;
            }
        });
        idle();
        assertEquals("tester01", authUser.getUsername());
        assertFalse(authUser.getSessionId() == null || authUser.getSessionId().isEmpty());
        assertNull("login dialog closed", fm.findFragmentByTag("loginDialog"));
        assertEquals("tester01", AccountStore.getLastAccount(activity, AccountStore.getAccounts(activity)).getU());
        assertTrue(LoginManager.getInstance().isLoggedIn());

        UserCenterDialog userCenter = new UserCenterDialog();
        userCenter.show(fm, "userCenterDialog");
        idle();
        assertEquals("账号：tester01", ((TextView) view(userCenter, "buer_tv_uc_uname")).getText().toString());
        view(userCenter, "buer_tv_uc_account").performClick();
        idle();
        assertTrue(fm.findFragmentByTag("accountDialog") instanceof AccountDialog);
    }

    @Test
    public void forgottenPasswordIsSetAgain() throws Exception {
        ChannelApi.addAccount("tester02", "oldpass1", "13900000002");
        final FragmentManager fm = activity.getFragmentManager();
        final ForgetPsdDialog forget = new ForgetPsdDialog();
        forget.show(fm, "forgetPsdDialog");
        idle();
        ((EditText) view(forget, "buer_input_account")).setText("tester02");
        ((EditText) view(forget, "buer_input_phone")).setText("13900000002");
        view(forget, "buer_btn_get_code").performClick();
        waitFor("sms code", new Condition() {
            public boolean holds() {
                return ChannelApi.lastSmsCode("13900000002") != null && BaseInfo.tempPhpsessid != null
                        && !BaseInfo.tempPhpsessid.isEmpty();
            }
        });
        ((EditText) view(forget, "buer_et_input_code")).setText(ChannelApi.lastSmsCode("13900000002"));
        view(forget, "buer_btn_bind_phone").performClick();
        waitFor("set password dialog", new Condition() {
            public boolean holds() {
                fm.executePendingTransactions();
                return fm.findFragmentByTag("setPsdDialog") != null;
            }
        });
        SetPsdDialog setPsd = (SetPsdDialog) fm.findFragmentByTag("setPsdDialog");
        ((EditText) view(setPsd, "buer_new_psd")).setText("newpass2");
        ((EditText) view(setPsd, "buer_again_new_psd")).setText("newpass2");
        view(setPsd, "buer_btn_set_psd").performClick();
        waitFor("new password", new Condition() {
            public boolean holds() {
                return "newpass2".equals(ChannelApi.password("tester02"));
            }
        });
        idle();
        assertNull(fm.findFragmentByTag("setPsdDialog"));
        assertNull(fm.findFragmentByTag("forgetPsdDialog"));
    }
}
