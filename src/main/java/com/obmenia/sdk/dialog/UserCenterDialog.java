/*
 * User center menu. initView shows the current account from ControlCenter and binds one click
 * handler to the close icon and six entries. Each entry becomes a FloatBallEvent, made of a type
 * constant and a short text, and is handed to the FloatBallManager singleton through post. The
 * dialog itself opens nothing; what each type leads to is decided by the receiver of the event.
 */
package com.obmenia.sdk.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmenia.FloatBallEvent;
import com.obmenia.sdk.ControlCenter;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.floatball.FloatBallManager;

/**
 * 用户中心（悬浮按钮打开）：账号安全、礼包、公告、客服、充值记录、切换账号。每个入口作为
 * FloatBallEvent 交给 FloatBallManager，由 LoginManager 打开对应界面；用户中心留在下面，
 * 切换账号后关闭。
 */
public class UserCenterDialog extends BaseDialogFragment implements View.OnClickListener {

    private ImageView closeButton;
    private TextView accountEntry;
    private TextView giftEntry;
    private TextView noticeEntry;
    private TextView customerEntry;
    private TextView payRecordEntry;
    private TextView logoutEntry;

    public UserCenterDialog() {

    }

    @Override
    public String getLayoutId() {
        return "buer_dialog_user_center";
    }

    @Override
    public void initView(View view) {
        ((TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"))).setText("用户中心");
        ((TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_uc_uname")))
                .setText("账号：" + ControlCenter.getInstance().getAccount(mContext));
        closeButton = (ImageView) view.findViewById(RUtils.addRInfo("id", "buer_iv_close_dia"));
        accountEntry = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_uc_account"));
        giftEntry = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_uc_gift"));
        noticeEntry = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_uc_notice"));
        customerEntry = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_uc_customer"));
        payRecordEntry = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_uc_pay_record"));
        logoutEntry = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_uc_logout"));
        closeButton.setOnClickListener(this);
        accountEntry.setOnClickListener(this);
        giftEntry.setOnClickListener(this);
        noticeEntry.setOnClickListener(this);
        customerEntry.setOnClickListener(this);
        payRecordEntry.setOnClickListener(this);
        logoutEntry.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields set in initView; a click on any other
        // view does nothing.
        if (v == closeButton) {
            dismiss();
        } else if (v == accountEntry) {
            post(FloatBallManager.EVENT_ACCOUNT, "account");
        } else if (v == giftEntry) {
            post(FloatBallManager.EVENT_GIFT, "gift bag");
        } else if (v == noticeEntry) {
            post(FloatBallManager.EVENT_NOTICE, "notice");
        } else if (v == customerEntry) {
            post(FloatBallManager.EVENT_CUSTOMER_SERVICE, "customer service");
        } else if (v == payRecordEntry) {
            post(FloatBallManager.EVENT_PAY_RECORD, "pay record");
        } else if (v == logoutEntry) {
            // Logout is the one entry that both posts its event and closes this dialog, in that
            // order.
            post(FloatBallManager.EVENT_LOGOUT, "logout");
            dismiss();
        }
    }

    /**
     * Wraps the type constant and a plain-text label in a new FloatBallEvent for each click; the
     * int type is what tells the entries apart.
     */
    private void post(int type, String description) {
        FloatBallManager.getInstance().post(new FloatBallEvent(type, description));
    }
}
