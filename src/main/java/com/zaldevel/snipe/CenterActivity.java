/*
 * Runs the main web-content window, a rounded BaseActivity whose page gets a storage bridge,
 * helper bridges and handlers for opening a child window and returning to the game. Left, right
 * and back presses all ask the page, through notifyPageBack, whether the window should close. An
 * event receiver is registered before the base onCreate and removed in onDestroy. It relays child
 * ScaleActivity events to the page, builds and starts a ScaleActivity on open-window events, and
 * stores a result code and finishes on return-to-game. The window size is worked out again from
 * the orientation, and onDestroy reports the close to FusionSDK.
 */
package com.zaldevel.snipe;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.galsavan.android.common.HashMapParcelable;
import com.galsavan.android.event.EventSubscribe;
import com.galsavan.android.fusion.FusionSDK;
import com.zaldevel.jsbridge.ResponseCallback;
import com.zaldevel.snipe.bridge.ActivityAliveBridge;
import com.zaldevel.snipe.bridge.ReturnToGameBridge;
import com.zaldevel.snipe.style.DensityUtils;

import org.json.JSONObject;

/**
 * 中间窗口
 */
public class CenterActivity extends BaseActivity {

    /**
     * Left, right and back all go through notifyPageBack, which lets the loaded page handle going
     * back before the window closes. Child ScaleActivity windows report back through numbered
     * events.
     */
    private static final String logTag = "CenterActivity";

	/**
	 * JS Bridge
	 */
	private LocalStorageBridge<CenterActivity> storageBridge = null;

	@Override
    protected int getCornerRadius() {
        // Passed to the base class as the window corner radius; ScaleActivity uses 0.
        return 5;
    }

    /**
     * 通知页面返回; 页面未加载或页面处理异常时关闭窗口
     */
    private void notifyPageBack() {

        // With a loaded page, the window stays open unless the reply has a handler_exception field
        // or is not valid JSON. An empty reply leaves closing to the page. Without a loaded page
        // there is nothing to ask, so the window closes at once.
        if (isPageLoaded()) {

            // The handler gets an empty string as its data.
            callJsHandler("pUserWebEventJs", "", new ResponseCallback() {
                @Override
                public void onResponse(String data) {
                    if (!TextUtils.isEmpty(data)) {
                        try {
                            JSONObject obj = new JSONObject(data);
                            if (obj.opt("handler_exception") != null) {
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            finish();
                        }
                    }
                }
            });

        } else {
            finish();
        }
    }
	
    /**
     * 左按钮事件
     */
    @Override
    protected void onLeftClick() {
        notifyPageBack();
    }

    /**
     * 右按钮事件
     */
    @Override
    protected void onRightClick() {
        notifyPageBack();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so the shared publisher stops delivering events to
        // this window. The result code reported below is the status stored by onReturnGame, if
        // that event arrived.
        unregisterEventReceiver(eventReceiver);

		/* 通知FusionSDK中间窗口已关闭 */
        FusionSDK.getInstance().onActivityFinish(1, config.getContentType(), getResultCode());
    }

    @Override
    public void finish() {
        super.finish();
    }
    
    @Override
    public void onBackPressed() {
        notifyPageBack();
    }
    
    public static void startActivity(Context context, HashMapParcelable cfg, HashMapParcelable extra) {

        // Single-top reuses an instance already on top instead of stacking a second one. New-task
        // allows a context that is not an activity to start it.
        BaseActivity.startActivity(CenterActivity.class, (Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK), context, cfg, extra);
    }
    
    @Override
	protected void applyConfiguration(Configuration newConfig) {

		// 配置的窗口宽高都大于0时优先使用
        int cwidth = config.getWidth();
        int cheight = config.getHeight();
        Log.i(logTag, "# II: Width: "+cwidth+" Height: "+cheight);

		// 默认的最大窗口宽度
		int maxLandscapeWidth = DensityUtils.dip2px(this, 360.0f);
		// 屏幕宽度
		int screenWidth = DensityUtils.getScreenWidth(this);
		// 间距
		int padding = (int) (0.06f * screenWidth);

		// 横屏
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Landscape uses the 360dp width with content height.
			WindowManager.LayoutParams params = getWindow().getAttributes();
			if(params == null) {
				params = new WindowManager.LayoutParams(maxLandscapeWidth, WindowManager.LayoutParams.WRAP_CONTENT);
			} else {
				params.width = maxLandscapeWidth;
				params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			}
			// Configured sizes replace the computed ones only when both are positive; a single
			// positive value is ignored.
			if (cwidth > 0 && cheight > 0) {
				params.width = cwidth;
				params.height = cheight;
			}
			getWindow().setAttributes(params);
		}
		// 竖屏
		else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			// Portrait takes 6% of the screen width off and uses the smaller of that and the 360dp
			// cap. For a 1080 px screen, padding is 64 (64.8 truncated) and portraitWidth is 1016,
			// so a 360dp value above 1016 px is cut to 1016.
			int portraitWidth = screenWidth-padding;
			if (portraitWidth <= maxLandscapeWidth) maxLandscapeWidth = portraitWidth;
			if(params == null) {
				params = new WindowManager.LayoutParams(maxLandscapeWidth, WindowManager.LayoutParams.WRAP_CONTENT);
			} else {
				params.width = maxLandscapeWidth;
				params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			}
			if (cwidth > 0 && cheight > 0) {
				params.width = cwidth;
				params.height = cheight;
			}
			// An orientation that is neither landscape nor portrait reaches neither branch, so the
			// window keeps its previous size.
			getWindow().setAttributes(params);
		}
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered ahead of the base onCreate, so events published while the base class sets up
        // already reach this receiver.
        registerEventReceiver(eventReceiver);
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
		// Runs after the base bindListeners and uses its webView and launch extras. The storage
		// bridge is seeded with the extras as string pairs, so the page can read them back through
		// getLocalStorage.
		super.bindListeners();
		storageBridge = new LocalStorageBridge<CenterActivity>(this);
		storageBridge.initStorage(webView, extras.toHashMap());
		storageBridge.registerHandlers(webView);

