/*
 * Provides the game side of the SDK tests: it builds a Robolectric activity, resets server and SDK
 * static state, and acts as the SDKCallBack whose callbacks append every result code to one list.
 * The constructor resets state and then builds the activity; init() must come before any login,
 * and finish() belongs in teardown. Every wait polls a condition while idling the main looper, so
 * work the SDK posts from background threads gets run on the test thread. Views are found by
 * resource-name id inside a dialog's window, and taps and typing go straight to those views.
 */
package com.obmenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.obmenia.BeSdk;
import com.obmenia.PayParams;
import com.obmenia.SDKCallBack;
import com.obmenia.connect.BuerSdkController;
import com.obmenia.sdk.dialog.UserCenterDialog;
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
 * The game's side of the channel SDK tests: an activity and the SDK started on it the way
 * TanLanSDK starts it (BeApi.initSDK with an SDKCallBack, own channel "1"), against the stand-in
 * server; records what the SDK answers, and waits.
 */
public final class GameSession implements SDKCallBack {

    /**
     * Predicate polled by waitFor on the test thread, between idles of the main looper.
     */
    public interface Condition {
        boolean holds();
    }

    /**
     * Kept so that finish and recreate act on the same activity lifecycle.
     */
    private final ActivityController<Activity> controller;
    /**
     * Not final, because recreate replaces it, so dialogs and views taken before a recreate belong
     * to the old instance.
     */
    public Activity activity;
    /** The codes of init, login, logout and pay, in order. */
    public final List<Integer> results = new ArrayList<Integer>();
    /**
     * Each onExitResult flag, in arrival order.
     */
    public final List<Boolean> exits = new ArrayList<Boolean>();
    /**
     * Overwritten by every onLoginResult, including calls that carry a failure code.
     */
    SDKUser user;

