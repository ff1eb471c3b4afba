/*
 * A reusable two-button message dialog set up through chained setters, which must be called before
 * the view is created because initView reads the stored values. Each button runs the listener it
 * was given, or otherwise closes the dialog. setShowOneBtn hides the right button. onStart
 * replaces the base class's window size with fixed ratios.
 */
package com.obmenia.sdk.dialog;

import android.app.FragmentManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.obmenia.sdk.utils.RUtils;

public class CommonDialog extends BaseDialogFragment {
	private String title;
	private String content;
	/**
	 * Default button labels, "Cancel" and "Confirm".
	 */
	private String liftText = "取消";
	private String rightText = "确定";
	private TextView titleView;
	private TextView contentView;
	private TextView liftView;
	private TextView rightView;
	private View.OnClickListener liftListener;
	private View.OnClickListener rightListener;
	private View.OnClickListener titleListener;
	private boolean showOneButton = false;

	public void onStart()
	{
		// The base class sizes the window first; the layout set below replaces that size.
		super.onStart();

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// In landscape the size is 65% by 45% of the screen height. In portrait it is 80% by 60%
		// of the width, so a 1080-pixel-wide screen gives 864x648.
		if ((getDialog() != null) && (getDialog().getWindow() != null))
			if (dm.widthPixels > dm.heightPixels)
				getDialog().getWindow().setLayout((int)(dm.heightPixels * 0.65D), (int)(dm.heightPixels * 0.45D));
			else
				getDialog().getWindow().setLayout((int)(dm.widthPixels * 0.8D), (int)(dm.widthPixels * 0.6D));
	}

	public static CommonDialog getInstance()
	{
		return new CommonDialog();
	}

	public CommonDialog setDiaCancelable(boolean cancel) {
		// Calls the framework's setCancelable and returns this so calls can be chained.
		super.setCancelable(cancel);
		return this;
	}

	public CommonDialog setShowOneBtn(boolean showonebtn) {
		this.showOneButton = showonebtn;
		return this;
	}

	public CommonDialog setTitle(String title) {
		this.title = title;
		return this;
	}

	public CommonDialog setContent(String content) {
		this.content = content;
		return this;
	}

	public CommonDialog setLiftClickListener(View.OnClickListener liftListener) {
		this.liftListener = liftListener;
		return this;
	}

	public CommonDialog setLiftText(String liftText) {
		this.liftText = liftText;
		return this;
	}

	public CommonDialog setRightText(String rightText) {
		this.rightText = rightText;
		return this;
	}

	public CommonDialog setRightClickListener(View.OnClickListener rightListener) {
		this.rightListener = rightListener;
		return this;
	}

	public CommonDialog setClickTitleListern(View.OnClickListener titleListener) {
		this.titleListener = titleListener;
		return this;
	}

	public void initView(View view) {
		this.titleView = ((TextView)view.findViewById(RUtils.addRInfo(getActivity(), "id", "buer_tv_dialog_title")));
		// An empty or null title keeps the text from the layout. Content is always set, even when
		// it is null.
		if (!TextUtils.isEmpty(this.title)) {
			this.titleView.setText(this.title);
		}
		if (this.titleListener != null) {
			this.titleView.setOnClickListener(this.titleListener);
		}

		this.contentView = ((TextView)view.findViewById(RUtils.addRInfo(getActivity(), "id", "buer_tv_dialog_content")));
		this.contentView.setText(this.content);

		this.liftView = ((TextView)view.findViewById(RUtils.addRInfo(getActivity(), "id", "buer_tv_dialog_lift")));
		this.liftView.setText(this.liftText);

		if (this.liftListener != null)
			this.liftView.setOnClickListener(this.liftListener);
		else {
			// The default left handler dismisses while allowing state loss; the default right
			// handler uses the base class's state-aware dismiss.
			this.liftView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CommonDialog.this.dismissAllowingStateLoss();
				}
			});
		}
		this.rightView = ((TextView)view.findViewById(RUtils.addRInfo(getActivity(), "id", "buer_tv_dialog_right")));
		this.rightView.setText(this.rightText);

		if (this.rightListener != null)
			this.rightView.setOnClickListener(this.rightListener);
		else {
			this.rightView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CommonDialog.this.dismiss();
				}
			});
		}
		// Only the right button is hidden; the left one keeps its listener.
		if (this.showOneButton)
			this.rightView.setVisibility(View.GONE);
	}

	public void show(FragmentManager manager, String tag)
	{
		// Showing is skipped only when this instance is visible and the manager already holds a
		// fragment with this tag. Otherwise the base show runs, including its state-saved check.
		if ((!isVisible()) || (manager.findFragmentByTag(tag) == null))
			super.show(manager, tag);
	}

	public String getLayoutId()
	{
		return "buer_dialog_commom";
	}
}
