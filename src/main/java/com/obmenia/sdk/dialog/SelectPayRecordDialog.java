/*
 * Month picker for the payment history. initView builds a year wheel and a month wheel from the
 * device clock. The confirm click sends the chosen pair over the default EventBus and then closes
 * the dialog. Nothing is returned to the caller directly; any subscriber for EventDoubleInt
 * receives the year first and the month second.
 */
package com.obmenia.sdk.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.obmenia.demo.eventbus.EventDoubleInt;
import com.obmenia.sdk.utils.RUtils;
import de.greenrobot.event.EventBus;

import java.util.Calendar;

/**
 * 充值记录按月查询：选好年月后发出 EventDoubleInt(年, 月)，充值记录界面据此重新查询。
 */
public class SelectPayRecordDialog extends BaseDialogFragment implements View.OnClickListener {

    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private Button sureButton;
    private ImageView closeButton;

    public SelectPayRecordDialog() {

    }

    @Override
    public String getLayoutId() {
        return "buer_dialog_select_pay_record";
    }

    @Override
    public void initView(View view) {
        ((TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"))).setText("选择月份");
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        // The last three years can be chosen; both pickers start at the current month.
        yearPicker = (NumberPicker) view.findViewById(RUtils.addRInfo("id", "buer_np_year"));
        yearPicker.setMinValue(year - 2);
        yearPicker.setMaxValue(year);
        yearPicker.setValue(year);
        // Stops the year wheel from scrolling past the oldest year round to the current one.
        yearPicker.setWrapSelectorWheel(false);
        monthPicker = (NumberPicker) view.findViewById(RUtils.addRInfo("id", "buer_np_month"));
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // Calendar.MONTH counts from 0, so January reads 0 and becomes 1 here, which matches the
        // picker's range of 1 to 12.
        monthPicker.setValue(now.get(Calendar.MONTH) + 1);
        sureButton = (Button) view.findViewById(RUtils.addRInfo("id", "buer_btn_select_sure"));
        sureButton.setOnClickListener(this);
        closeButton = (ImageView) view.findViewById(RUtils.addRInfo("id", "buer_iv_close_dia"));
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == sureButton) {
            // The month is 1-based as set above. Picking March two years back posts (current year
            // minus 2, 3).
            EventBus.getDefault().post(new EventDoubleInt(yearPicker.getValue(), monthPicker.getValue()));
            dismiss();
        } else if (v == closeButton) {
            dismiss();
        }
    }
}
