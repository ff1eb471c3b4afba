package com.obmenia.sdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Looper;
import android.view.View;

import com.obmenia.BeSdk;
import com.obmenia.PayParams;
import com.obmenia.SDKCallBack;
import com.obmenia.connect.BuerSdkController;
import com.obmenia.sdk.dialog.UserCenterDialog;
import com.obmenia.sdk.model.ExtensionBean;
import com.obmenia.sdk.model.SDKUser;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.AccountStore;
import com.obmenia.sdk.utils.ApplicationHolder;
import com.obmenia.sdk.utils.ClickGuard;
import com.obmenia.sdk.utils.SPUtils;
import com.standin.server.ChannelApi;
import com.standin.server.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared setup of the J21-J28 and pay job tests: the stand-in server, the game's activity, the SDK
 * started through BeApi as TanLanSDK starts it (own channel "1"), an auto-login, and waits.
 */
final class AppJobsSupport implements SDKCallBack {

    interface Condition {
        boolean holds();
    }

    final ActivityController<Activity> controller;
    final Activity activity;
    final List<Integer> initCodes = new ArrayList<Integer>();
    final List<Integer> loginCodes = new ArrayList<Integer>();
    final List<Integer> payCodes = new ArrayList<Integer>();
    final List<Boolean> exits = new ArrayList<Boolean>();

    AppJobsSupport() throws Exception {
        StandInServer.start();
        ChannelApi.reset();
        ApplicationHolder.set(RuntimeEnvironment.getApplication());
        BeSdk.getInstance().application = RuntimeEnvironment.getApplication();
        BaseInfo.gAppId = "1001";
        BaseInfo.gChannelId = "1";
        BaseInfo.gSessionObj = null;
        // a fresh controller per test (it allows only three init attempts per process), and no
        // guarded tap of an earlier test
        Field instance = BuerSdkController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field lastTap = ClickGuard.class.getDeclaredField("lastClickTime");
        lastTap.setAccessible(true);
        lastTap.set(null, 0L);
        BuerSdkController.isInitialized = false;
        BuerSdkController.isOrdering = false;
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    /** BeApi.initSDK as TanLanSDK calls it; waits for the init result. */
    AppJobsSupport init() throws Exception {
        BeApi.getInstance().initSDK(activity, null, this);
        waitFor("init", () -> initCodes.contains(1));
        return this;
    }

    /** A saved account with auto-login on, then BeApi.login as TanLanSDK calls it. */
    AppJobsSupport login(String uname) throws Exception {
        ChannelApi.addAccount(uname, "pass123", null);
        AccountStore.saveAccount(activity, uname, "pass123", true);
        SPUtils.put(activity, "isautologin", true);
        BeApi.getInstance().login(activity);
        waitFor("login", () -> loginCodes.contains(4));
        return this;
    }

    /** Opens the user centre and taps one of its entries (buer_tv_uc_...). */
    void openFromUserCentre(String entry) throws Exception {
        UserCenterDialog userCenter = new UserCenterDialog();
        userCenter.show(activity.getFragmentManager(), "userCenterDialog");
        idle();
        view(userCenter, entry).performClick();
        idle();
    }

    /** ClickGuard keeps one time for every guarded tap (login 300 ms, pay 600 ms, pay method 300 ms). */
    void pauseBetweenTaps() throws InterruptedException {
        Thread.sleep(650);
    }

    void idle() {
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void waitFor(String what, Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.holds()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Waits for the dialog fragment with this tag to be shown. */
    <T extends DialogFragment> T dialog(String tag) throws InterruptedException {
        return dialog(activity.getFragmentManager(), tag);
    }

    /** The same in a dialog's own fragment manager (dialogs its child fragments open). */
    @SuppressWarnings("unchecked")
    <T extends DialogFragment> T dialog(final FragmentManager fm, final String tag) throws InterruptedException {
        waitFor(tag, () -> {
            fm.executePendingTransactions();
            Fragment f = fm.findFragmentByTag(tag);
            return f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null;
        });
        return (T) fm.findFragmentByTag(tag);
    }

    boolean gone(String tag) {
        return gone(activity.getFragmentManager(), tag);
    }

    boolean gone(FragmentManager fm, String tag) {
        idle();
        fm.executePendingTransactions();
        return fm.findFragmentByTag(tag) == null;
    }

    View view(DialogFragment dialog, String id) {
        return view(dialog.getDialog().getWindow().getDecorView(), id);
    }

    View view(View root, String id) {
        View v = root.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
        assertNotNull(id, v);
        return v;
    }

    /** Ends the activity so its dialogs leave EventBus. */
    void finish() {
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    @Override
    public void onInitResult(int code, String msg) {
        initCodes.add(code);
    }

    @Override
    public void onLoginResult(int code, String msg, SDKUser user) {
        loginCodes.add(code);
    }

    @Override
    public void onLogoutResult(int code, String msg) {
    }

    @Override
    public void onPayResult(int code, String msg, PayParams params) {
        payCodes.add(code);
    }

    @Override
    public void onExitResult(boolean isExit) {
        exits.add(isExit);
    }

    @Override
    public void onExtension(ExtensionBean extensionBean) {
    }
}
