package com.garrevex.icsterm;

import static com.garrevex.icsterm.TerminalStub.STUB;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrevex.icsterm.def.EventBusMessage;
import com.garrevex.icsterm.middleware.swSystemConfigure;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Conference jobs driven from the main screen against the native stand-in (stubs/server-data.txt:
 * 1001 调度台张伟 / 123456, 1002 李娜 / 123456 and the terminals they see).
 */
@RunWith(RobolectricTestRunner.class)
public class ConferenceJobsTest {
    private AppDriver driver;
    private VideoConfActivity confs;
    private final swSystemConfigure sc = swSystemConfigure.getInstance();

    @Before
    public void setUp() {
        driver = new AppDriver();
        STUB.Stub_Command("reset");                             // the server as the data file has it
    }

    @After
    public void tearDown() {
        try {
            driver.quit();
        } finally {
            sc.onSetCallbackActivity(null);
            if (sc.bLogined) sc.logout();
            sc.fini();
            STUB.Stub_Command("reset");
            driver.close();
        }
    }

    /** What the login screen does on a good login, then the main screen. */
    private Activity logIn(String user, String password) {
        sc.init(driver.app, null, null, null);
        assertEquals(0, sc.login("127.0.0.1:5060", "0.0.0.0:15062", user, password));
        sc.cfg_userset_UserName = user;
        sc.saveLoginInfo();
        sc.loginOK();
        return driver.start(new Intent(driver.app, MainActivity.class));
    }

    /** 调度台张伟 logs in and opens 视频会议 on the main screen. */
    private void openConferences() {
        tap(logIn("1001", "123456"), R.id.btn_main_video_conf);
        confs = (VideoConfActivity) driver.follow();
    }

    /** Creates a conference on the list screen; returns its id. */
    private String create(String name, int type, String... members) {
        tap(confs, R.id.btn_set);
        chooseMenu(confs, "创建会议");
        ConfCreateActivity create = (ConfCreateActivity) driver.follow();
        ((EditText) create.findViewById(R.id.et_conf_title)).setText(name);
        tap(create, type);
        for (String m : members) tapRow(create.findViewById(R.id.lv_contacts), m);
        tap(create, R.id.btn_create_conf);
        assertTrue(toast(), toast().startsWith("创建会议成功！会议ID："));
        driver.follow();
        return toast().substring("创建会议成功！会议ID：".length());
    }

    /** From the main screen: a new conference of 调度台张伟's, started by him. */
    private ConferenceActivity startAsChairman(String name, int type, String... members) throws Exception {
        openConferences();
        create(name, type, members);
        driver.waitFor(() -> rows(mine()).size() == 1);
        tapRow(mine(), name);
        tap(driver.follow(), R.id.conference_start);
        return (ConferenceActivity) driver.follow();
    }

    /** 李娜 (1002) sets up a video conference with 调度台张伟 (1001) on her own terminal. */
    private String linasConference() {
        sc.init(driver.app, null, null, null);
        assertEquals(0, sc.login("127.0.0.1:5060", "0.0.0.0:15062", "1002", "123456"));
        sc.loginOK();
        String id = sc.createConf(1, "李娜的会", 3, "", "", new String[]{"1002", "1001"}).getConfInfo().getID();
        sc.logout();
        sc.fini();
        return id;
    }

    /** 李娜 starts the conference: the server calls 调度台张伟 in, his calling screen rings. */
    private CallingActivity invitedTo(String id, String name) throws Exception {
        assertEquals(0, STUB.Stub_Command("presence 1002 online"));   // her terminal is on line
        assertEquals(0, STUB.Stub_Command("confstart 1002 " + id));
        driver.waitFor(() -> driver.next() != null);
        CallingActivity calling = (CallingActivity) driver.top();
        assertEquals(name, text(calling, R.id.TermName));
        assertEquals(id, text(calling, R.id.TermID));
        return calling;
    }

