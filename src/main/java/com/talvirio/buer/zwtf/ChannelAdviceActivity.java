/*
 * Runs a fullscreen splash screen that gates entry to the game. onCreate sets up the window and
 * calls checkPermissions, which waits for the SDK's protocol guideline on channel "5", enters
 * directly below Android 6, or asks for runtime permissions through Permissions with
 * permissionsObserver. Refusals send the user to the system settings page, and coming back from it
 * runs checkPermissions again. enterApp starts a background download of notice text for the
 * approval_num view and, through the main-thread handler, launches the Cocos AppActivity and
 * finishes this screen 1000 ms later; onDestroy clears that handler.
 */
package com.talvirio.buer.zwtf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.obmenia.sdk.BeApi;
import com.obmenia.sdk.R;
import com.galsavan.android.fusion.open.parameters.FusionParameters;
import com.galsavan.android.fusion.plugin.PluginFactory;
import com.galsavan.android.utils.HideVirtualButtonUtil;
import com.u2020.sdk.permissions.Permission;
import com.u2020.sdk.permissions.Permissions;
import com.u2020.sdk.permissions.PermissionsObserver2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;

public class ChannelAdviceActivity extends Activity {
    private static final String TAG = "AdviceActivity";

    private Permissions permissions;
    /**
     * Starts true so onResume hides the navigation bar before the first focus event arrives;
     * onWindowFocusChanged keeps it current after that.
     */
    private boolean hasFocus = true;
    /**
     * Tags the settings-page launch so onActivityResult can tell its return apart from any other
     * result.
     */
    private final int requestCode = 0x1d6e;
    /**
     * Posts the game's start. Bound to the main thread's Looper, where the activity is made.
     */
    private final Handler handler = new Handler();

