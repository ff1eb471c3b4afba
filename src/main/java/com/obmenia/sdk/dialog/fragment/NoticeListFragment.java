/*
 * Lists every notice of the most recent NoticeBean posted on the default EventBus. Like the
 * newest-notice page, it is registered from onCreate to onDestroy, keeps the last bean in a field
 * and redraws through show, which also toggles an empty-state text. onCreateView builds the
 * CommonAdapter and runs show once, so a bean that arrived earlier appears as soon as the list
 * exists.
 */
package com.obmenia.sdk.dialog.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obmenia.sdk.adapter.CommonAdapter;
import com.obmenia.sdk.adapter.ViewHolder;
import com.obmenia.sdk.model.NoticeBean;
import com.obmenia.sdk.utils.RUtils;
import de.greenrobot.event.EventBus;

/**
 * 公告“历史”页：列出 NoticeDialog 发出的 NoticeBean 的全部公告。
 */
public class NoticeListFragment extends Fragment {

    private CommonAdapter<NoticeBean.DataBean> adapter;
    private TextView emptyText;
    private NoticeBean notice;

    public NoticeListFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(RUtils.addRInfo(getActivity(), "layout", "buer_fragment_notice_list"), container, false);
        ListView listView = (ListView) view.findViewById(RUtils.addRInfo(getActivity(), "id", "buer_lv_notice"));
        emptyText = (TextView) view.findViewById(RUtils.addRInfo(getActivity(), "id", "buer_tv_notice_empty"));
        // Each row shows only the title and the date; the notice content is left out of the list.
        adapter = new CommonAdapter<NoticeBean.DataBean>(getActivity(), RUtils.addRInfo(getActivity(), "layout", "buer_item_notice")) {
            @Override
            public void convert(ViewHolder holder, NoticeBean.DataBean item, int position, View convertView) {
                holder.setText(RUtils.addRInfo(getActivity(), "id", "buer_tv_notice_title"), item.getTitle());
                holder.setText(RUtils.addRInfo(getActivity(), "id", "buer_tv_notice_date"), item.getDate());
            }
        };
        listView.setAdapter(adapter);
        show();
        return view;
    }

    public void onEventMainThread(NoticeBean noticeBean) {
        notice = noticeBean;
        show();
    }

    private void show() {
        // adapter is null until onCreateView, so events that arrive before it are only stored.
        if (adapter == null) {
            return;
        }
        adapter.setDatas(notice == null ? null : notice.getData());
        // The empty text shows whenever the adapter reports no rows after the update and is hidden
        // otherwise.
        emptyText.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
