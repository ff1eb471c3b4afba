/*
 * Shows a customer-contact dialog whose options come from a server request. initView binds the
 * views and click handlers, then loadKfInfo posts the "kf" request behind a progress dialog. On
 * success, applyKfResult stores the KfResult in kfResult. For each of the four options, it either
 * keeps the option visible or disables it and fades it out, depending on whether the option's info
 * value is empty or "0". onClick then reads kfResult to dial, open a link, start the web page or
 * join the group, so a click before any response arrives ends in the "数据异常" toast.
 */
package com.obmenia.sdk.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmenia.BeSdk;
import com.obmenia.demo.eventbus.RedDotEvent;
import com.obmenia.logreport.LogReporter2;
import com.obmenia.sdk.activity.CommonWebActivity;
import com.obmenia.sdk.anim.DialogAnimatorListener;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.KfResult;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.SPUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.obmenia.sdk.widget.LoadingDialog;
import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 联系客服界面
 */

public class ContactCustomerServicesDialog extends BaseDialogFragment implements View.OnClickListener {


    private TextView tvCallPhone;
    private TextView tvAddQq;
    private TextView tvAddQqGroup;
    private TextView tvUnused;
    /**
     * Stays null until the "kf" request succeeds; every click path and joinQqGroup check it before
     * reading its info.
     */
    private KfResult kfResult;
    private ImageView ivClose;
    private RelativeLayout rlContactOnline;
    /**
     * Shown or hidden from the "isRedPoint" argument when the result is applied, and hidden again
     * once online contact is opened.
     */
    private ImageView ivContactOnlineRedDot;


