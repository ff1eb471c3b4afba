/*
 * Plays the phone for the job tests on top of Robolectric. boot resets the server stores, and
 * launch starts the manifest's launcher activity. running, intents and callers are parallel lists
 * kept in step, bottom activity first. turn() advances the main looper by the real time that has
 * passed. It then takes the intents the app started: permission requests are granted, and the
 * app's own activities are created and shown. Finishing activities are torn down, their results go
 * back to their callers and the new top is resumed. waitFor and settle loop turn, while windows()
 * stacks the root views so find, tap, type and back act on the topmost window.
 */
package com.standin.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.standin.server.ChannelApi;
import com.standin.server.FusionApi;
import com.standin.server.StandInServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's and the device's part for the start command and the app's job tests: the server
 * stand-ins, the launcher activity from the manifest, the activities the app starts (each one
 * created, the one below paused, finished ones destroyed), a clock that runs with real time, and
 * the user's fingers on the window on top.
 */
public final class Device {

    /** Something to wait for. */
    public interface Condition {
        /**
         * Polled after every turn of the phone, on the test thread.
         */
        boolean holds();
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers of the live activities, bottom first; the last one is on top.
     */
    private final List<ActivityController<? extends Activity>> running = new ArrayList<>();
    /** For each running activity: the intent that started it and the activity that started it. */
    private final List<Intent> intents = new ArrayList<>();
    /**
     * Null where nothing was running when the activity started, as for the launcher.
     */
    private final List<Activity> callers = new ArrayList<>();
    /**
     * The real time up to which the main looper has been advanced; turn moves the looper on by the
     * real time since then.
     */
    private long clock = System.currentTimeMillis();

    /** Starts the server stand-ins with empty stores and forgets what the engine was handed. */
    public static Device boot() {
        // the phone has WeChat and Alipay installed (the pay screen checks for them)
        install("com.tencent.mm", "com.eg.android.AlipayGphone");
        // The server is started before its stores are reset, so every boot begins with empty
        // stores.
        StandInServer.start();
        ChannelApi.reset();
        FusionApi.reset();
        // Clears the bridge's record so that scripts() starts empty for this device.
        Cocos2dxJavascriptJavaBridge.clearEvaluated();
        return new Device();
    }

