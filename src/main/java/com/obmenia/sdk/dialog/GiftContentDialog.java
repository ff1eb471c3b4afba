/*
 * Shows one gift pack in a dialog: its name, remaining count, deadline, content and usage text,
 * under a fixed title. The item travels in the fragment arguments under the key giftDatas.
 * initView, given the view inflated from the layout that getLayoutId names, reads the item back
 * and fills the text views. The close icon is the only view wired to onClick, which dismisses the
 * dialog.
 */
package com.obmenia.sdk.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmenia.sdk.defineview.RoundCornerImageView;
import com.obmenia.sdk.model.GiftDatas;
import com.obmenia.sdk.utils.RUtils;

/**
 * @ClassName: GiftContentDialog
 * @Description: 礼包详情
 */

public class GiftContentDialog extends BaseDialogFragment implements View.OnClickListener {
    private RoundCornerImageView icon;
    private TextView nameText;
    private TextView surplusText;
    private TextView deadlineText;
    private TextView contentText;
    private TextView getGiftText;
    private ImageView closeButton;
    private TextView titleText;
    private GiftDatas giftDatas;

    /**
     * Callers must use the GiftDatas constructor; built with this one alone, getArguments()
     * returns null when initView reads it.
     */
    public GiftContentDialog() {

    }

    /**
     * The gift is kept in the arguments, so the dialog the system recreates through the
     * no-argument constructor shows it again.
     */
    public GiftContentDialog(GiftDatas giftDatas) {
        Bundle args = new Bundle();
        args.putSerializable("giftDatas", giftDatas);
        setArguments(args);
    }

    @Override
    public void initView(View view) {
        // The item must be read before any text is set, because every field below comes from it.
        giftDatas = (GiftDatas) getArguments().getSerializable("giftDatas");
        icon = (RoundCornerImageView) view.findViewById(RUtils.addRInfo("id", "buer_gift_gameicon_detail"));
        nameText = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_gift_name_detail"));
        nameText.setText(giftDatas.getName());
        surplusText = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_gift_surplus_detail"));
        // Appending "" makes a String, so if getNum returns an int it is shown as text and not
        // passed to setText(int), which treats an int as a string resource id.
        surplusText.setText(giftDatas.getNum() + "");
        deadlineText = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_gift_deadline_detail"));
        deadlineText.setText(giftDatas.getE_date());
        contentText = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_gift_content_detail"));
        contentText.setText(giftDatas.getContent());
        getGiftText = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_gift_getgift_detail"));
        getGiftText.setText(giftDatas.getUsage());
        closeButton = (ImageView) view.findViewById(RUtils.addRInfo("id", "buer_iv_close_dia"));
        closeButton.setOnClickListener(this);
        titleText = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"));
        titleText.setText("礼包");
    }

    @Override
    public String getLayoutId() {
        return "buer_dialog_gift_content";
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity, so only the close icon reacts.
        if (v == closeButton) {
            dismiss();
        }
    }
}
