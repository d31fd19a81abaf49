package com.garrevex.icsterm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.garrevex.icsterm.middleware.swSystemConfigure;
import com.garrevex.icsterm.tools.models.SortModel;
import com.valdaza.sdk.TApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.android.MediaStoreProvider;

/**
 * Video jobs from the main screen, logged in as 1001 against the native stand-in (stubs/server-data.txt:
 * terminals 1002-1005, 2001, cameras 3001 "东门摄像机" online and 3002 offline): surveillance of another
 * terminal with PTZ, snapshot and server recording; split and full screen; long recording of the own camera
 * and the local video list; the camera source setting.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {
    private AppDriver driver;
    private final swSystemConfigure sc = swSystemConfigure.getInstance();
    private Activity main;

    @Before
    public void setUp() {
        driver = new AppDriver();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        main = driver.mainScreen("1001");
    }

    @After
    public void tearDown() {
        driver.quit();
        driver.close();
    }

    private Activity open(int mainEntry) {
        main.findViewById(mainEntry).performClick();
        return driver.follow();
    }

    private VideoSurveilActivity surveil() {
        VideoSurveilActivity s = (VideoSurveilActivity) open(R.id.btn_main_video_surveil);
        driver.idleFor(1);   // the split layout and any requested preview come a second later
        return s;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int rowOf(ListView lv, String name) {
        for (int i = 0; i < lv.getCount(); i++) {
            if (name.equals(((SortModel) lv.getItemAtPosition(i)).getName())) return i;
        }
        throw new AssertionError(name + " not listed");
    }

    /** Taps a terminal in the list and waits out the switch (the loading bar shows meanwhile). */
    private void preview(VideoSurveilActivity s, String name) {
        ListView lv = s.findViewById(R.id.lv_video_surveil);
        int row = rowOf(lv, name);
        lv.performItemClick(lv.getChildAt(row - lv.getFirstVisiblePosition()), row, row);
        assertEquals(View.VISIBLE, s.findViewById(R.id.pb_loading).getVisibility());
        driver.idleFor(3);
        assertEquals(View.GONE, s.findViewById(R.id.pb_loading).getVisibility());
    }

    private static void press(View v, int action) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, v.getWidth() / 2f, v.getHeight() / 2f, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void terminalListSortedWithLetterBar() {
        VideoSurveilActivity s = surveil();
        ListView lv = s.findViewById(R.id.lv_video_surveil);
        // every other terminal (self 1001 left out), by first pinyin letter, then ID
        String[] names = {"Chen Jie", "东门摄像机", "李娜", "刘洋", "王强", "West Gate Camera", "Zhao Min"};
        assertEquals(names.length, lv.getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((SortModel) lv.getItemAtPosition(i)).getName());
        }
        // sliding onto "W" on the letter bar shows the letter and brings the W rows into view
        View bar = s.findViewById(R.id.sidebar);
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() * (22 + 0.5f) / 27;   // "W" is the 23rd of A-Z and #
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0);
        bar.dispatchTouchEvent(down);
        assertEquals("W", text(s, R.id.tv_group));
        assertEquals(View.VISIBLE, s.findViewById(R.id.tv_group).getVisibility());
        driver.idle();
        assertTrue(lv.getFirstVisiblePosition() <= 4 && 4 <= lv.getLastVisiblePosition());
        MotionEvent up = MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0);
        bar.dispatchTouchEvent(up);
        assertEquals(View.INVISIBLE, s.findViewById(R.id.tv_group).getVisibility());
    }

    @Test
    public void previewAnotherTerminalThenStop() {
        VideoSurveilActivity s = surveil();
        assertEquals("", text(s, R.id.tv_peer1));
        preview(s, "东门摄像机");
        assertEquals("3001", text(s, R.id.tv_peer1));
        // an offline camera is not previewed
        ListView lv = s.findViewById(R.id.lv_video_surveil);
        int offline = rowOf(lv, "West Gate Camera");
        lv.performItemClick(null, offline, offline);
        assertEquals(View.GONE, s.findViewById(R.id.pb_loading).getVisibility());

        s.findViewById(R.id.btn_stopMonitor).performClick();
        assertEquals("", text(s, R.id.tv_peer1));
        // previewing again after the stop works
        preview(s, "李娜");
        assertEquals("1002", text(s, R.id.tv_peer1));
    }

    @Test
    public void ptzButtonsMoveThePreviewedCamera() {
        VideoSurveilActivity s = surveil();
        preview(s, "东门摄像机");
        s.findViewById(R.id.btn_ctrl).performClick();
        assertEquals(View.VISIBLE, s.findViewById(R.id.ll_menu_ptz).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.ll_menu_bottom).getVisibility());
        int[] buttons = {R.id.btn_MonitorPTZ_middle_up, R.id.btn_MonitorPTZ_down_middle, R.id.btn_MonitorPTZ_middle_left,
                R.id.btn_MonitorPTZ_middle_right, R.id.btn_MonitorPTZ_near, R.id.btn_MonitorPTZ_far};
        for (int id : buttons) {
            press(s.findViewById(id), MotionEvent.ACTION_DOWN);
            press(s.findViewById(id), MotionEvent.ACTION_UP);
        }
        driver.idle();
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals("3001", text(s, R.id.tv_peer1));
        s.findViewById(R.id.btn_back_to_Monitor).performClick();
        assertEquals(View.VISIBLE, s.findViewById(R.id.ll_menu_bottom).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.ll_menu_ptz).getVisibility());
    }

    @Test
    public void snapshotSavedAsJpg() throws Exception {
        VideoSurveilActivity s = surveil();
        preview(s, "东门摄像机");
        s.findViewById(R.id.btn_snap).performClick();
        driver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        driver.idleFor(1);
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("截图3001成功！文件路径："));
        File jpg = new File(toast.substring("截图3001成功！文件路径：".length()));
        assertTrue(jpg.getName().matches("__\\d{8}_\\d{6}_3001\\.jpg"));
        byte[] head = Files.readAllBytes(jpg.toPath());
        assertEquals((byte) 0xFF, head[0]);   // a JPEG
        assertEquals((byte) 0xD8, head[1]);
    }

    @Test
    public void recordThePreviewedTerminalThenStop() throws Exception {
        File dir = new File("target/stub-files/record");
        File[] before = dir.listFiles();
        int had = before == null ? 0 : before.length;
        VideoSurveilActivity s = surveil();
        preview(s, "东门摄像机");
        s.findViewById(R.id.btn_video_record).performClick();
        assertEquals(View.VISIBLE, s.findViewById(R.id.ll_record_operate).getVisibility());
        driver.idleFor(2);
        s.findViewById(R.id.btn_video_record).performClick();
        assertEquals(View.GONE, s.findViewById(R.id.ll_record_operate).getVisibility());
        assertEquals("录制结束，请在OSS中查看录像！", ShadowToast.getTextOfLatestToast());
        // the server recorded 3001 into its store
        File[] after = dir.listFiles((d, n) -> n.startsWith("3001-") && n.endsWith(".mp4"));
        assertNotNull(after);
        assertTrue(after.length > 0 && dir.listFiles().length == had + 1);
        File newest = after[0];
        for (File f : after) if (f.lastModified() >= newest.lastModified()) newest = f;
        String rec = new String(Files.readAllBytes(newest.toPath()), StandardCharsets.UTF_8);
        assertTrue(rec.contains("source=3001"));
        assertTrue(rec.contains("duration_ms="));   // closed by the stop
    }

    @Test
    public void splitRefusedAndFullScreenBothWays() {
        VideoSurveilActivity s = surveil();
        preview(s, "东门摄像机");
        s.findViewById(R.id.btn_video_split_screen).performClick();
        assertEquals("暂不支持切换分屏操作，敬请期待！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, s.findViewById(R.id.ll_split_screen).getVisibility());
        s.findViewById(R.id.btn_split_screen4).performClick();
        assertTrue(s.findViewById(R.id.btn_split_screen4).isSelected());
        View main1 = s.findViewById(R.id.surface_main_view1), video = s.findViewById(R.id.DefBackground);
        assertEquals(video.getLayoutParams().width / 2, main1.getLayoutParams().width);
        s.findViewById(R.id.btn_split_screen1).performClick();
        assertEquals(video.getLayoutParams().width, main1.getLayoutParams().width);
        s.findViewById(R.id.btn_back_to_surveil).performClick();
        assertEquals(View.VISIBLE, s.findViewById(R.id.ll_menu_bottom).getVisibility());

        // a tap on the picture shows the full-screen button; it asks for landscape, and the turned
        // screen shows the picture over the whole screen with the list hideable
        int[] at = new int[2];
        video.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        s.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10, 0));
        s.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, at[0] + 10, at[1] + 10, 0));
        assertEquals(View.VISIBLE, s.findViewById(R.id.ll_video_operate).getVisibility());
        s.findViewById(R.id.enter_fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, s.getRequestedOrientation());
        rotate(s, "+land");
        video = s.findViewById(R.id.DefBackground);
        assertEquals(s.getResources().getDisplayMetrics().heightPixels, video.getLayoutParams().height);
        s.findViewById(R.id.iv_video_delete).performClick();
        assertEquals(View.GONE, s.findViewById(R.id.fl_list_portrait).getVisibility());
        s.findViewById(R.id.iv_video_defult_group).performClick();
        assertEquals(View.VISIBLE, s.findViewById(R.id.fl_list_portrait).getVisibility());
        s.findViewById(R.id.enter_fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, s.getRequestedOrientation());
        rotate(s, "+port");
        video = s.findViewById(R.id.DefBackground);
        assertEquals(video.getLayoutParams().width * 9 / 16, video.getLayoutParams().height);
    }

    /** The system turns the screen; the activity handles the change itself (manifest configChanges). */
    private void rotate(Activity a, String qualifier) {
        RuntimeEnvironment.setQualifiers(qualifier);
        Configuration c = new Configuration(a.getResources().getConfiguration());
        a.onConfigurationChanged(c);
        driver.idle();
    }

    @Test
    public void longRecordingShowsInTheListThenPlayAndDelete() throws Exception {
        VideoRecordLong rec = (VideoRecordLong) open(R.id.btn_main_video_record);
        rec.findViewById(R.id.btn_record_start).performClick();
        assertEquals(View.VISIBLE, rec.findViewById(R.id.tv_record_duration).getVisibility());
        driver.idleFor(3);   // the duration ticks each second (from the wall clock)
        assertTrue(text(rec, R.id.tv_record_duration).matches("00:0\\d"));
        rec.onBackPressed();
        assertEquals("当前正在录像，不可返回！", ShadowToast.getTextOfLatestToast());
        rec.findViewById(R.id.btn_record_start).performClick();
        driver.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("生成录像文件:"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("生成录像文件:content://media/external/video/media/"));

        rec.findViewById(R.id.btn_open_file).performClick();
        VideoListActivity list = (VideoListActivity) driver.follow();
        assertTrue(text(list, R.id.tv_storage_state).matches("sd卡存储空间剩余.+\\|共.+"));
        ListView lv = list.findViewById(R.id.video_list_local_item);
        assertEquals(1, lv.getCount());
        View row = lv.getChildAt(0);
        String name = ((TextView) row.findViewById(R.id.tvName)).getText().toString();
        assertTrue(name, name.matches("__\\d+\\.mp4  00:00"));
        File video = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), name.split(" ")[0]);
        assertTrue(new String(Files.readAllBytes(video.toPath()), StandardCharsets.UTF_8).startsWith("TERMSTUB-RECORDING"));

        // a tap plays it in the picture library's player
        lv.performItemClick(row, 0, 0);
        Intent play = shadowOf(driver.app).getNextStartedActivity();
        assertEquals(video.getAbsolutePath(), play.getStringExtra("videoPath"));

        row.findViewById(R.id.iv_del_video).performClick();
        assertEquals("删除文件" + video.getAbsolutePath() + "成功!", ShadowToast.getTextOfLatestToast());
        driver.idleFor(1);
        assertEquals(0, lv.getCount());
        assertFalse(video.exists());
        assertEquals(View.VISIBLE, list.findViewById(R.id.txt_no_video_file).getVisibility());
    }

    @Test
    public void cameraSourceFrontBackAndNetworkCamera() {
        AppCompatActivity settings = (AppCompatActivity) open(R.id.btn_main_settings);
        PreferenceFragmentCompat root = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings);
        root.findPreference("set_camera").performClick();
        driver.idle();
        View page = settings.getSupportFragmentManager().findFragmentById(R.id.settings).getView();

        page.findViewById(R.id.rb_camera_back).performClick();
        assertEquals("已切换至后置摄像头！", ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.rb_camera_front).performClick();
        assertEquals("已切换至前置摄像头！", ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.rb_camera_front).performClick();      // chosen again: it keeps capturing
        assertEquals(2, TApi.videoCamaras.get(sc.mCurCameraIndex).getState());
        assertEquals("set_video_camera_front", PreferenceManager.getDefaultSharedPreferences(driver.app).getString("sw_video_camera", ""));

        page.findViewById(R.id.rb_camera_net).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_netcap_camera).getVisibility());
        ((EditText) page.findViewById(R.id.et_netcap_url)).setText("rtsp://127.0.0.1:554/live");
        ((EditText) page.findViewById(R.id.et_netcap_username)).setText("admin");
        ((EditText) page.findViewById(R.id.et_netcap_pwd)).setText("12345");
        ((EditText) page.findViewById(R.id.et_netcap_channel)).setText("65536");
        page.findViewById(R.id.btn_apply).performClick();
        assertEquals("通道号输入不合法！", ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(driver.app).contains("sw_netcap_url"));
        ((EditText) page.findViewById(R.id.et_netcap_channel)).setText("2");
        page.findViewById(R.id.btn_apply).performClick();
        assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(2, sc.mCurCameraIndex);   // the network camera is the capture device now

        // the page shows the saved choice when opened again
        settings.onBackPressed();
        driver.idle();
        root = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings);
        root.findPreference("set_camera").performClick();
        driver.idle();
        page = settings.getSupportFragmentManager().findFragmentById(R.id.settings).getView();
        assertTrue(((RadioButton) page.findViewById(R.id.rb_camera_net)).isChecked());
        assertEquals("rtsp://127.0.0.1:554/live", ((EditText) page.findViewById(R.id.et_netcap_url)).getText().toString());
        assertEquals("2", ((EditText) page.findViewById(R.id.et_netcap_channel)).getText().toString());
    }
}