    /** Installs other apps (by package name) on the phone. */
    public static void install(String... packageNames) {
        for (String name : packageNames) {
            // A PackageInfo with only the package name is enough for lookups by name to find the
            // app.
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    /** Taps the app's icon: the launcher activity the manifest names. */
    public Device launch() {
        // The launch intent names the launcher activity from the manifest, so start can build it
        // from the component.
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return this;
    }

    /** The activity on top, or null. */
    public Activity activity() {
        return running.isEmpty() ? null : running.get(running.size() - 1).get();
    }

    /** What SDKBridge has sent to JS so far, oldest first. */
    public List<String> scripts() {
        return Cocos2dxJavascriptJavaBridge.evaluated();
    }

    /**
     * The message inside cc.director.emit("RECEIVE_SDK_JSON", "..."), unescaped once: the bridge
     * put a backslash before each backslash and quote.
     */
    public static String message(String script) {
        // Takes the text after the first `, "` and drops the closing `")`, then removes each
        // escaping backslash. For example, `cc.director.emit("RECEIVE_SDK_JSON", "{\"a\":1}")`
        // gives `{"a":1}`.
        int start = script.indexOf(", \"") + 3;
        String literal = script.substring(start, script.length() - 2);
        StringBuilder message = new StringBuilder();
        for (int i = 0; i < literal.length(); i++) {
            char c = literal.charAt(i);
            message.append(c == '\\' ? literal.charAt(++i) : c);
        }
        return message.toString();
    }

    /** Starts an activity of the app by intent, as another app or the system would. */
    public void start(Intent intent) {
        // The activity below is paused before the new one is created, which matches the order
        // Android uses.
        Activity below = activity();
        if (below != null) {
            pause(below);
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            // The three lists are appended together so that index i refers to the same activity in
            // each.
            running.add(controller);
            intents.add(intent);
            callers.add(below);
            controller.create();
            // An activity that finishes in onCreate is not started or resumed, but it stays in
            // running until turn removes it.
            if (!controller.get().isFinishing()) {
                controller.start().postCreate(null).resume().visible().windowFocusChanged(true);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void pause(Activity activity) {
        for (ActivityController<? extends Activity> c : running) {
            // Activities that are already finishing are not paused again.
            if (c.get() == activity && !activity.isFinishing()) {
                c.pause();
            }
        }
    }

    /** One turn of the phone: clock, main looper, started and finished activities. */
    private boolean turn() {
        boolean changed = false;
        long now = System.currentTimeMillis();
        // The max with 0 keeps the looper from being moved by a negative amount if the clock steps
        // back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - clock)));
        clock = now;
        Intent intent;
        // one list for the whole process: what the app and its activities started, in order
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            // A permission request is answered as the user allowing it, for the activity on top.
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                allow(activity(), intent);
                changed = true;
            } else if (intent.getComponent() != null
                    && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                // Only the app's own components are started; intents for other apps are dropped.
                start(intent);
                changed = true;
            }
        }
        // Runs from the top down, so a removal does not shift the entries that have not been
        // visited yet.
        for (int i = running.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = running.get(i);
            if (c.get().isFinishing()) {
                running.remove(i);
                Intent started = intents.remove(i);
                Activity caller = callers.remove(i);
                c.pause().stop().destroy();
                // The result goes back only to a caller that is still alive, with the code and
                // data the finished activity set.
                if (caller != null && !caller.isFinishing()) {
                    try {
                        // receiveResult throws for an activity that was not started for result,
                        // which the catch below treats as having no result.
                        shadowOf(caller).receiveResult(started, shadowOf(c.get()).getResultCode(),
                                shadowOf(c.get()).getResultIntent());
                    } catch (RuntimeException notForResult) {
                        // started without a request code: no result to hand back
                    }
                }
                Activity top = activity();
                // i equal to the new size means the removed activity was on top. With [A, B], B
                // finishing at i=1 leaves size 1, so A resumes; A finishing at i=0 leaves B on
                // top, untouched.
                if (top != null && i == running.size()) {
                    for (ActivityController<? extends Activity> below : running) {
                        if (below.get() == top) {
                            below.resume();
                        }
                    }
                }
                changed = true;
            }
        }
        return changed;
    }

    /** The user allows what the permission request asks for. */
    private void allow(Activity activity, Intent request) {
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // A new int array is all zeros, and 0 is PERMISSION_GRANTED, so every name is reported as
        // granted.
        int[] results = new int[names.length];
        // Granting on the application makes later permission checks pass as well as the result.
        shadowOf(app).grantPermissions(names);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /** Lets the app run until the condition holds (the clock runs on); fails after 15 s. */
    public void waitFor(String what, Condition condition) throws InterruptedException {
        // The 15 s limit is real time; the looper's clock follows it through turn.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            turn();
            if (condition.holds()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // The sleep gives background threads, such as network calls, time to post their work
            // back.
            Thread.sleep(20);
        }
    }

    /**
     * Lets the app run until it is quiet: nothing new on screen or sent to JS for 600 ms, where a
     * main-thread task due within 2 s is run at once (at most three such jumps in a row that
     * change nothing, so a ticking timer does not keep it going); at most 15 s.
     */
    public void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        long quietSince = System.currentTimeMillis();
        int idleJumps = 0;
        String last = snapshot();
        while (System.currentTimeMillis() < end) {
            boolean changed = turn();
            String now = snapshot();
            // Any change resets the quiet timer and the jump count.
            if (changed || !now.equals(last)) {
                last = now;
                quietSince = System.currentTimeMillis();
                idleJumps = 0;
            } else if (System.currentTimeMillis() - quietSince > 600) {
                // A returned time of 0 means no task is scheduled, and settle returns.
                long due = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
                long wait = due - SystemClock.uptimeMillis();
                // The post-increment allows three jumps: checks at 0, 1 and 2 jump, and the fourth
                // check, at 3, returns. A timer ticking every second with nothing visible changing
                // therefore ends after three jumps.
                if (due == 0 || wait > 2000 || idleJumps++ == 3) {
                    return;
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, wait)));
                // After a jump, another 600 ms of quiet must pass before the next one.
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(20);
        }
    }

    private String snapshot() {
        // Counts of scripts, activities and windows plus the texts of the top window; changes
        // confined to lower windows do not count.
        return scripts().size() + "|" + running.size() + "|" + windows().size() + "|" + texts(top());
    }

    /**
     * The windows on screen, bottom first, as a phone stacks them: activity by activity, its own
     * window, then its dialogs; each window followed by its panels (popups); last the windows
     * that belong to no activity (toasts).
     */
    public List<View> windows() {
        List<View> all = new ArrayList<>();
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (v.isShown()) {
                all.add(v);
            }
        }
        List<View> ordered = new ArrayList<>();
        for (ActivityController<? extends Activity> c : running) {
            IBinder token = c.get().getWindow().getAttributes().token;
            // For each activity, base 1 takes its own base window first and base 0 takes the other
            // windows with its token, i.e. its dialogs, in that order.
            for (int base = 1; base >= 0; base--) {
                for (View v : all) {
                    WindowManager.LayoutParams lp = (WindowManager.LayoutParams) v.getLayoutParams();
                    if (token != null && lp.token == token
                            && (lp.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION) == (base == 1)) {
                        place(v, all, ordered);
                    }
                }
            }
        }
        // Windows that no running activity owns, such as toasts, are appended last; place skips
        // those already placed.
        for (View v : all) {
            place(v, all, ordered);
        }
        return ordered;
    }

    private static void place(View window, List<View> all, List<View> ordered) {
        // The check keeps a window from being added twice when it is reached through more than one
        // path.
        if (ordered.contains(window)) {
            return;
        }
        ordered.add(window);
        for (View v : all) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) v.getLayoutParams();
            // Sub-windows anchored to this window's token are placed right after it, recursively,
            // so popups sit above their parent window.
            if (lp.token != null && lp.token == window.getWindowToken()
                    && lp.type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW
                    && lp.type <= WindowManager.LayoutParams.LAST_SUB_WINDOW) {
                place(v, all, ordered);
            }
        }
    }

