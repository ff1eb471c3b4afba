/*
 * Records Java crashes as text files and then hands each crash on. init keeps the application
 * context, saves the previous default handler, stores the dump directory and the listener,
 * installs itself as the default handler, and collects version and Build fields once into
 * extraInfo. On a crash, handleException builds a timestamped path in the dump directory, writes
 * those fields and the stack traces of the whole cause chain, and notifies the listener.
 * uncaughtException then passes the crash to the saved handler, or kills the process when there is
 * none.
 */
package com.sydevo.android.bugly;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BuglyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = BuglyUncaughtExceptionHandler.class.getSimpleName();




    private static class InstanceHolder {
        /**
         * Created on first getInstance; there is one handler per process.
         */
        static final BuglyUncaughtExceptionHandler INSTANCE = new BuglyUncaughtExceptionHandler();
    }

    public static BuglyUncaughtExceptionHandler getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The dumpPath passed in is null when writing the dump threw.
     */
    public interface OnUncaughtExceptionListener {

        /**
         * 当发生崩溃时调用.
         *
         * @param dumpPath 崩溃日志路径
         * @param e        异常信息
         */
        void onUncaughtException(String dumpPath, Throwable e);
    }





    //获取设备信息的 map
    private Map<String, String> extraInfo = new HashMap<>();

    /**
     * The millisecond time added after this date keeps names distinct within one second, as in
     * crash_<date>_<millis>.txt.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    private OnUncaughtExceptionListener listener;

    //1. 默认的未捕获异常处理handler
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Set by init; Bugly passes its crash directory, so Java dumps land where its uploader scans.
     */
    private String dumpDir;

    //2. 上下文对象
    private Context context;

    private BuglyUncaughtExceptionHandler() {

    }


    /**
     * Creates the dump directory if needed before returning the full file path; no file is created
     * here.
     */
    private String createDumpFilePath() {
        long now = System.currentTimeMillis();
        String date = dateFormat.format(new Date());
        String crashDir = dumpDir + "/";
        File file = new File(crashDir);
        //如果不存在这个文件夹则创建。
        if (!file.exists()) {
            file.mkdirs();
        }
        String logFileName = "crash_" + date + "_" + now + ".txt";
        return crashDir + logFileName;
    }

    //把设备信息和异常堆栈写入 dump 文件
    private String writeDumpFile(Throwable ex, String dumpFilePath) {
        //3. 准备缓存
        StringBuilder dumpCacheSb = new StringBuilder();

        //4. 写入设备信息 （Map -（key：value））
        Iterator<Map.Entry<String, String>> iterator = extraInfo.entrySet().iterator();
        // One key=value line per collected field; HashMap gives no fixed order.
        while (iterator.hasNext()) {
            Map.Entry<String, String> next = iterator.next();
            String key = next.getKey();
            String value = next.getValue();

            dumpCacheSb.append(key);
            dumpCacheSb.append("=");
            dumpCacheSb.append(value);
            dumpCacheSb.append("\n");
        }

        //5. 收集异常信息
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // Prints the exception, then each cause in turn. printStackTrace already includes "Caused
        // by" sections, so nested causes appear more than once.
        do {
            ex.printStackTrace(printWriter);
            ex = ex.getCause();
        } while (ex != null);

        printWriter.close();
        String exceptionStr = writer.toString();
        dumpCacheSb.append(exceptionStr);

        try {

            //6. 获取sd卡状态
            String state = Environment.getExternalStorageState();
            //7. 有SD卡，写入 dump 文件
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                try (FileOutputStream fos = new FileOutputStream(dumpFilePath)) {
                    fos.write(dumpCacheSb.toString().getBytes());
                }
            }
            return dumpFilePath;
        } catch (Exception e) {
            Log.e(TAG, "an error occured while writing file...", e);
        }
        // Reached only when writing throws.
        return null;


    }

    /**
     * Joins with commas inside brackets, e.g. {"a","b"} gives "[a,b]"; null or empty gives "[]".
     */
    private String arrayToString(String[] array) {
        //9. 打印数组 （ ）
        StringBuilder sb = new StringBuilder();
        sb.append("[");

        if (array != null && array.length > 0) {

            for (int i = 0; i < array.length; i++) {
                if (i < array.length - 1) {
                    sb.append(array[i] + ",");
                } else {
                    sb.append(array[i]);
                }
            }
        }

        sb.append("]");

        return sb.toString();
    }


    /**
     * 自定义错误处理(收集错误信息并写入 dump 文件)
     *
     * @param ex 异常
     * @return true: 如果处理了该异常信息; 否则返回false.
     */
    private boolean handleException(Throwable ex) {
        // uncaughtException hands the crash on to the previous handler whatever this returns.
        if (ex == null) {
            // A null throwable writes no dump and skips the listener.
            return false;
        }

        try {
            String dumpFilePath = createDumpFilePath();
            Log.i(TAG, "===============ExceptionHandler================");
            Log.i(TAG, "Dump path: " + dumpFilePath);
            //写dump文件--->Dump
            String dumpPath = writeDumpFile(ex, dumpFilePath);

            if (listener != null) {
                listener.onUncaughtException(dumpPath, ex);
            }
        } catch (Exception e) {
            // 自定义的异常处理过程中也出现了异常
            e.printStackTrace();
            // A failure while writing or notifying is printed and reported as unhandled.
            return false;
        }


        return true;

    }


    //8. 收集设备信息
    public void collectDeviceInfo(Context context) {
        //收集只需要执行一次
        if (extraInfo.size() != 0) {
            return;
        }
        PackageInfo pi;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                // Uses the int versionCode field and stores it as text.
                String versionCode = pi.versionCode + "";
                extraInfo.put("versionName", versionName);
                extraInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "an error occured when collect package info", e);
        }
        // Reads every declared Build field statically. A field whose value is null, or that cannot
        // be read, throws inside the try and is skipped, leaving the other fields intact.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                //获取该Field对象的值
                Object value = field.get(null);
                String finalValue = null;
                if (value instanceof String[]) {
                    finalValue = arrayToString((String[]) value);
                } else {
                    finalValue = value.toString();
                }
                extraInfo.put(field.getName(), finalValue);
            } catch (Exception e) {
                Log.e(TAG, "an error occured when collect crash info", e);
            }
        }
    }

    /**
     * The previous default handler is captured before this one is installed so it can still be
     * chained to; a second init keeps it rather than capturing this handler. Only the application
     * context is kept, whatever context is passed.
     */
    public void init(Context context, String dumpDir, OnUncaughtExceptionListener listener) {
        //把application的上下文对象 作为 成员变量
        this.context = context.getApplicationContext();
        //获取系统默认的UncaughtException处理器
        //把默认的崩溃处理器拿出来 收藏起来
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        this.listener = listener;
        this.dumpDir = dumpDir;
        //设置当前处理器为系统默认的
        Thread.setDefaultUncaughtExceptionHandler(this);
        //收集设备信息
        collectDeviceInfo(this.context);
    }


    /**
     * After the dump is written (or fails) the crash goes on to the previous handler, which ends
     * the process. Without one the crash is logged and the process killed.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        //程序执行到这里，肯定是发生crash 了
        handleException(ex);
        if (defaultHandler != null) {
            //让系统默认的异常处理器来处理
            defaultHandler.uncaughtException(thread, ex);
        } else {
            //没有默认处理器，记录日志后结束进程
            Log.e(TAG, "uncaughtException: ", ex);
            Process.killProcess(Process.myPid());
        }
    }
}
