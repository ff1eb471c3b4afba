/*
 * Runs a child web window opened by CenterActivity, with square corners and no resizing on
 * orientation changes. The back key, left button and right button each finish the window and then
 * publish an event with the action keyboardBack, back or close, which CenterActivity passes on to
 * its page. The page gets its own storage bridge, seeded from the launch extras, plus a webEvent
 * handler. onDestroy reports the close to FusionSDK.
 */
package com.zaldevel.snipe;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.galsavan.android.common.HashMapParcelable;
import com.galsavan.android.event.EventPublisher;
import com.galsavan.android.fusion.FusionSDK;
import com.zaldevel.snipe.bridge.ActivityCloseBridge;

import org.json.JSONObject;

/**
 * 后面的窗口
 */
public class ScaleActivity extends BaseActivity {

	/**
	 * JS Bridge
	 */
	private LocalStorageBridge<ScaleActivity> storageBridge = null;

    @Override
    protected int getCornerRadius() {
        return 0;
    }

	/**
	 * 返回键: 关闭窗口并通知上级窗口
	 */
	private void onBackKey() {

		// 返回上一级
		this.finish();

		// finish only asks for the window to close, so the publish below still runs. If building
		// the JSON fails, the event carries an empty string.
		String json = "";
		try {
			JSONObject obj = new JSONObject();
			obj.put("action", "keyboardBack");
			json = obj.toString();
		} catch (Exception e) {}

		// 向上级窗口广播消息
		EventPublisher.instance().publish(6, json);
	}

    /**
     * 左按钮事件
     */
    @Override
    protected void onLeftClick() {
        this.finish();

		String json = "";
		try {
			JSONObject obj = new JSONObject();
			obj.put("action", "back");
			json = obj.toString();
		} catch (Exception e) {}

		// 向上级窗口广播消息
		EventPublisher.instance().publish(4, json);
    }

    /**
     * 右按钮事件
     */
    @Override
    protected void onRightClick() {
    	this.finish();
    	
    	String json = "";
		try {
			JSONObject obj = new JSONObject();
			obj.put("action", "close");
			json = obj.toString();
		} catch (Exception e) {}

		// 向上级窗口广播消息
		EventPublisher.instance().publish(5, json);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Reports type 2, where CenterActivity reports 1, together with the content type and the
        // result code.
        super.onDestroy();

        // 通知SDK关闭了打开窗口
		FusionSDK.getInstance().onActivityFinish(2, config.getContentType(), getResultCode());
    }

    @Override
    public void finish() {
        super.finish();
    }
    
    @Override
    public void onBackPressed() {
        onBackKey();
    }
    
    public static void startActivity(Context context, HashMapParcelable cfg, HashMapParcelable extra) {

        // Uses the same launch flags as CenterActivity.
        BaseActivity.startActivity(ScaleActivity.class, (Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK), context, cfg, extra);
    }
    
    @Override
    protected void applyConfiguration(Configuration newConfig) {
    	// 不处理横竖屏变化
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View createContentView() {
        return super.createContentView();
    }

	/**
	 * 绑定监听
	 */
	@Override
	protected void bindListeners() {
		super.bindListeners();
		// Each window gets a new bridge, so values stored here are kept apart from the parent
		// window's store.
		storageBridge = new LocalStorageBridge<ScaleActivity>(this);
		storageBridge.initStorage(webView, extras.toHashMap());
		storageBridge.registerHandlers(webView);

		// 页面事件
		webView.registerHandler("webEvent", new ActivityCloseBridge<ScaleActivity>(this));
	}

}