    @Override
    public void initView(View view) {
        ((TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"))).setText("联系客服");
        ivClose = (ImageView) view.findViewById(RUtils.addRInfo("id", "buer_iv_close_dia"));
        ivClose.setOnClickListener(this);
        tvCallPhone = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_call_phone"));
        tvCallPhone.setOnClickListener(this);
        tvAddQq = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_add_qq"));
        tvAddQq.setOnClickListener(this);
        rlContactOnline = (RelativeLayout) view.findViewById(RUtils.addRInfo("id", "buer_rl_contact_online"));
        rlContactOnline.setOnClickListener(this);
        ivContactOnlineRedDot = (ImageView) view.findViewById(RUtils.addRInfo("id", "buer_iv_contact_online_reddot"));
        tvAddQqGroup = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_add_qq_group"));
        tvAddQqGroup.setOnClickListener(this);
        onInflateFinishReport(view, "540");

        // Runs after every view is bound, because the callback writes to these fields.
        loadKfInfo();
    }


    private void loadKfInfo() {
        HttpUtils.getInstance().postBASE_URL()
                .addDo("kf")
                .isShowprogressDia(mContext, true, "正在请求数据")
                .build()
                .execute(new CallBackAdapter<KfResult>(KfResult.class) {
                    @Override
                    protected void onNext(KfResult data) {
                        // The loading dialog is closed by hand on both the success and error
                        // paths, since the request was built with isShowprogressDia.
                        LoadingDialog.cancelDialogForLoading();

                        applyKfResult(data);
                    }

                    @Override
                    protected void onErrorAfterToast(int code, String message, String rawData) {
                        // Nothing else changes on error: the options keep their layout state and
                        // kfResult stays null.
                        LoadingDialog.cancelDialogForLoading();
                    }
                });
    }

    private void applyKfResult(KfResult result) {
        kfResult = result;
        // An option counts as absent when its value is empty or the literal "0". For example,
        // pyq_url "0" disables the group button and fades its alpha from 1 to 0 over 300 ms.
        if (TextUtils.isEmpty(result.getInfo().getPyq_url()) || result.getInfo().getPyq_url().equals("0")) {
            // 加群不存在
            tvAddQqGroup.setEnabled(false);

            final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(tvAddQqGroup, "alpha", 1f, 0f).setDuration(300);
            // The view becomes GONE only after the fade ends, so the layout collapses after the
            // animation; the listener then removes itself from the animator.
            alphaAnimator.addListener(new DialogAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    tvAddQqGroup.setVisibility(View.GONE);
                    alphaAnimator.removeListener(this);
                }
            });
            alphaAnimator.start();
        } else {
            // 加群存在
            SPUtils.put(BeSdk.getInstance().getApplication(), "QQ_GROUP", result.getInfo().getPyq_url());
            tvAddQqGroup.setVisibility(View.VISIBLE);

        }
        // Same empty-or-"0" rule, applied to the kfq value for the add-QQ button.
        if (TextUtils.isEmpty(result.getInfo().getKfq()) || result.getInfo().getKfq().equals("0")) {
            // 加QQ不存在
            tvAddQq.setEnabled(false);

            ObjectAnimator.ofFloat(tvAddQq, "alpha", 1f, 0f).setDuration(300).start();
            final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(tvAddQq, "alpha", 1f, 0f).setDuration(300);
            alphaAnimator.addListener(new DialogAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    tvAddQq.setVisibility(View.GONE);
                    alphaAnimator.removeListener(this);

                }
            });
            alphaAnimator.start();
        } else {
            tvAddQq.setVisibility(View.VISIBLE);
        }
        // Same rule, applied to the kft value for the call button.
        if (TextUtils.isEmpty(result.getInfo().getKft()) || result.getInfo().getKft().equals("0")) {
            // 打电话不存在
            tvCallPhone.setEnabled(false);

            final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(tvCallPhone, "alpha", 1f, 0f).setDuration(300);
            alphaAnimator.addListener(new DialogAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    tvCallPhone.setVisibility(View.GONE);
                    alphaAnimator.removeListener(this);

                }
            });
            alphaAnimator.start();
        } else {
            tvCallPhone.setVisibility(View.VISIBLE);
        }

        // Same rule, applied to contactURL for the online-contact row.
        if (TextUtils.isEmpty(result.getInfo().getContactURL()) || result.getInfo().getContactURL().equals("0")) {
            // 在线联系不存在
            rlContactOnline.setEnabled(false);

            final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(rlContactOnline, "alpha", 1f, 0f).setDuration(300);
            alphaAnimator.addListener(new DialogAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    rlContactOnline.setVisibility(View.GONE);
                    alphaAnimator.removeListener(this);
                }
            });
            alphaAnimator.start();
            Bundle arguments = getArguments();
            // The red dot is hidden only when arguments exist and "isRedPoint" is false;
            // getBoolean returns false for a missing key. With no arguments at all, the dot keeps
            // its layout state.
            if (arguments != null && arguments.getBoolean("isRedPoint") == false) {
                ivContactOnlineRedDot.setVisibility(View.GONE);
            }
        } else {

            rlContactOnline.setVisibility(View.VISIBLE);
            Bundle arguments = getArguments();
            // The dot is shown only when arguments carry "isRedPoint" as true.
            if (arguments != null && arguments.getBoolean("isRedPoint")) {
                ivContactOnlineRedDot.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Views are matched by reference against the fields set in initView; the close icon is the
        // only one that sends no report.
        if (v == tvCallPhone) {
            LogReporter2.getInstance().report("550");
            try {
                if (kfResult == null || kfResult.getInfo() == null || TextUtils.isEmpty(kfResult.getInfo().getKft())) {
                    ToastUtils.toastShow(mContext, "数据异常");
                } else {
                    // 系统默认的action，用来打开默认的电话界面
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" +
                            kfResult.getInfo().getKft()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);


                    // After the dialer is started, the package manager is asked which activities
                    // match the intent, and "560" is reported only if at least one does.
                    List<ResolveInfo> activities = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL);
                    if (activities != null && activities.size() > 0) {
                        LogReporter2.getInstance().report("560");
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Intent.ACTION_DIAL:  " + e.getMessage().toString());
                // Any exception from building or starting the intent, such as no activity handling
                // it, ends in this toast.
                ToastUtils.toastShow(mContext, "该设备暂不支持电话功能");
            }
        } else if (v == tvAddQq) {
            LogReporter2.getInstance().report("570");
            try {

                // Opens kfq_url rather than kfq; kfq only decides whether the button is shown.
                if (kfResult == null || kfResult.getInfo() == null || TextUtils.isEmpty(kfResult.getInfo().getKfq_url())) {
                    ToastUtils.toastShow(mContext, "数据异常");
                    return;
                }

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(kfResult.getInfo().getKfq_url()));
                startActivity(intent);
                List<ResolveInfo> activities = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL);
                if (activities != null && activities.size() > 0) {
                    // Sent only when at least one activity matches the view intent.
                    LogReporter2.getInstance().report("580");
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.toastShow(mContext, "未安装手Q或安装的版本不支持");
            }

        } else if (v == rlContactOnline) {
            LogReporter2.getInstance().report("610");
            if (kfResult == null || kfResult.getInfo() == null || TextUtils.isEmpty(kfResult.getInfo().getContactURL())) {
                ToastUtils.toastShow(mContext, "数据异常");
            } else {
                // Hides the local dot and posts RedDotEvent(false), so EventBus subscribers
                // elsewhere can hide theirs too.
                ivContactOnlineRedDot.setVisibility(View.GONE);

                EventBus.getDefault().post(new RedDotEvent(false));//隐藏客服红点
                // CommonWebActivity receives the contact URL and the code "620" as extras.
                mContext.startActivity(
                        new Intent(mContext, CommonWebActivity.class)
                                .putExtra("url", kfResult.getInfo().getContactURL())
                                .putExtra("action", "620")
                );
            }
        } else if (v == tvAddQqGroup) {
            LogReporter2.getInstance().report("590");
            joinQqGroup();
        } else if (v == ivClose) {
            dismiss();
        }

    }

    /**
     * 通过加群链接呼起手Q申请加群
     */
    private void joinQqGroup() {
        // Only kfResult and its info are checked here; pyq_url is passed to the intent as given.
        if (kfResult == null || kfResult.getInfo() == null) {
            ToastUtils.toastShow(mContext, "数据异常");
            return;
        }

        // The intent carries data and no action, so it is resolved from the URI alone. If
        // startActivity throws, the toast is shown instead.
        Intent intent = new Intent();
        intent.setData(Uri.parse(kfResult.getInfo().getPyq_url()));
        try {
            startActivity(intent);
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            ToastUtils.toastShow(mContext, "未安装手Q或安装的版本不支持");
        }
    }


    @Override
    public String getLayoutId() {
        return "buer_dialog_contact_customer";
    }
}
