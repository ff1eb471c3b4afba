/*
 * Shows an order confirmation dialog for the PayParams held by BuerSdkController, lets the user
 * pick the WX or ZFB pay type, and drives the payment through three server calls. startPay asks
 * which channel to use; requestPay fetches the pay parameters and opens WebReActivity or
 * AliPayLauncher. queryPayResult checks the order status after a PayResultEvent or a return from
 * the web page. Outcomes go back through BeSdk.onPayResult before the dialog dismisses itself. The
 * steps share static state: BaseInfo.PayType holds the chosen type, and the Constants flags track
 * whether the dialog is showing and whether a web payment is pending. The dialog must be created
 * through show, because initView reads the arguments Bundle that show fills in.
 */
package com.obmenia.sdk.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmenia.BeSdk;
import com.obmenia.PayParams;
import com.obmenia.connect.BuerSdkController;
import com.obmenia.demo.eventbus.PayResultEvent;
import com.obmenia.logreport.LogReporter2;
import com.obmenia.sdk.AliPayLauncher;
import com.obmenia.sdk.activity.WebReActivity;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.PayDoPlatform;
import com.obmenia.sdk.model.PayOrderResult;
import com.obmenia.sdk.model.PayParamsResult;
import com.obmenia.sdk.model.PmdResult;
import com.obmenia.sdk.model.WebPayPayquery;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.ClickGuard;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.Constants;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.obmenia.sdk.widget.LoadingDialog;
import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Click handling for the close button and both pay rows goes through this one listener; onClick
 * tells them apart by comparing view references.
 */
public class PayDialog extends BaseDialogFragment implements View.OnClickListener {

    private LinearLayout zfbPayLayout;
    private LinearLayout wxPayLayout;
    private TextView priceText, gameNameText, serviceNameText, gameHintText, scanText;
    private PayParams payParams;
    private LinearLayout roleInfoLayout;
    private LinearLayout priceLayout;
    private LinearLayout notifyLayout;
    private LinearLayout scanLayout;
    private LinearLayout paySelectLayout, paySelectContent;
    private ImageView scanImage, notifyImage, closeButton;
    private TextView notifyText, priceDiscountText;
    private AnimationDrawable notifyAnimation;
    private AliPayLauncher aliPayLauncher;
    private LoadingDialog loadingDialog;
    private final String ALIPAY_TYPE = "ZFB";
    private final String WX_TYPE = "WX";
    /**
     * Bundle key under which show stores the DiscountBean and initView reads it back.
     */
    private static final String ORDER_RESULT_KEY = "payorderresult";

    public PayDialog() {
    }

    @Override
    public void initView(View view) {
        // Cleared each time the dialog builds its view, so a flag left from an earlier payment
        // does not carry over.
        Constants.ISPAYCALLBACK = false;
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back reports cancel code 33 and closes. Returning true consumes the key, so the
                // default cancel is not also run.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Log.i("onkeydown");
                    BeSdk.getInstance().onPayResult(33, "pay cancel", payParams);
                    dismiss();
                    return true;
                }

