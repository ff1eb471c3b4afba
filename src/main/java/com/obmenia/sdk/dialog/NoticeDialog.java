/*
 * Shows a dialog with two radio tabs that switch between two child fragments sharing one
 * container, one for new messages and one for the notice history. onCreate registers the dialog
 * with EventBus, then creates the child fragments or finds them again by tag after recreation, and
 * requests the notice list. Each notice result is posted to EventBus as a NoticeBean for
 * subscribers of that type, and a RedPointShowEvent repeats the request. The dialog unregisters in
 * onDestroy.
 */
package com.obmenia.sdk.dialog;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obmenia.connect.BuerSdkController;
import com.obmenia.demo.eventbus.RedPointShowEvent;
import com.obmenia.sdk.adapter.CommonAdapter;
import com.obmenia.sdk.dialog.fragment.NewMessageFragment;
import com.obmenia.sdk.dialog.fragment.NoticeListFragment;
import com.obmenia.sdk.model.NoticeBean;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import de.greenrobot.event.EventBus;

public class NoticeDialog extends BaseDialogFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private CommonAdapter adapter;
    /**
     * Remembers which child fragment the last tab change showed.
     */
    private Fragment currenFragment;
    private ImageView ivClose;
    private NewMessageFragment mNewMessageFragment;
    private NoticeListFragment mNoticeListFragment;
    private String noticeUrl;
    private RadioButton rbNewNotice;
    private RadioButton rbSelectHisory;
    private RadioGroup rgNotice;
    private TextView title;
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Paired with the unregister in onDestroy, so events reach the dialog for its whole
        // created lifetime.
        EventBus.getDefault().register(this);
        // super restores the child fragments, so it runs before setupFragments looks them up.
        super.onCreate(savedInstanceState);
        setupFragments(savedInstanceState);
    }

    /**
     * The child fragment manager is only available from API 17, which is why the transaction is
     * only opened on those versions.
     */
    private void setupFragments(Bundle savedInstanceState) {
        FragmentTransaction ft = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ft = getChildFragmentManager().beginTransaction();
        }
        // After recreation the child manager already holds both fragments, so they are looked up
        // by the same tags used when adding them; adding new ones would create duplicates.
        if (savedInstanceState != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                this.mNewMessageFragment = (NewMessageFragment) getChildFragmentManager().findFragmentByTag("newMessageFragment");
                this.mNoticeListFragment = (NoticeListFragment) getChildFragmentManager().findFragmentByTag("noticeListFragment");
            }
        } else {
            this.mNewMessageFragment = new NewMessageFragment();
            this.mNoticeListFragment = new NoticeListFragment();
            // Both fragments go into the same container and stay shown until a tab change hides
            // one of them.
            ft.add(RUtils.addRInfo("id", "buer_fl_notice"), this.mNewMessageFragment, "newMessageFragment");
            ft.add(RUtils.addRInfo("id", "buer_fl_notice"), this.mNoticeListFragment, "noticeListFragment");
        }
        ft.commit();
        loadNotices();
    }

    private void loadNotices() {
        // Posts the "get_gg" action with type "1"; only onNext is overridden, so a failed request
        // leaves subscribers without a new NoticeBean.
        HttpUtils.getInstance().postBASE_URL().addDo("get_gg").addParams("type", "1").build().execute(new CallBackAdapter<NoticeBean>(NoticeBean.class) {
            @Override
            protected void onNext(NoticeBean data) {
                // The dialog itself has no NoticeBean handler, so the result only reaches other
                // subscribers.
                EventBus.getDefault().post(data);
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        FragmentTransaction ft = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ft = getChildFragmentManager().beginTransaction();
        }
        // Checking the new-notice tab hides the history fragment and shows the new-message one;
        // commitAllowingStateLoss lets the switch go through even after the state has been saved.
        if (checkedId == this.rbNewNotice.getId()) {
            BuerSdkController.isBuerChannel();
            ft.hide(this.mNoticeListFragment);
            ft.show(this.mNewMessageFragment);
            ft.commitAllowingStateLoss();
            this.currenFragment = this.mNewMessageFragment;
            return;
        }
        // The history tab is the mirror case, showing the history fragment and hiding the
        // new-message one.
        if (checkedId == this.rbSelectHisory.getId()) {
            BuerSdkController.isBuerChannel();
            ft.hide(this.mNewMessageFragment);
            ft.show(this.mNoticeListFragment);
            ft.commitAllowingStateLoss();
            this.currenFragment = this.mNoticeListFragment;
        }
    }

    @Override
    public String getLayoutId() {
        return "buer_dialog_notice";
    }

    @Override
    public void initView(View rootView) {
        this.rgNotice = (RadioGroup) rootView.findViewById(RUtils.addRInfo("id", "buer_rg_notice"));
        this.rbNewNotice = (RadioButton) rootView.findViewById(RUtils.addRInfo("id", "buer_rb_new_notice"));
        this.rbSelectHisory = (RadioButton) rootView.findViewById(RUtils.addRInfo("id", "buer_rb_select_history"));
        // The listener is set before the first check, so setChecked below already runs
        // onCheckedChanged and hides the history fragment on first display.
        this.rgNotice.setOnCheckedChangeListener(this);
        this.rbNewNotice.setChecked(true);
        this.ivClose = (ImageView) rootView.findViewById(RUtils.addRInfo("id", "buer_iv_close_dia"));
        this.ivClose.setOnClickListener(this);
        this.title = (TextView) rootView.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"));
        BuerSdkController.isBuerChannel();
    }

    @Override
    public void onClick(View v) {
        // Only the close icon is handled.
        if (this.ivClose == v) {
            dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * EventBus calls this on the main thread; each red-point event fetches the notices again.
     */
    public void onEventMainThread(RedPointShowEvent event) {
        loadNotices();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
