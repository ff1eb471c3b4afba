/*
 * Lists gift packs fetched from the server and lets the user claim a code for one of them.
 * onAttach keeps the activity as the context, onCreateView inflates the layout, and initList
 * builds the row adapter, wires row and button taps, then starts the first load. Tapping a row
 * opens GiftContentDialog for that item. Tapping a row's claim button calls requestGiftCode; on
 * success it reloads the list without a dialog, posts the claimed item on the default EventBus and
 * shows GetGiftCodeDialog with the returned code.
 */
package com.obmenia.sdk.dialog;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obmenia.BeSdk;
import com.obmenia.logreport.LogReporter2;
import com.obmenia.sdk.adapter.CommonAdapter;
import com.obmenia.sdk.adapter.ViewHolder;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.GiftCodeJBean;
import com.obmenia.sdk.model.GiftDatas;
import com.obmenia.sdk.model.GiftFragmentJBean;
import com.obmenia.sdk.model.LoginIntConfig;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.ToastUtils;
import de.greenrobot.event.EventBus;

/**
 * @ClassName: GiftBagFragment
 * @Description: 礼包界面
 */

public class GiftBagFragment extends Fragment {

    /**
     * Kept across onCreateView calls, so the layout is inflated once per fragment instance even
     * when the view is created again.
     */
    private View rootView;
    private ListView listView;
    private Context context;
    private CommonAdapter<GiftDatas> adapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // Inflating with a null parent means the root's layout params are not resolved against
            // the container.
            rootView = inflater.inflate(RUtils.addRInfo("layout", "buer_fragment_gift_bag"), null);
        }
        // Runs on every onCreateView, even when rootView was reused, so each view creation
        // installs a new adapter and requests the list again.
        initList();
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept from onAttach, which runs before onCreateView, for the requests' progress dialog
        // and toasts below.
        this.context = activity;
    }

    private void initList() {
        listView = (ListView) rootView.findViewById(RUtils.addRInfo("id", "buer_lv_gift_bag"));
        if (listView != null) {
            listView.setVerticalFadingEdgeEnabled(false);
            listView.setHorizontalFadingEdgeEnabled(false);
        }
        // The adapter is raw-typed, so convert receives Object and casts it; the rows come only
        // from setDatas in loadGiftList.
        adapter = new CommonAdapter(context, RUtils.addRInfo("layout", "buer_item_gift_bag")) {
            @Override
            public void convert(ViewHolder holder, Object item, int position, View convertView) {
                bindItem(holder, (GiftDatas) item, position, convertView);
            }

            public void bindItem(ViewHolder holder, final GiftDatas data, int position, View convertView) {
                holder.setText(RUtils.addRInfo("id", "buer_tv_gift_name"), data.getName());
                holder.setText(RUtils.addRInfo("id", "buer_main_text_content"), data.getContent());
                holder.setText(RUtils.addRInfo("id", "buer_tv_gift_deadline"), "截止日期:" + data.getE_date());
                // Claimed wins over sold out: had 1 with total 0 shows the claimed label, had 0
                // with total 0 shows sold out, and had 0 with total 5 enables the button.
                if (data.getHad() == 1) {
                    holder.setText(RUtils.addRInfo("id", "buer_btn_getgift"), "已领取");
                    holder.setEnabled(RUtils.addRInfo("id", "buer_btn_getgift"), false);
                } else if (data.getTotal() == 0) {
                    holder.setText(RUtils.addRInfo("id", "buer_btn_getgift"), "已领完");
                    holder.setEnabled(RUtils.addRInfo("id", "buer_btn_getgift"), false);
                } else {
                    holder.setText(RUtils.addRInfo("id", "buer_btn_getgift"), "领取");
                    holder.setEnabled(RUtils.addRInfo("id", "buer_btn_getgift"), true);
                }
                // The listener is set on every bind and captures the final data, so a recycled
                // row's button always claims the item it is showing now.
                holder.setOnClickListener(RUtils.addRInfo("id", "buer_btn_getgift"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogReporter2.getInstance().report("430");
                        requestGiftCode(data);
                    }
                });
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogReporter2.getInstance().report("420");
                // The item is read back from the adapter at the tapped position, so it is the same
                // object that row was bound with.
                GiftDatas giftDatas = (GiftDatas) parent.getAdapter().getItem(position);
                GiftContentDialog giftContentDialog = new GiftContentDialog(giftDatas);
                giftContentDialog.show(getFragmentManager(), "giftContentDialog");
            }
        });
        // The first load shows a progress dialog; the reload after a claim passes false.
        loadGiftList(true);
    }

    /**
     * Sends the item's getHd() value as giftbag_id, with a progress dialog on the stored context.
     */
    private void requestGiftCode(final GiftDatas giftDatas) {
        HttpUtils.getInstance().postBASE_URL().addDo("get_gamecode").
                addParams("giftbag_id", giftDatas.getHd() + "").
                isShowprogressDia(context, true, "正在加载...").
                build().execute(new CallBackAdapter<GiftCodeJBean>(GiftCodeJBean.class) {
            @Override
            protected void onNext(final GiftCodeJBean giftCodeJBean) {
                // The quiet reload brings back fresh had and total values, so the claimed row's
                // button state is redrawn.
                loadGiftList(false);
                Log.i("giftDatas", giftCodeJBean.getInfo().getCode());
                // Subscribers receive the object that was tapped, not the refreshed copy from the
                // reload.
                EventBus.getDefault().post(giftDatas);
                GetGiftCodeDialog getGiftCodeDialog = new GetGiftCodeDialog(giftCodeJBean.getInfo().getCode());
                getGiftCodeDialog.show(getFragmentManager(), "getGiftCodeDialog");
            }

            @Override
            protected void onError(int errorCode, String msg, String raw) {
                // The callback's default error handling runs first, then the server message is
                // shown as a short toast.
                super.onError(errorCode, msg, raw);
                ToastUtils.toastShow(context, msg);
            }
        });
    }

    private void requestLoginInitConfig() {
        HttpUtils.getInstance().postBASE_URL().addDo("loginInitConfig").
                addParams("uname", BeSdk.getInstance().getUser().getUsername()).
                build().
                execute(new CallBackAdapter<LoginIntConfig>(LoginIntConfig.class) {

                    @Override
                    protected void onNext(final LoginIntConfig loginIntConfig) {
                    }
                });
    }

    /**
     * Replaces all adapter rows with the server's list, and shows a progress dialog while waiting
     * when showDialog is true.
     * On error, the message is shown as a long toast.
     */
    private void loadGiftList(boolean showDialog) {
        HttpUtils.getInstance().postBASE_URL().addDo("gamecode").
                isShowprogressDia(context, showDialog, "正在加载...").
                build().execute(new CallBackAdapter<GiftFragmentJBean>(GiftFragmentJBean.class) {
            @Override
            protected void onNext(final GiftFragmentJBean giftList) {
                // Every row is replaced by the server's list; stale rows are not merged in.
                adapter.setDatas(giftList.getData());
            }

            @Override
            protected void onError(int errorCode, String msg, String raw) {
                super.onError(errorCode, msg, raw);
                ToastUtils.toastLongShow(context, msg);
            }
        });

    }

}
