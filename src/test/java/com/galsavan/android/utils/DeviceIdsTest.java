package com.galsavan.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.galsavan.android.base.crypto.CipherDES;
import com.galsavan.android.fusion.network.security.CipherKeys;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * J37 (device part): LazyDevice keeps the device ids DES-encrypted in the fusion token files and
 * reads the same ids back after a restart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceIdsTest {

    private static final String ANDROID_ID = "a1b2c3d4e5f60718";
    private static final String IMEI = "860000000000017";
    private static final String IMSI = "460001234567890";

    private Activity activity;
    private File tokens;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId(IMEI);
        shadowOf(activity.getSystemService(TelephonyManager.class)).setSubscriberId(IMSI);
        tokens = new File(activity.getFilesDir().getParent(), "fusion/files");
        restart();
    }

    /** A new process: DeviceTokens' ids are held in statics until it reads the files again. */
    private static void restart() throws Exception {
        for (String name : new String[]{"androidIdValue", "deviceIdValue", "simIdValue", "installIdValue", "uniqueIdValue"}) {
            Field f = DeviceTokens.class.getDeclaredField(name);
            f.setAccessible(true);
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

        JSONObject os = new JSONObject(decrypt(read("token_ids_os_")));
        assertEquals(ANDROID_ID, decrypt(os.getString("ai")));
        assertEquals(IMEI, decrypt(os.getString("di")));
        assertEquals(IMSI, decrypt(os.getString("si")));
        assertEquals(UUID.nameUUIDFromBytes(ANDROID_ID.getBytes(StandardCharsets.UTF_8)).toString(),
                decrypt(read("token_ids_unique_")));
        String installId = decrypt(read("token_ids_install_unique_"));
        UUID.fromString(installId);
        for (String file : new String[]{"token_ids_os_", "token_ids_unique_", "token_ids_install_unique_"}) {
            String stored = read(file);
            assertFalse(file, stored.contains(ANDROID_ID) || stored.contains(IMEI) || stored.contains(installId));
        }
        assertEquals(os.getString("ai"), device.getAndroidId());
        assertEquals(Build.MODEL, decrypt(device.getDeviceModel()));

        restart();
        device.initialize(activity);
        assertEquals(installId, decrypt(device.getInstallationId()));
        assertEquals(read("token_ids_unique_"), device.getDeviceUUID());
        assertEquals(os.getString("di"), device.getIMEI(activity));
        assertEquals(os.getString("si"), device.getIMSI(activity));
    }
}
