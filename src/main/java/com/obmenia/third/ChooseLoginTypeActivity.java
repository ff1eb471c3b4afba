/*
 * Full-screen picker that starts a Tsdk login of the QQ or WX type, finding its layout and button
 * ids by name at runtime. It forwards activity results to YSDKApi.
 */
package com.obmenia.third;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.tencent.ysdk.api.YSDKApi;

/**
 * 选择登录类型
 */
@Deprecated
public class ChooseLoginTypeActivity extends Activity {
	private ImageView btnQQ,btnWX;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 全屏显示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// getIdentifier returns 0 when a name is missing from the app package, so the layout and
		// both ids must exist or the button setup below fails.
		setContentView(getResources().getIdentifier("xx_ysdklogin_layout", "layout", this.getPackageName()));
		btnQQ = (ImageView) findViewById(getResources().getIdentifier("xx_imgbtn_qq", "id", this.getPackageName()));
		btnWX = (ImageView) findViewById(getResources().getIdentifier("xx_imgbtn_wx", "id", this.getPackageName()));
		btnQQ.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The activity finishes before the login of the chosen type is started.
				ChooseLoginTypeActivity.this.finish();
				Tsdk.getInstance().login(Tsdk.LOGIN_TYPE_QQ);
			}
		});
		btnWX.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChooseLoginTypeActivity.this.finish();
				Tsdk.getInstance().login(Tsdk.LOGIN_TYPE_WX);
			}
		});
	}
	
	/**
	 * 接收手Q的回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		YSDKApi.onActivityResult(requestCode, resultCode, data);		
	}
}