    @Test
    public void createEditAndDeleteMyConferences() throws Exception {
        openConferences();
        tap(confs, R.id.btn_set);
        chooseMenu(confs, "创建会议");
        ConfCreateActivity create = (ConfCreateActivity) driver.follow();
        assertEquals("创建会议", text(create, R.id.tv_head_title));
        EditText title = create.findViewById(R.id.et_conf_title);
        assertEquals("调度台张伟的会议", title.getText().toString());
        tap(create, R.id.btn_create_conf);                       // nobody chosen
        assertEquals("请选择其他参会成员！", toast());
        tapRow(create.findViewById(R.id.lv_contacts), "李娜");
        tapRow(create.findViewById(R.id.lv_contacts), "东门摄像机");
        assertEquals("确定(2)", text(create, R.id.btn_create_conf));
        title.setText("");
        tap(create, R.id.btn_create_conf);
        assertEquals("请输入会议名称！", toast());
        title.setText("一二三四五六七八九十一");
        tap(create, R.id.btn_create_conf);
        assertEquals("名称不能超过10个字符！", toast());
        assertFalse(create.isFinishing());
        title.setText("晨会");                                    // video is preselected
        tap(create, R.id.btn_create_conf);
        assertTrue(create.isFinishing());
        driver.follow();
        String video = toast().substring("创建会议成功！会议ID：".length());
        String voice = create("周例会", R.id.rb_audio_conf, "李娜");
        String broadcast = create("通知", R.id.rb_audio_broad, "李娜");
        driver.waitFor(() -> rows(mine()).size() == 3);
        assertEquals("[会议名:晨会 会议ID:" + video + " 创建人:1001 视频会议 状态:空闲, "
                + "会议名:周例会 会议ID:" + voice + " 创建人:1001 语音会议 状态:空闲, "
                + "会议名:通知 会议ID:" + broadcast + " 创建人:1001 语音广播 状态:空闲]", rows(mine()).toString());

        row(mine(), "晨会").findViewById(R.id.tv_edit_conf).performClick();
        ConfCreateActivity edit = (ConfCreateActivity) driver.follow();
        assertEquals("编辑视频会议", text(edit, R.id.tv_head_title));
        assertEquals("晨会", text(edit, R.id.et_conf_title));
        assertEquals("确定(2)", text(edit, R.id.btn_edit_conf));
        tapRow(edit.findViewById(R.id.lv_contacts), "东门摄像机");       // off again
        ((EditText) edit.findViewById(R.id.et_conf_title)).setText("早会");
        tap(edit, R.id.btn_edit_conf);
        assertEquals("编辑会议成功！会议ID：" + video, toast());
        back();
        assertTrue(rows(mine()).get(0).startsWith("会议名:早会"));
        assertEquals(2, sc.getConfInstance(video).getConfInfo().getAllMembers().length);

        row(mine(), "通知").findViewById(R.id.tv_del_conf).performClick();
        driver.waitFor(() -> rows(mine()).size() == 2);
        assertFalse(rows(mine()).toString().contains("通知"));
    }

    @Test
    public void aRunningConferenceIsNotEditedAndIsDeletedOnlyAfterAsking() throws Exception {
        openConferences();
        String id = create("晨会", R.id.rb_audio_conf, "李娜");
        tap(invitedTo(id, "晨会"), R.id.btn_Refuse);              // 李娜 opened it; he does not go in
        back();
        driver.waitFor(() -> rows(mine()).get(0).endsWith("状态:正在运行"));
        row(mine(), "晨会").findViewById(R.id.tv_edit_conf).performClick();
        assertEquals("会议正在运行,不能进行修改！", dialogText());
        tapOk();
        assertNull(driver.next());                               // no edit screen
        row(mine(), "晨会").findViewById(R.id.tv_del_conf).performClick();
        assertEquals("会议正在运行,是否继续删除？", dialogText());
        tapOk();
        driver.waitFor(() -> rows(mine()).isEmpty());
        assertTrue(rows(mine()).isEmpty());
        assertNull(sc.getConfInstance(id));
    }

