package com.garrevex.icsterm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.garrevex.icsterm.chat.sdk.util.PathUtil;
import com.garrevex.icsterm.fragment.SetAboutFragment;
import com.garrevex.icsterm.fragment.SetLocationGpsTest;
import com.garrevex.icsterm.middleware.swSystemConfigure;
import ics.pub.PubCfg;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * Jobs of the settings screen, from the main screen, with the native and web API stand-ins (stubs/).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    private final AppDriver d = new AppDriver();
    private final swSystemConfigure sc = swSystemConfigure.getInstance();
    private final File apkDir = new File("target/stub-files/apk");
    private SettingsActivity s;

    @Before
    public void setUp() throws Exception {
        s = SettingsFlow.open(d);
    }

    @After
    public void tearDown() {
        SettingsFlow.close(d);
        for (File f : apkDir.listFiles() == null ? new File[0] : apkDir.listFiles()) f.delete();
    }

    /** Switch keys of the settings screen and the hub's field of each. */
    private static final String[][] SWITCHES = {{"userset_Remember", "cfg_userset_Remember"},
            {"userset_AutoAnswer", "cfg_userset_AutoAnswer"}, {"sw_keep_live", "cfg_sw_keep_live"},
            {"sw_prevent_off_screen", "sw_prevent_off_screen"}, {"sw_priority_h265", "sw_priority_h265"},
            {"sw_band_auto_adjust", "cfg_sw_band_auto_adjust"}, {"set_location_auto", "set_location_auto"},
            {"set_wechat_notificationEnable", "set_wechat_notificationEnable"},
            {"set_wechat_noticedBySound", "set_wechat_noticedBySound"},
            {"set_wechat_noticedByVibrate", "set_wechat_noticedByVibrate"}};
    /** List keys, the hub's field and the value picked. */
    private static final String[][] LISTS = {{"sw_video_quality", "cfg_sw_video_quality", "640x480"},
            {"sw_video_encoder_speed", "sw_video_encoder_speed", "512"}, {"sw_video_encoder_fps", "sw_video_encoder_fps", "15"},
            {"sw_audio_codec", "sw_audio_codec", "set_audio_quality_opus"},
            {"sw_location_time_segment", "sw_location_time_segment", "30"},
            {"sw_location_system", "sw_location_system", "set_location_WGS84"}};

    private Object hub(String field) throws Exception {
        return swSystemConfigure.class.getField(field).get(sc);
    }

    @Test
    public void preferencesReachTheHubAndHoldAfterRestart() throws Exception {
        boolean[] set = new boolean[SWITCHES.length];
        for (int i = 0; i < SWITCHES.length; i++) {
            set[i] = !(Boolean) hub(SWITCHES[i][1]);
            SettingsFlow.tap(d, s, SWITCHES[i][0]);
            assertEquals(SWITCHES[i][0], set[i], hub(SWITCHES[i][1]));
        }
        for (String[] l : LISTS) {
            SettingsFlow.choose(d, s, l[0], l[2]);
            assertEquals(l[0], l[2], hub(l[1]));
        }
        assertEquals(640, sc.cfg_sw_video_width);

        assertEquals(Integer.valueOf(0), d.quit());
        // a new process starts from the defaults
        for (int i = 0; i < SWITCHES.length; i++) swSystemConfigure.class.getField(SWITCHES[i][1]).set(sc, !set[i]);
        for (String[] l : LISTS) swSystemConfigure.class.getField(l[1]).set(sc, "");
        s = SettingsFlow.open(d);
        for (int i = 0; i < SWITCHES.length; i++) assertEquals(SWITCHES[i][0], set[i], hub(SWITCHES[i][1]));
        for (String[] l : LISTS) assertEquals(l[0], l[2], hub(l[1]));
        assertEquals("480P (640x480)", ((androidx.preference.PreferenceFragmentCompat) SettingsFlow.page(s))
                .findPreference("sw_video_quality").getSummary().toString());
    }

    @Test
    public void updatePortOutsideTheRangeIsRefused() {
        SettingsFlow.enter(d, s, "set_update_port", "70000");
        assertEquals("请输入1到65535之间的数字", ShadowToast.getTextOfLatestToast());
        assertEquals("" + SettingsFlow.OSS_PORT, sc.set_update_port);
        SettingsFlow.enter(d, s, "set_update_port", "8088");
        assertEquals("8088", sc.set_update_port);
    }

    @Test
    public void clearChatCacheDeletesTheChatFiles() throws Exception {
        File file = new File(PathUtil.getInstance().getUserPath(), "cache.jpg");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[1024]);
        SettingsFlow.tap(d, s, "set_wechat_clear");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_warntip_ok).performClick();
        assertFalse(file.exists());
        assertEquals("清除成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearAccountDataForgetsTheLoginAndEndsTheApp() {
        SettingsFlow.tap(d, s, "set_critical_data_clear");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_warntip_ok).performClick();
        assertEquals("清除成功，稍后会退出系统！", ShadowToast.getTextOfLatestToast());
        assertTrue(s.isFinishing());   // every screen closes, then the process ends
        assertEquals(Integer.valueOf(0), d.quit());
        sc.readLoginInfo();
        assertEquals("", sc.cfg_userset_UserName);
    }

    @Test
    public void checkForUpdateWhenNoneIsNewer() throws Exception {
        assertTrue(SettingsFlow.tap(d, s, "set_about") instanceof SetAboutFragment);
        int toasts = ShadowToast.shownToastCount();
        SettingsFlow.page(s).getView().findViewById(R.id.btn_check_update).performClick();
        d.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("当前已是最新版本！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkForUpdateDownloadsAndInstallsTheNewerApk() throws Exception {
        apkDir.mkdirs();
        byte[] apk = "PK newer build".getBytes();
        Files.write(new File(apkDir, "2-2.0.apk").toPath(), apk);   // published on the server
        shadowOf(s.getPackageManager()).setCanRequestPackageInstalls(true);
        SettingsFlow.tap(d, s, "set_about");
        SettingsFlow.page(s).getView().findViewById(R.id.btn_check_update).performClick();
        d.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent install = null;
        for (int i = 0; i < 200 && install == null; i++) {
            Thread.sleep(50);
            d.idle();
            Intent next = shadowOf(d.app).getNextStartedActivity();
            if (next != null && Intent.ACTION_INSTALL_PACKAGE.equals(next.getAction())) install = next;
        }
        assertNotNull(install);
        File got = new File(s.getCacheDir(), "icsterm_2.0.apk");
        assertTrue(install.getData().toString().endsWith("icsterm_2.0.apk"));
        assertEquals(new String(apk), new String(Files.readAllBytes(got.toPath())));
    }

    @Test
    public void gpsTestPageShowsTheFixAndConvertsIt() {
        LocationManager lm = (LocationManager) s.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertTrue(SettingsFlow.tap(d, s, "set_location_gps_test") instanceof SetLocationGpsTest);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9087);
        fix.setLongitude(116.3975);
        fix.setAltitude(44);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        d.idle();
        Fragment page = SettingsFlow.page(s);
        assertEquals("39.9087", ((TextView) page.getView().findViewById(R.id.tv_latitude)).getText().toString());
        assertEquals("116.3975", ((TextView) page.getView().findViewById(R.id.tv_longitude)).getText().toString());
        String converted = ShadowLog.getLogsForTag("TAG").get(ShadowLog.getLogsForTag("TAG").size() - 1).msg;
        assertTrue(converted, converted.startsWith("矫正后 纬度：39.9164") && converted.contains("经度：116.4101"));
    }

    @Test
    public void transferSettingsSetFecAndSmoothing() {
        SettingsFlow.tap(d, s, "set_transfer_improve");
        SettingsFlow.choose(d, s, "set_lost_packet_recovery2", "20");
        SettingsFlow.choose(d, s, "set_transfer_smooth2", "25");
        assertEquals(20, sc.cfg_sw_fec_value);
        assertEquals(25, sc.cfg_sw_smooth_value);
        assertEquals(1024 * 3 / 5 * 1000, PubCfg.mVideoEncBitrate);    // the encoder leaves room for the FEC
        SettingsFlow.choose(d, s, "set_lost_packet_recovery2", "0");
        assertEquals(1024 * 1000, PubCfg.mVideoEncBitrate);            // and has the whole bandwidth again
    }

    @Test
    public void floatCaptureSwitchStaysOffWithoutTheOverlayPermission() {
        SettingsFlow.tap(d, s, "sw_capture_float_surface");
        assertEquals("请先开启悬浮窗权限！", ShadowToast.getTextOfLatestToast());
        assertFalse(((SwitchPreferenceCompat) ((PreferenceFragmentCompat) SettingsFlow.page(s))
                .findPreference("sw_capture_float_surface")).isChecked());
        assertFalse(sc.cfg_sw_capture_float_surface);
    }
}
