package com.obmenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.obmenia.BeSdk;
import com.obmenia.PayParams;
import com.obmenia.SDKCallBack;
import com.obmenia.connect.BuerSdkController;
import com.obmenia.sdk.floatView.DraggableFloatWindow;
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
 * The game's side of the screen-job tests: an activity and the channel SDK started on it the way
 * TanLanSDK starts it (BeApi.initSDK with an SDKCallBack), against the stand-in server; records
 * what the SDK answers.
 */
final class GameSession implements SDKCallBack {

    interface Condition {
        boolean holds();
    }

    final ActivityController<Activity> controller;
    final Activity activity;
    final List<Integer> results = new ArrayList<Integer>();
    SDKUser user;

    private GameSession() throws Exception {
        StandInServer.start();
        ChannelApi.reset();
        ApplicationHolder.set(RuntimeEnvironment.getApplication());
        BeSdk.getInstance().application = RuntimeEnvironment.getApplication();
        BaseInfo.gAppId = "1001";
        BaseInfo.gChannelId = "1";
        BaseInfo.gSessionObj = null;
        BaseInfo.tempPhpsessid = "";
        BuerSdkController.isOrdering = false;
        // statics live across the tests of a run, not across app starts: the controller gives up
        // after three inits, and the tap guard drops a login within 300 ms of the last one
        setStatic(BuerSdkController.class, "instance", null);
        setStatic(ClickGuard.class, "lastClickTime", 0L);
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        BeApi.getInstance().initSDK(activity, null, this);
        waitFor("init result", new Condition() {
            public boolean holds() {
                return results.contains(1);
            }
        });
    }

    static GameSession start() throws Exception {
        return new GameSession();
    }

    /** Closes the activity with its dialogs (they leave the event bus) and the float button. */
    void finish() {
        DraggableFloatWindow.getInstance().dismissSafely();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** A logged-in user: the account on the server and saved with auto-login, as after an earlier session. */
    void logIn(String uname, String pwd) throws Exception {
        ChannelApi.addAccount(uname, pwd, null);
        AccountStore.saveAccount(activity, uname, pwd, true);
        SPUtils.put(activity, "isautologin", true);
        LoginManager.getInstance().login(activity, "1");
        waitForResult(4);
    }

    void waitForResult(final int code) throws InterruptedException {
        waitFor("result " + code, new Condition() {
            public boolean holds() {
                return results.contains(code);
            }
        });
    }

    void waitFor(String what, Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
        idle();
    }

    void idle() {
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
    }

    DialogFragment dialog(String tag) {
        idle();
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    DialogFragment awaitDialog(final String tag) throws InterruptedException {
        waitFor("dialog " + tag, new Condition() {
            public boolean holds() {
                return dialog(tag) != null;
            }
        });
        return dialog(tag);
    }

    void awaitGone(final String tag) throws InterruptedException {
        waitFor(tag + " closed", new Condition() {
            public boolean holds() {
                return dialog(tag) == null;
            }
        });
    }

    View view(DialogFragment dialog, String id) {
        assertNotNull("dialog for " + id, dialog);
        int resId = activity.getResources().getIdentifier(id, "id", activity.getPackageName());
        View v = dialog.getDialog().findViewById(resId);
        assertNotNull(id, v);
        return v;
    }

    void type(DialogFragment dialog, String id, String text) {
        ((EditText) view(dialog, id)).setText(text);
    }

    void click(DialogFragment dialog, String id) {
        assertTrue(id, view(dialog, id).performClick());
        idle();
    }

    /** Taps a "get code" button and waits until its count-down shows the code was sent. */
    void sendCode(DialogFragment dialog, String buttonId) throws InterruptedException {
        final View button = view(dialog, buttonId);
        assertTrue(button.performClick());
        waitFor("code sent", new Condition() {
            public boolean holds() {
                return !button.isEnabled();
            }
        });
    }

    static void assertRequest(String action, String param, String value) {
        List<StandInServer.Request> requests = ChannelApi.requests(action);
        assertTrue("no " + action + " request", requests.size() > 0);
        assertEquals(value, requests.get(requests.size() - 1).param(param));
    }

    @Override
    public void onInitResult(int code, String msg) {
        results.add(code);
    }

    @Override
    public void onLoginResult(int code, String msg, SDKUser user) {
        results.add(code);
        this.user = user;
    }

    @Override
    public void onLogoutResult(int code, String msg) {
        results.add(code);
    }

    @Override
    public void onPayResult(int code, String msg, PayParams params) {
        results.add(code);
    }

    @Override
    public void onExitResult(boolean isExit) {
    }

    @Override
    public void onExtension(ExtensionBean extensionBean) {
    }
}
