/*
 * Application subclass that, at startup, installs the crash handler, obtains the controller
 * singletons, initializes the Baidu map SDK and sets chat notification routing, then follows every
 * activity through lifecycle callbacks. Two counters drive it: activityInFrontCount (started minus
 * stopped) detects moves to the background and back, posting an EventBusMessage with 0 on leaving
 * and 1 on returning. activityIsLiveCount (created minus destroyed) calls exitApp when the last
 * activity is destroyed, which stops KeepLiveService, logs out, finalizes swSystemConfigure and
 * ends the process. A static deque of live activities serves getCurrentActivity and
 * finishAllActivities.
 */
package com.garrevex.icsterm;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.garrevex.icsterm.chat.ChatActivity;
import com.garrevex.icsterm.chat.sdk.FWChatManager;
import com.garrevex.icsterm.chat.sdk.FWChatOptions;
import com.garrevex.icsterm.chat.sdk.FWMessage;
import com.garrevex.icsterm.chat.sdk.OnNotificationClickListener;
import com.garrevex.icsterm.controller.BianChengController;
import com.garrevex.icsterm.crash.CrashHandler;
import com.garrevex.icsterm.def.EventBusMessage;
import com.garrevex.icsterm.middleware.swSystemConfigure;
import com.garrevex.icsterm.tools.utils.LogFile;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CrashApplication extends Application {
    /**
     * Set to the framework-created instance in onCreate, which getInstance then returns.
     */
    private static CrashApplication app = null;
    public static CrashApplication getInstance(){
        if( app == null){
            app = new CrashApplication();
        }
        return app;
    }

    /**
     * Static so the static helpers can reach it; push adds at the head, so the newest created
     * activity comes first.
     */
    private static Deque<Activity> activityDeque = new ArrayDeque<Activity>();

    private int activityInFrontCount = 0;
    private int activityIsLiveCount = 0;
    /**
     * True from leaveApp until back2App; onActivityStarted reads it to spot a return to the
     * foreground.
     */
    public boolean isRunInBackground = false;

    Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activityIsLiveCount++;
            // getCurrentActivity therefore returns the most recently created live activity, which
            // need not be the one on screen.
            activityDeque.push(activity);

            LogFile.e("CrashApplication", "onActivityCreated activityIsLiveCount " + activityIsLiveCount +" " + activity.toString() );
        }
        @Override
        public void onActivityDestroyed(Activity activity) {
            activityIsLiveCount--;
            activityDeque.remove(activity);

            LogFile.e("CrashApplication", "onActivityDestroyed activityIsLiveCount " + activityIsLiveCount +" " + activity.toString() );

            // For example, with one activity left, destroying it drops the count to 0 and the
            // shutdown begins.
            if (activityIsLiveCount == 0) {
                exitApp(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }
        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            //------ 判断程序是否在前后台 START
            activityInFrontCount++;
            //应用在后台时，此时需要从后台切到前台
            if (isRunInBackground) {

                // For example, the count goes from 0 to 1 while the flag is still set from
                // leaveApp, which marks the return.
                back2App(activity);
            }
            //------ 判断程序是否在前后台 END
        }

        @Override
        public void onActivityStopped(Activity activity) {
            //------ 判断程序是否在前后台 START
            activityInFrontCount--;
            //当数量等于0的时候，此时app应该切换到后台
            if (activityInFrontCount == 0) {
                // The switch to background is reported only while at least one activity is still
                // alive.
                if (activityIsLiveCount > 0) {//如果活着的界面大于0的情况下
                    leaveApp(activity);
                }
            }
            //------ 判断程序是否在前后台 END
        }
    };

    //app切回前台
    private void back2App(Activity activity) {
        LogFile.e("CrashApplication", "back2App" );
        isRunInBackground = false;

        //发送消息
        EventBusMessage busMessage = new EventBusMessage(1 , "");
        EventBus.getDefault().post(busMessage);
    }
    //app切到后台
    private void leaveApp(Activity activity) {
        LogFile.e("CrashApplication", "leaveApp " + activity.toString() );
        isRunInBackground = true;

        //发送消息
        EventBusMessage busMessage = new EventBusMessage(0 , "");
        EventBus.getDefault().post(busMessage);
    }
    //所有界面销毁后，停止服务、登出并结束进程
    private void exitApp(final Activity activity) {
        LogFile.e("CrashApplication", "exitApp " + activity.toString() );
        // A Handler built without a Looper uses the calling thread's looper; lifecycle callbacks
        // run on the main thread, so the shutdown runs after the current destroy callback returns.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                stopService(new Intent(getApplicationContext(), KeepLiveService.class));

                swSystemConfigure sc = swSystemConfigure.getInstance();
                // The callback activity is cleared, logout runs only when logged in, and fini
                // comes last, before the process is ended.
                sc.onSetCallbackActivity(null);
                if( sc.bLogined ){ sc.logout(); }
                sc.fini();

                // killProcess ends this process, with System.exit as a second way to stop it.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });
    }

    public static Activity getCurrentActivity() {
        // Returns null when no activity is alive.
        return activityDeque.peek();
    }
    public static void finishAllActivities() {
        Activity activity;
        // poll removes each activity as it goes, so the later onActivityDestroyed removal finds
        // nothing and leaves the deque unchanged.
        while ((activity = activityDeque.poll()) != null) {
            activity.finish();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stores the instance the framework created so that getInstance hands out this object.
        app = this;
        LogFile.i("CrashApplication", "onCreate");

        registerActivityLifecycleCallbacks( activityLifecycleCallbacks);

        //初始化全局异常捕获
        CrashHandler.getInstance().init( this, true , false , 0L , SplashActivity.class);
        swSystemConfigure.getInstance();
        BianChengController.getInstance();

        //初始化百度地图
        SDKInitializer.initialize(this);
        // BD09LL is the Baidu latitude and longitude coordinate type, and the map SDK uses it for
        // coordinates.
        SDKInitializer.setCoordType(CoordType.BD09LL);

        initFWChat();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        LogFile.i("CrashApplication", "onTerminate");
    }

    @Override
    public void onLowMemory() {
        LogFile.i("CrashApplication","onLowMemory");

        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        LogFile.i("CrashApplication","onTrimMemory");
        super.onTrimMemory(level);
    }

    //---------------------------------------------------------------------------------------------
    private void initFWChat(){
        // Application.onCreate runs in each process of the app; the name check keeps the click
        // listener to the process named after the package.
        int pid = android.os.Process.myPid();
        String processAppName = getAppName(pid);
        // 只在主进程中设置聊天通知的点击处理
        if (processAppName == null ||!processAppName.equalsIgnoreCase("com.garrevex.icsterm")) {
            return;
        }

        FWChatOptions fwChatOptions = FWChatManager.getInstance().getChatOptions();
        // 监听通知点击，返回点击后要打开的聊天界面
        fwChatOptions.setOnNotificationClickListener(new OnNotificationClickListener() {
            @Override
            public Intent onNotificationClick(FWMessage message) {
                Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
                FWMessage.ChatType chatType = message.getChatType();
                // A one-to-one message passes its sender as User_ID with TYPE 1; any other chat
                // type is treated as a group, with GROUP_ID and TYPE 2.
                if (chatType == FWMessage.ChatType.Chat) { // 单聊信息
                    intent.putExtra("User_ID", message.getFrom());
                    intent.putExtra("TYPE",1);
                } else { // 群聊信息
                    intent.putExtra("GROUP_ID", message.getFrom());
                    intent.putExtra("TYPE",2);
                }
                return intent;
            }
        });
    }

    /**
     * Scans the running processes for pID and returns its name only when that name resolves as an
     * installed application; otherwise, or when pID is absent, it returns null.
     */
    private String getAppName(int pID) {
        String processName = null;
        ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        List l = am.getRunningAppProcesses();
        Iterator i = l.iterator();
        PackageManager pm = this.getPackageManager();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
            try {
                if (info.pid == pID) {
                    // 进程名不是已安装应用的包名时会抛出异常并跳过
                    pm.getApplicationLabel(pm.getApplicationInfo(info.processName, PackageManager.GET_META_DATA));
                    processName = info.processName;
                    return processName;
                }
            } catch (Exception e) {
            }
        }
        return processName;
    }
    //---------------------------------------------------------------------------------------------
}
