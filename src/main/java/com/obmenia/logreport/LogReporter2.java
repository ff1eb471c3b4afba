/*
 * Singleton that turns SDK calls into flat string maps and posts each as a form, adding app id,
 * channel and device id when posting. Every report is built by fields, which sets the event name,
 * the time in seconds and the current user's name if any, then goes through send: while no context
 * is stored it waits in pending, otherwise it is posted at once. initLogReport stores the context,
 * posts "init" on the first call that brings one, and then flushes the queue. Answers are ignored
 * apart from logging errors.
 */
package com.obmenia.logreport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.obmenia.BeSdk;
import com.obmenia.PayParams;
import com.obmenia.SDKParams;
import com.obmenia.UserExtraData;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.BaseData;
import com.obmenia.sdk.model.LoginReturn;
import com.obmenia.sdk.model.SDKUser;
import com.obmenia.sdk.net.http.Callback;
import com.obmenia.sdk.net.http.PostFormBuilder;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.HttpUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The channel SDK's event log: each report is a form POST to the log server with the field
 * "event" (init, login, logout, register, order, pay, pay_recheck, role, exit, error,
 * login_error, register_error, activation, step, action, sdk_event) plus the game id, channel,
 * device id, user name and time. Reports made before init wait and are sent by init or upload.
 * Reporting never throws and nobody waits for the answer.
 */
public class LogReporter2 extends LogReportAdapter {
    public static final String LOG_URL = "http://log.example/api/log.php";

    /**
     * Created lazily under the class lock, so concurrent first calls share one instance.
     */
    private static LogReporter2 instance;
    /**
     * Null until initLogReport gets a context; while null, send queues reports instead of posting,
     * so this field is the switch between the two.
     */
    private Context context;
    /**
     * Reports waiting for a context, in arrival order; the list is also the lock for itself and
     * for the context check in send and upload.
     */
    private final List<Map<String, String>> pending = new ArrayList<>();
    /**
     * Ids already reported through reportOnce in this process; it only grows.
     */
    private final Set<String> reportedOnce = new HashSet<>();

    private LogReporter2() {
    }

    public static synchronized LogReporter2 getInstance() {
        if (instance == null) {
            instance = new LogReporter2();
        }
        return instance;
    }

    /**
     * Called at application start and again at SDK init; "init" is reported once.
     */
    public void init(Context context) {
        initLogReport(context);
    }

