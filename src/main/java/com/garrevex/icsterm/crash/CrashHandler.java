package com.garrevex.icsterm.crash;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.SystemClock;

import com.garrevex.icsterm.tools.utils.LogFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 全局异常捕获：未捕获的异常写入崩溃日志（外部存储 Android/data/<包名>/files/crash/），然后按设置重启到指定界面并结束进程。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static final CrashHandler instance = new CrashHandler();

    private Application mApp;
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private boolean bRestartApp;
    private boolean bCallSystemHandler;
    private long restartDelayMs;
    private Class<?> restartActivity;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * @param restartApp       崩溃后重启到 restartActivity
     * @param callSystemHandler 写完日志后再交给系统默认处理（系统的“已停止运行”流程）
     * @param restartDelayMs   重启前的延时（毫秒）
     */
    public void init(Application app, boolean restartApp, boolean callSystemHandler, long restartDelayMs, Class<?> restartActivity) {
        this.mApp = app;
        this.bRestartApp = restartApp;
        this.bCallSystemHandler = callSystemHandler;
        this.restartDelayMs = restartDelayMs;
        this.restartActivity = restartActivity;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        File log = saveCrashLog(thread, ex);
        LogFile.e(TAG, "uncaughtException in " + thread.getName() + ", log " + log + "\n" + stackTrace(ex));
        if (bRestartApp && restartActivity != null) {
            Intent intent = new Intent(mApp, restartActivity);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pi = PendingIntent.getActivity(mApp, 0, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager am = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);
            am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + Math.max(restartDelayMs, 100), pi);
        }
        if (bCallSystemHandler && mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /** 返回写入的日志文件，写失败时返回 null。 */
    private File saveCrashLog(Thread thread, Throwable ex) {
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        StringBuilder sb = new StringBuilder();
        sb.append("time=").append(time).append('\n');
        try {
            PackageInfo pi = mApp.getPackageManager().getPackageInfo(mApp.getPackageName(), 0);
            sb.append("versionName=").append(pi.versionName).append('\n');
        } catch (Exception ignored) {
        }
        sb.append("device=").append(Build.MANUFACTURER).append(' ').append(Build.MODEL)
                .append(" sdk=").append(Build.VERSION.SDK_INT).append('\n');
        sb.append("thread=").append(thread.getName()).append('\n');
        sb.append(stackTrace(ex));
        File dir = mApp.getExternalFilesDir("crash");
        if (dir == null) dir = new File(mApp.getFilesDir(), "crash");
        File file = new File(dir, "crash_" + time + ".log");
        try {
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            out.write(sb.toString().getBytes("UTF-8"));
            out.close();
            return file;
        } catch (Exception e) {
            LogFile.e(TAG, "saveCrashLog failed " + e);
            return null;
        }
    }

    private static String stackTrace(Throwable ex) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }
}
