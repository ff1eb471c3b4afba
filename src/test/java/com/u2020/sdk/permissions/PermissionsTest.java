/*
 * Drives Permissions.ensureEach against a Robolectric activity and checks the exact order of the
 * observer's callbacks, which the observer writes as short strings into heard. Before each test,
 * setUp stores the GUIDELINE flag and builds a resumed activity. A test then grants or denies
 * permissions on the application shadow, calls ensureEach and compares heard.toString(). A request
 * to the system shows up as an activity started for a result, and the test answers it itself
 * through receiveResult.
 */
package com.u2020.sdk.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.obmenia.sdk.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The splash screens' permission step (Permissions with its headless PermissionsFragment): what
 * is granted is reported at once; the rest is asked of the system once, the answer is reported
 * per permission and as a whole; later runs do not ask again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionsTest {

    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Holds the callbacks in arrival order. ArrayList.toString joins them as "[a, b]", which is
     * the form every assertion compares against.
     */
    private final List<String> heard = new ArrayList<String>();
    private Activity activity;

    private final PermissionsObserver2 observer = new PermissionsObserver2() {
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Only the number of answered permissions is kept, so one answered permission gives
            // "raw 1".
            heard.add("raw " + permissions.length);
        }

        @Override
        public void onNext(Permission permission) {
            // Keeps the part after the last dot, so a granted android.permission.READ_PHONE_STATE
            // becomes "READ_PHONE_STATE=true".
            heard.add(permission.name.substring(permission.name.lastIndexOf('.') + 1) + "=" + permission.granted);
        }

        @Override
        public void onComplete(String deniedPermissions) {
            // An empty denied string gives "complete []", as in the all-granted cases.
            heard.add("complete [" + deniedPermissions + "]");
        }

        @Override
        public void onGranted() {
            heard.add("granted");
        }

        @Override
        public void onDenied() {
            heard.add("denied");
        }
    };

    @Before
    public void setUp() {
        // a returning player: the privacy guideline was accepted before
        SPUtils.put(RuntimeEnvironment.getApplication(), "GUIDELINE", true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void grantedPermissionsAreReportedWithoutAsking() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PHONE, STORAGE);
        new Permissions(activity).ensureEach(observer, PHONE, STORAGE);
        assertEquals("[READ_PHONE_STATE=true, WRITE_EXTERNAL_STORAGE=true, complete [], granted]", heard.toString());
        // A null next start means no permission request was launched.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void belowMarshmallowTheFirstRunReportsGranted() {
        int sdk = Build.VERSION.SDK_INT;
        // Overrides SDK_INT through reflection. The finally block puts the real value back, so
        // later tests in the sandbox see it even if ensureEach throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            new Permissions(activity).ensureEach(observer, PHONE, STORAGE);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Below that level no per-permission onNext comes at all, although neither permission was
        // granted on the shadow.
        assertEquals("[complete [], granted]", heard.toString());
    }

    @Test
    public void deniedPermissionIsAskedOnceAndReported() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PHONE);
        new Permissions(activity).ensureEach(observer, PHONE, STORAGE);
        // Before the answer, only the permission that is already granted is reported; complete and
        // the verdict wait for the system's reply.
        assertEquals("[WRITE_EXTERNAL_STORAGE=true]", heard.toString());

        // The request for the denied permission appears as an intent started for a result.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertNotNull(request);
        // The reply carries names and results in the extras that the platform's permission screen
        // returns. Here there is one entry: PHONE, denied.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{PHONE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
        // The order after the answer is: the raw callback with one permission, the per-permission
        // report, complete naming the denied permission, then denied.
        assertEquals("[WRITE_EXTERNAL_STORAGE=true, raw 1, READ_PHONE_STATE=false, complete ["
                + PHONE + "], denied]", heard.toString());

        heard.clear();
        // A second run on the same activity asks nothing and reports complete [] and granted, even
        // though PHONE is still denied on the shadow.
        new Permissions(activity).ensureEach(observer, PHONE, STORAGE);
        assertEquals("[complete [], granted]", heard.toString());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