    @Test
    public void chairmanStartsAVideoConferenceUsesItsControlsAndStopsIt() throws Exception {
        openConferences();
        String id = create("晨会", R.id.rb_video_conf, "李娜", "王强");
        driver.waitFor(() -> rows(mine()).size() == 1);
        tapRow(mine(), "晨会");
        ConferenceInfoActivity info = (ConferenceInfoActivity) driver.follow();
        assertEquals("[晨会, " + id + ", 1001, 1001 1003 1002 , 0]", AppDriver.visibleTexts(info).subList(0, 5).toString());
        assertEquals(View.GONE, info.findViewById(R.id.conference_join).getVisibility());
        tap(info, R.id.conference_start);
        ConferenceActivity conf = (ConferenceActivity) driver.follow();
        assertTrue(info.isFinishing());
        assertEquals("晨会(" + id + ")", text(conf, R.id.video_conf_title));
        driver.idleFor(2);
        assertEquals("00:01", text(conf, R.id.video_conf_duration));

        tap(conf, R.id.btn_audioMute);
        assertTrue(sc.getAudioMute());
        assertEquals(R.drawable.mute_o, background(conf, R.id.btn_audioMute));
        tap(conf, R.id.btn_audioMute);
        assertFalse(sc.getAudioMute());
        assertEquals(R.drawable.mute_c, background(conf, R.id.btn_audioMute));
        boolean handsFree = sc.getAudioHandsFree();
        tap(conf, R.id.btn_audioHandsFree);
        assertEquals(!handsFree, sc.getAudioHandsFree());
        assertEquals(handsFree ? R.drawable.handsfree_c : R.drawable.handsfree_o, background(conf, R.id.btn_audioHandsFree));
        int camera = sc.mCurCameraIndex;
        tap(conf, R.id.btn_switch_camera);
        assertEquals(1 - camera, sc.mCurCameraIndex);

        tap(conf, R.id.btn_video_split_screen);                  // only the chairman has it
        assertEquals(View.VISIBLE, conf.findViewById(R.id.ll_split_screen).getVisibility());
        assertEquals(View.GONE, conf.findViewById(R.id.ll_menu_bottom).getVisibility());
        tap(conf, R.id.btn_split_screen4);
        assertEquals(4, sc.getConfVideoMixStyle(id, 0));
        assertTrue(conf.findViewById(R.id.btn_split_screen4).isSelected());
        assertFalse(conf.findViewById(R.id.btn_split_screen1).isSelected());
        tap(conf, R.id.btn_split_screen1);
        assertTrue(conf.findViewById(R.id.btn_split_screen1).isSelected());
        tap(conf, R.id.btn_split_screen9);
        assertEquals("暂不支持切换九分屏！", toast());
        assertEquals(1, sc.getConfVideoMixStyle(id, 0));
        tap(conf, R.id.btn_back_to_conf);
        assertEquals(View.VISIBLE, conf.findViewById(R.id.ll_menu_bottom).getVisibility());

        conf.onBackPressed();
        assertEquals("请点击菜单离开会议！", toast());
        tap(conf, R.id.btn_VideoExitConference);                 // the chairman ends it for everyone
        assertTrue(conf.isFinishing());
        back();
        driver.waitFor(() -> rows(mine()).get(0).endsWith("状态:空闲"));
        assertEquals("会议名:晨会 会议ID:" + id + " 创建人:1001 视频会议 状态:空闲", rows(mine()).get(0));
    }