    public GameSession() throws Exception {
        // Runs before the activity is built, so the activity starts with the server and SDK
        // statics already reset.
        prepare();
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    /**
     * The stand-in server emptied and the SDK's statics as at an app start: they outlive a test
     * method (the controller gives up after three inits, the tap guard drops a login within 300 ms
     * of the last one).
     */
    public static void prepare() throws Exception {
        StandInServer.start();
        ChannelApi.reset();
        ApplicationHolder.set(RuntimeEnvironment.getApplication());
        BeSdk.getInstance().application = RuntimeEnvironment.getApplication();
        BaseInfo.gAppId = "1001";
        BaseInfo.gChannelId = "1";
        BaseInfo.gSessionObj = null;
        BuerSdkController.isOrdering = false;
        // Clearing this field makes the next SDK call build a new controller instead of reusing
        // one left by an earlier test method.
        setStatic(BuerSdkController.class, "instance", null);
        setStatic(ClickGuard.class, "lastClickTime", 0L);
    }

    /**
     * Reflection reaches private static fields, with null as the receiver; a misspelled name
     * throws NoSuchFieldException and fails setup.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** BeApi.initSDK as TanLanSDK calls it; waits for the init result. */
    public GameSession init() throws Exception {
        // This session is passed as the callback, so every SDK answer lands in results; the call
        // blocks until init reports code 1.
        BeApi.getInstance().initSDK(activity, null, this);
        waitForResult(1);
        return this;
    }

    /** The account on the server and saved with auto-login, as after an earlier session; then BeApi.login. */
    public GameSession logIn(String uname) throws Exception {
        // The password is saved in plain form with its remember flag on, and isautologin is set,
        // so BeApi.login takes the saved-account path; no phone is attached.
        ChannelApi.addAccount(uname, "pass123", null);
        AccountStore.saveAccount(activity, uname, "pass123", true);
        SPUtils.put(activity, "isautologin", true);
        BeApi.getInstance().login(activity);
        waitForResult(4);
        return this;
    }

    /** ClickGuard keeps one time for every guarded tap (login 300 ms, pay 600 ms, pay method 300 ms). */
    public void pauseBetweenTaps() throws InterruptedException {
        // 650 ms is 50 ms past the longest guard interval (600 ms), so the next guarded tap is not
        // dropped.
        Thread.sleep(650);
    }

    /** Closes the activity with its dialogs (they leave the event bus) and the float button. */
    void finish() {
        // The float window is dismissed before the activity is destroyed; the final idle runs
        // whatever teardown posted to the main looper.
        DraggableFloatWindow.getInstance().dismissSafely();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity recreated as after a rotation: dialogs come back from saved state. */
    void recreate() {
        // Dialog fragments held from before must be looked up again by tag, since the restored
        // ones are new instances.
        controller.recreate();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void waitForResult(final int code) throws InterruptedException {
        waitFor("result " + code, () -> results.contains(code));
    }

    public static void waitFor(String what, Condition condition) throws InterruptedException {
        // There is a 15-second deadline. An already-true condition returns at once after one idle.
        // Otherwise each round idles the main looper, then sleeps 20 ms to give background
        // requests time. The last idle runs callbacks queued by the step that made the condition
        // true.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The events of the log reports the log server got. */
    public static List<String> logEvents() {
        List<String> events = new ArrayList<String>();
        for (StandInServer.Request r : ChannelApi.requests("log")) {
            events.add(r.param("event"));
        }
        return events;
    }

    public void idle() {
        // Pending fragment transactions are committed first, so a dialog that was just shown can
        // be found by its tag.
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
    }

    DialogFragment dialog(String tag) {
        return dialog(activity.getFragmentManager(), tag);
    }

    /** In a dialog's own fragment manager too (dialogs its child fragments open). */
    DialogFragment dialog(FragmentManager fm, String tag) {
        // The given manager is also flushed, because it may be a dialog's child manager, which the
        // activity-level flush in idle does not cover. Returns null if no fragment has the tag.
        idle();
        fm.executePendingTransactions();
        return (DialogFragment) fm.findFragmentByTag(tag);
    }

    <T extends DialogFragment> T awaitDialog(String tag) throws InterruptedException {
        return awaitDialog(activity.getFragmentManager(), tag);
    }

    @SuppressWarnings("unchecked")
    <T extends DialogFragment> T awaitDialog(final FragmentManager fm, final String tag) throws InterruptedException {
        // Requires the Dialog as well as the fragment, because view lookup goes through
        // getDialog().getWindow(). Each dialog() call idles again.
        waitFor("dialog " + tag, () -> dialog(fm, tag) != null && dialog(fm, tag).getDialog() != null);
        // The cast is unchecked, so a fragment of another type fails with ClassCastException at
        // the caller's assignment.
        return (T) dialog(fm, tag);
    }

    void awaitGone(final String tag) throws InterruptedException {
        // Looks only in the activity's own fragment manager, so a dialog in a child manager cannot
        // be awaited here.
        waitFor(tag + " closed", () -> dialog(tag) == null);
    }

    /** Opens the user centre and taps one of its entries (buer_tv_uc_...). */
    void openFromUserCentre(String entry) {
        // The user centre is shown directly on the activity, not through the float button, and the
        // entry is tapped once it has been laid out.
        UserCenterDialog userCenter = new UserCenterDialog();
        userCenter.show(activity.getFragmentManager(), "userCenterDialog");
        idle();
        view(userCenter, entry).performClick();
        idle();
    }

    View view(DialogFragment dialog, String id) {
        assertNotNull("dialog for " + id, dialog);
        // Searches the dialog window's decor view, so only views in that dialog's window are
        // found; a null dialog fails with the id in the message.
        return view(dialog.getDialog().getWindow().getDecorView(), id);
    }

    public View view(View root, String id) {
        // Ids are resolved by name in the activity's package. An unknown name gives 0,
        // findViewById then returns null, and the assert fails naming the id.
        View v = root.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
        assertNotNull(id, v);
        return v;
    }

    /**
     * Only sets the text, with no idle, so work posted by text listeners waits for the next idle
     * or wait.
     */
    void type(DialogFragment dialog, String id, String text) {
        ((EditText) view(dialog, id)).setText(text);
    }

    void click(DialogFragment dialog, String id) {
        // performClick returns false when the view has no click listener, so tapping a view
        // without one fails the test.
        assertTrue(id, view(dialog, id).performClick());
        idle();
    }

    /** Taps a "get code" button and waits until its count-down shows the code was sent. */
    void sendCode(DialogFragment dialog, String buttonId) throws InterruptedException {
        final View button = view(dialog, buttonId);
        assertTrue(button.performClick());
        // The button turning disabled is taken as the sign that the code request went out, after
        // which ChannelApi.lastSmsCode can be read.
        waitFor("code sent", () -> !button.isEnabled());
    }

    /**
     * Checks only the most recent request for the action; earlier ones are ignored.
     */
    static void assertRequest(String action, String param, String value) {
        List<StandInServer.Request> requests = ChannelApi.requests(action);
        assertTrue("no " + action + " request", requests.size() > 0);
        assertEquals(value, requests.get(requests.size() - 1).param(param));
    }

    @Override
    public void onInitResult(int code, String msg) {
        // All callbacks append to the same list, so the relative order of init, login, logout and
        // pay codes is kept.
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
        exits.add(isExit);
    }

    @Override
    public void onExtension(ExtensionBean extensionBean) {
    }
}
