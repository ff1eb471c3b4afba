/*
 * Shows the first notice of the most recent NoticeBean posted on the default EventBus. The
 * fragment registers in onCreate and unregisters in onDestroy, so it receives beans for its whole
 * life, even while it has no view. onEventMainThread stores the bean and show redraws from it.
 * Because the bean is kept in a field, one that arrives before onCreateView is still drawn once
 * the view is built.
 */
package com.obmenia.sdk.dialog.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmenia.sdk.model.NoticeBean;
import com.obmenia.sdk.utils.RUtils;
import de.greenrobot.event.EventBus;

/**
 * 公告“最新”页：显示 NoticeDialog 发出的 NoticeBean 里最新的一条。
 */
public class NewMessageFragment extends Fragment {

    private TextView titleText;
    private TextView dateText;
    private TextView contentText;
    private NoticeBean notice;

    public NewMessageFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(RUtils.addRInfo(getActivity(), "layout", "buer_fragment_new_message"), container, false);
        titleText = (TextView) view.findViewById(RUtils.addRInfo(getActivity(), "id", "buer_tv_notice_title"));
        dateText = (TextView) view.findViewById(RUtils.addRInfo(getActivity(), "id", "buer_tv_notice_date"));
        contentText = (TextView) view.findViewById(RUtils.addRInfo(getActivity(), "id", "buer_tv_notice_content"));
        show();
        return view;
    }

    public void onEventMainThread(NoticeBean noticeBean) {
        notice = noticeBean;
        show();
    }

    private void show() {
        // titleText is null until onCreateView runs, so an event that arrives first is only
        // stored.
        if (titleText == null) {
            return;
        }
        // A missing bean, a missing list or an empty list all show the placeholder title and clear
        // the date and content.
        if (notice == null || notice.getData() == null || notice.getData().isEmpty()) {
            titleText.setText("暂无公告");
            dateText.setText("");
            contentText.setText("");
            return;
        }
        NoticeBean.DataBean newest = notice.getData().get(0);
        titleText.setText(newest.getTitle());
        dateText.setText(newest.getDate());
        // Content is parsed as HTML so its tags render as styling. A null content becomes empty
        // text and is never passed to Html.fromHtml.
        contentText.setText(newest.getContent() == null ? "" : Html.fromHtml(newest.getContent()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