    /**
     * buildPermissionHint relies on this order, reading indices 0 and 1 as the storage pair and
     * index 2 as phone state; INTERNET is a normal permission that Android grants at install.
     */
    private String[] requiredPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.INTERNET,
    };

    /**
     * Calls ProtocolGuideline.showOnlyBySdk by reflection. It is invoked with a null receiver, so
     * the method must be static. If the call fails, callback runs straight away, as it does when
     * no guideline is shown.
     */
    private void showProtocolGuideline(Activity activity, final Runnable callback) {
        try {
            Class<?> clazz = Class.forName("com.obmenia.sdk.permission.ProtocolGuideline");
            Class<?> runnableClazz = Class.forName("java.lang.Runnable");
            Method method = clazz.getMethod("showOnlyBySdk", new Class[]{Activity.class, runnableClazz});
            // The proxy implements Runnable, and any method called on it runs callback and returns
            // null, so the guideline's completion is passed on to the caller's Runnable.
            Object run = Proxy.newProxyInstance(this.getClass().getClassLoader(),
                    new Class[]{runnableClazz}, new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) {
                    callback.run();
                    return null;
                }
            });
            method.invoke(null, new Object[]{activity, run});
        } catch (Throwable e) {
            callback.run();
        }
    }

    /**
     * Builds a prompt from a string of permission names. Each loop pass appends at most one label,
     * and the contains checks stop repeats, so each label is added once at most; for example, a
     * string holding WRITE_EXTERNAL_STORAGE and READ_PHONE_STATE gets labels[0] on the first pass
     * and labels[1] on the second, and the last two passes add nothing.
     */
    private String buildPermissionHint(String permission) {
        Log.i(TAG, ">>> onDenied,提示未获取的权限");
        StringBuilder hint = new StringBuilder("请在权限管理授予以下权限:");
        String[] labels = {"读写存储权限\t", "获取手机状态权限\t"};
        for (int i = 0; i < requiredPermissions.length; i++) {
            if (!hint.toString().contains(labels[0])
                    && (permission.contains(requiredPermissions[0])
                    || permission.contains(requiredPermissions[1]))) {
                hint.append(labels[0]);
            } else if (!hint.toString().contains(labels[1])
                    && permission.contains(requiredPermissions[2])) {
                hint.append(labels[1]);
            }
        }
        Log.i(TAG, ">>> request,提示未获取的权限 : " + hint);
        return hint.toString();
    }

    /**
     * Receives the results of permissions.ensureEach. onGranted is the only path from here into
     * enterApp, while onDenied, onComplete with missing names and a permission denied with "never
     * ask again" each open the settings page.
     */
    private PermissionsObserver2 permissionsObserver = new PermissionsObserver2() {
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissionNames, int[] grantResults) {
            Log.i(TAG, ">>> onRequestPermissionsResult i:" + requestCode + " strings: " + permissionNames + " ints:" + grantResults);
        }

        @Override
        public void onNext(Permission permission) {
            Log.i(TAG, ">>> onNext");
            if (permission.granted) {
                Log.i(TAG, ">>> 已经授权permission.name: " + permission.name + ", permission.granted: " + permission.granted);
            } else if (permission.shouldShowRequestPermissionRationale) {
                Log.i(TAG, ">>> 还会询问Denied permission without ask never again permission.name: " + permission.name + ", permission.shouldShowRequestPermissionRationale: " + permission.shouldShowRequestPermissionRationale);
            } else {
                // Not granted and no rationale means the system dialog will no longer be shown, so
                // the user can only grant the permission in settings.
                Log.i(TAG, ">>> Denied permission with ask never again. Need to go to the settings. permission.name" + permission.name);
                openAppSettings();
            }
        }

        @Override
        public void onComplete(String missingPerms) {
            Log.i(TAG, ">>> onComplete");
            if (!TextUtils.isEmpty(missingPerms)) {
                Log.i(TAG, "onComplete,未授予的权限:" + missingPerms);
                openAppSettings();
            }
        }

        @Override
        public void onGranted() {
            Log.i(TAG, ">>> onGranted,所申请的权限都授予");
            enterApp();
        }

        @Override
        public void onDenied() {
            openAppSettings();
            Log.i(TAG, ">>> onDenied,部分权限未授予");
        }
    };

    /**
     * 将inputStream读取为字节数组
     */
    public static byte[] readAllBytes(InputStream inputStream) throws Exception {
        // Reads 1024-byte chunks until read returns -1 at end of stream, then closes the stream;
        // the whole body is held in memory, and an empty stream yields an empty array.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];  //buf[]用来存放每次读取到的字节数据
        int len = 0;  //len用来接收每次读取的字节数
        while ((len = inputStream.read(buf)) != -1) {
            bos.write(buf, 0, len);
        }
        inputStream.close();
        return bos.toByteArray();
    }

    private void fetchNoticeText(final String url) throws IOException {
        Log.i(TAG, "# >>> 开启子线程");
        // The request runs on its own thread because Android rejects network calls on the main
        // thread; the connect timeout is 1000 ms.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL noticeUrl = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) noticeUrl.openConnection();
                    conn.setConnectTimeout(1000);
                    conn.setRequestMethod("GET");
                    // 解析封装数据
                    Log.i(TAG, "# >>> connection.getResponseCode(): " + conn.getResponseCode());
                    // Only a 200 reply is shown; other codes and any exception are just logged,
                    // and the view keeps the text its layout gave it.
                    if (conn.getResponseCode() == 200) {
                        byte[] data = readAllBytes(conn.getInputStream());
                        Log.i(TAG, "# >>> data: " + data);
                        String dataStr = new String(data, "UTF-8");
                        // Views may only be touched on the main thread, so the decoded text is
                        // handed back through runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showNoticeText(dataStr);
                            }
                        });
                    }
                } catch (Exception exception) {
                    Log.i(TAG, "# >>> getText错误: " + exception);
                }
            }
        }).start();
    }

    private void checkPermissions() {
        // Channel "5" skips runtime permissions; enterApp runs when the guideline calls back.
        if (BeApi.getChannel().equals("5")) {
            showProtocolGuideline(this, new Runnable() {
                @Override
                public void run() {
                    enterApp();
                }
            });
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Created once and reused when checkPermissions runs again after the settings
                // page.
                if (permissions == null) {
                    permissions = new Permissions(this);
                }
                permissions.ensureEach(permissionsObserver, requiredPermissions);
            } else {
                // Below Android 6 permissions are granted at install, so there is nothing to ask.
                enterApp();
            }
        }
    }

    private void showNoticeText(String text) {
        TextView textView = findViewById(R.id.approval_num);
        // findViewById returns null when the layout has no view with this id; the text is then
        // dropped.
        if (textView != null) {
            textView.setText(text);
        }
    }


    private void openAppSettings() {
        // Opens the system details page for this package, where the user can grant permissions by
        // hand.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.fromParts("package", getPackageName(), null));
        startActivityForResult(intent, requestCode);
    }


    private void hideNavigationBarIfNeeded() {
        if (hasFocus) {
            HideVirtualButtonUtil.hide(this);
        }
    }

    protected void enterApp() {
        FusionParameters parameters = PluginFactory.getInstance().getFusionSDKParameters(this);
        String mainChannel = parameters.getString("fusion_main_channel");
        String channel = parameters.getString("fusion_channel");
        String subChannel = parameters.getString("fusion_sub_channel");
        // The channel query joins the three values with underscores, e.g. main "a", channel "b"
        // and sub "c" give channel=a_b_c; a null value shows up as the text "null" through string
        // concatenation.
        String urlStr = "http://notice.example/Notice/init_text?channel=" + mainChannel + "_" + channel + "_" + subChannel;
        try {
            Log.d(TAG, "# >>> urlStr: " + urlStr);
            // The fetch returns at once and runs alongside the delayed start below, so the text
            // may arrive before or after this screen finishes.
            fetchNoticeText(urlStr);
        } catch (IOException e) {
            Log.d(TAG, "# >>> 报错dataStr: " + e);
            e.printStackTrace();
        }

        // The game starts 1000 ms later, unless the activity is destroyed first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Loaded by name; if the class is missing, the stack trace is printed and the
                    // activity still finishes without starting the game.
                    Class<?> appActivity = Class.forName("org.cocos2dx.javascript.AppActivity");
                    Intent intent = new Intent(ChannelAdviceActivity.this, appActivity);
                    startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

                ChannelAdviceActivity.this.finish();
                // Called right after finish so the switch to the game uses a fade instead of the
                // default animation.
                ChannelAdviceActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "# >>> AdviceActivity onCreate");
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout is found by name at runtime; getIdentifier returns 0 when no layout of that
        // name exists.
        setContentView(getResources().getIdentifier("activity_advice", "layout", getPackageName()));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            // From Android 9, short-edges mode lets the fullscreen content extend into a display
            // cutout on the short edges.
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(layoutParams);
        }
        // 隐藏虚拟按键
        HideVirtualButtonUtil.hide(this);
        // 设置虚拟按键色值为半透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 0x80000000 is black with alpha 0x80 out of 0xFF, which is about half opaque.
            getWindow().setNavigationBarColor(0x80000000);
        }
        checkPermissions();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "# >>> onDestroy");
        // A null token removes every pending callback and message on this handler, including the
        // delayed game start.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the app's settings screen: the permissions are checked again.
        if (requestCode == this.requestCode) {
            checkPermissions();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.i(TAG, "# >>> onNewIntent");
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the navigation bar on every resume, then once more through the focus check.
        HideVirtualButtonUtil.hide(this);
        hideNavigationBarIfNeeded();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d(TAG, "# >>> onWindowFocusChanged() hasFocus=" + hasFocus);
        super.onWindowFocusChanged(hasFocus);
        // Stored before hiding so hideNavigationBarIfNeeded sees the new state; losing focus skips
        // the hide.
        this.hasFocus = hasFocus;
        hideNavigationBarIfNeeded();
    }
}
