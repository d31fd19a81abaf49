/*
 * Shows a splash countdown, makes sure the required runtime permissions are granted and then opens
 * LoginActivity. It can also relaunch itself as the home activity, or close at once when the
 * shared swSystemConfigure singleton reports an initialized, logged-in session. onCreate and
 * onResume both call checkPermissionsAndProceed, which either goes to jumpActivity or asks for
 * permissions, through a rationale dialog or the system prompt. When a permission is denied for
 * good, a settings dialog is shown and isPermissionRequested keeps onResume from asking again
 * until the settings screen returns. jumpActivity is reached from the skip label, the delayed
 * handler runnable or a full grant, and it cancels both countdown sources before leaving.
 */
package com.garrevex.icsterm;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.garrevex.icsterm.middleware.swSystemConfigure;
import com.garrevex.icsterm.tools.utils.LogFile;
import com.garrevex.icsterm.ui.login.LoginActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {
    private static final int PERMISSION_REQUEST_CODE = 100;
    private static final int SETTINGS_REQUEST_CODE = 200;
    /**
     * Every entry is checked on each pass of getDeniedPermissions, and any one still missing makes
     * jumpActivity exit instead of opening LoginActivity.
     */
    private static final String[] REQUIRED_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.INTERNET,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CAMERA,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.RECORD_AUDIO,
    };

    /**
     * Set when the settings dialog is shown and cleared when the settings screen returns with
     * SETTINGS_REQUEST_CODE; while it is true, onResume does not run the permission check.
     */
    private boolean isPermissionRequested = false;
    swSystemConfigure sc = swSystemConfigure.getInstance();

    private TextView tv_jump;
    /**
     * Seconds until the handler runnable calls jumpActivity, and also the value the timer counts
     * down on the skip label; onCreate may shorten it shortly after boot.
     */
    private long recLen = 30; //跳过倒计时秒数
    private Timer timer; // 创建计时器
    private Handler handler;
    private Runnable runnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogFile.i("SplashActivity", "SplashActivity onCreate()");
        super.onCreate(savedInstanceState);
        getAndroiodScreenProperty();

        Intent intent = getIntent();  //declare intent outside
        LogFile.i("SplashActivity", "getFlags() " + intent.getFlags());
        LogFile.i("SplashActivity", "getIntent() " + String.valueOf(intent.getCategories()));

        boolean hasHomeScreenIntent = hasHomeScreenIntent(this);
        LogFile.i("SplashActivity", "hasHomeScreenIntent() " + hasHomeScreenIntent);

        // When this package is the default home app but the launch intent lacks the home category,
        // a new home-category intent for this class is started and this instance finishes, so the
        // splash runs as the home activity; the flag value is passed as it stands.
        if (hasHomeScreenIntent == true) {
            if (intent.hasCategory(Intent.CATEGORY_HOME) == false) {
                intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setClass(this, SplashActivity.class);
                intent.setFlags(268435712);
                this.startActivity(intent);
                finish();
                return;
            }
        }

        // An initialized, logged-in session needs no splash, so the instance closes before any
        // layout is set; onResume then skips the permission check because isFinishing is true.
        if (sc.isinit() == true && sc.bLogined == true) {
            finish();
            return;
        }

        setContentView(R.layout.activity_splash);

        // elapsedRealtime counts milliseconds since boot. Within the first 50 s the countdown
        // becomes the seconds left until the 50 s mark: at 20000 ms recLen = 30000/1000 = 30, and
        // at 45500 ms it is 4500/1000 = 4 by integer division. From 50 s on, the default of 30
        // stays.
        long elapsedRealtimeMillis = SystemClock.elapsedRealtime();
        if (elapsedRealtimeMillis > 0 && elapsedRealtimeMillis < 50000) {
            recLen = (50000 - elapsedRealtimeMillis)/1000;
        }

        // 检查权限并处理
        checkPermissionsAndProceed();
    }

    private void checkPermissionsAndProceed() {
        List<String> permissionsNeeded = getDeniedPermissions();

        if (permissionsNeeded.isEmpty()) {
            proceedToNextStep();
        } else {
            requestOrExplainPermissions(permissionsNeeded);
        }
    }

    /**
     * Returns the REQUIRED_PERMISSIONS entries not currently granted, in array order; an empty
     * list means all are granted.
     */
    private List<String> getDeniedPermissions() {
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : REQUIRED_PERMISSIONS) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }
        return deniedPermissions;
    }

    /**
     * One permission with a rationale to show is enough to show the dialog for the whole list;
     * otherwise the system prompt is requested directly.
     */
    private void requestOrExplainPermissions(List<String> permissionsNeeded) {
        boolean shouldShowRationale = false;
        for (String permission : permissionsNeeded) {
            if (shouldShowRequestPermissionRationale(permission)) {
                shouldShowRationale = true;
                break;
            }
        }

        if (shouldShowRationale) {
            showRationaleDialog(permissionsNeeded);
        } else {
            directlyRequestPermissions(permissionsNeeded);
        }
    }

    /**
     * The dialog cannot be cancelled by back or an outside touch, so a button must be chosen; the
     * negative button re-runs the check, which can bring this dialog back while permissions stay
     * denied.
     */
    private void showRationaleDialog(List<String> permissions) {
        new AlertDialog.Builder(this)
                .setTitle("需要权限以继续")
                .setMessage("以下权限是必须的：\n" + getPermissionNames(permissions))
                .setPositiveButton("授权", (d, w) -> directlyRequestPermissions(permissions))
                .setNegativeButton("取消", (d, w) -> checkPermissionsAndProceed())
                .setCancelable(false)
                .show();
    }

    private void directlyRequestPermissions(List<String> permissions) {
        // The permissions are sent with PERMISSION_REQUEST_CODE so that onRequestPermissionsResult
        // can recognize the reply.
        String[] permissionArray = new String[permissions.size()];
        requestPermissions(permissions.toArray(permissionArray), PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Empty arrays mean the request was cancelled, e.g. because another one was still open.
        if (requestCode != PERMISSION_REQUEST_CODE || permissions.length == 0) {
            return;
        }
        // A permission still denied with no rationale to show was denied for good: the system
        // refuses every new request at once, so the settings dialog asks instead and resume does
        // not request again until the user is back from the settings.
        List<String> permanentlyDenied = new ArrayList<>();
        // Denied permissions are read afresh rather than taken from grantResults. If none are
        // permanently denied, nothing happens here and the check runs again on the next onResume.
        for (String permission : getDeniedPermissions()) {
            if (!shouldShowRequestPermissionRationale(permission)) {
                permanentlyDenied.add(permission);
            }
        }
        if (!permanentlyDenied.isEmpty()) {
            isPermissionRequested = true;
            showSettingsDialog(permanentlyDenied);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a return from openAppSettings clears the flag, so the following onResume checks
        // permissions again.
        if (requestCode == SETTINGS_REQUEST_CODE) {
            isPermissionRequested = false;
        }
    }

    private void showSettingsDialog(List<String> permanentlyDenied) {
        new AlertDialog.Builder(this)
                .setTitle("权限被永久拒绝")
                .setMessage("请在设置中开启以下权限：\n" + getPermissionNames(permanentlyDenied))
                .setPositiveButton("去设置", (d, w) -> openAppSettings())
                .setNegativeButton("退出", (d, w) -> finish())
                .setCancelable(false)
                .show();
    }

    private void openAppSettings() {
        // Opens the system details page for this package; it is started for a result so that
        // onActivityResult can clear isPermissionRequested.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, SETTINGS_REQUEST_CODE);
    }

    //转中文名
    private String getPermissionNames(List<String> permissions) {
        // Only six of the required permissions get a readable line. The network, Wi-Fi and
        // audio-settings permissions add nothing, so a list made only of those leaves the dialog
        // text empty after its heading.
        StringBuilder builder = new StringBuilder();
        for (String permission : permissions) { switch (permission) {
            case Manifest.permission.RECORD_AUDIO:
                builder.append("• 麦克风权限\n");
                break;
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                builder.append("• 基站定位权限\n");
                break;
            case Manifest.permission.ACCESS_FINE_LOCATION:
                builder.append("• 卫星定位权限\n");
                break;
            case Manifest.permission.CAMERA:
                builder.append("• 相机权限\n");
                break;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                builder.append("• 读取外部存储权限\n");
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                builder.append("• 写入外部存储权限\n");
                break;
        }
        }
        return builder.toString();
    }

    private void proceedToNextStep() {
        jumpActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped once finishing, so an instance closed in onCreate does not start permission
        // requests, and skipped while the settings dialog is open.
        if (!isFinishing() && !isPermissionRequested) {
            checkPermissionsAndProceed();
        }
    }

    /**
     * The skip label, the delayed runnable and a full grant all come here. Both countdown sources
     * are stopped first so that neither fires later. Permissions are checked again because the
     * timed path can arrive before they are granted.
     */
    private void jumpActivity() {
        // 清除计时器
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        // 移除 Handler 任务
        if (runnable != null) {
            // handler is set whenever runnable is, because onPostCreate assigns handler first.
            handler.removeCallbacks(runnable);
        }

        List<String> denied = getDeniedPermissions();
        if (!denied.isEmpty()) {
            Toast.makeText(this, "权限要求未满足，已经退出程序！待满足权限:"+denied.toString(), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // 跳转到 LoginActivity
        Intent intent = new Intent();
        intent.setClass(SplashActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // recLen is read here, after onCreate may have shortened it, to schedule the jump.
        tv_jump = (TextView) findViewById(R.id.tv_jump);
        tv_jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击按钮跳过倒计时并直接跳转
                tv_jump.setEnabled(false);
                jumpActivity();
            }
        });

        // 1秒后每1秒执行一次 task
        timer = new Timer();
        // The first tick comes after 1 s and then every 1 s; the task moves its work onto the UI
        // thread itself.
        timer.schedule(task, 1000, 1000);

        // 启动定时任务，recLen 秒后执行 runnable 跳转 Activity
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                jumpActivity();
            }
        };
        // For example, with recLen 30 the jump is posted 30000 ms later.
        handler.postDelayed(runnable, recLen * 1000); // recLen 秒后跳转
    }

    // 创建计时任务
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            // 更新 UI 需要在 UI 线程执行
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recLen--;
                    tv_jump.setText("跳过 " + recLen + "秒"); // 更新跳过按钮的文本

                    if (recLen < 0) {
                        // 关闭定时器，并隐藏跳过按钮
                        if (timer != null) {
                            timer.cancel();
                        }
                        tv_jump.setVisibility(View.GONE);
                    }
                }
            });
        }
    };

    /**
     * Only logs the app version and the display metrics; nothing is stored. The dp size is pixels
     * divided by density, e.g. 1080 px at density 3.0 gives 360 dp.
     */
    public void getAndroiodScreenProperty()
    {
        PackageManager pm = getPackageManager();

        try {
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            LogFile.i("SplashActivity", pi.versionName + "(" + pi.versionCode + ")");
        } catch (PackageManager.NameNotFoundException e) {
            // Missing package info only skips the version log line.
            e.printStackTrace();
        }

        // 获取当前屏幕的大小
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // 从默认显示器中获取显示参数存入dm对象
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        float density = dm.density;
        int densityDPI = dm.densityDpi;

        int screenWidth = (int) (width / density);  // 屏幕宽度(dp)
        int screenHeight = (int) (height / density);// 屏幕高度(dp)

        Log.d("h_bl", "屏幕宽度（像素）：" + width);
        Log.d("h_bl", "屏幕高度（像素）：" + height);
        Log.d("h_bl", "屏幕密度（0.75 / 1.0 / 1.5）："+ density);
        Log.d("h_bl", "屏幕密度dpi（120 / 160 / 240）：" + densityDPI);
        Log.d("h_bl", "屏幕宽度（dp）：" + screenWidth);
        Log.d("h_bl", "屏幕高度（dp）：" + screenHeight);
   }

    @Override
    public void finish() {
        LogFile.i("SplashActivity", "finish()");
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // When the configuration marks a TV, the back key is ignored, so the splash cannot be left
        // that way.
        if(sc.bIsTv == false)
            super.onBackPressed();
    }

    /**
     * Resolves the default activity for MAIN with the HOME category and compares its package with
     * this app's; true means this app is the default launcher.
     */
    public boolean hasHomeScreenIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        ResolveInfo defaultLauncherInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if(defaultLauncherInfo.activityInfo.packageName.equals(context.getPackageName())){
            return true;
        }
        return false;
    }
}
