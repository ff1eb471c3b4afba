package com.zaldevel.snipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galsavan.android.common.HashMapParcelable;
import com.zaldevel.jsbridge.BridgeWebView;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The web window and its page bridge. The test plays the page: it sends the page's
 * helix:// messages through the window's WebViewClient and reads what the bridge sends back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebWindowTest {

    private static final String CENTER_URL = "http://sdk.example/web/center.html";
    private static final String CHILD_URL = "http://sdk.example/web/child.html";

    /**
     * JUnit makes a new instance for each test, so ids restart at js_1 in every test. Within a
     * test they are unique, which lets replyTo find the right reply.
     */
    private int nextCallbackId = 0;

    private static ActivityController<CenterActivity> openCenter() {
        // Config key "1" carries the URL the window loads, as the storage test checks; the other
        // keys are passed as given.
        HashMapParcelable config = new HashMapParcelable();
        config.append("1", CENTER_URL);
        config.append("4", "User centre");
        config.append("7", 3);
        config.append("8", true);
        // These extras seed the window's storage: the page reads referUrl back through
        // getLocalStorage.
        HashMapParcelable extras = new HashMapParcelable();
        extras.append("referUrl", "http://sdk.example/game");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CenterActivity.class);
        intent.putExtra("intent_key_config", config);
        intent.putExtra("intent_key_extras", extras);
        // setup() runs the activity through create, start and resume. On return the WebView exists
        // and has been asked to load its URL.
        return Robolectric.buildActivity(CenterActivity.class, intent).setup();
    }

    /** Sends a call as the page's bridge script would; returns its callback id. */
    private String pageCalls(BridgeWebView webView, String handlerName, String data) throws Exception {
        // Pre-increment, so the first call in a test gets js_1.
        String callbackId = "js_" + (++nextCallbackId);
        JSONObject message = new JSONObject();
        message.put("handlerName", handlerName);
        message.put("data", data);
        message.put("callbackId", callbackId);
        pageSends(webView, message);
        return callbackId;
    }

    private static void pageSends(BridgeWebView webView, JSONObject message) throws Exception {
        String url = "helix://message/" + URLEncoder.encode(message.toString(), "UTF-8");
        // The client must claim the URL by returning true; otherwise the message was not taken as
        // a bridge message.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
    }

    /** The reply the bridge sent to the page for a call. */
    private static String replyTo(BridgeWebView webView, String callbackId) throws Exception {
        List<String> sent = webView.sentToPage();
        for (String json : sent) {
            JSONObject message = new JSONObject(json);
            // optString gives an empty string when responseId is absent, so calls sent by the
            // window never match a callback id.
            if (callbackId.equals(message.optString("responseId"))) {
                return message.getString("responseData");
            }
        }
        // The whole list goes into the failure message to show what the page did receive.
        throw new AssertionError("no reply to " + callbackId + " in " + sent);
    }

    /** The last call of a page handler sent by the window. */
    private static JSONObject lastCallOf(BridgeWebView webView, String handlerName) throws Exception {
        JSONObject found = null;
        for (String json : webView.sentToPage()) {
            JSONObject message = new JSONObject(json);
            // found is overwritten on each match, so the newest call of the handler wins.
            if (handlerName.equals(message.optString("handlerName"))) {
                found = message;
            }
        }
        assertNotNull("no call of " + handlerName + " in " + webView.sentToPage(), found);
        return found;
    }

    /**
     * Searches the view tree depth-first for an ImageView whose FrameLayout gravity equals the
     * given value exactly, so RIGHT|TOP would not match Gravity.RIGHT. Returns the first match in
     * child order, or null if there is none.
     */
    private static ImageView optionalButton(View view, int gravity) {
        if (view instanceof ImageView && view.getLayoutParams() instanceof FrameLayout.LayoutParams
                && ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity == gravity) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ImageView found = optionalButton(group.getChildAt(i), gravity);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void pageKeepsValuesInTheWindowStorage() throws Exception {
        ActivityController<CenterActivity> controller = openCenter();
        BridgeWebView webView = controller.get().webView;
        assertEquals(CENTER_URL, shadowOf(webView).getLastLoadedUrl());

        // The call also passes a value of "none", yet the reply holds the referUrl from the intent
        // extras.
        String get = pageCalls(webView, "getLocalStorage", "{\"key\":\"referUrl\",\"value\":\"none\"}");
        assertEquals("http://sdk.example/game", new JSONObject(replyTo(webView, get)).getString("value"));

        // Its reply is not read; the get that follows shows the value was stored.
        pageCalls(webView, "setLocalStorage", "{\"key\":\"level\",\"value\":\"12\"}");
        String level = pageCalls(webView, "getLocalStorage", "{\"key\":\"level\"}");
        assertEquals("12", new JSONObject(replyTo(webView, level)).getString("value"));

        // After remove, containsKey answers false for the same key.
        pageCalls(webView, "remove", "{\"key\":\"level\"}");
        String contains = pageCalls(webView, "containsKey", "{\"key\":\"level\"}");
        assertFalse(new JSONObject(replyTo(webView, contains)).getBoolean("contains"));

        // A handler the window lacks still gets a reply, and that reply carries a
        // handler_exception key.
        String missing = pageCalls(webView, "noSuchHandler", "{}");
        assertTrue(new JSONObject(replyTo(webView, missing)).has("handler_exception"));
        controller.pause().stop().destroy();
    }

    @Test
    public void securePagesLoadNoPlainHttpContent() {
        ActivityController<CenterActivity> controller = openCenter();
        // The WebView settings refuse plain http content inside an https page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW,
                controller.get().webView.getSettings().getMixedContentMode());
        controller.pause().stop().destroy();
    }

    @Test
    public void childWindowOpensPostsAndReportsBackToTheParentPage() throws Exception {
        ActivityController<CenterActivity> center = openCenter();
        BridgeWebView centerView = center.get().webView;

        // Opens a child window by POST with no post data, an optional close button, orientation 2
        // and para p1. The reply's code is expected to be 0.
        String open = pageCalls(centerView, "openWindow", "{\"url\":\"" + CHILD_URL + "\",\"method\":\"POST\","
                + "\"showOptionalClose\":true,\"orientation\":2,\"para\":\"p1\"}");
        assertEquals(0, new JSONObject(replyTo(centerView, open)).getInt("code"));

        // Robolectric does not create the started activity by itself, so the test takes the
        // started intent and builds the ScaleActivity from it.
        Intent childIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ScaleActivity.class.getName(), childIntent.getComponent().getClassName());

        // A POST window with no post data opens.
        ActivityController<ScaleActivity> child = Robolectric.buildActivity(ScaleActivity.class, childIntent).setup();
        ScaleActivity scale = child.get();
        // The para given to openWindow can be read in the child's storage under the key para.
        String para = pageCalls(scale.webView, "getLocalStorage", "{\"key\":\"para\"}");
        assertEquals("p1", new JSONObject(replyTo(scale.webView, para)).getString("value"));

        // The child page sends an event to the parent page.
        pageCalls(scale.webView, "webEvent", "{\"parentEvent\":true,\"parentEventPara\":\"reload\"}");
        // The child's webEvent with parentEvent true reaches the parent page as a webEventJs call
        // whose data is the parentEventPara.
        assertEquals("reload", lastCallOf(centerView, "webEventJs").getString("data"));

        // The optional close button closes the child; the parent page is told.
        ImageView close = optionalButton(scale.getWindow().getDecorView(), Gravity.RIGHT);
        assertNotNull(close);
        close.performClick();
        assertTrue(scale.isFinishing());
        // The parent page gets a cUserWebEventJs call whose data is JSON with the action close.
        assertEquals("close",
                new JSONObject(lastCallOf(centerView, "cUserWebEventJs").getString("data")).getString("action"));

        // The child is torn down first, then the parent it reports to.
        child.pause().stop().destroy();
        center.pause().stop().destroy();
    }

    @Test
    public void backAsksThePageAndClosesWhenItHasNoHandler() throws Exception {
        ActivityController<CenterActivity> controller = openCenter();
        CenterActivity activity = controller.get();
        BridgeWebView webView = activity.webView;
        // Robolectric's WebView loads nothing, so the test reports the page as finished itself, as
        // a real load would.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, CENTER_URL);

        activity.onBackPressed();
        // Back does not close the window at once: the window asks the page through a
        // pUserWebEventJs call and waits.
        assertFalse(activity.isFinishing());
        JSONObject ask = lastCallOf(webView, "pUserWebEventJs");

        // The page's bridge answers a call of a handler the page does not have.
        JSONObject reply = new JSONObject();
        reply.put("responseId", ask.getString("callbackId"));
        reply.put("responseData", "{\"handler_exception\":\"no handler: pUserWebEventJs\"}");
        pageSends(webView, reply);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void returnToGameClosesTheWindow() throws Exception {
        ActivityController<CenterActivity> controller = openCenter();
        CenterActivity activity = controller.get();

        // returnToGame replies with code 0, finishes the window and sets the activity result to
        // the given status, here 2.
        String call = pageCalls(activity.webView, "returnToGame", "{\"status\":2}");
        assertEquals(0, new JSONObject(replyTo(activity.webView, call)).getInt("code"));
        assertTrue(activity.isFinishing());
        assertEquals(2, activity.getResultCode());
        controller.pause().stop().destroy();
    }
}