                // The menu key is swallowed with no action; every other key returns false and is
                // handled normally.
                return keyCode == KeyEvent.KEYCODE_MENU;
            }
        });
        // Needed for onEventMainThread to receive PayResultEvent; the matching unregister is in
        // onDestroyView.
        EventBus.getDefault().register(this);
        getDialog().setCanceledOnTouchOutside(false);
        loadOrder();
        notifyLayout = (LinearLayout) view.findViewById(RUtils.addRInfo("id", "buer_ll_notify"));
        TextView topTitleText = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"));
        topTitleText.setText("确认订单");

        notifyText = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_notify"));
        scanLayout = (LinearLayout) view.findViewById(RUtils.addRInfo("id", "buer_ll_saoma"));
        paySelectLayout = (LinearLayout) view.findViewById(RUtils.addRInfo("id", "buer_ll_pay_select"));
        paySelectContent = (LinearLayout) view.findViewById(RUtils.addRInfo("id", "buer_ll_pay_select_content"));
        scanText = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_saoma"));
        notifyImage = (ImageView) view.findViewById(RUtils.addRInfo("id", "buer_iv_pay_notify"));
        scanImage = (ImageView) view.findViewById(RUtils.addRInfo("id", "buer_iv_saoma"));
        // The drawable is only attached here; the animation starts once loadNotice gets a
        // successful reply.
        notifyAnimation = (AnimationDrawable) getResources().getDrawable(RUtils.addRInfo("drawable", "buer_pay_notify_anim"));
        notifyImage.setImageDrawable(notifyAnimation);
        // The notice request runs only for a logged-in user with a non-empty username and session
        // id. Otherwise the notice area stays as the layout defines it.
        if (BeSdk.getInstance().getUser() != null && !TextUtils.isEmpty(BeSdk.getInstance().getUser().getUsername()) && !TextUtils.isEmpty(BeSdk.getInstance().getUser().getSessionId())) {
            loadNotice();
        }


        closeButton = (ImageView) view.findViewById(RUtils.addRInfo("id", "buer_iv_close_dia"));
        closeButton.setOnClickListener(this);
        roleInfoLayout = (LinearLayout) view.findViewById(RUtils.addRInfo("id", "buer_ll_roleinfo"));
        priceLayout = (LinearLayout) view.findViewById(RUtils.addRInfo("id", "buer_ll_price"));
        serviceNameText = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_service_name"));
        serviceNameText.setOnClickListener(this);
        gameNameText = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_game_name"));
        priceText = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_price"));
        gameHintText = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_game_hint"));
        priceDiscountText = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_price_discount"));
        wxPayLayout = (LinearLayout) view.findViewById(RUtils.addRInfo("id", "buer_ll_wxpay"));
        wxPayLayout.setOnClickListener(this);
        zfbPayLayout = (LinearLayout) view.findViewById(RUtils.addRInfo("id", "buer_ll_zfbpay"));
        zfbPayLayout.setOnClickListener(this);

        payParams = BuerSdkController.getInstance().getPayParams();
        // This default text is replaced by the discounted amount when the discount branch below
        // applies.
        priceText.setText("金额：" + payParams.getPrice() + "元");
        serviceNameText.setText("【" + payParams.getServerName() + "】- ");
        gameHintText.setText(payParams.getProductDesc());
        gameNameText.setText(payParams.getRoleName());
        LogReporter2
                .getInstance().reportOrder(payParams);
        if (priceDiscountText != null) {
            // Arguments are only set by show. The discount bean may be null, and then only the
            // plain price is shown.
            Bundle args = getArguments();
            PayOrderResult.DiscountBean discountBean = (PayOrderResult.DiscountBean) args.get(ORDER_RESULT_KEY);
            // Only has_discount equal to 1 counts as a discount. Then the label appears and
            // priceText shows after_discount_money as given, without the "金额：…元" wrapping.
            if (discountBean != null && discountBean.getHas_discount() == 1) {
                priceDiscountText.setVisibility(View.VISIBLE);
                priceDiscountText.setText(discountBean.getDiscount_label());
                priceText.setText(discountBean.getAfter_discount_money());
            } else {
                priceDiscountText.setVisibility(View.GONE);
            }
        }
        // Reports that the view has inflated, with the order id JSON and the tag "12".
        onInflateFinishReport(view, true, buildOrderJson(payParams.getOrderID()), "12");
        // Created last; it is used only when requestPay gets the AliAppOfficial op.
        aliPayLauncher = new AliPayLauncher(getActivity());
    }

    /**
     * 创建并显示支付对话框
     */
    public static final PayDialog show(Activity activity, String platform, PayOrderResult.DiscountBean discountBean) {
        // A fresh fragment is created on each call. It is not yet added, visible or removing, so
        // the add branch is the one that runs.
        PayDialog payDialog = new PayDialog();
        Bundle args = new Bundle();
        args.putSerializable(ORDER_RESULT_KEY, discountBean);
        args.putString("PLATFORM", platform);
        payDialog.setArguments(args);
        if (payDialog.isAdded() || payDialog.isVisible() || payDialog.isRemoving()) {
            activity.getFragmentManager().beginTransaction().show(payDialog).commitAllowingStateLoss();
        } else {
            // commitAllowingStateLoss lets the dialog be added even after the activity has saved
            // its state, at the cost of the transaction possibly being lost on restore.
            activity.getFragmentManager().beginTransaction().add(payDialog, "payDialog").commitAllowingStateLoss();
        }
        return payDialog;
    }

    private void loadOrder() {
        // Reads the current order from the controller; the dialog keeps no copy of its own beyond
        // this reference.
        payParams = BuerSdkController.getInstance().getPayParams();
    }

    private void loadNotice() {
        HttpUtils.getInstance().postBASE_URL()
                .addDo("pmd")
                .build()
                .execute(new CallBackAdapter<PmdResult>(PmdResult.class) {
                    @Override
                    protected void onErrorAfterToast(int code, String msg, String raw) {
                        // On a failed request the whole notice area is hidden but still takes up
                        // its space.
                        notifyLayout.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    protected void onNext(PmdResult pmdResult) {

                        // The animation starts on any successful reply, even when no title is
                        // shown.
                        notifyAnimation.start();
                        if (pmdResult.getInfo() != null && !TextUtils.isEmpty(pmdResult.getInfo().getTitle())) {
                            notifyLayout.setVisibility(View.VISIBLE);
                            notifyText.setText(pmdResult.getInfo().getTitle());
                        } else {
                            // With no title only the text is hidden; notifyLayout keeps whatever
                            // visibility it already had.
                            notifyText.setVisibility(View.INVISIBLE);
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        // Set on every click, the close button included. The close path resets the flag right away
        // through dismiss.
        Constants.TWPAYDIALOGSHOWING = true;
        if (view == closeButton) {
            BeSdk.getInstance().onPayResult(33, "pay cancel", payParams);
            dismiss();
            return;
        } else {
            if (view == wxPayLayout) {
                // The pay type is stored in the static BaseInfo.PayType. startPay, requestPay and
                // queryPayResult all read it from there rather than from a parameter.
                BaseInfo.PayType = WX_TYPE;
            } else if (view == zfbPayLayout) {
                BaseInfo.PayType = ALIPAY_TYPE;
            } else {
                // Other views, such as the server name, choose no pay method and start no payment.
                return;
            }
        }
        LogReporter2
                .getInstance().reportEvent("13", buildOrderJson(payParams.getOrderID()));
        startPay();
    }

    /**
     * Builds the text {order_id:"<id>"}; the id is quoted, so it always stays a string: 0123 gives
     * {"order_id":"0123"}. A null id gives "".
     */
    public JSONObject buildOrderJson(String orderID) {
        // org.json accepts the unquoted key, so the text parses into an object with one order_id
        // entry. If parsing fails, the method returns null.
        String json = "{order_id:" + JSONObject.quote(orderID) + "}";
        JSONObject object = null;
        try {
            object = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Window passed to ClickGuard.isFastClick; a repeated tap inside it aborts startPay before any
     * check or request.
     */
    private static final long CLICK_INTERVAL = 300;

    private void startPay() {
        if (ClickGuard.isFastClick(CLICK_INTERVAL)) {
            Log.e("多次点击，返回...................");
            return;
        }

        // Payment stops with a toast when the package tied to the chosen type is not found. The
        // toast also mentions the permission to read the app list, because the check depends on
        // seeing installed packages.
        if (ALIPAY_TYPE.equals(BaseInfo.PayType) && !CommonUtils.isAppInstalled(getActivity(), "com.eg.android.AlipayGphone")) {
            ToastUtils.toastShow(getActivity(), "请您安装支付宝,或允许读取应用列表权限");
            return;
        }
        if (WX_TYPE.equals(BaseInfo.PayType) && !CommonUtils.isAppInstalled(getActivity(), "com.tencent.mm")) {
            ToastUtils.toastShow(getActivity(), "请您安装微信,或允许读取应用列表权限");
            return;
        }

        // Asks the server which pay channel to use: do is "wx_switch" for WX and "ali_switch" for
        // any other type. Unlike initView, this path reads getUser() without a null check.
        HttpUtils.getInstance().postPayChange_URL()
                .addDo(WX_TYPE.equals(BaseInfo.PayType) ? "wx_switch" : "ali_switch")
                .addParams("urN", BeSdk.getInstance().getUser().getUsername())
                .isShowprogressDia(mContext, true, "正在拉起支付")
                .build()
                .execute(new CallBackAdapter<PayDoPlatform>(PayDoPlatform.class) {
                    @Override
                    protected void onNext(PayDoPlatform platform) {
                        // The op returned by the server in pay_do decides how requestPay launches
                        // the payment.
                        requestPay(platform.getInfo().getPay_do());
                    }

                    @Override
                    protected void onErrorAfterToast(int code, String msg, String raw) {
                        // If the channel query fails, a web flow is used instead: w_htm for WX,
                        // w_ym for ZFB.
                        requestPay(BaseInfo.PayType.equals(WX_TYPE) ? WEB_HTM : WEB_YM);//w_htm w_ym
                    }
                });
    }


    /**
     * Op values the server may return. requestPay matches them to choose between a web page, the
     * ZFB app launcher, or no launch.
     */
    private final String IPAY_NOW_WX_APP = "iPayNowWxApp";
    private final String WFT_WX_APP = "wftWxApp";
    private final String ZFT_WX_APP = "ZftWxApp";
    private final String IPAY_NOW_ALI_APP = "iPayNowAliApp";
    private final String ALI_APP_OFFICIAL = "AliAppOfficial";
    private final String WEB_HTM = "w_htm";
    private final String WEB_YM = "w_ym";
    private final String WEB_XCX = "w_xcx";


    private void requestPay(final String op) {
        Log.e("BeSdk PAY : " + op);
        // The amount is sent as whole units: the price is cast to int before it becomes a string,
        // so 6.99 is sent as "6".
        HttpUtils.getInstance().postPay_URL()
                .addParams("op", op)
                .addParams("oiM", (int) payParams.getPrice() + "")
                .addParams("uri", BeSdk.getInstance().getUser().getUserID())
                .addParams("oi", payParams.getOrderID())
                .addParams("server_id", payParams.getServerId())
                .addParams("urN", BeSdk.getInstance().getUser().getUsername())
                .isShowprogressDia(mContext, false)
                .build()
                .execute(new CallBackAdapter<PayParamsResult>(PayParamsResult.class) {
                    @Override
                    protected void onNext(PayParamsResult payParamsResult) {
                        // The reply may arrive after the dialog has detached; without an activity
                        // nothing is launched or recorded.
                        if (getActivity() == null) {
                            return;
                        }
                        if (TextUtils.isEmpty(op)) {
                            ToastUtils.toastShow(mContext, "获取支付类型失败，请重试");
                            return;
                        }
                        // Both web ops open WebReActivity with request code 123; onActivityResult
                        // later uses the return to query the result.
                        if (op.equals(WEB_HTM) || op.equals(WEB_YM)) {
                            Intent intent = new Intent(mContext, WebReActivity.class);
                            intent.putExtra("pay_url", payParamsResult.getInfo().getMll());
                            intent.putExtra("now", payParamsResult.getInfo().getNow() + "");
                            intent.putExtra("sU", payParamsResult.getInfo().getsU());
                            startActivityForResult(intent, 123);
                        } else if (op.equals(WFT_WX_APP) || op.equals(IPAY_NOW_WX_APP) || op.equals(ZFT_WX_APP)) {
                            // 微信App支付类型不在此拉起页面
                        } else if (op.equals(ALI_APP_OFFICIAL)) {//支付宝app官方支付
                            // For the official ZFB op, mll holds the order string that the
                            // launcher hands to the app, along with the order id.
                            String order = payParamsResult.getInfo().getMll();
                            Log.e("order : " + order);
                            aliPayLauncher
                                    .pay(payParams.getOrderID(), order);
                        } else if (!op.equals(WEB_XCX)) {
                            Intent intent = new Intent(mContext, WebReActivity.class);
                            intent.putExtra("pay_url", payParamsResult.getInfo().getMll());
                            intent.putExtra("now", payParamsResult.getInfo().getNow() + "");
                            intent.putExtra("sU", payParamsResult.getInfo().getsU());
                            startActivityForResult(intent, 123);
                        }

                        // Every branch that reaches this point records the order with the chosen
                        // pay type as paymentChannel.
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("paymentChannel", BaseInfo.PayType);
                        BuerSdkController.getInstance().getWorker().recordOrder(payParams.toJson(map));
                    }

                    @Override
                    protected void onErrorAfterToast(int code, String msg, String raw) {
                        // A failed parameter request is reported as code 11 with the server
                        // message, and the dialog closes.
                        onPayFailed(msg);
                    }
                });
    }


    private void onPayFailed(String msg) {
        // Reports code 11 for every failure path in this file, then closes the dialog.
        BeSdk.getInstance().onPayResult(11, msg, payParams);
        dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the loading dialog that queryPayResult may have shown, so it does not outlive
        // this fragment.
        LoadingDialog.cancelDialogForLoading();
    }

    /**
     * EventBus delivers this on the main thread because of its onEventMainThread name.
     */
    public void onEventMainThread(PayResultEvent payResultEvent) {
        Log.i("onEventMainThread - PayResultEvent=" + payResultEvent.getPayCode());
        // Code 11 is not forwarded; the server is asked for the real status instead. Any other
        // code is passed on as it is and closes the dialog.
        if (payResultEvent.getPayCode() == 11) {
            queryPayResult(true);
        } else {
            BeSdk.getInstance().onPayResult(payResultEvent.getPayCode(), payResultEvent.getMsg(), payParams);
            dismiss();
        }
    }

    private void queryPayResult(boolean isDialogLoad) {
        if (isDialogLoad) {
            LoadingDialog.showDialogForLoading(mContext, "支付查询中", true);
        }

        // The order id and JSON are captured before the delay, so a scheduled recheck carries the
        // order as it was at this point.
        final String orderId = payParams.getOrderID();
        Map<String, Object> errorMap = new HashMap<>();
        errorMap.put("paymentChannel", BaseInfo.PayType);
        final String payJson = payParams.toJson(errorMap);

        BeSdk.getInstance().getMainThreadHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Cleared before the query, so a later onActivityResult does not start a second
                // query for the same web payment.
                Constants.ISWEBPAY = false;
                HttpUtils.getInstance().postPay_URL()
                        .addParams("op", "Payquery")
                        .addParams("oi", payParams.getOrderID())
                        .addParams("gmi", BaseInfo.gAppId)
                        .build()
                        .execute(new CallBackAdapter<WebPayPayquery>(WebPayPayquery.class) {
                            @Override
                            protected void onNext(WebPayPayquery webPayPayquery) {
                                // Only a success value of "1" counts as paid. It reports code 10,
                                // clears the pending order and cancels any recheck keyed by the
                                // order id's hashCode.
                                if (webPayPayquery.getInfo() != null && webPayPayquery.getInfo().getSuccess().equals("1")) {
                                    ToastUtils.toastShow(mContext, "支付成功");
                                    BeSdk.getInstance().onPayResult(10, "支付成功", payParams);
                                    BuerSdkController.getInstance().getWorker().clearPendingOrder();
                                    BuerSdkController.getInstance().getWorker().cancelRecheck(orderId.hashCode());
                                    dismiss();
                                } else {
                                    // Any other status reports failure now and schedules a recheck
                                    // of the same order after 5000 ms, under the same hashCode key
                                    // that a later success cancels.
                                    onPayFailed("order pay success stat is 0 and recheck automatically");
                                    BuerSdkController.getInstance().getWorker().scheduleRecheck(orderId.hashCode(), payJson, 5000L);
                                }
                            }

                            @Override
                            protected void onErrorAfterToast(int code, String msg, String raw) {
                                onPayFailed("order pay success stat is unknown and recheck automatically");
                                BuerSdkController.getInstance().getWorker().scheduleRecheck(orderId.hashCode(), payJson, 5000L);
                            }
                        });

            }
        }, 200);
    }


    @Override
    public String getLayoutId() {
        return "buer_dialog_pay";
    }

    @Override
    public void dismiss() {
        // Uses dismissAllowingStateLoss so network callbacks can close the dialog even after the
        // activity's state is saved. Then it clears the showing flag.
        super.dismissAllowingStateLoss();
        Constants.TWPAYDIALOGSHOWING = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters here, matching the register in initView, so no PayResultEvent reaches a
        // dialog whose view is gone.
        EventBus.getDefault().unregister(this);
        Constants.TWPAYDIALOGSHOWING = false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("onActivityResult");
        // The request code is not checked. A query runs only when ISWEBPAY is true, and that flag
        // is not set anywhere in this file.
        if (Constants.ISWEBPAY) {
            queryPayResult(true);
        }

    }
}
