/*
 * A full-screen splash activity that makes sure the runtime permissions are granted, shows a
 * notice text fetched over HTTP, and after one second opens an activity loaded by class name, then
 * finishes. onCreate sets up the window and calls requestPermissions, which hands
 * permissionObserver to Permissions.ensureEach. onGranted leads to showNoticeAndLaunch, which sets
 * the layout, starts fetchNotice on a background thread that posts the text back through
 * showNotice, and schedules the launch on handler. Denials open the app's settings page for a
 * result, and onActivityResult runs requestPermissions again. The focused flag, set by
 * onWindowFocusChanged, decides whether onResume hides the navigation buttons again.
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

import com.galsavan.android.fusion.open.parameters.FusionParameters;
import com.galsavan.android.fusion.plugin.PluginFactory;
import com.galsavan.android.utils.HideVirtualButtonUtil;
import com.u2020.sdk.permissions.Permission;
import com.u2020.sdk.permissions.Permissions;
import com.u2020.sdk.permissions.PermissionsObserver2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AdviceActivity extends Activity {
    private static final String TAG = "AdviceActivity";
    /**
     * Starts true so the check in onResume hides the buttons before the first focus callback
     * arrives.
     */
    private boolean focused = true;
    /**
     * Only this code is acted on in onActivityResult, so other results never trigger a new
     * permission pass.
     */
    private final int SETTINGS_REQUEST_CODE = 7534;
    // Handler() binds to the calling thread's looper; the activity is made on the main thread.
    private final Handler handler = new Handler();

    private Permissions permissions;
    /**
     * The order matters: buildMissingPermissionText reads entries 0, 1 and 2 by index as the two
     * storage permissions and the phone-state permission.
     */
    private String[] requiredPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.INTERNET
    };

    private PermissionsObserver2 permissionObserver = new PermissionsObserver2() {
        @Override
        public void onComplete(String missingPerms) {
            Log.i(TAG, ">>> onComplete");
            if (!TextUtils.isEmpty(missingPerms)) {
                Log.i(TAG, "onComplete,未授予的权限:" + missingPerms );
                openAppSettings();
            }
        }

        @Override
        public void onDenied() {
            openAppSettings();
            Log.i(TAG, ">>> onDenied,部分权限未授予");
        }

        @Override
        public void onGranted() {
            Log.i(TAG, ">>> onGranted,所申请的权限都授予");
            showNoticeAndLaunch();
        }

        @Override
        public void onNext(Permission permission) {
            Log.i(TAG, ">>> onNext");
            if (permission.granted) {
                Log.i(TAG, ">>> 已经授权permission.name: " + permission.name + ", permission.granted: " + permission.granted);
            } else if (permission.shouldShowRequestPermissionRationale) {
                Log.i(TAG, ">>> 还会询问Denied permission without ask never again permission.name: " + permission.name + ", permission.shouldShowRequestPermissionRationale: " + permission.shouldShowRequestPermissionRationale);
            } else {
                Log.i(TAG, ">>> Denied permission with ask never again. Need to go to the settings. permission.name" + permission.name);
                openAppSettings();
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissionNames, int[] grantResults) {
            Log.i(TAG, ">>> onRequestPermissionsResult i:" + requestCode + " strings: " + permissionNames + " ints:" + grantResults);
        }
    };

    /**
     * Copies in 1024-byte chunks until read returns -1; for 2500 bytes the writes are 1024, 1024
     * and 452. The stream is closed only when the loop ends normally.
     */
    public static byte[] readAllBytes(InputStream is) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] bytes = new byte[1024];
        int length = -1;
        while ((length = is.read(bytes)) != -1) {
            bos.write(bytes, 0, length);
        }
        is.close();
        return bos.toByteArray();
    }

    private void fetchNotice(final String url) throws IOException {
        Log.i(TAG, "# >>> 开启子线程" );
        // The request runs on its own thread because Android rejects network calls on the main
        // thread; the text goes back through runOnUiThread because views may only be touched
        // there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //在下面使用HttpURLConnection请求一个网络地址
                try {
                    URL noticeUrl = new URL(url);
                    HttpURLConnection connection = (HttpURLConnection) noticeUrl.openConnection();
                    // Only the connect step is limited to 1000 ms; reading the body has no timeout
                    // set here.
                    connection.setConnectTimeout(1000);
                    connection.setRequestMethod("GET");
                    Log.i(TAG, "# >>> connection.getResponseCode(): " + connection.getResponseCode());
                    // Any status other than 200 leaves the notice view unchanged, as does any
                    // exception caught below.
                    if (connection.getResponseCode() == 200) {
                        byte[] bytes = readAllBytes(connection.getInputStream());
                        Log.i(TAG, "# >>> data: " + bytes );
                        String dataStr = new String(bytes,"UTF-8");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showNotice(dataStr);
                            }
                        });
                    }
                }catch (Exception e){
                    Log.i(TAG, "# >>> getText错误: " + e);
                }
            }
        }).start();
    }

    /**
     * The loop runs requiredPermissions.length (4) times, but each pass only tests fixed indexes,
     * and the contains checks keep each label to one copy. With only READ_PHONE_STATE missing, the
     * first pass adds the phone-state label and later passes add nothing; with storage and phone
     * both missing, pass one adds storage and pass two adds phone.
     */
    private String buildMissingPermissionText(String missingPerms){
        Log.i(TAG, ">>> onDenied,提示未获取的权限");
        String[] perm = {
                "读写存储权限\t",
                "获取手机状态权限\t",
        };
        String noticeStr = "请在权限管理授予以下权限:";
        for(int i=0; i < requiredPermissions.length; i++){
            if (!noticeStr.contains(perm[0]) && (missingPerms.contains(requiredPermissions[0]) || missingPerms.contains(requiredPermissions[1]))){
                noticeStr += perm[0];
            } else if (!noticeStr.contains(perm[1]) && (missingPerms.contains(requiredPermissions[2]))){
                noticeStr += perm[1];
            }
        }
        Log.i(TAG, ">>> request,提示未获取的权限 : " + noticeStr);
        return noticeStr;
    }

    /**
     * The Permissions object is created once and reused when this runs again after returning from
     * settings; below API 23 there is nothing to ask, so it launches directly.
     */
    private void requestPermissions(){
        //Android 6.0申请权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissions == null){
                permissions = new Permissions(this);
            }
            permissions.ensureEach(permissionObserver, requiredPermissions);
        } else {
            showNoticeAndLaunch();
        }
    }

    private void showNotice(String text) {
        // The lookup only works after setContentView in showNoticeAndLaunch; the null check covers
        // a layout without this view.
        TextView approvalNum = findViewById(ResourceIds.ViewIds.approval_num);
        if (approvalNum != null) {
            approvalNum.setText(text);
        }
    }

    /**
     * 调用跳转系统设置界面的方法
     */
    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI points the settings screen at this app's own details page.
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivityForResult(intent, SETTINGS_REQUEST_CODE);
    }

    private void hideVirtualButtonIfFocused() {
        if (focused) {
            HideVirtualButtonUtil.hide(this);
        }
    }

    /**
     * Also reached below API 23 straight from requestPermissions, so it must not assume any
     * permission was asked for.
     */
    protected void showNoticeAndLaunch() {
        setContentView(ResourceIds.LayoutIds.activity_advice);
        String urlStr = "";
        FusionParameters fusionParameters = PluginFactory.getInstance().getFusionSDKParameters(this);
        // The three parameters are joined with underscores, so "m", "c" and "s" give the channel
        // "m_c_s".
        String channel = fusionParameters.getString("fusion_main_channel") + "_" + fusionParameters.getString("fusion_channel") + "_" + fusionParameters.getString("fusion_sub_channel");

        urlStr = "http://notice.example/Notice/init_text?channel="+channel;
        try {
            Log.d(TAG, "# >>> urlStr: " + urlStr);
            fetchNotice(urlStr);
        } catch (IOException e){
            Log.d(TAG, "# >>> 报错dataStr: " + e);
            e.printStackTrace();
        }
        final Runnable runnable = new Runnable(){
            @Override
            public void run() {
                // The target is resolved by name at run time, so if the class is absent only a
                // stack trace is printed.
                Class<?> activityClass = null;
                try {
                    activityClass = Class.forName("org.cocos2dx.javascript.AppActivity");
                    Intent intent = new Intent(AdviceActivity.this, activityClass);
                    startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                // finish runs whether or not the start succeeded, so the splash never stays on
                // screen.
                finish();
                // Called right after finish, this swaps the exit animation for a fade.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        };
        // The launch fires after 1000 ms whether or not the notice fetch has finished, so slow
        // responses are never shown. onDestroy drops it if the activity goes first.
        handler.postDelayed(runnable, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "# >>> AdviceActivity onCreate" );
        // requestWindowFeature has to run before any content is set, and setContentView only
        // happens later in showNoticeAndLaunch.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //Android 9.0全屏Activity隐藏顶部异形区域
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Lets the full-screen content extend into a display cutout on the short edges.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        HideVirtualButtonUtil.hide(this);
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ){
            // 0x80000000 is black at about half alpha.
            getWindow().setNavigationBarColor(0x80000000);
        }

        // Runs last, after all window flags are set, because a grant can lead straight to
        // setContentView.
        requestPermissions();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "# >>> onDestroy");
        // A null token removes every pending runnable, which includes the delayed launch.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the app's settings screen: the permissions are checked again.
        if (requestCode == SETTINGS_REQUEST_CODE) {
            requestPermissions();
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
        HideVirtualButtonUtil.hide(this);
        hideVirtualButtonIfFocused();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d(TAG, "# >>> onWindowFocusChanged() hasFocus=" + hasFocus);
        super.onWindowFocusChanged(hasFocus);
        // Stored so the hiding in onResume only applies while the window has focus.
        focused = hasFocus;
        hideVirtualButtonIfFocused();
    }
}
