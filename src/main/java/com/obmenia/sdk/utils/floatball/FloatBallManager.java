/*
 * Routes clicks on the float button's user-centre entries to the single registered Listener, and
 * removes the float window on reset. isEnabled tells callers whether a listener exists. post drops
 * events until one is registered, so register must run before the button is shown. The shared
 * state is the lazily created singleton and its one listener.
 */
package com.obmenia.sdk.utils.floatball;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obmenia.FloatBallEvent;
import com.obmenia.sdk.floatView.DraggableFloatWindow;
import com.obmenia.sdk.log.Log;

/**
 * 悬浮球：用户中心的入口点击作为 FloatBallEvent 交给注册的监听（SDK 初始化时注册，转给
 * LoginManager.handleFloatBallEvent）。
 */
public class FloatBallManager {

    /**
     * Event kinds for the user-centre entries; the values serve as codes and must stay distinct.
     */
    public static final int EVENT_ACCOUNT = 1;
    public static final int EVENT_GIFT = 2;
    public static final int EVENT_NOTICE = 3;
    public static final int EVENT_CUSTOMER_SERVICE = 4;
    public static final int EVENT_PAY_RECORD = 5;
    public static final int EVENT_LOGOUT = 6;

    private static FloatBallManager instance;
    /**
     * Only one listener is kept, and each register call replaces the previous one.
     */
    private Listener listener;

    public interface Listener {
        void onEvent(FloatBallEvent event);

        void onClose(FloatBallEvent event);
    }

    public static FloatBallManager getInstance() {
        if (instance == null) {
            instance = new FloatBallManager();
        }
        return instance;
    }

    /**
     * The activity argument is not used; only the listener is stored.
     */
    public void register(Activity activity, Listener listener) {
        this.listener = listener;
    }

    /**
     * The float button is attached after a login only once the SDK has registered its listener,
     * since its entries go through it.
     */
    public boolean isEnabled() {
        return listener != null;
    }

    /**
     * Hands a user-centre entry click to the listener; dropped while none is registered (SDK not
     * initialised).
     */
    public void post(FloatBallEvent event) {
        if (listener == null) {
            Log.e("float ball: no listener for " + event.getDescription());
            return;
        }
        // The listener gets the event synchronously, on the caller's thread.
        listener.onEvent(event);
    }

    /**
     * Takes the float button off the screen (logout, or the user closed it).
     */
    public void reset(Context context) {
        // The context argument is not used; the float window singleton removes itself.
        DraggableFloatWindow.getInstance().dismissSafely();
    }

    /**
     * No float-ball screen is started for a result; kept for the SDK's activity-result forwarding.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
