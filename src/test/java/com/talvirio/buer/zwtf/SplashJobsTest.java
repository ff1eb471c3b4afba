/*
 * Tests the app's start from the manifest, its two splash activities and the privacy consent in
 * front of them, using TanlanTestApplication so Bugly can start again on each app start in this
 * JVM. The servers start once, before any Application; each test boots a new Device and sets the
 * notice text that the splashes must show. The Device tests tap the dialog buttons by their text
 * and wait for the game's AppActivity. The settings test instead drives the splash through
 * Robolectric's activity controller and ShadowActivity and feeds it the permission and settings
 * results.
 */
package com.talvirio.buer.zwtf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.galsavan.android.fusion.FusionSDK;
import com.obmenia.BeSdk;
import com.obmenia.sdk.utils.SPUtils;
import com.standin.phone.Device;
import com.standin.server.ChannelApi;
import com.standin.server.StandInServer;

import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * The app's start from the manifest, the launcher splash (ChannelAdviceActivity), the splash
 * started by intent (AdviceActivity) and the privacy consent before them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TanlanTestApplication.class)
public class SplashJobsTest {

    private Device device;

    @BeforeClass
    public static void serversBeforeTheApp() {
        StandInServer.start();
    }

    @Before
    public void setUp() {
        device = Device.boot();
        // The notice text is set before any launch; the assertions compare the screen with this
        // exact string.
        ChannelApi.setNoticeText("审批文号：测试-2024");
    }

    @Test
    public void appStartLoadsTheFusionAndChannelConfig() {
        // instanceof also accepts the TanlanTestApplication subclass named in @Config.
        assertTrue(RuntimeEnvironment.getApplication() instanceof TanlanApplication);
        // assertSame checks that the app's start handed BeSdk the very Application instance.
        assertSame(RuntimeEnvironment.getApplication(), BeSdk.getInstance().getApplication());
        assertEquals("http://fusion.example/", FusionSDK.getInstance().getSDKParameter("fusion_url"));
        assertEquals("http://sdk.example/html/xieyi.html",
                BeSdk.getInstance().getSDKParams().getString("BUER_PROTOCOL_GUIDELINE"));
    }

    @Test
    public void launcherShowsTheNoticeThenStartsTheGame() throws Exception {
        device.launch();
        device.settle();
        // The splash proceeds only after the consent dialog is agreed to.
        device.tap("同意");
        // The activity is taken after the tap, so it is the splash; it is kept to check that it
        // finishes once the game starts.
        final Activity splash = device.activity();
        assertTrue(splash instanceof ChannelAdviceActivity);
        device.waitFor("the notice", () -> device.shows("审批文号：测试-2024"));
        device.waitFor("the game's activity", () -> device.activity() instanceof AppActivity);
        // The splash finishes itself when it hands over to AppActivity.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void adviceActivityShowsTheNoticeInItsFixedIdsThenStartsTheGame() throws Exception {
        // Started by an explicit intent, not by the launcher, like the app's own start of this
        // splash.
        device.start(new Intent(RuntimeEnvironment.getApplication(), AdviceActivity.class));
        device.settle();
        device.tap("同意");
        final Activity splash = device.activity();
        device.waitFor("the notice", () -> {
            // Looks the notice up by its fixed view id from ResourceIds instead of by text, so the
            // text must land in that particular view.
            TextView notice = splash.findViewById(ResourceIds.ViewIds.approval_num);
            return notice != null && "审批文号：测试-2024".equals(notice.getText().toString());
        });
        device.waitFor("the game's activity", () -> device.activity() instanceof AppActivity);
        assertTrue(splash.isFinishing());
    }

    /** The user denies the permissions, the splash opens the app's settings, the user comes back. */
    private static void deniedThenBackFromSettings(Class<? extends Activity> type) {
        Application app = RuntimeEnvironment.getApplication();
        // The two preference flags are set before the activity is built, so this splash goes
        // straight to the permission request asserted next.
        SPUtils.put(app, "GUIDELINE", true);
        SPUtils.put(app, "PermissionsRequested", false);
        // setup runs create, start and resume; Robolectric records the permission request as a
        // started-for-result intent.
        ShadowActivity splash = shadowOf(Robolectric.buildActivity(type).setup().get());
        Intent ask = splash.getNextStartedActivityForResult().intent;
        // One result per requested permission name, all denied.
        int[] denied = new int[ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES).length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        splash.receiveResult(ask, Activity.RESULT_OK, new Intent(ask).putExtra(
                PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, denied));
        Intent settings = splash.getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // RESULT_CANCELED with no data is the user coming back from the settings screen.
        splash.receiveResult(settings, Activity.RESULT_CANCELED, null);

        // Advances the main looper by 1 s of simulated time, so a delayed start of the game has
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent started;
        // Skips started intents that have no component until the first explicit one, which must be
        // the game.
        do {
            started = shadowOf(app).getNextStartedActivity();
        } while (started != null && started.getComponent() == null);
        assertNotNull("the game was not started", started);
        assertEquals(AppActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void backFromTheSettingsTheSplashStartsTheGame() {
        deniedThenBackFromSettings(ChannelAdviceActivity.class);
        // Both splash classes go through the same path; the second call sets the preference flags
        // again for itself.
        deniedThenBackFromSettings(AdviceActivity.class);
    }

    @Test
    public void consentIsAskedOnceOnly() throws Exception {
        device.launch();
        device.settle();
        // On first launch the refusal button is visible, so the consent dialog is shown.
        assertTrue(device.shows("拒绝"));
        device.tap("同意");
        device.waitFor("the game's activity", () -> device.activity() instanceof AppActivity);

        // A second launch in the same test finds the consent already given and goes straight to
        // the game.
        device.launch();
        device.settle();
        assertFalse(device.shows("同意"));
        assertTrue(device.activity() instanceof AppActivity);
    }

    /** The exit the refusal asks for, caught before it ends the test's JVM. */
    private static final class ExitCalled extends SecurityException {
        final int status;

        ExitCalled(int status) {
            this.status = status;
        }
    }

    @Test
    @SuppressWarnings("removal")
    public void refusingConsentEndsTheApp() throws Exception {
        device.launch();
        device.settle();
        Activity splash = device.activity();
        // checkExit turns System.exit into an ExitCalled thrown back through tap. The empty
        // checkPermission allows every other check, including the setSecurityManager(null) call in
        // finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new ExitCalled(status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            device.tap("拒绝");
            // Reached only if tap returned without an exit, which fails the test.
            throw new AssertionError("no exit");
        } catch (ExitCalled exit) {
            assertEquals(0, exit.status);
        } finally {
            // Restored in finally, so later tests and the JVM's own exit are not blocked.
            System.setSecurityManager(null);
        }
        // The splash was finished before the exit call.
        assertTrue(splash.isFinishing());
        assertFalse(device.shows("审批文号：测试-2024"));
    }
}
