/*
 * Builds statistics forms and posts them through ApiClient.report, each under a fresh sequence
 * number. Every form starts with the app and channel fields from FusionSDK. It then adds either
 * device identifiers and screen metrics, or the role and server fields of an ExtraParameters. send
 * puts the number in a statistics group before posting and removes it on either outcome, so
 * finished reports do not stay in the SequenceNumber registry.
 */
package com.galsavan.android.report;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.galsavan.android.common.network.NetworkListener;
import com.galsavan.android.fusion.FusionSDK;
import com.galsavan.android.fusion.api.ApiClient;
import com.galsavan.android.fusion.open.network.SequenceNumber;
import com.galsavan.android.fusion.open.parameters.ExtraParameters;
import com.galsavan.android.utils.LazyDevice;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Statistics for the fusion server: the device when the SDK starts (mode 0) or when the Miit ids
 * arrive (mode 1), and role data on every submitExtraData. The answers are only logged.
 */
public class DataReporter {

    private static final String TAG = "DataReporter";

    private DataReporter() {
    }

    public static void reportDevice(Activity activity, int mode) {
        LazyDevice device = LazyDevice.getInstance();
        // appFields returns a new LinkedHashMap, so the device fields follow the app fields in a
        // stable order.
        Map<String, String> form = appFields();
        form.put("mode", String.valueOf(mode));
        form.put("uuid", device.getDeviceUUID());
        form.put("installationId", device.getInstallationId());
        form.put("androidId", device.getAndroidId());
        form.put("imei", device.getIMEI(activity));
        form.put("imsi", device.getIMSI(activity));
        form.put("model", device.getDeviceModel());
        form.put("osVersion", device.getAndroidOSVersion());
        form.put("sdkVersion", String.valueOf(device.getAndroidSDKVersion()));
        form.put("mac", device.getWifiMacAddress(activity));
        form.put("oaid", device.getOAID());
        form.put("widthPixels", String.valueOf(device.getWidthPixels()));
        form.put("heightPixels", String.valueOf(device.getHeightPixels()));
        form.put("densityDpi", String.valueOf(device.getDensityDpi()));
        form.put("adFileId", device.getADFileId());
        form.put("adPackageId", device.getADPackageId());
        // Any mode other than 0 is filed under the type-1 group, so mode 2 is grouped like mode 1.
        int group = mode == 0 ? SequenceNumber.GROUP_STATISTICS_START_TYPE_0_REQUEST
                : SequenceNumber.GROUP_STATISTICS_START_TYPE_1_REQUEST;
        // The form is sent even if some device getters returned null; ApiClient posts such values
        // as empty strings.
        send(ApiClient.API_STAT_DEVICE, form, group);
    }

    public static void reportExtraData(String uid, ExtraParameters parameters) {
        Map<String, String> form = appFields();
        form.put("uid", uid);
        form.put("uuid", LazyDevice.getInstance().getDeviceUUID());
        // Numeric fields become strings through String.valueOf, so a data type of 3 is sent as
        // "3".
        form.put("dataType", String.valueOf(parameters.getDataType()));
        form.put("roleId", parameters.getRoleId());
        form.put("roleName", parameters.getRoleName());
        form.put("roleLevel", parameters.getRoleLevel());
        form.put("roleVip", parameters.getRoleVip());
        form.put("roleBalance", parameters.getRoleBalance());
        form.put("roleSociaty", parameters.getRoleSociaty());
        form.put("roleCreateTime", String.valueOf(parameters.getRoleCreateTime()));
        form.put("roleLevelUpTime", String.valueOf(parameters.getRoleLevelUpTime()));
        form.put("serverId", parameters.getServerId());
        form.put("serverName", parameters.getServerName());
        send(ApiClient.API_STAT_ROLE, form, SequenceNumber.GROUP_STATISTICS_ROLE_EXTRA_REQUEST);
    }

    /**
     * Reads the app id, key and channels from the FusionSDK singleton at call time. A report sent
     * before these are set carries whatever the SDK holds at that moment.
     */
    private static Map<String, String> appFields() {
        FusionSDK sdk = FusionSDK.getInstance();
        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("appId", String.valueOf(sdk.getAppId()));
        form.put("appKey", sdk.getAppKey());
        form.put("channelId", String.valueOf(sdk.getChannelId()));
        form.put("subChannelId", String.valueOf(sdk.getSubChannelId()));
        // The version code comes from a static FusionSDK method, not from the instance.
        form.put("versionCode", String.valueOf(FusionSDK.versionCode()));
        form.put("accessSdkVersion", sdk.getAccessSdkVersionCode());
        return form;
    }

    private static void send(final String api, Map<String, String> form, int group) {
        // Each report takes its own number from SequenceNumber.
        int sequenceNumber = SequenceNumber.getInstance().getSequenceNumber();
        // Registering before ApiClient.report means the group entry exists when the Call is linked
        // to the number.
        SequenceNumber.getInstance().addSequenceNumber(sequenceNumber, group);
        // api is final so that the anonymous listener can log it.
        ApiClient.report(api, form, sequenceNumber, new NetworkListener() {
            @Override
            public void onFinish(int sequenceNumber, Object result, Bundle extra) {
                // Removing the number on both success and failure keeps completed reports out of
                // the group.
                SequenceNumber.getInstance().removeSequenceNumber(sequenceNumber);
                Log.i(TAG, "# >>> [F] reported: " + api);
            }

            @Override
            public void onError(int sequenceNumber, int code, String desc, Bundle extra) {
                SequenceNumber.getInstance().removeSequenceNumber(sequenceNumber);
                Log.w(TAG, "# >>> [F] report failed: " + api + " - " + desc + "(" + code + ")");
            }
        });
    }
}