    @Test
    public void chairmanManagesTheMembers() throws Exception {
        ConferenceActivity conf = startAsChairman("晨会", R.id.rb_video_conf, "李娜", "Chen Jie");
        tap(conf, R.id.btn_video_split_screen);                  // four panes: four video channels
        tap(conf, R.id.btn_split_screen4);
        tap(conf, R.id.btn_back_to_conf);
        tap(conf, R.id.btn_video_member);
        ListView members = conf.findViewById(R.id.lv_conf_mem_list);
        driver.waitFor(() -> rows(members).contains("李娜 (在会)"));
        assertEquals("[调度台张伟 (我) (主席) (在会), Chen Jie, 李娜 (在会)]", rows(members).toString());
        assertEquals(R.drawable.zm_video_on, icon(row(members, "李娜"), R.id.imgVideo));   // she is on screen
        assertEquals(View.GONE, row(members, "Chen Jie").findViewById(R.id.imgVideo).getVisibility());
        row(members, "李娜").findViewById(R.id.imgVideo).performClick();   // off the screen
        driver.waitFor(() -> icon(row(members, "李娜"), R.id.imgVideo) == R.drawable.zm_video_off);
        assertEquals(R.drawable.zm_video_off, icon(row(members, "李娜"), R.id.imgVideo));
        row(members, "李娜").findViewById(R.id.imgVideo).performClick();   // on a free channel again
        driver.waitFor(() -> icon(row(members, "李娜"), R.id.imgVideo) == R.drawable.zm_video_on);
        assertEquals(R.drawable.zm_video_on, icon(row(members, "李娜"), R.id.imgVideo));

        row(members, "李娜").findViewById(R.id.imgArrow).performClick();
        chooseMenu(conf, "踢出会议");
        driver.waitFor(() -> rows(members).contains("李娜"));
        assertTrue(rows(members).toString(), rows(members).contains("李娜"));
        row(members, "李娜").findViewById(R.id.imgArrow).performClick();
        chooseMenu(conf, "邀请入会");
        driver.waitFor(() -> rows(members).contains("李娜 (在会)"));
        assertTrue(rows(members).toString(), rows(members).contains("李娜 (在会)"));
        row(members, "Chen Jie").findViewById(R.id.imgArrow).performClick();
        chooseMenu(conf, "移除成员");
        driver.waitFor(() -> rows(members).size() == 2);
        assertEquals("[调度台张伟 (我) (主席) (在会), 李娜 (在会)]", rows(members).toString());

        tap(conf, R.id.btn_more);
        chooseMenu(conf, "添加临时成员");
        ConfAddMemActivity add = (ConfAddMemActivity) driver.follow();
        ListView others = add.findViewById(R.id.lv_contacts);
        assertFalse(rows(others).toString().contains("李娜"));       // already a member
        row(others, "刘洋").findViewById(R.id.contact_cksel).performClick();
        assertEquals("确定(1)", text(add, R.id.btn_add_mem));
        tap(add, R.id.btn_add_mem);
        assertEquals("添加新成员成功！", toast());
        assertTrue(add.isFinishing());
        back();
        driver.waitFor(() -> rows(members).size() == 3);
        assertEquals("[调度台张伟 (我) (主席) (在会), 李娜 (在会), 刘洋]", rows(members).toString());
        tap(conf, R.id.btn_back);
        assertEquals(0, conf.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void chairmanOfAVoiceConferenceGivesAndTakesTheFloor() throws Exception {
        ConferenceActivity conf = startAsChairman("周例会", R.id.rb_audio_conf, "李娜");
        assertEquals("语音会议:周例会", text(conf, R.id.tv_conf_title_name));
        assertEquals(View.GONE, conf.findViewById(R.id.ll_menu_bottom).getVisibility());
        tap(conf, R.id.btn_audio_member);
        ListView members = conf.findViewById(R.id.lv_conf_mem_list);
        driver.waitFor(() -> rows(members).contains("李娜 (在会)"));
        assertEquals(View.GONE, row(members, "李娜").findViewById(R.id.imgVideo).getVisibility());
        tap(conf, R.id.btn_more);
        chooseMenu(conf, "添加临时成员");
        ListView others = driver.follow().findViewById(R.id.lv_contacts);
        assertFalse(rows(others).toString(), rows(others).toString().contains("东门摄像机"));   // no encoders in voice
        driver.top().finish();
        back();
        assertEquals(R.drawable.zm_audio_on, icon(row(members, "李娜"), R.id.imgAudio));   // she speaks
        row(members, "李娜").findViewById(R.id.imgAudio).performClick();
        driver.waitFor(() -> icon(row(members, "李娜"), R.id.imgAudio) == R.drawable.zm_audio_off);
        assertEquals(R.drawable.zm_audio_off, icon(row(members, "李娜"), R.id.imgAudio));
        row(members, "李娜").findViewById(R.id.imgAudio).performClick();
        driver.waitFor(() -> icon(row(members, "李娜"), R.id.imgAudio) == R.drawable.zm_audio_on);
        assertEquals(R.drawable.zm_audio_on, icon(row(members, "李娜"), R.id.imgAudio));

        tap(conf, R.id.btn_audio_member);                        // the same button closes the list
        assertEquals(0, conf.getSupportFragmentManager().getBackStackEntryCount());
        tap(conf, R.id.btn_AudioExitConference);
        assertTrue(conf.isFinishing());
        back();
        driver.waitFor(() -> rows(mine()).get(0).endsWith("状态:空闲"));
        assertTrue(rows(mine()).get(0).endsWith("语音会议 状态:空闲"));
    }

    @Test
    public void memberJoinsFromTheListRaisesAHandAndLeaves() throws Exception {
        String id = linasConference();
        openConferences();
        tap(invitedTo(id, "李娜的会"), R.id.btn_Refuse);          // not now
        back();
        ListView joinable = confs.confListFragment.getView().findViewById(R.id.lv_conf_list);
        driver.waitFor(() -> rows(joinable).size() == 1);
        assertEquals("[会议名:李娜的会 会议ID:" + id + " 创建人:1002 视频会议 状态:正在运行]", rows(joinable).toString());
        tapRow(joinable, "李娜的会");
        ConferenceInfoActivity info = (ConferenceInfoActivity) driver.follow();
        assertEquals(View.GONE, info.findViewById(R.id.conference_start).getVisibility());
        tap(info, R.id.conference_join);
        ConferenceActivity conf = (ConferenceActivity) driver.follow();
        assertEquals(View.GONE, conf.findViewById(R.id.btn_video_split_screen).getVisibility());   // not the chairman
        tap(conf, R.id.btn_video_member);
        ListView members = conf.findViewById(R.id.lv_conf_mem_list);
        driver.waitFor(() -> rows(members).contains("调度台张伟 (我) (在会)"));
        assertEquals("[李娜 (主席) (在会), 调度台张伟 (我) (在会)]", rows(members).toString());
        assertEquals(View.GONE, row(members, "李娜").findViewById(R.id.imgVideo).getVisibility());  // only his own
        assertEquals(View.INVISIBLE, row(members, "(我)").findViewById(R.id.imgArrow).getVisibility());
        assertEquals(R.drawable.zm_video_off, icon(row(members, "(我)"), R.id.imgVideo));
        row(members, "(我)").findViewById(R.id.imgVideo).performClick();      // hand up: the chairman lets him on
        driver.waitFor(() -> icon(row(members, "(我)"), R.id.imgVideo) == R.drawable.zm_video_on);
        assertEquals(R.drawable.zm_video_on, icon(row(members, "(我)"), R.id.imgVideo));
        row(members, "(我)").findViewById(R.id.imgVideo).performClick();      // hand down
        driver.waitFor(() -> icon(row(members, "(我)"), R.id.imgVideo) == R.drawable.zm_video_off);
        assertEquals(R.drawable.zm_video_off, icon(row(members, "(我)"), R.id.imgVideo));
        tap(conf, R.id.btn_VideoHandup);                                       // the same by the 举手 button
        driver.waitFor(() -> icon(row(members, "(我)"), R.id.imgVideo) == R.drawable.zm_video_on);
        assertEquals(R.drawable.zm_video_on, icon(row(members, "(我)"), R.id.imgVideo));
        tap(conf, R.id.btn_VideoHandup);
        driver.waitFor(() -> icon(row(members, "(我)"), R.id.imgVideo) == R.drawable.zm_video_off);
        assertEquals(R.drawable.zm_video_off, icon(row(members, "(我)"), R.id.imgVideo));

        tap(conf, R.id.btn_VideoExitConference);
        assertTrue(conf.isFinishing());
        back();
        assertEquals(confs, driver.top());
        assertEquals(0, STUB.Stub_Command("confdel 1002 " + id));   // 李娜 deletes it: no conference is left
        driver.waitFor(() -> joinable.getAdapter().getCount() == 0);
        driver.idle();
        assertEquals(0, joinable.getChildCount());                   // its row is gone, not left to be tapped
    }

    @Test
    public void inviteFromAnotherTerminalIsAccepted() throws Exception {
        String id = linasConference();
        Activity main = logIn("1001", "123456");
        CallingActivity calling = invitedTo(id, "李娜的会");
        tap(calling, R.id.btn_Accept);
        ConferenceActivity conf = (ConferenceActivity) driver.follow();
        assertTrue(calling.isFinishing());
        assertEquals("李娜的会(" + id + ")", text(conf, R.id.video_conf_title));
        tap(conf, R.id.btn_video_member);
        ListView members = conf.findViewById(R.id.lv_conf_mem_list);
        driver.waitFor(() -> rows(members).contains("调度台张伟 (我) (在会)"));
        assertEquals("[李娜 (主席) (在会), 调度台张伟 (我) (在会)]", rows(members).toString());
        tap(conf, R.id.btn_VideoExitConference);
        assertTrue(conf.isFinishing());
        back();
        assertEquals(main, driver.top());
    }

    @Test
    public void floatingWindowWhileTheAppIsInTheBackground() throws Exception {
        ConferenceActivity conf = startAsChairman("晨会", R.id.rb_video_conf, "李娜");
        EventBus.getDefault().post(new EventBusMessage(0, ""));  // the app goes to the background
        driver.idle();
        assertEquals("请开启悬浮窗权限", toast());                // first the user is sent to allow overlays
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(driver.app).getNextStartedActivity().getAction());
        ShadowSettings.setCanDrawOverlays(true);
        EventBus.getDefault().post(new EventBusMessage(0, ""));
        driver.idle();
        View floating = floatingWindow();
        assertNotNull(floating);
        floating.performClick();                                 // back to the conference
        assertEquals(ConferenceActivity.class.getName(), shadowOf(driver.app).getNextStartedActivity().getComponent().getClassName());
        EventBus.getDefault().post(new EventBusMessage(1, ""));  // the app is in front again
        driver.idle();
        assertNull(floatingWindow());
        assertFalse(conf.isFinishing());
    }

    /** The overlay window that shows the conference, or null. */
    private View floatingWindow() {
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(driver.app.getSystemService(WindowManager.class))).getViews()) {
            if (v.findViewById(R.id.float_surface_mainview) != null) return v;
        }
        return null;
    }

    /** The list of the tab "我的会议". */
    private ListView mine() {
        return confs.confSelfFragment.getView().findViewById(R.id.lv_conf_list);
    }

    /** Taps the entry of the popup menu that is showing. */
    private void chooseMenu(Activity a, String title) {
        driver.idle();
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews();
        ListView list = find(views.get(views.size() - 1), ListView.class);
        for (int p = 0; list != null && p < list.getCount(); p++) {
            if (title.equals(((MenuItem) list.getItemAtPosition(p)).getTitle().toString())) {
                list.performItemClick(null, p, list.getItemIdAtPosition(p));
                driver.idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    private static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), cls);
            if (t != null) return t;
        }
        return null;
    }

    /** The visible texts of a list's rows, one string per row. */
    private List<String> rows(ListView list) {
        driver.idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> t = new ArrayList<>();
            texts(list.getChildAt(i), t);
            out.add(String.join(" ", t));
        }
        return out;
    }

    private static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    /** The row of a list that shows this text. */
    private View row(ListView list, String text) {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).contains(text)) return list.getChildAt(i);
        throw new AssertionError(text + " not in " + rows);
    }

    private void tapRow(ListView list, String text) {
        View v = row(list, text);
        int pos = list.getPositionForView(v);
        list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        driver.idle();
    }

    private void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        driver.idle();
    }

    /** The screen on top closed: the one below comes back. */
    private void back() {
        driver.reap();
        driver.idle();
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return ((TextView) d.findViewById(R.id.tv_warntip_msg)).getText().toString();
    }

    private void tapOk() {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.btn_warntip_ok).performClick();
        driver.idle();
        assertFalse(d.isShowing());
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int background(Activity a, int id) {
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static int icon(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
