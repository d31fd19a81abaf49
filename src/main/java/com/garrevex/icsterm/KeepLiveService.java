/*
 * Runs as a foreground service whose only work is to keep a silent, ongoing notification with the
 * app name and a "running" text; tapping it opens SplashActivity. onCreate creates the channel on
 * Android O and later, builds the notification and calls startForeground. onStartCommand asks the
 * system not to recreate the service after it is killed, and onDestroy removes the notification.
 * Binding is not supported.
 */
package com.garrevex.icsterm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;

import com.garrevex.icsterm.tools.utils.LogFile;

/**
 * 启动无声通知栏服务
 */
public class KeepLiveService extends Service {
    private final static String TAG = "KeepLiveService";

    private String packageName;
    /**
     * Used as the notification ID for startForeground and cancel, and as the request code of the
     * PendingIntent.
     */
    public static final int notifyID = 10113;
    private final String channelID = "10113";
    private final String channelName = "ics_notify3";
    private NotificationManager notificationManager = null;

    public KeepLiveService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding always throws, so the service can only be started.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    public void onCreate() {
        super.onCreate();
        LogFile.i(TAG,"KeepLiveService" + "---->onCreate被调用，启动前台service");
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        //获取包名
        packageName = this.getApplicationInfo().packageName;
        PackageManager packageManager = this.getPackageManager();
        String appName = (String) packageManager.getApplicationLabel(this.getApplicationInfo());

        Notification.Builder notification;
        // Notification channels are needed from Android O on. This one has high importance, but
        // vibration and sound are turned off so the notification stays silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = new Notification.Builder(this, channelID);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(channelID, channelName, importance);
            notificationChannel.enableVibration(false);
            notificationChannel.setSound(null, null);
            notificationManager.createNotificationChannel(notificationChannel);
        }else{
            notification = new Notification.Builder(this);
        }

        //获取 PendingIntent
        Intent mainActivityIntent = new Intent(Intent.ACTION_MAIN);
        mainActivityIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainActivityIntent.setClass(this, SplashActivity.class);

		/*
			内容意图，即用户点击下拉状态栏中的通知时所执行的意图(跳转页面)，这里用PendingIntent，而不是Intent
			notification本身的操作（如点击、删除）可以通过意图来处理
		 */
        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request code;
        // FLAG_IMMUTABLE keeps the intent from being changed by whoever fires it.
        PendingIntent pin = PendingIntent.getActivity(this, notifyID, mainActivityIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        //设置状态栏中的小图片，这个图片同样也是在下拉状态栏中所显示
        notification.setSmallIcon(getApplicationInfo().icon);
        //设置通知时间
        notification.setWhen(System.currentTimeMillis());
        //首先进入这个通知消息后，这个消息自动清除。 false表示不清除
        notification.setAutoCancel(false);
        //设置通知的标题
        notification.setContentTitle(appName);
        notification.setTicker("...");
        //通知内容
        notification.setContentText("正在运行");
        //设置通知详细信息的点击事件
        notification.setContentIntent(pin);
        Notification n = notification.build();
        // Promotes the service to the foreground under notifyID with the built notification.
        startForeground(notifyID, n);
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // until it is started again.
        return START_NOT_STICKY;
    }

    public void onDestroy() {
        // Leaves the foreground and removes its notification; the cancel below clears notifyID
        // again.
        stopForeground(true);
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= 18){
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(notifyID);
        }
        LogFile.i(TAG,"KeepLiveService" + "---->onDestroy，前台service被杀死");
    }
}