    @Override
    public void initLogReport(Context context) {
        // Measured before the assignment, so "init" goes out once, with the first call that
        // supplies a context; earlier calls with a null context send nothing.
        boolean first = this.context == null;
        if (context != null) {
            // Keeps the application context when there is one, so this long-lived singleton does
            // not hold on to an activity.
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        if (first && this.context != null) {
            // Posted directly, since the context is now set, and so ahead of every queued report.
            send(fields("init"));
        }
        // Runs on every call; with a null context or an empty queue upload returns at once.
        upload(this.context);
    }

    /**
     * Sends the reports that waited for init.
     */
    public void upload(Context context) {
        List<Map<String, String>> waiting;
        synchronized (pending) {
            if (this.context == null || pending.isEmpty()) {
                return;
            }
            // Copies and clears under the lock, then posts outside it, so each queued report is
            // taken exactly once and a slow post does not block send.
            waiting = new ArrayList<>(pending);
            pending.clear();
        }
        for (Map<String, String> report : waiting) {
            post(report);
        }
    }

    // ---- activity lifecycle: not reported ----

    public void onPause(Activity activity) {
        onPauseReport(activity);
    }

    public void onResume(Activity activity) {
        onResumeReport(activity);
    }

    /**
     * Overridden with an empty body, so a resume produces no report.
     */
    @Override
    public void onResumeReport(Activity activity) {
    }

    public void onStop(Activity activity) {
        onStopReport(activity);
    }

    public void onDestroy(Activity activity) {
        onDestroyReport(activity);
    }

    public void onRestart(Activity activity) {
        onRestartReport(activity);
    }

    public void onNewIntent(Intent intent) {
        onNewIntentReport(intent);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        onConfigurationChangedReport(newConfig);
    }

    public void onSaveInstanceState(Bundle outState) {
        onSaveInstanceStateReport(outState);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        onRequestPermissionsResultReport(requestCode, permissions, grantResults);
    }

    // ---- SDK events ----

    /**
     * An SDK object event (the logout code 8, a login or register reply): its kind, and the value
     * of a number.
     */
    @Override
    public void onEventReport(Object event) {
        // A null event is dropped without a report.
        if (event == null) {
            return;
        }
        Map<String, String> report = fields("sdk_event");
        // The simple class name gives the kind, e.g. the logout code 8 as an Integer is sent with
        // type "Integer" and value "8".
        report.put("type", event.getClass().getSimpleName());
        // Other objects, such as a login reply, send only their type, not their contents.
        if (event instanceof Number || event instanceof String) {
            report.put("value", String.valueOf(event));
        }
        send(report);
    }

    /**
     * A screen or button of the SDK, by its id ("100", "620", ...).
     */
    public void report(String id) {
        report(id, null);
    }

    public void report(String id, JSONObject params) {
        // Sent as event "action"; params, when given, go as their JSON text under data.
        Map<String, String> report = fields("action");
        report.put("id", id);
        if (params != null) {
            report.put("data", params.toString());
        }
        send(report);
    }

    /**
     * Like report, but each id only once per process.
     */
    public void reportOnce(String id, JSONObject params) {
        synchronized (reportedOnce) {
            // HashSet.add is false for an id already present, so a repeat returns before reporting
            // and its params are dropped; the id stays used even if the first post fails.
            if (!reportedOnce.add(id)) {
                return;
            }
        }
        report(id, params);
    }

    public void reportEvent(String id) {
        reportEvent(id, null);
    }

    public void reportEvent(String id, JSONObject params) {
        // Same shape as report, but under event "event" rather than "action".
        Map<String, String> report = idReport("event", id);
        if (params != null) {
            report.put("data", params.toString());
        }
        send(report);
    }

    public void reportStep(String id) {
        send(idReport("step", id));
    }

    /**
     * "9" = activated now, "10" = activated before.
     */
    public void reportActivation(String id) {
        send(idReport("activation", id));
    }

    public void report(int code, int type, String msg, String requestData, String responseData) {
        // Same as reportError; this overload is chosen by its int arguments, unlike report with a
        // String id.
        reportError(code, type, msg, requestData, responseData);
    }

    public void reportError(int code, int type, String msg, String requestData, String responseData) {
        send(errorReport("error", code, type, msg, requestData, responseData));
    }

    public void reportLoginError(int code, int type, String msg, String requestData, String responseData) {
        send(errorReport("login_error", code, type, msg, requestData, responseData));
    }

    public void reportRegisterError(int code, String msg) {
        onRegisterErrorReport(code, msg);
    }

    @Override
    public void onRegisterErrorReport(int platformCode, String result) {
        Map<String, String> report = fields("register_error");
        report.put("code", String.valueOf(platformCode));
        report.put("msg", result);
        send(report);
    }

    public void reportLogin(LoginReturn loginReturn) {
        onLoginReport(loginReturn);
    }

    @Override
    public void onLoginReport(LoginReturn loginReturn) {
        Map<String, String> report = fields("login");
        // A reply without info still sends a login event carrying only the common fields.
        if (loginReturn != null && loginReturn.getInfo() != null) {
            // These replace the uname that fields took from the current user, if any.
            report.put("uid", loginReturn.getInfo().getUid());
            report.put("uname", loginReturn.getInfo().getUname());
        }
        send(report);
    }

    public void reportLoginUser(Context context, String uname) {
        Map<String, String> report = fields("login_user");
        // The given name replaces any current user's name that fields already put under uname.
        report.put("uname", uname);
        send(report);
    }

    /**
     * A newly registered account.
     */
    public void recordAccount(Context context, String uname) {
        Map<String, String> report = fields("register");
        report.put("uname", uname);
        send(report);
    }

    @Override
    public void onRegisterReport(Activity activity, String desc) {
        // The desc argument becomes the registered user name.
        recordAccount(activity, desc);
    }

    public void reportLogout() {
        onLogoutReport();
    }

    @Override
    public void onLogoutReport() {
        send(fields("logout"));
    }

    public void reportExit() {
        onExitResult();
    }

    @Override
    public void onExitResult() {
        send(fields("exit"));
    }

    public void reportExtraData(Activity activity, UserExtraData data) {
        submitExtendData(activity, data);
    }

    @Override
    public void submitExtendData(Activity activity, UserExtraData data) {
        // A null data sends nothing, while most other reports here go out even with their details
        // missing.
        if (data == null) {
            return;
        }
        Map<String, String> report = fields("role");
        // Only the data type and the server and role fields are sent; the rest of UserExtraData
        // stays out of the report.
        report.put("dataType", String.valueOf(data.getDataType()));
        report.put("serverID", data.getServerID());
        report.put("serverName", data.getServerName());
        report.put("roleID", data.getRoleID());
        report.put("roleName", data.getRoleName());
        report.put("roleLevel", data.getRoleLevel());
        send(report);
    }

    /**
     * The pay dialog opened for the order.
     */
    public void reportOrder(PayParams payParams) {
        onGetOrderReport(payParams);
    }

    @Override
    public void onGetOrderReport(PayParams payParams) {
        // An order report always says success "1" and carries no pay type.
        send(payReport("order", payParams, null, true));
    }

    /**
     * The game got a pay result (success or failure) for the order.
     */
    public void reportPay(PayParams payParams, String payType, boolean succ) {
        onPayReport(payParams, payType, succ);
    }

    @Override
    public void onPayReport(PayParams payParams, String result, boolean succ) {
        // The result text travels as pay_type.
        send(payReport("pay", payParams, result, succ));
    }

    /**
     * The background re-check found the order's state.
     */
    public void reportPayResult(PayParams payParams, String channel, boolean succ) {
        // The channel travels as pay_type under event pay_recheck.
        send(payReport("pay_recheck", payParams, channel, succ));
    }

    // ---- sending ----

    private Map<String, String> idReport(String event, String id) {
        Map<String, String> report = fields(event);
        report.put("id", id);
        return report;
    }

    private Map<String, String> errorReport(String event, int code, int type, String msg, String requestData, String responseData) {
        Map<String, String> report = fields(event);
        report.put("code", String.valueOf(code));
        report.put("type", String.valueOf(type));
        report.put("msg", msg);
        report.put("request", requestData);
        report.put("response", responseData);
        return report;
    }

    private Map<String, String> payReport(String event, PayParams payParams, String payType, boolean succ) {
        Map<String, String> report = fields(event);
        // Order fields are skipped for a null order, but pay_type and success are always put;
        // success is "1" or "0".
        if (payParams != null) {
            report.put("orderID", payParams.getOrderID());
            // Price goes as integer text, e.g. 6 becomes "6".
            report.put("price", String.valueOf(payParams.getPrice()));
            report.put("productId", payParams.getProductId());
            report.put("roleId", payParams.getRoleId());
            report.put("serverId", payParams.getServerId());
        }
        report.put("pay_type", payType);
        report.put("success", succ ? "1" : "0");
        return report;
    }

    private Map<String, String> fields(String event) {
        // Insertion order is kept, so event and time lead and the fields each report adds follow.
        Map<String, String> report = new LinkedHashMap<>();
        report.put("event", event);
        // Taken when the report is built, not when it is posted, so a queued report keeps the time
        // of its event.
        report.put("time", String.valueOf(SDKParams.getCurrentTime()));
        try {
            // Any failure here is swallowed so the report still goes out; uname is then absent, as
            // it is for no user or an empty name.
            SDKUser user = BeSdk.getInstance().getUser();
            if (user != null && !TextUtils.isEmpty(user.getUsername())) {
                report.put("uname", user.getUsername());
            }
        } catch (Exception e) {
        }
        return report;
    }

    private void send(Map<String, String> report) {
        synchronized (pending) {
            // Checked under the lock that upload also takes, so a report is either queued before
            // upload copies the queue or posted directly.
            if (context == null) {
                pending.add(report);
                return;
            }
        }
        post(report);
    }

    private void post(Map<String, String> report) {
        try {
            // App id, channel and device id are read when posting, so queued reports get the
            // values current at flush time, unlike time and uname.
            PostFormBuilder builder = HttpUtils.getInstance().post().url(LOG_URL)
                    .addParams("appid", BaseInfo.gAppId)
                    .addParams("channel", BaseInfo.gChannelId)
                    .addParams("device_id", CommonUtils.getDeviceParams(context))
                    .addMapParams(report);
            // The reply goes to a callback that ignores success and only logs errors; nothing
            // retries, so a failed report is lost.
            builder.build().execute(new Callback<BaseData>(BaseData.class) {
                @Override
                protected void onNext(BaseData data) {
                }

                @Override
                protected void onError(int code, String msg, String raw) {
                    Log.e("log report " + code + " " + msg);
                }
            });
        } catch (Throwable e) {
            // Catches Throwable, so even errors raised while building the request stay here
            // instead of reaching the caller.
            Log.e("log report not sent: " + e);
        }
    }
}
