/*
 * Asks the player to confirm leaving. Confirm reports "660", dismisses the floating window and
 * finishes the host activity; cancel reports "650" and only closes the dialog.
 */
package com.obmenia.sdk.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obmenia.logreport.LogReporter2;
import com.obmenia.sdk.floatView.DraggableFloatWindow;
import com.obmenia.sdk.utils.RUtils;

// 退出游戏界面

public class ExitDialog extends BaseDialogFragment {

    private Button btnCancel;
    private Button btnSure;

    @Override
    public String getLayoutId() {
        return "buer_exit_fragment";
    }
    @Override
    public void initView(View view) {
        btnSure = (Button) view.findViewById(RUtils.addRInfo("id",
                "buer_exit_sure"));
        btnSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishing is skipped when there is no activity or it is already finishing, but
                // the dialog is dismissed in every case.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    LogReporter2.getInstance().report("660");
                    // The floating window is dismissed before the activity is finished.
                    DraggableFloatWindow.getInstance().dismissSafely();
                    getActivity().finish();
                }
                dismiss();
            }
        });
        btnCancel = (Button) view.findViewById(RUtils.addRInfo("id",
                "buer_exit_cencal"));
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogReporter2.getInstance().report("650");
                dismiss();
            }
        });

        ((TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"))).setText("温馨提示");
    }

}
