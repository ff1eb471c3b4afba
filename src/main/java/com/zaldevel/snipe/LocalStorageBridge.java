/*
 * Gives a page an in-memory string store for its activity. The store is seeded from launch
 * parameters and reached through four handler names that share one StorageHandler, which routes on
 * the action name. registerHandlers adds the other page helpers, such as toast, clipboard, SDK
 * version and device and display info. The store lasts only as long as this bridge object, so each
 * window has its own and nothing is written anywhere else.
 */
package com.zaldevel.snipe;

import android.app.Activity;
import android.text.TextUtils;

import com.zaldevel.jsbridge.BridgeWebView;
import com.zaldevel.jsbridge.ResponseCallback;
import com.zaldevel.snipe.bridge.ClipboardBridge;
import com.zaldevel.snipe.bridge.FusionParametersBridge;
import com.zaldevel.snipe.bridge.DisplayInfoBridge;
import com.zaldevel.snipe.bridge.JsHandlerExceptionBridge;
import com.zaldevel.snipe.bridge.SdkVersionBridge;
import com.zaldevel.snipe.bridge.SystemInfoBridge;
import com.zaldevel.snipe.bridge.ToastBridge;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地存储脚本处理接口
 */
public class LocalStorageBridge<T extends Activity> {

	// 本地缓存
	private HashMap<String, String> storage = new HashMap<String, String>();

	// 弱引用
	private WeakReference<T> activityRef = null;

	public LocalStorageBridge(T activity) {
		// Held weakly, so the bridge does not keep a closed window alive.
		this.activityRef = new WeakReference<T>(activity);
	}

	/**
	 * The seed pairs are copied into the store, so later changes to the params map do not reach
	 * it. A seeded key can be overwritten by setLocalStorage.
	 */
	void initStorage(BridgeWebView webView, HashMap<String, String> params) {

		// 本地存储
		BridgeHandler handler = new StorageHandler();

		// 初始配置
		storage.putAll(params);

		// WebView关联
		webView.registerHandler("containsKey", handler);
		webView.registerHandler("getLocalStorage", handler);
		webView.registerHandler("setLocalStorage", handler);
		webView.registerHandler("remove", handler);
	}

	/**
	 * 绑定监听
	 */
	public void registerHandlers(BridgeWebView webView) {

		// 本地异常
		webView.registerHandler("jsHandlerException", new JsHandlerExceptionBridge());

		// Toast消息
		webView.registerHandler("toast", new ToastBridge());

		// 复制到剪贴板
		webView.registerHandler("copyToClipboard", new ClipboardBridge());

		// 获取SDK版本
		webView.registerHandler("getSDKVersion", new SdkVersionBridge());

		// 获取启动参数
		webView.registerHandler("getFusionParameters", new FusionParametersBridge());

		// 获取设备信息
		webView.registerHandler("getDeviceInfos", new SystemInfoBridge());

		// 屏幕信息
		webView.registerHandler("getDisplayInfos", new DisplayInfoBridge());

	}

	/**
	 * 本地存储处理句柄
	 */
	private class StorageHandler extends BridgeHandler {

		@Override
		public void onDefault(String data, ResponseCallback callback) {
			// nothing
		}

		// 判断是否存在
		private boolean handleContainsKey(String data, ResponseCallback callback) {
			// Invalid JSON leaves the key empty, and an empty key always answers false: {"key":""}
			// yields {"key":"","contains":false}.
			boolean contains = false;
			String key = "";
			String value = "";
			try {
				JSONObject obj = new JSONObject(data);
				key = obj.optString("key", "");
				value = obj.optString("value", "");
			} catch (JSONException e) {}

			// 判断是否存在
			if (!TextUtils.isEmpty(key)) {
				contains = storage.containsKey(key);
			}

			// 透传键值对
			String response = "";
			try {
				JSONObject obj = new JSONObject();
				obj.put("key", key);
				obj.put("contains", contains);
				response = obj.toString();
			} catch(Exception e) {}

			callback.onResponse(response);
			return true;
		}

		// 取值
		private boolean handleGetItem(String data, ResponseCallback callback) {
			// The request's value acts as a default: {"key":"a","value":"x"} returns x while a is
			// not stored, and the stored string once it is.
			String key = "";
			String value = "";
			try {
				JSONObject obj = new JSONObject(data);
				key = obj.optString("key", "");
				value = obj.optString("value", "");
			} catch (JSONException e) {}

			// 判断是否存在
			if (!TextUtils.isEmpty(key)) {
				if (storage.containsKey(key)) {
					value = storage.get(key);
				}
			}
			// 透传键值对
			String response = "";
			try {
				JSONObject obj = new JSONObject();
				obj.put("key", key);
				obj.put("value", value);
				response = obj.toString();
			} catch(Exception e) {}

			callback.onResponse(response);
			return true;
		}

		// 设值
		private boolean handleSetItem(String data, ResponseCallback callback) {
			// Sends no reply to the callback. An empty or missing key is ignored, and a missing
			// value stores an empty string.
			String key = "";
			String value = "";
			try {
				JSONObject obj = new JSONObject(data);
				key = obj.optString("key", "");
				value = obj.optString("value", "");
			} catch (JSONException e) {}

			// 写入缓存
			if (!TextUtils.isEmpty(key)) {
				storage.put(key, value);
			}
			return true;
		}

		// 删除
		private boolean handleRemove(String data, ResponseCallback callback) {
			// Sends no reply either; removing a key that is not stored changes nothing.
			String key = "";
			String value = "";
			try {
				JSONObject obj = new JSONObject(data);
				key = obj.optString("key", "");
				value = obj.optString("value", "");
			} catch (JSONException e) {}

			// 判断是否存在
			if (!TextUtils.isEmpty(key)) {
				storage.remove(key);
			}
			return true;
		}

		@Override
		public boolean dispatch(String action, String data, ResponseCallback callback) {

			// An empty action, or any name other than the four registered in initStorage, returns
			// false and is left unhandled.
			if (TextUtils.isEmpty(action)) {
				return false;
			} else if (action.equals("containsKey")) {
				return handleContainsKey(data, callback);
			} else if (action.equals("getLocalStorage")) {
				return handleGetItem(data, callback);
			} else if (action.equals("setLocalStorage")) {
				return handleSetItem(data, callback);
			} else if (action.equals("remove")) {
				return handleRemove(data, callback);
			}
			return false;
		}
	}

}
