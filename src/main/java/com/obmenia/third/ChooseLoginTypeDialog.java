/*
 * Dialog form of the login-type picker. It inflates a layout resolved by name through RUtils,
 * drops the title and background, and starts a Tsdk login of the tapped type before dismissing.
 * onStart stretches the window to the display size and stops touches outside the window from
 * closing it.
 */
package com.obmenia.third;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.obmenia.BeSdk;
import com.obmenia.sdk.utils.RUtils;

public  class ChooseLoginTypeDialog extends DialogFragment{
	private ImageView btnQQ,btnWX;

	public Activity mContext;
	

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		Window window = getDialog().getWindow();
		View mView = inflater.inflate(RUtils.addRInfo(BeSdk.getInstance().getApplication(),"layout", "xx_ysdklogin_layout"),container);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		initView(mView);
		return mView;
	}

	private void initView(View mView) {
		btnQQ = (ImageView) mView.findViewById(RUtils.addRInfo(BeSdk.getInstance().getApplication(),"id", "xx_imgbtn_qq"));
		btnWX = (ImageView) mView.findViewById(RUtils.addRInfo(BeSdk.getInstance().getApplication(),"id", "xx_imgbtn_wx"));
		btnQQ.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the activity version, the login is started first and the dialog is
				// dismissed afterwards.
				Tsdk.getInstance().login(Tsdk.LOGIN_TYPE_QQ);
				ChooseLoginTypeDialog.this.dismiss();
			}
		});
		btnWX.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tsdk.getInstance().login(Tsdk.LOGIN_TYPE_WX);
				ChooseLoginTypeDialog.this.dismiss();
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Public and set only here, so it stays null until the fragment is attached.
		mContext = activity;
	}

	@Override
	public void onStart() {
		super.onStart();
		DisplayMetrics dm = new DisplayMetrics();
		// Metrics come from the host activity's default display, in pixels, so the dialog covers
		// the full display width and height.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The size is applied only when both the dialog and its window exist; otherwise the window
		// keeps its default size.
		if (getDialog() != null && getDialog().getWindow() != null) {
			getDialog().getWindow().setLayout(dm.widthPixels, dm.heightPixels);
		} 
		try {
			if(getDialog() != null) {
				getDialog().setCanceledOnTouchOutside(false);
			}  
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the system status bar height in pixels, or 0 when the platform dimension resource
	 * cannot be found.
	 */
	private int getStateBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier(  
				"status_bar_height", "dimen", "android");  
		if (resourceId > 0) {  
			result = getResources().getDimensionPixelSize(resourceId);  
		}  
		return result;
	}

}
