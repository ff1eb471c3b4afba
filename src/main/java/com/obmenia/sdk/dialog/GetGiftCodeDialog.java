/*
 * Shows a gift code read from the "giftCode" argument and lets the player copy it. The copy button
 * logs the code, puts it on the clipboard as plain text, shows a toast and closes the dialog. The
 * close icon only dismisses.
 */
package com.obmenia.sdk.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obmenia.connect.BuerSdkController;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.utils.RUtils;

/**
 * 展示礼码界面
 */

public class GetGiftCodeDialog extends BaseDialogFragment implements View.OnClickListener {

    private TextView tvGiftCode;

    private Button btnCopy;
    private ImageView ivClose;
    private TextView tvTitle;
    private String giftCode;

    /**
     * initView reads getArguments(), so an instance built this way needs setArguments with a
     * "giftCode" entry before it is shown.
     */
    public GetGiftCodeDialog() {
    }

    /**
     * The code is kept in the arguments, so the dialog the system recreates through the
     * no-argument constructor shows it again.
     */
    public GetGiftCodeDialog(String giftCode) {
        Bundle args = new Bundle();
        args.putString("giftCode", giftCode);
        setArguments(args);
    }


    @Override
    public void initView(View view) {
        // Read again on each view creation, so the text and the copied value both come from the
        // arguments rather than from a field kept across recreation.
        giftCode = getArguments().getString("giftCode");
        ivClose = (ImageView) view.findViewById(RUtils.addRInfo("id", "buer_iv_close_dia"));
        ivClose.setOnClickListener(this);
        tvGiftCode = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_giftcode"));
        tvGiftCode.setText(giftCode);
        btnCopy = (Button) view.findViewById(RUtils.addRInfo("id", "buer_getgiftcode_copy"));
        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("buer_getgiftcode_copy", "code=" + giftCode);
                ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setPrimaryClip(ClipData.newPlainText("kkk", giftCode));
                Toast.makeText(mContext, "复制成功！", Toast.LENGTH_SHORT).show();
                dismiss();
            }
        });

        tvTitle = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"));
        tvTitle.setText("礼包");
        BuerSdkController.isBuerChannel();
    }

    /**
     * Only the close icon is wired to this listener, so any call here closes the dialog.
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }


    @Override
    public String getLayoutId() {
        return "buer_dialog_getgift_code";
    }
}
