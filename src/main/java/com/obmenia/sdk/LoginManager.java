/*
 * Logs a user in through the server's "login" request, either from the last stored account or
 * through the login dialog. login picks one of the two paths, and loginByAccount sends the
 * request. On an auto-login failure it falls back to the dialog. A successful login goes through
 * onLoginSuccess, which is public so other login paths can finish the same way. It stores the
 * session, saves the account, posts LoginEvent(1) and hands the reply to BeSdk.
 * handleFloatBallEvent turns a float-ball entry type into the dialog it opens on the activity's
 * FragmentManager.
 */
package com.obmenia.sdk;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.text.TextUtils;

import com.obmenia.BeSdk;
import com.obmenia.FloatBallEvent;
import com.obmenia.connect.BuerSdkController;
import com.obmenia.demo.eventbus.LoginEvent;
import com.obmenia.logreport.LogReporter2;
import com.obmenia.sdk.dialog.AccountDialog;
import com.obmenia.sdk.dialog.ContactCustomerServicesDialog;
import com.obmenia.sdk.dialog.GiftBagDialog;
import com.obmenia.sdk.dialog.LoginDialog;
import com.obmenia.sdk.dialog.NoticeDialog;
import com.obmenia.sdk.dialog.PayRecordFrgment;
import com.obmenia.sdk.dialog.callback.LogoutCallback;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.LoginInfo;
import com.obmenia.sdk.model.LoginReturn;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.AccountStore;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.SPUtils;
import com.obmenia.sdk.utils.floatball.FloatBallManager;
import de.greenrobot.event.EventBus;

/**
 * 不二账号登录：自动登录或弹出登录界面，保存会话，把登录结果交给 BeSdk；悬浮球菜单事件也在这里分发。
 */
public class LoginManager {

    /**
     * Tag under which the login dialog is added; showLoginDialog looks it up so that at most one
     * copy is shown.
     */
    private static final String LOGIN_DIALOG_TAG = "loginDialog";

    /**
     * Created lazily and never tied to an activity, so every method takes the activity it works
     * on.
     */
    private static LoginManager instance;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * 用账号密码登录，注册成功后由 ControlCenter.initWithArgs 转调；isTest、channelId（渠道号）和
     * sessionId（注册返回的）不参与登录。
     */
    public void init(Context context, String account, String password, boolean isTest, String channelId, String sessionId) {
        // A non-Activity context or an empty account or password only logs; no request is sent and
        // nobody is called back.
        if (!(context instanceof Activity) || TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            Log.e("LoginManager init: no activity or account");
            return;
        }
        // false means a failure on this path never opens the login dialog.
        loginByAccount((Activity) context, account, password, false);
    }

