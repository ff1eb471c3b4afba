/*
 * Drives LazyDevice.initialize against a Robolectric device whose ANDROID_ID, IMEI and IMSI are
 * set in setUp. It reads the token files under the app data directory's fusion/files folder and
 * decrypts them with CipherDES and CipherKeys to check what they hold. restart nulls DeviceTokens'
 * static id fields, so the next initialize has to rebuild them from those files. LazyDevice
 * getters return the stored encrypted form, so assertions compare them with file contents or
 * decrypt them first.
 */
package com.galsavan.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.galsavan.android.base.crypto.CipherDES;
import com.galsavan.android.fusion.network.security.CipherKeys;
import com.galsavan.android.utils.permission.PermissionManager;
import com.galsavan.android.utils.permission.listener.PermissionListener;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * LazyDevice keeps the device ids DES-encrypted in the fusion token files and
 * reads the same ids back after a restart; changed ids replace the stored ones, an unreadable
 * file is made again. The phone-state permission result reaches its listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceIdsTest {

    /**
     * Fixed ids fed to the system services; the tests search the files for them in plain form.
     */
    private static final String ANDROID_ID = "a1b2c3d4e5f60718";
    private static final String IMEI = "860000000000017";
    private static final String IMSI = "460001234567890";

    private Activity activity;
    private File tokens;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // READ_PHONE_STATE is granted so the telephony ids can be read, and the IMEI and IMSI are
        // set on the shadow TelephonyManager.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId(IMEI);
        shadowOf(activity.getSystemService(TelephonyManager.class)).setSubscriberId(IMSI);
        // getFilesDir().getParent() is the app data directory, so the token files sit in a fusion
        // folder beside files, not inside it.
        tokens = new File(activity.getFilesDir().getParent(), "fusion/files");
        // Clearing the statics in setUp keeps ids held by an earlier test from being reused.
        restart();
    }

    /** A new process: DeviceTokens' ids are held in statics until it reads the files again. */
    private static void restart() throws Exception {
        for (String name : new String[]{"androidIdValue", "deviceIdValue", "simIdValue", "installIdValue", "uniqueIdValue"}) {
            Field f = DeviceTokens.class.getDeclaredField(name);
            f.setAccessible(true);
            // For a static field, Field.set takes null as its owner argument.
            f.set(null, null);
        }
    }

    private static String decrypt(String text) {
        return CipherDES.decrypt(text, CipherKeys.KEY, CipherKeys.IV);
    }

    private String read(String file) throws Exception {
        return new String(Files.readAllBytes(new File(tokens, file).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void idsAreStoredEncryptedAndReadBackAfterRestart() throws Exception {
        LazyDevice device = LazyDevice.getInstance();
        device.initialize(activity);

        // The os file is encrypted as a whole, and each id inside is encrypted again. So the file
        // is decrypted, parsed as JSON, and then ai, di and si are decrypted.
        JSONObject os = new JSONObject(decrypt(read("token_ids_os_")));
        assertEquals(ANDROID_ID, decrypt(os.getString("ai")));
        assertEquals(IMEI, decrypt(os.getString("di")));
        assertEquals(IMSI, decrypt(os.getString("si")));
        // The unique id is the type 3 UUID of the ANDROID_ID's UTF-8 bytes, so it comes out the
        // same on every run with that ANDROID_ID.
        assertEquals(UUID.nameUUIDFromBytes(ANDROID_ID.getBytes(StandardCharsets.UTF_8)).toString(),
                decrypt(read("token_ids_unique_")));
        String installId = decrypt(read("token_ids_install_unique_"));
        // fromString throws if the install id is not in UUID form, which fails the test.
        UUID.fromString(installId);
        for (String file : new String[]{"token_ids_os_", "token_ids_unique_", "token_ids_install_unique_"}) {
            String stored = read(file);
            // No file contains the plain ANDROID_ID, IMEI or install id anywhere in its stored
            // text.
            assertFalse(file, stored.contains(ANDROID_ID) || stored.contains(IMEI) || stored.contains(installId));
        }
        // getAndroidId returns the encrypted ai exactly as stored, not the plain id.
        assertEquals(os.getString("ai"), device.getAndroidId());
        assertEquals(Build.MODEL, decrypt(device.getDeviceModel()));

        restart();
        device.initialize(activity);
        // After restart the install id comes back from its file instead of being made again as a
        // new random UUID.
        assertEquals(installId, decrypt(device.getInstallationId()));
        assertEquals(read("token_ids_unique_"), device.getDeviceUUID());
        assertEquals(os.getString("di"), device.getIMEI(activity));
        assertEquals(os.getString("si"), device.getIMSI(activity));

        // unchanged ids leave the file as it is, a changed IMEI replaces the stored one
        File osFile = new File(tokens, "token_ids_os_");
        // With the modification time fixed, any rewrite by the next initialize would move it, so
        // an equal value proves the unchanged file was left alone.
        assertTrue(osFile.setLastModified(1000000000L));
        restart();
        device.initialize(activity);
        assertEquals(1000000000L, osFile.lastModified());
        // A new IMEI on the telephony service: after restart both the getter and the os file hold
        // it, so the current id replaces the stored one.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("860000000000025");
        restart();
        device.initialize(activity);
        assertEquals("860000000000025", decrypt(device.getIMEI(activity)));
        assertEquals("860000000000025", decrypt(new JSONObject(decrypt(read("token_ids_os_"))).getString("di")));

        // a file that cannot be read back is made again
        Files.write(osFile.toPath(), "not a token".getBytes(StandardCharsets.UTF_8));
        restart();
        device.initialize(activity);
        // This equals the ai read earlier because encrypting the same id with the same key and IV
        // yields the same text.
        assertEquals(os.getString("ai"), device.getAndroidId());
        assertEquals(ANDROID_ID, decrypt(new JSONObject(decrypt(read("token_ids_os_"))).getString("ai")));
    }

    /** Before initialize fills the slots, IMEI and IMSI come in the stored form on every call. */
    @Test
    public void imeiAndImsiAreTheStoredFormFromTheFirstCall() {
        LazyDevice device = LazyDevice.getInstance();
        // Putting null empties the IMEI and IMSI slots, so both getters must fetch the ids from
        // the telephony service.
        device.put(LazyDevice.IMEI, null);
        device.put(LazyDevice.IMSI, null);
        for (int call = 0; call < 2; call++) {
            assertEquals(IMEI, decrypt(device.getIMEI(activity)));
            assertEquals(IMSI, decrypt(device.getIMSI(activity)));
        }
    }

    /** The listener set for the permission request hears what was granted and denied. */
    @Test
    public void permissionResultsReachTheListener() {
        final List<String> heard = new ArrayList<String>();
        // Built with PermissionManager.PERMISSIONS, the list the results are reported against.
        PermissionListener listener = new PermissionListener(PermissionManager.PERMISSIONS) {
            @Override
            public void onPermissionGranted(String[] permissions) {
                heard.add("granted " + Arrays.toString(permissions));
            }

            @Override
            public void onPermissionDenied(String[] permissions) {
                heard.add("denied " + Arrays.toString(permissions));
            }

            @Override
            public void onPermissionNeverAskAgain(String[] permissions) {
                heard.add("never ask");
            }

            @Override
            public void onPermissionRationale(String[] permissions) {
                heard.add("rationale");
            }
        };
        PermissionManager.setListener(listener);
        // The results are given as denied then granted, yet the listener hears the grant first,
        // then the denial, then never ask.
        PermissionManager.handleRequestResult(activity, 65295,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals("[granted [" + Manifest.permission.READ_PHONE_STATE + "], denied ["
                + Manifest.permission.WRITE_EXTERNAL_STORAGE + "], never ask]", heard.toString());
    }
}
