package com.garrevex.icsterm;

import static com.garrevex.icsterm.TerminalStub.STUB;
import static com.garrevex.icsterm.ContactsJobsTest.rowViews;
import static com.garrevex.icsterm.ContactsJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garrevex.icsterm.middleware.swSystemConfigure;
import com.garrevex.icsterm.tools.layout.SurfaceRelativeLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Call jobs, logged in as 1001 against the native stand-in, whose terminals answer by the data
 * file: 1002 李娜 and 2001 刘洋 answer, 1003 王强 rejects, 1004 Zhao Min does not answer.
 */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {
    private AppDriver driver;
    private final swSystemConfigure sc = swSystemConfigure.getInstance();

    @Before
    public void setUp() {
        STUB.Stub_Command("reset");
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        driver.quit();
        driver.close();
        STUB.Stub_Command("reset");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int background(Activity a, int id) {
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** Opens a contact's detail from the main screen's contact list. */
    private Activity detail(String name) {
        driver.top().findViewById(R.id.btn_main_contacts).performClick();
        return detail(driver.follow(), name);
    }

    private Activity detail(Activity contacts, String name) {
        ListView lv = contacts.findViewById(R.id.lv_contacts);
        int row = lv.getHeaderViewsCount() + texts(rowViews(lv), R.id.title).indexOf(name);
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
        return driver.follow();
    }

    /** Waits until the app has started a screen, and brings it up. */
    private Activity awaitScreen() {
        driver.waitFor(() -> shadowOf(driver.app).peekNextStartedActivity() != null);
        return driver.follow();
    }

    @Test
    public void voiceCallOutAnsweredWithInCallControls() {
        driver.mainScreen("1001");
        detail("李娜").findViewById(R.id.btn_AudioTalk).performClick();
        Activity calling = driver.follow();
        assertTrue(calling instanceof CallingActivity);
        assertEquals("李娜", text(calling, R.id.TermName));
        assertEquals(View.VISIBLE, calling.findViewById(R.id.btn_Cancel).getVisibility());
        assertEquals(View.GONE, calling.findViewById(R.id.btn_Accept).getVisibility());

        Activity talk = awaitScreen();
        assertEquals("1002已同意您发出的邀请！", ShadowToast.getTextOfLatestToast());
        assertTrue(talk instanceof TalkActivity);
        assertTrue(calling.isFinishing());
        assertEquals("李娜", text(talk, R.id.TermName));
        assertEquals(View.VISIBLE, talk.findViewById(R.id.ll_audioOperate).getVisibility());
        assertEquals(View.GONE, talk.findViewById(R.id.ll_videoOperate).getVisibility());
        driver.idleFor(3);
        assertEquals("00:02", text(talk, R.id.tv_talk_duration));

        talk.findViewById(R.id.btn_audioMute).performClick();
        assertTrue(sc.getAudioMute());
        assertEquals(R.drawable.mute_o, background(talk, R.id.btn_audioMute));
        talk.findViewById(R.id.btn_audioMute).performClick();
        assertFalse(sc.getAudioMute());
        assertEquals(R.drawable.mute_c, background(talk, R.id.btn_audioMute));

        boolean handsFree = sc.getAudioHandsFree();
        talk.findViewById(R.id.btn_audioHandsFree).performClick();
        assertEquals(!handsFree, sc.getAudioHandsFree());
        assertEquals(handsFree ? R.drawable.handsfree_c : R.drawable.handsfree_o, background(talk, R.id.btn_audioHandsFree));

        talk.findViewById(R.id.btn_stopAudioTalk).performClick();
        assertTrue(talk.isFinishing());
        assertEquals("", sc.m_talk_peer_term);
    }

    @Test
    public void videoCallOutSwitchesCameraAndEndsWhenThePeerHangsUp() {
        driver.mainScreen("1001");
        detail("刘洋").findViewById(R.id.btn_VideoTalk).performClick();
        driver.follow();
        Activity talk = awaitScreen();
        assertEquals("2001", text(talk, R.id.TermID));
        assertEquals(View.VISIBLE, talk.findViewById(R.id.ll_videoOperate).getVisibility());
        assertEquals(View.GONE, talk.findViewById(R.id.ll_termInfo).getVisibility());

        int camera = sc.mCurCameraIndex;
        talk.findViewById(R.id.btn_switch_camera).performClick();
        assertEquals(camera == 0 ? 1 : 0, sc.mCurCameraIndex);

        STUB.Stub_Command("hangup 2001");
        driver.waitFor(talk::isFinishing);
        assertTrue(talk.isFinishing());
    }

    @Test
    public void callsOutRejectedOrNotAnswered() {
        driver.mainScreen("1001");
        detail("王强").findViewById(R.id.btn_AudioTalk).performClick();
        Activity calling = driver.follow();
        driver.waitFor(calling::isFinishing);
        assertEquals("1003拒绝了您发出的邀请！", ShadowToast.getTextOfLatestToast());
        driver.reap();
        assertNull(driver.next());

        driver.top().findViewById(R.id.back_button).performClick();   // back to the list
        driver.reap();
        detail(driver.top(), "Zhao Min").findViewById(R.id.btn_AudioTalk).performClick();
        calling = driver.follow();
        driver.idle();
        assertFalse(calling.isFinishing());                 // still ringing
        driver.waitFor(calling::isFinishing);                      // the stand-in gives up after 3 s
        assertEquals("1004拒绝了您发出的邀请！", ShadowToast.getTextOfLatestToast());
        assertNull(driver.next());
    }

    @Test
    public void incomingCallsAnsweredOrRefused() {
        driver.mainScreen("1001");
        STUB.Stub_Command("call 1002 audio");
        Activity calling = awaitScreen();
        assertTrue(calling instanceof CallingActivity);
        assertEquals("李娜", text(calling, R.id.TermName));
        assertEquals(View.VISIBLE, calling.findViewById(R.id.btn_Accept).getVisibility());
        assertEquals(View.VISIBLE, calling.findViewById(R.id.btn_Refuse).getVisibility());
        assertEquals(View.GONE, calling.findViewById(R.id.btn_Cancel).getVisibility());
        calling.findViewById(R.id.btn_Accept).performClick();
        Activity talk = driver.follow();
        assertTrue(talk instanceof TalkActivity);
        assertEquals("1002", text(talk, R.id.TermID));
        STUB.Stub_Command("hangup 1002");
        driver.waitFor(talk::isFinishing);
        assertTrue(talk.isFinishing());
        driver.reap();

        STUB.Stub_Command("call 2001 video");
        calling = awaitScreen();
        assertEquals("刘洋", text(calling, R.id.TermName));
        calling.findViewById(R.id.btn_Refuse).performClick();
        assertTrue(calling.isFinishing());
        assertNull(driver.next());
    }

    @Test
    public void dialPlateDialsAndListsTheCalls() {
        Activity main = driver.mainScreen("1001");
        main.findViewById(R.id.btn_main_dial_plate).performClick();
        Activity dial = driver.follow();
        driver.idleFor(1);                                   // the pad opens by itself
        View pad = shadowOf(driver.app).getLatestPopupWindow().getContentView();
        for (int key : new int[]{R.id.but1, R.id.but11, R.id.but11, R.id.but2}) {
            pad.findViewById(key).performClick();
        }
        assertEquals("1002", ((TextView) pad.findViewById(R.id.tv)).getText().toString());
        pad.findViewById(R.id.but_dial_phone).performClick();
        shadowOf(driver.app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_sel_video_call).performClick();
        Activity calling = driver.follow();
        assertEquals("李娜", text(calling, R.id.TermName));
        Activity talk = awaitScreen();
        driver.idleFor(2);
        talk.findViewById(R.id.btn_stopVideoTalk).performClick();
        driver.reap();

        STUB.Stub_Command("call 2001 audio");                // an incoming call, refused
        awaitScreen().findViewById(R.id.btn_Refuse).performClick();
        driver.reap();
        driver.pauseResume();                                // back on the dial plate

        ListView history = dial.findViewById(R.id.lv_record_contacts);
        List<View> rows = rowViews(history).subList(0, 2);  // newest first
        assertEquals(View.GONE, dial.findViewById(R.id.txt_nochat).getVisibility());
        assertEquals(Arrays.asList("刘洋(2001)", "李娜(1002)"), texts(rows, R.id.tv_name));
        assertEquals(Arrays.asList("语音", "视频"), texts(rows, R.id.tv_talk_type));
        assertEquals(Arrays.asList("", "00:02"), texts(rows, R.id.tv_duration));   // talked 2 s
        List<Integer> icons = new ArrayList<>();
        for (View r : rows) icons.add(shadowOf(((TextView) r.findViewById(R.id.title)).getCompoundDrawables()[0]).getCreatedFromResId());
        assertEquals(Arrays.asList(R.drawable.btn_call_in_failed, R.drawable.btn_call_out_success), icons);

        // Tapping a history row calls back: voice this time.
        history.performItemClick(rows.get(1), 1, 1);
        shadowOf(driver.app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_sel_voice_call).performClick();
        Intent call = shadowOf(driver.app).getNextStartedActivity();
        assertEquals("1002", call.getStringExtra("nTermID"));
        assertEquals(1, call.getIntExtra("nTalkType", -1));
    }

    @Test
    public void backRightAfterOpeningTheDialPlateLeavesIt() {
        Activity main = driver.mainScreen("1001");
        main.findViewById(R.id.btn_main_dial_plate).performClick();
        Activity dial = driver.follow();
        dial.onBackPressed();                                // before the pad has opened itself
        assertTrue(dial.isFinishing());
        driver.reap();
        assertEquals(main, driver.top());
    }

    /** The title of the member's cell in the talk, "" while the member has none. */
    private static String cell(SurfaceRelativeLayout group, String id) {
        int i = group.getDispChannel(id);
        return i < 0 ? "" : group.m_surface_layoutArr[i].tv_title.getText().toString();
    }

    @Test
    public void multiPartyTalkAndAddingMembers() {
        driver.mainScreen("1001").findViewById(R.id.btn_main_contacts).performClick();
        Activity contacts = driver.follow();
        ContactsJobsTest.tick(contacts.findViewById(R.id.lv_contacts), "李娜", "王强");
        contacts.findViewById(R.id.rb_audio_talk).performClick();
        contacts.findViewById(R.id.btn_start_conf).performClick();
        Activity talk = driver.follow();
        assertTrue(talk instanceof TalkGroupActivity);
        SurfaceRelativeLayout group = talk.findViewById(R.id.rl_surface_group);
        assertEquals(2, group.m_nScreenChannelCount);
        driver.waitFor(() -> cell(group, "1002").equals("1002") && cell(group, "1003").endsWith("对方已拒绝"));
        assertEquals("1003 对方已拒绝", cell(group, "1003"));

        // Invite 王强 again from his cell's menu.
        group.m_surface_layoutArr[group.getDispChannel("1003")].performClick();
        ContactsJobsTest.pickFromPopupMenu(R.id.menu_mem_reinvite);
        driver.idle();
        assertEquals("1003 正在呼叫", cell(group, "1003"));

        // Add a member from the same menu: the picker leaves out self and the members in the talk.
        group.m_surface_layoutArr[group.getDispChannel("1003")].performClick();
        ContactsJobsTest.pickFromPopupMenu(R.id.menu_add_temp_mem);
        Activity add = driver.follow();
        ListView picker = add.findViewById(R.id.lv_contacts);
        assertEquals(Arrays.asList("Chen Jie", "刘洋", "王强", "Zhao Min"), texts(rowViews(picker), R.id.title));
        ContactsJobsTest.tick(picker, "Chen Jie", "刘洋", "Zhao Min");
        add.findViewById(R.id.btn_add_mem).performClick();
        assertEquals("同时参与人数不可超过4！", ShadowToast.getTextOfLatestToast());   // 1 in the talk + 3
        ContactsJobsTest.tick(picker, "Chen Jie", "Zhao Min");
        assertEquals(" 刘洋", text(add, R.id.tv_conf_members));
        add.findViewById(R.id.btn_add_mem).performClick();
        assertTrue(add.isFinishing());
        driver.reap();
        driver.waitFor(() -> cell(group, "2001").equals("2001"));   // 刘洋 answers
        assertEquals(3, group.m_nScreenChannelCount);

        talk.findViewById(R.id.btn_stopAudioTalk).performClick();
        driver.idle();
        assertTrue(talk.isFinishing());
    }
}