		// 打开新的网页
		webView.registerHandler("openWindow", new ActivityAliveBridge<CenterActivity>(this));
		webView.registerHandler("returnToGame", new ReturnToGameBridge<CenterActivity>(this));
	}
	
	EventReceiver eventReceiver = new EventReceiver() {

        /* 调试信息 */
        @EventSubscribe(event = 255)
        void onDebug(String data) {
            Log.i(logTag, "# II: CenterActivity::onDebug: "+data);
        }

        /* JavaScript异常发生 */
        @EventSubscribe(event = 254)
        void onJSHandlerException(String data) {
            try {
                JSONObject obj = new JSONObject(data);
                String handlerName = obj.optString("handlerName", "");
                boolean isDefUrl = "pUserWebEventJs".equals(handlerName);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        /* 发送组合内部事件 */
        @EventSubscribe(event = 2)
        void onParentWebEvent(String data) {
            // Passes the event data straight to the page's webEventJs handler and ignores the
            // reply.
            callJsHandler("webEventJs", data, new ResponseCallback() {

                @Override
                public void onResponse(String data) {

                }
            });
        }

        /* 子窗口用户关闭事件 */
        @EventSubscribe(event = 5)
        void onUserCloseSubWindow(String data) {
            callJsHandler("cUserWebEventJs", data, new ResponseCallback() {

                @Override
                public void onResponse(String data) {

                }
            });
        }

        /* 子窗口用户返回事件 */
        @EventSubscribe(event = 4)
        void onUserBackSubWindow(String data) {
            callJsHandler("cUserWebEventJs", data, new ResponseCallback() {

                @Override
                public void onResponse(String data) {

                }
            });
        }

        /* 子窗口返回键事件 */
        @EventSubscribe(event = 6)
        void onUserKeyboardBackSubWindow(String data) {
            callJsHandler("cUserWebEventJs", data, new ResponseCallback() {

                @Override
                public void onResponse(String data) {

                }
            });
        }

        /* 打开新的子窗口 */
        @EventSubscribe(event = 3)
        void onOpenWindow(String data) {
            // A missing field falls back to its default. Invalid JSON or any other failure only
            // prints a stack trace, and no child window opens.
            try {
                JSONObject obj = new JSONObject(data);

                boolean showTitle = optBooleanParam(obj, "showTitle", false); // 是否显示标题栏
                String title = obj.optString("title", ""); // 页面标题
                String referUrl = obj.optString("referUrl", ""); // 请求来源网址
                String method = obj.optString("method", ""); // 请求方法
                String url = obj.optString("url", ""); // 前往的网址
                String postUrl = obj.optString("postUrl", ""); // POST的网址
                boolean showOptionalBack = optBooleanParam(obj, "showOptionalBack", false); // 是否显示返回按钮
                boolean showOptionalClose = optBooleanParam(obj, "showOptionalClose", false); // 是否显示关闭按钮
                boolean showProgressbar = optBooleanParam(obj, "showProgressbar", false); // 是否显示进度条
                String whitelist = obj.optString("whitelist", ""); // URL白名单
                int orientation = obj.optInt("orientation", Configuration.ORIENTATION_PORTRAIT); // 1=竖屏/2=横屏
                int optionalBackTopMargin = obj.optInt("optionalBackTopMargin", 0); // 返回按钮位置
                String optionalBackStateNormalColor = obj.optString("optionalBackStateNormalColor", "#FFFF0000"); // 返回按钮正常时颜色
                String optionalBackStatePressedColor = obj.optString("optionalBackStatePressedColor", "#FF007EA8"); // 返回按钮按下时颜色
                int optionalCloseTopMargin = obj.optInt("optionalCloseTopMargin", 0); // 关闭按钮位置
                String optionalCloseStateNormalColor = obj.optString("optionalCloseStateNormalColor", "#FFFF0000"); // 关闭按钮正常时颜色
                String optionalCloseStatePressedColor = obj.optString("optionalCloseStatePressedColor", "#FF007EA8"); // 关闭按钮按下时颜色
                String para = obj.optString("para", ""); // 自定义内容

                HashMapParcelable params = new HashMapParcelable();
                // params carries window settings and starts from this window's configuration
                // before the request's values are appended. extras is passed as the child's extra
                // argument, and ScaleActivity seeds its storage bridge from its extras, so the
                // child page can read referUrl, postUrl and para through getLocalStorage.
                HashMapParcelable extras = new HashMapParcelable();
                config.fillParams(params);

                // 设置方向
                params.append("w.window.orientation", orientation);

                // 内容类型
                params.append("7", config.getContentType());

                // URL地址
                params.append("1", url);

                // 请求方法
                params.append("3", method);

                // 是否需要进度条
                params.append("b", showProgressbar);

                // 是否需要标题
                params.append("8", showTitle);
                params.append("a", showOptionalBack);
                params.append("9", showOptionalClose);

                // 返回按钮相关信息
                params.append("w.content.optionalBack.topMargin", optionalBackTopMargin);
                params.append("w.content.optionalBack.stateNormalColor", optionalBackStateNormalColor);
                params.append("w.content.optionalBack.statePressedColor", optionalBackStatePressedColor);

                // 关闭按钮相关信息
                params.append("w.content.optionalClose.topMargin", optionalCloseTopMargin);
                params.append("w.content.optionalClose.stateNormalColor", optionalCloseStateNormalColor);
                params.append("w.content.optionalClose.statePressedColor", optionalCloseStatePressedColor);

                // 标题
                params.append("4", title);

                // 允许访问的URL白名单
                params.append("w.whites", whitelist);

                // 请求来源地址
                extras.append("referUrl", referUrl);

                // POST的URL
                extras.append("postUrl", postUrl);

                // 自定义参数
                extras.append("para", para);

                // 创建新的窗口
                ScaleActivity.startActivity(CenterActivity.this, params, extras);

            } catch(Exception e) {
            	e.printStackTrace();
            }
        }

		// Status defaults to 0 when missing. It is stored as the result code that onDestroy reports. The
		// window finishes even when data cannot be parsed.
		@EventSubscribe(event = 7)
		void onReturnGame(String data) {

			try{
				JSONObject obj = new JSONObject(data);
				int status = obj.optInt("status", 0);
				setResultCode(status);
			}catch (Exception e){
				e.printStackTrace();
			}
			finish();
        }
        
	};
	
}
