/*
 * Builds the same four-entry menu as the left-side one from a right-side layout, but maps the
 * entries differently. The account entry sends the "unlogin" request, the gift entry opens
 * customer service, the service entry opens the account dialog, and the package entry opens the
 * gift bag and hides the red dot. Every dismissal also sends a message through a main-thread
 * Handler.
 */
package com.obmenia.sdk.floatView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmenia.BeSdk;
import com.obmenia.sdk.dialog.AccountDialog;
import com.obmenia.sdk.dialog.ContactCustomerServicesDialog;
import com.obmenia.sdk.dialog.GiftBagDialog;
import com.obmenia.sdk.dialog.callback.LogoutCallback;
import com.obmenia.sdk.model.LoginReturn;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.SPUtils;

public class RightFloatMenu extends PopupWindow implements View.OnClickListener, View.OnTouchListener {

    private View rootView;
    private Context context;
    private TextView accountText;
    private TextView giftText;
    private TextView serviceText;
    private RelativeLayout packageLayout;
    private ImageView redDot;

    private LinearLayout radioGroup;
    private ImageButton anchorButton;

    /**
     * Receives the message built by the dismiss listener. It is bound to the main looper, so it
     * can be used from any thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * context must be an Activity, since onClick casts it to show each dialog.
     */
    public RightFloatMenu(Context context, ImageButton anchor) {
        this.context = context;
        this.anchorButton = anchor;
        initViews();
    }

    /**
     * Shows or hides the red dot on the gift bag entry. INVISIBLE keeps its space.
     */
    public void setButtonVisible(boolean status) {
        if(status) {
            redDot.setVisibility(View.VISIBLE);
        } else {
            redDot.setVisibility(View.INVISIBLE);
        }
    }
    private void initViews() {
        rootView = LayoutInflater.from(this.context).inflate(RUtils.addRInfo("layout","buer_floatview_right_bg"), null, false);
        radioGroup = rootView.findViewById(RUtils.addRInfo("id","buer_rg_float_radiogroup_right"));

        accountText = (TextView) rootView.findViewById(RUtils.addRInfo("id", "buer_rbtn_float_account_right"));
        giftText = (TextView) rootView.findViewById(RUtils.addRInfo("id", "buer_rbtn_float_gift_right"));
        serviceText = (TextView) rootView.findViewById(RUtils.addRInfo("id", "buer_rbtn_float_customservice_right"));
        packageLayout = rootView.findViewById(RUtils.addRInfo("id", "buer_rbtn_float_package_right"));
        redDot = rootView.findViewById(RUtils.addRInfo("id", "buer_iv_red_dot"));

        radioGroup.setOnTouchListener(this);

        this.setContentView(rootView);
        accountText.setOnClickListener(this);
        giftText.setOnClickListener(this);
        serviceText.setOnClickListener(this);
        packageLayout.setOnClickListener(this);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being outside-touchable and focusable, with a transparent background, lets an outside
        // touch or the back key dismiss the menu, which also fires the dismiss listener.
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setFocusable(true);
        // Runs on every dismissal (click, outside touch, back key or logout). It sends a message
        // with what 10025 and obj Boolean false.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                Message message = RightFloatMenu.this.handler.obtainMessage();
                message.what = 10025;
                message.obj = false;
                RightFloatMenu.this.handler.sendMessage(message);
            }
        });

    }

    @Override
    public void onClick(View view) {
        if (view == accountText) {
            // Only a successful "unlogin" response reports code 8 to BeSdk, stores isautologin
            // false and dismisses. Until then the progress dialog is shown.
            HttpUtils.getInstance().postBASE_URL().addDo("unlogin").isShowprogressDia(context, true, "正在注销")
                    .build().execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                        @Override
                        protected void onNext(LoginReturn loginReturn) {
                            BeSdk.getInstance().onResult(8,"logout success");
                            SPUtils.put(RightFloatMenu.this.context,"isautologin",false);
                            RightFloatMenu.this.dismiss();
                        }
                    });
        } else if (giftText == view) {
            ContactCustomerServicesDialog contactCustomerServicesDialog = new ContactCustomerServicesDialog();
            contactCustomerServicesDialog.show(((Activity)context).getFragmentManager(), "contactCustomerServicesDialog");
        } else if (serviceText == view) {
            AccountDialog accountDialog = new AccountDialog();
            accountDialog.setLogoutCallback(new LogoutCallback() {
                @Override
                public void onLogout() {
                    RightFloatMenu.this.dismiss();
                }
            });
            accountDialog.show(((Activity)context).getFragmentManager(), "userCenterDialog");
        } else if (packageLayout == view) {
            GiftBagDialog giftBagDialog = new GiftBagDialog();
            giftBagDialog.show(((Activity)context).getFragmentManager(), "giftBagDialog");
            redDot.setVisibility(View.INVISIBLE);
        }
        // Closes the menu after any click, even before the logout request answers.
        dismiss();
    }

    @Override
    public boolean onTouch(View view, MotionEvent ev) {
        // Compares the touch x inside the radio group with the anchor's left offset in its parent.
        // The touch is never consumed, so the entries still get their clicks.
        if (ev.getX() > anchorButton.getLeft()) {
            this.dismiss();
        }
        return false;
    }
}
