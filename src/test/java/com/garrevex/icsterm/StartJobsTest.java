package com.garrevex.icsterm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.garrevex.icsterm.def.EventBusMessage;
import com.garrevex.icsterm.middleware.swSystemConfigure;
import com.garrevex.icsterm.ui.login.LoginActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Jobs of the start chain, driven from the launcher as a user would, with the native stand-in
 * (stubs/server-data.txt: user 1001 / 123456 is terminal 1001 "调度台张伟").
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    private AppDriver driver;
    private final swSystemConfigure sc = swSystemConfigure.getInstance();

    @Before
    public void setUp() {
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        try {
            driver.quit();
        } finally {
            sc.bP2pMode = false; // a new process starts outside P2P mode
            driver.close();
        }
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void splashWaitsForPermissionsThenOpensLogin() throws InterruptedException {
        driver.launch();
        // The app is the HOME app here: the launcher copy restarts itself as HOME.
        Activity splash = driver.follow();
        assertTrue(splash instanceof SplashActivity);
        assertEquals(AppDriver.PERMISSIONS.length, shadowOf(splash).getLastRequestedPermission().requestedPermissions.length);
        driver.waitFor(() -> text(splash, R.id.tv_jump).startsWith("跳过 "));   // the countdown ticks each second
        assertTrue(text(splash, R.id.tv_jump).matches("跳过 \\d+秒"));
        assertNull(driver.next());

        driver.grantPermissions();   // the user allows them in the system dialog
        driver.pauseResume();
        assertTrue(driver.follow() instanceof LoginActivity);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void skipWithoutPermissionsEndsTheApp() {
        driver.launch();
        Activity splash = driver.follow();
        splash.findViewById(R.id.tv_jump).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("权限要求未满足"));
        assertTrue(splash.isFinishing());
        assertNull(driver.next());
    }

    @Test
    public void permissionsDeniedForGoodAreAskedForInTheSettings() {
        driver.launch();
        Activity splash = driver.follow();
        // The user denies them and asks not to be asked again, so no rationale is left to show.
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("权限被永久拒绝", shadowOf(settings).getTitle().toString());
        driver.pauseResume();                      // the refused request comes back at once
        assertSame(asked, shadowOf(splash).getLastRequestedPermission());

        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();   // 去设置
        driver.idle();
        Intent toSettings = shadowOf(splash).getNextStartedActivity();
        while (!Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(toSettings.getAction())) {
            toSettings = shadowOf(splash).getNextStartedActivity();   // past the permission requests
        }
        driver.grantPermissions();                 // allowed there
        shadowOf(splash).receiveResult(toSettings, Activity.RESULT_CANCELED, null);
        driver.pauseResume();
        assertTrue(driver.follow() instanceof LoginActivity);
    }

    @Test
    public void loginWithUserPasswordAndServer() {
        LoginActivity login = driver.loginScreen();
        type(login, R.id.username, "1001");
        type(login, R.id.password, "wrong");
        type(login, R.id.server, "127.0.0.1");
        login.findViewById(R.id.login).performClick();
        driver.idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("登录失败！错误码"));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("鉴权失败"));
        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(R.id.login).isEnabled());

        type(login, R.id.password, "123456");
        login.findViewById(R.id.login).performClick();
        Activity main = driver.follow();
        assertTrue(main instanceof MainActivity);
        assertEquals("调度台张伟(1001)", text(main, R.id.tv_main_user));
        assertEquals("在线", text(main, R.id.tv_main_state));
        assertEquals("127.0.0.1:5060", sc.cfg_userset_ServerIp);
    }

    @Test
    public void loginFormChecksItsFields() {
        LoginActivity login = driver.loginScreen();
        View button = login.findViewById(R.id.login);
        type(login, R.id.username, "");
        type(login, R.id.server, "127.0.0.1");
        button.performClick();
        assertEquals("登录账户和服务器ip不可为空！", ShadowToast.getTextOfLatestToast());
        type(login, R.id.username, "1001");
        type(login, R.id.server, "");
        button.performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(login, driver.top());

        type(login, R.id.server, "127.0.0.1:70000");
        assertFalse(button.isEnabled());
        assertEquals(login.getString(R.string.invalid_ip), ((EditText) login.findViewById(R.id.server)).getError().toString());
        type(login, R.id.server, "127.0.0.1:5060");
        assertTrue(button.isEnabled());
    }

    @Test
    public void autoLoginAndRememberAfterRestart() {
        LoginActivity login = driver.loginScreen();
        ((CheckBox) login.findViewById(R.id.ck_auto_login)).setChecked(true);
        type(login, R.id.username, "1001");
        type(login, R.id.password, "123456");
        type(login, R.id.server, "127.0.0.1");
        login.findViewById(R.id.login).performClick();
        assertTrue(driver.follow() instanceof MainActivity);
        assertEquals(Integer.valueOf(0), driver.quit());   // the app ends

        login = driver.loginScreen();
        assertEquals("1001", text(login, R.id.username));
        assertEquals("123456", text(login, R.id.password));
        assertEquals("127.0.0.1:5060", text(login, R.id.server));
        assertTrue(((CheckBox) login.findViewById(R.id.ck_auto_login)).isChecked());
        driver.idleFor(1);   // logs in by itself one second later
        assertTrue(driver.follow() instanceof MainActivity);
    }

    @Test
    public void p2pEntryOpensMainWithoutServerEntries() {
        LoginActivity login = driver.loginScreen();
        type(login, R.id.username, "1001");
        type(login, R.id.server, "127.0.0.1");
        login.findViewById(R.id.login_p2p).performClick();
        driver.idleFor(1);
        Activity main = driver.follow();
        assertTrue(main instanceof MainActivity);
        assertEquals("P2P模式", text(main, R.id.tv_main_state));
        assertEquals(View.GONE, main.findViewById(R.id.btn_main_video_conf).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.btn_main_group_dispatch).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.btn_main_video_surveil).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.btn_main_messages).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_main_contacts).getVisibility());
    }

    @Test
    public void subtypeFromTheServerReachesTheMainScreen() {
        LoginActivity login = driver.loginScreen();   // terminal 2001 has subtype 6 in the data file
        type(login, R.id.username, "2001");
        type(login, R.id.password, "2001");
        type(login, R.id.server, "127.0.0.1");
        login.findViewById(R.id.login).performClick();
        Activity main = driver.follow();
        assertEquals(View.GONE, main.findViewById(R.id.btn_main_video_surveil).getVisibility());
        assertEquals("警员高级", text(main, R.id.tv_main_subtype));
    }

    @Test
    public void keepAliveNotificationWhenSettingIsOn() {
        PreferenceManager.getDefaultSharedPreferences(driver.app).edit().putBoolean("sw_keep_live", true).commit();
        driver.mainScreen("1001");
        Intent service = shadowOf(driver.app).getNextStartedService();
        assertEquals(KeepLiveService.class.getName(), service.getComponent().getClassName());

        ServiceController<KeepLiveService> c = Robolectric.buildService(KeepLiveService.class, service).create().startCommand(0, 1);
        Notification n = shadowOf(c.get()).getLastForegroundNotification();
        assertEquals(KeepLiveService.notifyID, shadowOf(c.get()).getLastForegroundNotificationId());
        assertEquals("正在运行", n.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        c.destroy();
        NotificationManager nm = (NotificationManager) driver.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void logOutAndExit() {
        Activity main = driver.mainScreen("1001");
        assertTrue(sc.bLogined);
        // Settings' "clear account" posts 112: every screen closes and the app logs out and ends.
        EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_BROADCAST_EXIT_APP, (String) null));
        assertTrue(main.isFinishing());
        Integer status = null;
        try {
            driver.reap();
            driver.idle();
        } catch (AppDriver.Exit e) {
            status = e.status;
        }
        assertEquals(Integer.valueOf(0), status);
        assertFalse(sc.bLogined);
        assertFalse(sc.isinit());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void crashLeavesLogAndRestartsAtSplash() throws Exception {
        driver.mainScreen("1001");
        Thread t = new Thread(() -> {
            throw new IllegalStateException("boom in a worker");
        }, "worker");
        t.start();
        t.join();

        File[] logs = driver.app.getExternalFilesDir("crash").listFiles();
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
        assertTrue(log.contains("java.lang.IllegalStateException: boom in a worker"));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        AlarmManager am = (AlarmManager) driver.app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        Intent restart = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
    }
}
