/*
 * Gives a no-op body to most LogReporter hooks, so a concrete reporter overrides only the events
 * it needs and every hook left alone does nothing when called. Seven abstract methods stay open
 * and must still be written by any subclass: initLogReport, onResumeReport, onLoginReport,
 * onGetOrderReport, onRegisterReport, onPayReport and onRegisterErrorReport.
 */
package com.obmenia.logreport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obmenia.PayParams;
import com.obmenia.UserExtraData;

import java.util.Map;

public abstract class LogReportAdapter extends LogReporter {

    @Override
    public void onPauseReport(Activity activity) {

    }

    @Override
    public void onCreateReport(Context context) {

    }

    @Override
    protected void onNewIntentReport(Intent intent) {

    }

    @Override
    public void onReportInterval(String eventId, Object... params) {

    }

    @Override
    public void onEventReport(Object event) {

    }

    @Override
    public void onLogoutReport() {

    }

    /**
     * Declared here rather than in LogReporter, so it carries no override and is reachable only
     * through a LogReportAdapter reference; by default it does nothing.
     */
    public void onPayEmulatedReport(PayParams payParams, String result, boolean succ) {

    }

    @Override
    public void onReportRightNow(String eventId, Object... params) {

    }

    @Override
    public void setDataObeject(Object object) {

    }

    @Override
    public void setData(Map<String, Object> map) {

    }

    @Override
    protected void onStopReport(Activity activity) {

    }

    @Override
    public void onConfigurationChangedReport(Configuration newConfig) {

    }

    @Override
    public void retSetUrl() {

    }

    @Override
    public void onExitResult() {

    }

    @Override
    public void onActivityResultReport(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Widened from protected in LogReporter to public, which Java permits for an override, so any
     * class can call it on an adapter reference.
     */
    @Override
    public void onRequestPermissionsResultReport(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    protected void onRestartReport(Activity activity) {

    }

    @Override
    public void onSaveInstanceStateReport(Bundle outState) {

    }

    @Override
    public void submitExtendData(Activity activity, UserExtraData details) {
    }

    /**
     * Stays protected, as in LogReporter, so only this package and subclasses can call it.
     */
    @Override
    protected void onDestroyReport(Activity activity) {

    }

    @Override
    public void onRetainReport(Context context) {

    }
}
