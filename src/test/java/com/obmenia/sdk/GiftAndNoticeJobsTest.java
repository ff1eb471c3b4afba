/*
 * Covers the gift and notice screens end to end. setUp builds a GameSession without init, so each
 * test runs init and logIn itself. The news test needs this, because it configures the server
 * before init. The gift bag's detail and code dialogs live in the bag's child fragment manager.
 * List helpers wait for asynchronously loaded adapter data and render rows straight from the
 * adapter to read or tap their views. Other tests drive the gift notification through role
 * submission, swap notice tabs with radio buttons, recreate the activity, and follow links out of
 * the pre-login news popup.
 */
package com.obmenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.FragmentManager;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obmenia.UserExtraData;
import com.obmenia.sdk.activity.CommonWebActivity;
import com.obmenia.sdk.dialog.GetGiftCodeDialog;
import com.obmenia.sdk.dialog.GiftBagDialog;
import com.obmenia.sdk.dialog.GiftContentDialog;
import com.obmenia.sdk.dialog.NoticeBeforeLoginDialog;
import com.obmenia.sdk.dialog.NoticeDialog;
import com.obmenia.sdk.model.GiftDatas;
import com.obmenia.sdk.utils.JsonUtils;
import com.standin.server.ChannelApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Gift bags (list, detail, claim, my codes, the gift notification) and notices and the
 * news popup before login, started from the user centre / BeApi against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GiftAndNoticeJobsTest {

    /**
     * Left un-initialised in setUp, because one test has to configure the server before init runs.
     */
    private GameSession game;

    @Before
    public void setUp() throws Exception {
        game = new GameSession();
    }

    @After
    public void tearDown() {
        game.finish();
    }

    private ListView list(View root, String id, int rows) throws InterruptedException {
        final ListView list = (ListView) game.view(root, id);
        // Waits for exactly rows items, because list data arrives from the server asynchronously;
        // any other count keeps waiting until the timeout fails the test.
        GameSession.waitFor(id + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    private View row(ListView list, int position) {
        // Renders the row anew with no view to reuse, so it reflects the adapter's current data,
        // not what the list last drew.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void giftBagListDetailClaimAndMyCodes() throws Exception {
        game.init().logIn("gifter01");
        game.openFromUserCentre("buer_tv_uc_gift");
        GiftBagDialog bag = game.awaitDialog("giftBagDialog");
        View root = bag.getDialog().getWindow().getDecorView();
        // The detail and code dialogs are opened in this child manager, so they are awaited and
        // looked up there.
        FragmentManager inner = bag.getChildFragmentManager();
        ListView gifts = list(root, "buer_lv_gift_bag", 2);

        gifts.performItemClick(row(gifts, 0), 0, 0);
        GiftContentDialog detail = game.awaitDialog(inner, "giftContentDialog");
        assertEquals("新手礼包", ((TextView) game.view(detail, "buer_tv_gift_name_detail")).getText().toString());
        game.view(detail, "buer_iv_close_dia").performClick();
        // dialog() flushes the child manager before the lookup, so the dismissal triggered by the
        // close tap is already applied.
        assertNull(game.dialog(inner, "giftContentDialog"));

        game.view(row(gifts, 0), "buer_btn_getgift").performClick();
        GetGiftCodeDialog codeDialog = game.awaitDialog(inner, "getGiftCodeDialog");
        String code = ((TextView) game.view(codeDialog, "buer_tv_giftcode")).getText().toString();
        assertTrue(code, code.startsWith("GIFT1"));
        game.view(codeDialog, "buer_getgiftcode_copy").performClick();
        ClipboardManager clipboard = (ClipboardManager) game.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy tap both puts the code on the clipboard and closes the code dialog, as the next
        // assert checks.
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertNull(game.dialog(inner, "getGiftCodeDialog"));
        // Polls the adapter item's had flag, because the list refreshes asynchronously after a
        // claim; only then is the row re-rendered to check the button's text and its disabled
        // state.
        GameSession.waitFor("claimed row", () -> ((GiftDatas) gifts.getAdapter().getItem(0)).getHad() == 1);
        TextView claim = (TextView) game.view(row(gifts, 0), "buer_btn_getgift");
        assertEquals("已领取", claim.getText().toString());
        assertFalse(claim.isEnabled());

        // "my codes" lists only the claimed bag; a tap shows its code again
        ((RadioButton) game.view(root, "buer_rb_select_case_number")).setChecked(true);
        // Checking the radio button switches to the codes list, which should hold only the one
        // claimed bag.
        ListView codes = list(root, "buer_lv_number_case", 1);
        assertEquals(code, ((TextView) game.view(row(codes, 0), "buer_tv_gift_code")).getText().toString());
        // The tap opens a new code dialog, which is awaited again and replaces the earlier
        // reference.
        codes.performItemClick(row(codes, 0), 0, 0);
        codeDialog = game.awaitDialog(inner, "getGiftCodeDialog");
        assertEquals(code, ((TextView) game.view(codeDialog, "buer_tv_giftcode")).getText().toString());
    }

    private UserExtraData enterGame() {
        // A new object on each call, so both submissions in the notification test send the same
        // role r1 on server 1.
        UserExtraData data = new UserExtraData();
        data.setDataType(3);
        data.setRoleID("r1");
        data.setRoleName("role");
        data.setServerID("1");
        data.setServerName("s1");
        return data;
    }

    @Test
    public void giftNotificationOnlyForReachableUnclaimedGiftsOpensTheGiftBag() throws Exception {
        game.init().logIn("gifter02");
        NotificationManager nm = (NotificationManager) game.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow records posted notifications by id; the gift notification is looked up under
        // id 1.
        final ShadowNotificationManager notifications = shadowOf(nm);

        // entering the game (role data type 3) checks the gifts: the starter bag is claimable
        BeApi.getInstance().submitExtendData(game.activity, enterGame());
        GameSession.waitFor("gift notification", () -> notifications.getNotification(1) != null);
        // Sending the notification's content intent stands in for the user's tap on it.
        notifications.getNotification(1).contentIntent.send();
        GiftBagDialog bag = game.awaitDialog("giftBagDialog");
        assertEquals("opening the gift bag clears the notification", 0, notifications.size());

        // starter bag claimed, first-pay bag not reachable (nothing paid, claim refused): no
        // notification
        ListView gifts = list(bag.getDialog().getWindow().getDecorView(), "buer_lv_gift_bag", 2);
        game.view(row(gifts, 0), "buer_btn_getgift").performClick();
        // Awaiting the code dialog confirms that the first claim went through before the second
        // bag is tried.
        game.awaitDialog(bag.getChildFragmentManager(), "getGiftCodeDialog");
        game.view(row(gifts, 1), "buer_btn_getgift").performClick();
        GameSession.waitFor("refusal", () -> "未达到领取条件".equals(ShadowToast.getTextOfLatestToast()));
        // The number of gamecode requests is taken before the second submission, so the wait below
        // detects the new check and not the first one.
        int checks = ChannelApi.requests("gamecode").size();
        BeApi.getInstance().submitExtendData(game.activity, enterGame());
        GameSession.waitFor("gift check", () -> ChannelApi.requests("gamecode").size() > checks);
        // After the check request arrives, 300 ms plus an idle let its response be handled before
        // the test asserts that no notification was posted.
        Thread.sleep(300);
        game.idle();
        assertEquals(0, notifications.size());
    }

    @Test
    public void noticeDialogShowsNewestAndHistory() throws Exception {
        game.init().logIn("reader01");
        game.openFromUserCentre("buer_tv_uc_notice");
        NoticeDialog notices = game.awaitDialog("noticeDialog");
        View root = notices.getDialog().getWindow().getDecorView();
        final TextView newest = (TextView) game.view(root, "buer_tv_notice_title");
        // The title is filled in after the notices load, so it is polled rather than read at once.
        GameSession.waitFor("newest notice", () -> "开服公告".equals(newest.getText().toString()));

        ((RadioButton) game.view(root, "buer_rb_select_history")).setChecked(true);
        ListView history = list(root, "buer_lv_notice", 1);
        assertEquals("开服公告", ((TextView) game.view(row(history, 0), "buer_tv_notice_title")).getText().toString());
    }

    @Test
    public void giftAndNoticeDialogsComeBackWhenTheActivityIsRecreated() throws Exception {
        game.init().logIn("reader02");
        FragmentManager fm = game.activity.getFragmentManager();
        // Each dialog is built with its data and shown under the tag it is later looked up by;
        // recreation has to restore them from saved state.
        new GiftContentDialog(JsonUtils.fromJson("{\"name\":\"新手礼包\"}", GiftDatas.class)).show(fm, "giftContentDialog");
        new GetGiftCodeDialog("GIFT1-0001").show(fm, "getGiftCodeDialog");
        new NoticeDialog().show(fm, "noticeDialog");
        game.idle();

        // References taken before this point belong to the old activity, so each dialog is fetched
        // again after the recreate.
        game.recreate();
        GiftContentDialog detail = game.awaitDialog("giftContentDialog");
        assertEquals("新手礼包", ((TextView) game.view(detail, "buer_tv_gift_name_detail")).getText().toString());
        GetGiftCodeDialog codeDialog = game.awaitDialog("getGiftCodeDialog");
        assertEquals("GIFT1-0001", ((TextView) game.view(codeDialog, "buer_tv_giftcode")).getText().toString());
        NoticeDialog notices = game.awaitDialog("noticeDialog");
        ((RadioButton) game.view(notices, "buer_rb_select_history")).setChecked(true);
        game.idle();
        // Confirms that the restored notice dialog can still switch to its history tab, a child
        // fragment tagged noticeListFragment.
        assertTrue(notices.getChildFragmentManager().findFragmentByTag("noticeListFragment").isVisible());
    }

    @Test
    public void newsPopupBeforeLoginOpensOtherLinksInWebPage() throws Exception {
        String news = "http://sdk.example/html/news.html";
        ChannelApi.setNews(1, news);
        game.init();
        BeApi.getInstance().login(game.activity);
        // The popup's fragment tag is the news URL itself.
        NoticeBeforeLoginDialog popup = game.awaitDialog(news);
        WebView web = (WebView) game.view(popup, "buer_webview_notice");
        assertEquals(news, shadowOf(web).getLastLoadedUrl());
        assertNotNull("the login screen opens as well", game.awaitDialog("loginDialog"));

        String link = "http://sdk.example/html/event.html";
        // A true return means the popup's WebView does not load the link itself; the link goes
        // into an activity start recorded on the game activity.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        Intent page = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), page.getComponent().getClassName());
        // The recorded intent is used to build the web page activity, so the URL it loads comes
        // from that intent.
        CommonWebActivity webPage = Robolectric.buildActivity(CommonWebActivity.class, page).setup().get();
        WebView pageView = (WebView) game.view(webPage.getWindow().getDecorView(), "buer_webview_common");
        assertEquals(link, shadowOf(pageView).getLastLoadedUrl());
        game.view(webPage.getWindow().getDecorView(), "buer_iv_web_back").performClick();
        assertTrue(webPage.isFinishing());

        game.view(popup, "buer_iv_close_dia").performClick();
        // Looked up by the URL tag; closing the popup removes it from the activity's fragment
        // manager.
        assertNull(game.dialog(news));
    }
}
