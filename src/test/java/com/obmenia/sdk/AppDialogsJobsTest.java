/*
 * Covers the SDK's dialogs outside the account screens, each started as the game would start it,
 * through BeApi or the user centre, with StandInServer answering. Robolectric shadows record the
 * started intents, alert and progress dialogs, DownloadManager requests and toasts. setUp only
 * builds a GameSession, so each test decides whether to init or log in, and tearDown finishes the
 * session. What reaches the game is read from game.results and game.exits.
 */
package com.obmenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obmenia.PayParams;
import com.obmenia.sdk.activity.CommonWebActivity;
import com.obmenia.sdk.dialog.CommonDialog;
import com.obmenia.sdk.dialog.ContactCustomerServicesDialog;
import com.obmenia.sdk.dialog.ExitDialog;
import com.obmenia.sdk.dialog.LoginDialog;
import com.obmenia.sdk.service.DownLoadService;
import com.obmenia.sdk.utils.SPUtils;
import com.standin.server.ChannelApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Customer service, version check / download / progress, the exit dialog, the
 * common message dialog, loading dialog and toasts; started through BeApi or the user centre.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppDialogsJobsTest {

    private GameSession game;

    @Before
    public void setUp() throws Exception {
        // Not initialised here, because some tests must set a stored value or a server version
        // before init runs.
        game = new GameSession();
    }

    @After
    public void tearDown() {
        game.finish();
    }

    @Test
    public void customerServiceEntries() throws Exception {
        game.init().logIn("asker01");
        game.openFromUserCentre("buer_tv_uc_customer");
        ContactCustomerServicesDialog kf = game.awaitDialog("contactCustomerServicesDialog");
        // The kf info arrives asynchronously; once the request is seen, the main looper is idled
        // 500 ms so the dialog can apply the reply.
        GameSession.waitFor("kf info", () -> ChannelApi.requests("kf").size() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("no group link (\"0\"): entry hidden", View.GONE, game.view(kf, "buer_tv_add_qq_group").getVisibility());

        // Each entry starts an activity, and getNextStartedActivity takes them in order, so each
        // check reads the intent of the click just made.
        game.view(kf, "buer_tv_call_phone").performClick();
        Intent dial = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:400-000-0000"), dial.getData());
        game.view(kf, "buer_tv_add_qq").performClick();
        // The add entry opens the group page URL.
        assertEquals(Uri.parse("http://sdk.example/html/kfq.html"), shadowOf(game.activity).getNextStartedActivity().getData());
        game.view(kf, "buer_rl_contact_online").performClick();
        Intent online = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), online.getComponent().getClassName());
        assertEquals("http://sdk.example/html/contact.html", online.getStringExtra("url"));
        // The web activity gets the page URL and action "620" as extras.
        assertEquals("620", online.getStringExtra("action"));
    }

    @Test
    public void newVersionIsOfferedDownloadedWithProgress() throws Exception {
        // The server offers version 99 with its notes, so init shows an alert carrying those notes
        // as the message.
        ChannelApi.setNewVersion(99, "2.0", "新版本内容", false);
        game.init();
        GameSession.waitFor("update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新版本内容", shadowOf(offer).getMessage().toString());
        // Accepting starts DownLoadService. Robolectric only records started services, so the
        // service is built and started by hand below.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        game.idle();

        Intent start = shadowOf(game.activity).getNextStartedService();
        assertEquals(DownLoadService.class.getName(), start.getComponent().getClassName());
        DownLoadService service = Robolectric.buildService(DownLoadService.class, start).create().startCommand(0, 1).get();
        DownloadManager dm = (DownloadManager) game.activity.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager downloads = shadowOf(dm);
        assertEquals(1, downloads.getRequestCount());
        // The queued download's id is read from DownloadManager's cursor and used to fetch its
        // shadow request, whose URI names the version's apk.
        Cursor queued = dm.query(new DownloadManager.Query());
        assertTrue(queued.moveToFirst());
        ShadowDownloadManager.ShadowRequest download =
                Shadow.extract(downloads.getRequest(queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID))));
        assertEquals(Uri.parse("http://sdk.example/download/game-99.apk"), download.getUri());

        final ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Progress is bytes so far over total as a percent: 400 of 1000 gives 40. The change
        // notification on my_downloads is what gets the new status picked up.
        download.setTotalSize(1000);
        download.setBytesSoFar(400);
        download.setStatus(DownloadManager.STATUS_RUNNING);
        game.activity.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads"), null);
        GameSession.waitFor("progress 40", () -> progress.getProgress() == 40);
        download.setBytesSoFar(1000);
        download.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        game.activity.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads"), null);
        // A successful status closes the progress dialog, and the service stops itself.
        GameSession.waitFor("download done", () -> !progress.isShowing());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void exitDialogOnlyWhereTheMetaDataAsksForIt() throws Exception {
        game.init();
        assertNull("no newer version: nothing offered", ShadowAlertDialog.getLatestAlertDialog());
        // Without the meta-data flag, exit goes straight to the game's exit callback with true and
        // shows no dialog.
        BeApi.getInstance().exit(game.activity);
        assertEquals("[true]", game.exits.toString());
        assertNull(game.dialog("ExitDialog"));

        // The flag is set after init and still takes effect, so it is read at each exit call.
        shadowOf(game.activity.getPackageManager()).getInternalMutablePackageInfo(game.activity.getPackageName())
                .applicationInfo.metaData.putBoolean("BUER_IS_BUER_EXITDIALOG", true);
        BeApi.getInstance().exit(game.activity);
        ExitDialog exit = game.awaitDialog("ExitDialog");
        // Cancel closes the dialog without finishing the activity and without a new exit callback.
        game.view(exit, "buer_exit_cencal").performClick();
        assertNull(game.dialog("ExitDialog"));
        assertFalse(game.activity.isFinishing());

        BeApi.getInstance().exit(game.activity);
        // Confirm finishes the activity, and exits is the same as after the first call.
        game.view(game.<ExitDialog>awaitDialog("ExitDialog"), "buer_exit_sure").performClick();
        assertTrue(game.activity.isFinishing());
        assertEquals("[true]", game.exits.toString());
    }

    @Test
    public void loginErrorShowsTheCommonDialog() throws Exception {
        // A group link is stored before init so the error dialog can offer it on its right button.
        SPUtils.put(game.activity, "QQ_GROUP", "mqqapi://card/show_pslcard?uin=123");
        game.init();
        BeApi.getInstance().login(game.activity);
        LoginDialog login = game.awaitDialog("loginDialog");
        ((EditText) game.view(login, "buer_phonenum_input")).setText("13700000007");
        game.view(login, "buer_btn_getverificationcode").performClick();
        GameSession.waitFor("sms code", () -> ChannelApi.lastSmsCode("13700000007") != null);
        // Picks a code that cannot equal the one sent: "000000" when the real code starts with 9,
        // otherwise "999999".
        String wrong = ChannelApi.lastSmsCode("13700000007").startsWith("9") ? "000000" : "999999";
        ((EditText) game.view(login, "buer_verificationcode_input")).setText(wrong);
        game.view(login, "buer_btn_login_phonenum").performClick();

        // The login error is shown in a CommonDialog tagged "onAuthResult", with the server's code
        // and message inside the text.
        CommonDialog message = game.awaitDialog("onAuthResult");
        assertEquals("亲爱的玩家，您好！登录异常[0:验证码错误]，若有需要请联系客服协助解决。",
                ((TextView) game.view(message, "buer_tv_dialog_content")).getText().toString());
        // The game sees results 1 and 5, in that order.
        assertEquals("[1, 5]", game.results.toString());
        // The dialog cannot be dismissed by back or an outside tap.
        assertFalse(message.isCancelable());
        // a QQ group is known: the right button opens it
        game.view(message, "buer_tv_dialog_right").performClick();
        // The right button opens the stored group link.
        assertEquals(Uri.parse("mqqapi://card/show_pslcard?uin=123"), shadowOf(game.activity).getNextStartedActivity().getData());
        // The left button only closes the dialog.
        game.view(message, "buer_tv_dialog_lift").performClick();
        assertNull(game.dialog("onAuthResult"));
    }

    @Test
    public void loadingDialogWhileOrderingAndToastOfTheRefusal() throws Exception {
        game.init().logIn("asker02");
        // The order request is refused with a message, which becomes a toast once the loading
        // dialog closes.
        ChannelApi.failNext("get_oi", 0, "商品已下架");
        game.pauseBetweenTaps();
        PayParams params = new PayParams();
        params.setPrice(6);
        params.setProductName("60钻石");
        BeApi.getInstance().pay(game.activity, params);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The loading dialog's layout is a box whose second child holds the text.
        ViewGroup box = (ViewGroup) ((ViewGroup) loading.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("正在获取订单...", ((TextView) box.getChildAt(1)).getText().toString());
        game.waitForResult(11);
        // The failed order adds 11 after the 1 and 4 already reported.
        assertEquals("[1, 4, 11]", game.results.toString());
        assertFalse(loading.isShowing());
        assertEquals("商品已下架", ShadowToast.getTextOfLatestToast());
    }
}
