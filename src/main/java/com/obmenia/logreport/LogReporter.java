/*
 * Declares the reporting hooks a logging or analytics backend must supply: activity lifecycle
 * events, login and logout, order and payment results, registration outcomes, and free-form events
 * and data. A caller holds a LogReporter and invokes the hook that matches each SDK event. No
 * shared state is defined here and no call order is enforced. Several hooks are protected, so only
 * this package or subclasses can invoke them.
 */
package com.obmenia.logreport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obmenia.PayParams;
import com.obmenia.UserExtraData;
import com.obmenia.sdk.model.LoginReturn;

import java.util.Map;

public abstract class LogReporter {
    /**
     * Nothing here forces this to run before the other hooks; any required ordering is up to the
     * caller.
     */
    public abstract void initLogReport(Context context);

    public abstract void onPauseReport(Activity activity);

    public abstract void onCreateReport(Context context);

    /**
     * Protected, like onStopReport, onRestartReport, onDestroyReport and
     * onRequestPermissionsResultReport, so code outside this package cannot call it through a
     * LogReporter reference.
     */
    protected abstract void onNewIntentReport(Intent intent);

    public abstract void onReportInterval(String eventId, Object... params);

    public abstract void onResumeReport(Activity activity);

    public abstract void onEventReport(Object event);

    public abstract void onLoginReport(LoginReturn loginReturn);

    public abstract void onLogoutReport();

    public abstract void onGetOrderReport(PayParams payParams);

    public abstract void onRegisterReport(Activity activity, String desc);

    /**
     * The result text and the succ flag are passed separately, so an implementation can branch on
     * success without parsing the result.
     */
    public abstract void onPayReport(PayParams payParams, String result, boolean succ);

    public abstract void onReportRightNow(String eventId, Object... params);

    public abstract void setDataObeject(Object object);

    public abstract void setData(Map<String, Object> map);

    protected abstract void onStopReport(Activity activity);

    public abstract void onConfigurationChangedReport(Configuration newConfig);

    /**
     * Takes an int code plus text, unlike onRegisterReport, which takes an Activity and a
     * description.
     */
    public abstract void onRegisterErrorReport(int platformCode, String result);

    public abstract void retSetUrl();

    public abstract void onExitResult();

    public abstract void onActivityResultReport(int requestCode, int resultCode, Intent data);

    protected abstract void onRequestPermissionsResultReport(int requestCode, String[] permissions, int[] grantResults);

    protected abstract void onRestartReport(Activity activity);

    public abstract void onSaveInstanceStateReport(Bundle outState);

    public abstract void submitExtendData(Activity activity, UserExtraData details);

    protected abstract void onDestroyReport(Activity activity);

    public abstract void onRetainReport(Context context);
}
