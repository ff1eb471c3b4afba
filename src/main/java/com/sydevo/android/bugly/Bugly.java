/*
 * Captures Java and native crashes into a per-version directory and uploads the crash files in the
 * background. init records the upload url and the app version, creates crash/<versionCode> under
 * the external files dir, and installs the Java uncaught-exception handler and the native breakpad
 * handler on that path. It then schedules the first upload after 5 seconds. uploadCrashFiles runs
 * on one named thread and handles one file per run: it posts the file as multipart form data with
 * version fields, deletes it on success and reschedules itself. After failures it backs off
 * quadratically, and it shuts the executor down once the directory is empty.
 */
package com.sydevo.android.bugly;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.soloader.SoLoader;
import com.sydevo.android.utils.PackageManagerUtil;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Bugly {
    private final static String TAG = Bugly.class.getSimpleName();


    private static class BuglyHolder {
        static final Bugly INSTANCE = new Bugly();
    }

    public static Bugly getInstance() {
        return BuglyHolder.INSTANCE;
    }

    static {
        // Runs when the class is initialised, so the native methods are bound before init can call
        // them.
        SoLoader.loadLibrary("fusion-jni");
    }

    private long versionCode;
    private String versionName;
    private String packageName;
    /**
     * Set by init; uploadCrashFiles builds its directory from it.
     */
    private String crashPath = null;
    private String extension = "";

    /**
     * Counts consecutive failed uploads; a success resets it, and it sets the retry delay.
     */
    private AtomicLong failedCounter = new AtomicLong(0);
    /**
     * A single thread means uploads never overlap and files are handled strictly one after
     * another.
     */
    private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, TAG);
            thread.setPriority(Thread.NORM_PRIORITY);
            return thread;
        }
    });




    private native static void nativeInitBreakpad(String dumpPath);

    private static native void nativeException();



    private Bugly() {}

    /**
     * Gives e.g. <externalFilesDir>/crash/42 for versionCode 42, so each app version has its own
     * directory; versionCode must be set first. Returns null when no external dir is available.
     */
    private String getCrashDir(Context context) {
        String ExternalDir = getExternalDir(context);
        Log.i(TAG, "# >>> [F] ExternalFilesDir: " + ExternalDir);
        if (TextUtils.isEmpty(ExternalDir)) {
            return null;
        }
        return new File(ExternalDir, "crash" + File.separator + versionCode).getAbsolutePath();
    }

    private void uploadCrashFiles() {
        File crashDir = new File(crashPath);
        //获取当前崩溃文件夹下所有文件的数组
        File[] files = crashDir.listFiles();
        // Once the directory is empty the executor is shut down, and any later scheduling on it is
        // rejected.
        if (files.length <= 0) {
            Log.i(TAG, "# >>> [F] bugly scheduled shutdown");
            executor.shutdown();
            return;
        }
        // listFiles gives no defined order, so any pending file may be picked first.
        File file = files[0];
        long delay = 10;
        try {
            //每次上传大小不超过5M的文件
            if (file.length() > 5 * 1048576) {
                Log.i(TAG, "# >>> [F] bugly upload file too large, ignoring");
                deleteFile(file);
                delay = 5;
            } else if (uploadFile(file.getAbsolutePath())) {
                failedCounter.set(0);
                //上传后删除crashDir下的的当前文件
                Log.i(TAG, "# >>> [F] bugly upload finished, delete " + file.getAbsolutePath());
                deleteFile(file);
                Log.i(TAG, "# >>> [F] bugly upload reset failed counter");
            }
            //当前文件处理后再去执行下一个
        } catch (IOException e) {
            // Delay is 10 times the failure count squared: 1 failure gives 10s, 2 give 40s, 3 give
            // 90s.
            long counter = failedCounter.addAndGet(1);
            delay = 10 * (counter * counter);
            e.printStackTrace();
            Log.i(TAG, "# >>> [F] bugly upload failed counter " + counter + ", delay " + delay + "s");
        }
        // Reached after every outcome except an exception other than IOException, so the chain
        // continues one file at a time.
        scheduleUpload(delay);
    }

    private void scheduleUpload(long delay) {
        // If uploadCrashFiles throws anything other than IOException, no reschedule happens and
        // the chain stops; the catch only prints it.
        if (delay <= 0) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        uploadCrashFiles();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            executor.schedule(new Runnable() {
                @Override
                public void run() {
                    try {
                        uploadCrashFiles();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, delay, TimeUnit.SECONDS);
        }
    }

    //删除文件
    private static boolean deleteFile(File file) {
        // Returns false when the delete fails or throws, and logs the undeletable path.
        try {
            boolean success = file.delete();
            if (!success) {
                Log.w(TAG, "# >>> [F] Unable to delete " + file.getAbsolutePath());
            }
            return success;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean uploadFile(String filePath) throws IOException {
        Log.i(TAG, "# >>> [F] bugly upload file " + filePath);

        // Builds a fresh client on each upload, with 45s connect and read timeouts and a 90s write
        // timeout for large files.
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(45, TimeUnit.SECONDS).readTimeout(45, TimeUnit.SECONDS).writeTimeout(90, TimeUnit.SECONDS).build();

        //上传的文件
        File file = new File(filePath);
        // The form carries versionCode, versionName, packageName and extension alongside the file
        // part named by the file's own name.
        String fileName = file.getName();
        //设置要上传的参数，Multipart格式
        RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("versionCode", "" + versionCode).addFormDataPart("versionName", versionName).addFormDataPart("packageName", packageName).addFormDataPart("extension", extension).addFormDataPart("file", fileName, RequestBody.create(MediaType.parse("multipart/form-data"), new File(filePath))).build();
        //设置请求相关信息
        Request request = new Request.Builder().url(url).post(requestBody).build();

        Call call = client.newCall(request);
        // The response is closed before the status is checked; a non-2xx status throws
        // IOException, so the caller backs off as if the network had failed.
        Response response = call.execute();
        boolean isSuccessful = response.isSuccessful();
        try {
            response.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!isSuccessful) {
            throw new IOException("Unexpected code " + response);
        }
        return true;
    }

    /**
     * Returns "" for a null context, a null external dir or any exception, which getCrashDir
     * treats as unavailable.
     */
    private String getExternalDir(Context context) {
        try {
            if (context == null) {
                Log.e(TAG, "# >>> [F] context is null");
                return "";
            }
            File dir = context.getExternalFilesDir(null);
            if (dir != null) {
                return dir.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Any existing path counts as success; otherwise the result of mkdirs is returned.
     */
    private boolean ensureDirectory(String dirPath) {
        try {
            File dir = new File(dirPath);
            if (dir.exists()) {
                return true;
            }
            return dir.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }





    public static void exceptionJava() {
        // Integer division by zero throws ArithmeticException, which reaches the installed Java
        // crash handler.
        System.out.println(1 / 0);
    }

    public static void exceptionNative() {
        // Calls into the native library so the breakpad handler records a dump.
        nativeException();
    }




    /**
     * Set by init before any upload is scheduled.
     */
    private String url;

    /**
     * Version fields are set first because getCrashDir uses versionCode in the path. If the
     * directory cannot be made, init returns before any handler is installed or upload scheduled.
     * No listener is passed, so Java crashes only write files here.
     */
    public void init(Context context, String url) {
        Log.i(TAG, "# >>> [F] bugly init");

        this.url = url;
        //设置版本号
        this.versionCode = PackageManagerUtil.getVersionCode(context);
        this.versionName = PackageManagerUtil.getVersionName(context);
        this.packageName = PackageManagerUtil.getPackageName(context);
        //获取崩溃文件地址，保存的地方  然后返回一个String
        String crashPath = getCrashDir(context);
        this.crashPath = crashPath;
        Log.i(TAG, "# >>> [F] crash path: " + crashPath);

        if (TextUtils.isEmpty(crashPath) || !ensureDirectory(crashPath)) {
            Log.w(TAG, "# >>> [F] bugly init failed!");
            return;
        }



        BuglyUncaughtExceptionHandler.getInstance().init(context,crashPath,null); //java崩溃


        //注册捕获native 的崩溃
        nativeInitBreakpad(crashPath); //native 崩溃

        //延迟5S 进行上传 崩溃文件
        scheduleUpload(5);
        Log.i(TAG, "# >>> [F] bugly active");
    }

    public void setExtension(String extension) {
        // Read on each upload, so a change applies to files uploaded afterwards.
        this.extension = extension;
    }
}
