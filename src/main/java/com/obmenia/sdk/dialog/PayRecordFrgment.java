/*
 * Shows the user's recharge records in a dialog. initView wires the views, builds a list adapter
 * and loads the records once with an empty date. Each EventDoubleInt received reloads the list for
 * a "year-month" string. EventBus registration lasts from onAttach to onDestroy, so events can
 * arrive whenever the fragment is attached. Each reply replaces the adapter's rows and, when it
 * carries a date, updates the date and total texts.
 */
package com.obmenia.sdk.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmenia.BeSdk;
import com.obmenia.connect.BuerSdkController;
import com.obmenia.demo.eventbus.EventDoubleInt;
import com.obmenia.sdk.adapter.CommonAdapter;
import com.obmenia.sdk.adapter.ViewHolder;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.PayRecordResult;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import de.greenrobot.event.EventBus;

/**
 * 充值记录
 */

public class PayRecordFrgment extends BaseDialogFragment {

    private RelativeLayout recordLayout;
    private ListView recordList;
    private ImageView closeButton;
    private TextView titleText, moneyText;
    /**
     * Given its row layout in initView; every successful loadRecords replaces its data set.
     */
    protected CommonAdapter adapter;

    @Override
    public void onAttach(Activity activity) {
        // Keeps its own activity reference and registers for EventBus before the superclass runs
        // its attach logic.
        this.activity = activity;
        EventBus.getDefault().register(this);
        super.onAttach(activity);
    }

    private void loadRecords(String day) {
        // An empty or null day is sent as "" in the date parameter. The request reads the session
        // id and username from BeSdk's current user, so that user must be set.
        HttpUtils.getInstance().postBASE_URL()
                .addDo("get_yb_list")
                .addParams("phpsessid", BeSdk.getInstance().getUser().getSessionId())
                .addParams("uname", BeSdk.getInstance().getUser().getUsername())
                .addParams("date", (TextUtils.isEmpty(day) ? "" : day))
                .isShowprogressDia(mContext, true, "正在查询...")
                .build()
                .execute(new CallBackAdapter<PayRecordResult>(PayRecordResult.class) {
                    @Override
                    protected void onNext(PayRecordResult recordResult) {
                        Log.i("date : " + recordResult.getDate());
                        Log.i("money : " + recordResult.getAllM());
                        // The date and total texts change only when the reply has a date. The list
                        // is replaced either way, so an empty date leaves the old header above new
                        // rows.
                        if (!TextUtils.isEmpty(recordResult.getDate())) {
                            dateText.setText(recordResult.getDate());
                            moneyText.setText("累计充值￥" + recordResult.getAllM());
                        }
                        adapter.setDatas(recordResult.getData());
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the registration made in onAttach, so onEvent stops running once the fragment is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    private TextView dateText;

    @Override
    public void initView(View view) {
        dateText = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_pay_record_date"));
        recordLayout = (RelativeLayout) view.findViewById(RUtils.addRInfo("id", "buer_rl_payrecord"));
        titleText = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"));
        BuerSdkController.isBuerChannel();
        moneyText = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_pay_record_money"));
        moneyText.setTextColor(getResources().getColor(RUtils.addRInfo("color", "buer_input_text_hint_color")));
        recordList = (ListView) view.findViewById(RUtils.addRInfo("id", "buer_lv_pay_record"));
        selectButton = (ImageView) view.findViewById(RUtils.addRInfo("id", "buer_img_select"));
        // Each tap opens a new SelectPayRecordDialog through this fragment's FragmentManager.
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectPayRecordDialog selectPayRecordDialog = new SelectPayRecordDialog();
                selectPayRecordDialog.show(getFragmentManager(), "selectPayRecordDialog");
            }
        });
        closeButton = (ImageView) view.findViewById(RUtils.addRInfo("id", "buer_iv_close_dia"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Items are cast to PayRecordResult.DataBean, so the adapter must only be given that type.
        adapter = new CommonAdapter(mContext, RUtils.addRInfo("layout", "buer_item_pay_record")) {
            @Override
            public void convert(ViewHolder holder, Object item, int position, View itemView) {
                bindRecord(holder, (PayRecordResult.DataBean) item, position, itemView);
            }

            public void bindRecord(ViewHolder holder, PayRecordResult.DataBean record, int position, View itemView) {
                holder.setText(RUtils.addRInfo("id", "buer_pay_record_title"), record.getPrdN());
                holder.setText(RUtils.addRInfo("id", "buer_pay_record_time"), record.getDate());
                holder.setTextColor(RUtils.addRInfo("id", "buer_pay_record_time"), RUtils.addRInfo("color", "buer_input_text_hint_color"));
                // The amount is printed with ".00" appended: an oiM of 30 shows "￥30.00".
                holder.setText(RUtils.addRInfo("id", "buer_tv_pay_record_money"), "￥" + record.getOiM() + ".00");
            }
        };
        recordList.setAdapter(adapter);
        // The first load sends an empty date.
        loadRecords("");
    }

    private ImageView selectButton;
    private Activity activity;

    public void onEvent(EventDoubleInt eventDoubleInt) {
        // Month is joined without zero padding: month 3 gives "<year>-3". Unlike PayDialog's
        // handler, onEvent runs on the thread that posted the event.
        loadRecords(eventDoubleInt.getYear() + "-" + eventDoubleInt.getMonth());
    }

    @Override
    public String getLayoutId() {
        return "buer_dialog_pay_record";
    }
}