    /**
     * With auto-login on and a saved account that has a password, logs in at once; otherwise
     * shows the login dialog.
     */
    public void login(Activity activity, String loginType) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // With the default false, auto-login stays off until the "isautologin" flag has been
        // stored as true.
        boolean autoLogin = (boolean) SPUtils.get(activity, "isautologin", false);
        LoginInfo last = AccountStore.getLastAccount(activity, AccountStore.getAccounts(activity));
        // A stored account with an empty name or empty password does not qualify and goes to the
        // dialog instead.
        if (autoLogin && last != null && !TextUtils.isEmpty(last.getU()) && !TextUtils.isEmpty(last.getP())) {
            Log.i("auto login : " + last.getU());
            // true, so any failure of the stored credentials falls back to the login dialog.
            loginByAccount(activity, last.getU(), last.getP(), true);
        } else {
            showLoginDialog(activity);
        }
    }

    public void showLoginDialog(Activity activity) {
        FragmentManager fm = activity.getFragmentManager();
        // A fragment already found under the tag means a login dialog is showing, so repeated
        // calls return without adding another.
        if (fm.findFragmentByTag(LOGIN_DIALOG_TAG) != null) {
            return;
        }
        new LoginDialog().show(fm, LOGIN_DIALOG_TAG);
    }

    /**
     * A password of 32 characters is the server's hash and is sent as type 2. When dialogOnError
     * is set (auto-login), a failure opens the login dialog.
     */
    private void loginByAccount(final Activity activity, final String account, final String psd, final boolean dialogOnError) {
        // A stored 32-character value gives type 2, and a typed "abc123" gives type 1. The check
        // is on length only, so any 32-character password is sent as type 2.
        int type = psd.length() == 32 ? 2 : 1;
        // The request shows a progress dialog on the activity while it runs.
        HttpUtils.getInstance().postBASE_URL().addDo("login")
                .addParams("uname", account)
                .addParams("pwd", psd)
                .addParams("type", "" + type)
                .isShowprogressDia(activity, true, "登陆中...")
                .build()
                .execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                    @Override
                    protected void onNext(LoginReturn ret) {
                        // Only a reply carrying info counts as a login. A reply without it opens
                        // the dialog in auto-login mode and otherwise does nothing.
                        if (ret.getInfo() != null) {
                            // The password is saved as sent, and the game is told of the login
                            // (callBack true).
                            onLoginSuccess(activity, ret, psd, true, "1", true);
                        } else if (dialogOnError) {
                            showLoginDialog(activity);
                        }
                    }

                    @Override
                    protected void onErrorAfterToast(int code, String msg, String raw) {
                        // The dialog is not shown on an activity that is already finishing.
                        if (dialogOnError && !activity.isFinishing()) {
                            showLoginDialog(activity);
                        }
                    }

                    @Override
                    public void onErrorData(int code, String errorMsg, String url, String rs) {
                        // super keeps the adapter's own error handling, then the failure is also
                        // reported to LogReporter2 with the raw response.
                        super.onErrorData(code, errorMsg, url, rs);
                        LogReporter2.getInstance().reportLoginError(code, 1, "login: " + errorMsg, url, rs);
                    }
                });
    }

    /**
     * Keeps the session, saves the account (with the password only when savePwd), closes the
     * login dialogs (LoginEvent 1) and, when callBack, reports the login to the game.
     */
    public void onLoginSuccess(Activity activity, LoginReturn ret, String pwd, boolean savePwd, String type, boolean callBack) {
        // The session is stored before LoginEvent is posted, so anything reacting to the event
        // already sees the new session. For example, AccountDialog reads bindPhone from it.
        BaseInfo.gSessionObj = ret;
        // The account is saved only when the reply has a non-empty uname; otherwise nothing is
        // written.
        if (ret.getInfo() != null && !TextUtils.isEmpty(ret.getInfo().getUname())) {
            AccountStore.saveAccount(activity, ret.getInfo().getUname(), pwd, savePwd);
        }
        EventBus.getDefault().post(new LoginEvent(1));
        // With callBack false, a caller can finish a login without BeSdk.loginResult being called.
        if (callBack) {
            BeSdk.getInstance().loginResult(ret);
        }
    }

    /**
     * Opens the screen a float-ball (user centre) entry asks for.
     */
    public void handleFloatBallEvent(Activity activity, FloatBallEvent event) {
        if (activity == null || activity.isFinishing() || event == null) {
            return;
        }
        // final so the logout callback below can reach the same FragmentManager later.
        final FragmentManager fm = activity.getFragmentManager();
        switch (event.getType()) {
            case FloatBallManager.EVENT_ACCOUNT:
                AccountDialog accountDialog = new AccountDialog();
                // Logging out from the account screen also closes the user centre under it.
                accountDialog.setLogoutCallback(new LogoutCallback() {
                    @Override
                    public void onLogout() {
                        // The user centre is found by tag at logout time. If it is absent or is
                        // not a DialogFragment, nothing is closed. dismissAllowingStateLoss lets
                        // this run even after the activity has saved its state.
                        Fragment userCenter = fm.findFragmentByTag("userCenterDialog");
                        if (userCenter instanceof DialogFragment) {
                            ((DialogFragment) userCenter).dismissAllowingStateLoss();
                        }
                    }
                });
                accountDialog.show(fm, "accountDialog");
                break;
            case FloatBallManager.EVENT_GIFT:
                new GiftBagDialog().show(fm, "giftBagDialog");
                break;
            case FloatBallManager.EVENT_NOTICE:
                new NoticeDialog().show(fm, "noticeDialog");
                break;
            case FloatBallManager.EVENT_CUSTOMER_SERVICE:
                new ContactCustomerServicesDialog().show(fm, "contactCustomerServicesDialog");
                break;
            case FloatBallManager.EVENT_PAY_RECORD:
                new PayRecordFrgment().show(fm, "payRecordFrgment");
                break;
            case FloatBallManager.EVENT_LOGOUT:
                // The logout entry calls BeApi.logout directly, with no screen in between.
                BeApi.getInstance().logout(activity);
                break;
            default:
                // Unknown types are logged and otherwise ignored.
                Log.e("unknown float ball event " + event.getType());
                break;
        }
    }
}
