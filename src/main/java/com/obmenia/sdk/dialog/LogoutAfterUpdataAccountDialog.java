/*
 * After a password change, shows a non-cancelable notice that counts down and then logs the user
 * out. initView starts a Timer ticking every second from no delay. Each tick posts the label
 * update to the UI thread, and once countdown is negative it cancels the timer and posts the
 * logout: the optional LogoutCallback, the BeApi logout, then dismiss. Tapping the label does the
 * same at once. setMessage and setCallback must be called before the view is built, because
 * initView reads both.
 */
package com.obmenia.sdk.dialog;

import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.obmenia.sdk.BeApi;
import com.obmenia.sdk.dialog.callback.LogoutCallback;
import com.obmenia.sdk.utils.RUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @ClassName: LogoutAfterUpdataAccountDialog
 * @Description: 密码修改成功后倒计时自动退出当前登录账号
 */

public class LogoutAfterUpdataAccountDialog extends BaseDialogFragment {
    private TextView titleView;
    private TextView notifyView;
    private TextView backLoginView;
    /**
     * One Timer per instance. A cancelled Timer cannot schedule again, and onDestroyView sets this
     * field to null.
     */
    private Timer timer = new Timer();
    /**
     * Written by the posted UI runnables and read and reset on the timer thread.
     */
    private int countdown = 3;
    private String message;
    private LogoutCallback callback;

    public LogoutAfterUpdataAccountDialog() {
        super();
    }

    public void setMessage(String msg) {
        this.message = msg;
    }

    public void setCallback(LogoutCallback callback) {
        this.callback = callback;
    }

    @Override
    public void initView(View view) {
        titleView = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"));
        backLoginView = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_back_login"));
        notifyView = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_back_login_notify"));
        titleView.setText("修改密码");
        backLoginView.setText("返回登录(" + countdown + "s" + ")");
        try {
            // If each posted update runs before the next tick, the label reads 3, 2, 1 and 0 at 0
            // to 3 s, countdown reaches -1, and the tick at about 4 s finds it negative.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    backLoginView.post(new Runnable() {
                        @Override
                        public void run() {
                            backLoginView.setText("返回登录(" + countdown + "s" + ")");
                            countdown--;
                        }
                    });
                    if (countdown < 0) {
                        countdown = 3;
                        // Stops later ticks; the current run still finishes and posts the logout.
                        timer.cancel();
                        backLoginView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) callback.onLogout();
                                BeApi.getInstance().logout(getActivity());
                                dismissAllowingStateLoss();
                            }
                        });
                    }
                }
            }, 0, 1000);
        } catch (Exception e) {
            e.printStackTrace();
            dismissAllowingStateLoss();
        }
        // With cancelable off, neither Back nor an outside touch closes the dialog; only the
        // logout paths do.
        setCancelable(false);
        // A null or empty message keeps the layout's own notice text.
        if (!TextUtils.isEmpty(message)) notifyView.setText(message);
        backLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) callback.onLogout();
                BeApi.getInstance().logout(getActivity());
                dismissAllowingStateLoss();
                // Stops the countdown so the timer cannot run the logout a second time.
                if (timer != null) timer.cancel();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (timer != null) timer.cancel();
            timer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        // getWindowManager is called on mContext, so mContext must be an Activity here.
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Both branches size from the longer side: 1920x1080 in landscape and 1080x1920 in
            // portrait both give 864 by 672 px.
            if (dm.widthPixels > dm.heightPixels) {
                getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.45), (int) (dm.widthPixels * 0.35));
            } else {
                getDialog().getWindow().setLayout((int) (dm.heightPixels * 0.45), (int) (dm.heightPixels * 0.35));
            }

        }
    }
    @Override
    public String getLayoutId() {
        return "buer_dialog_logout_afterupdataaccount";
    }
}