    /** The root view of the window on top. */
    public View top() {
        List<View> shown = windows();
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    /** The visible texts of a window, one per view, "[id] text" where the view has an id name. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A view that is not VISIBLE hides its whole subtree.
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().toString();
            // An empty field shows its hint in parentheses, so "(hint)" can be told apart from
            // typed text.
            if (text.isEmpty() && t.getHint() != null) {
                text = "(" + t.getHint() + ")";
            }
            String id = idName(v);
            // Views with no text and no id are skipped; an id with no text gives "[id] ".
            if (!text.isEmpty() || id != null) {
                out.add((id == null ? "" : "[" + id + "] ") + text.replace('\n', ' '));
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID) {
            return null;
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return null;
        }
    }

    /** The visible view with this id name or text, searched from the top window down. */
    public View find(String idOrText) {
        View found = lookUp(idOrText);
        if (found == null) {
            throw new AssertionError("no view " + idOrText + " on screen: " + texts(top()));
        }
        return found;
    }

    /** Whether a window on screen shows a view with this id name or text. */
    public boolean shows(String idOrText) {
        return lookUp(idOrText) != null;
    }

    private View lookUp(String idOrText) {
        List<View> shown = windows();
        // Searching from the top down means a view in a dialog wins over a view with the same id
        // or text below it.
        for (int i = shown.size() - 1; i >= 0; i--) {
            View found = find(shown.get(i), idOrText);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View v, String idOrText) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A match is either the id name or the whole text, never a part of the text.
        if (idOrText.equals(idName(v))
                || (v instanceof TextView && idOrText.equals(((TextView) v).getText().toString()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), idOrText);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The user taps a view (by id name or text). */
    public void tap(String idOrText) throws InterruptedException {
        View v = find(idOrText);
        View clickable = v;
        // Climbs to the nearest clickable parent, such as a label inside a clickable row, and
        // clicks the view itself if there is none.
        while (!clickable.isClickable() && clickable.getParent() instanceof View) {
            clickable = (View) clickable.getParent();
        }
        (clickable.isClickable() ? clickable : v).performClick();
        // One turn after the tap lets work posted by the click, and any activities it started,
        // run.
        turn();
    }

    /** The user types text into a view (by id name). */
    public void type(String id, String text) throws InterruptedException {
        ((EditText) find(id)).setText(text);
        turn();
    }

    /** The user presses back: the window on top gets the key. */
    public void back() throws InterruptedException {
        View root = top();
        // Both the down and up events go to the root of the top window, so handlers that react to
        // either one see the full key press.
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        turn();
    }
}
