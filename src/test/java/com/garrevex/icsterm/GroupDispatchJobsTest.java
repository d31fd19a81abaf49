package com.garrevex.icsterm;

import static com.garrevex.icsterm.TerminalStub.STUB;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garrevex.icsterm.middleware.swSystemConfigure;
import com.garrevex.icsterm.tools.models.SortModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Push-to-talk group dispatch, from the main screen, against the native stand-in
 * (stubs/server-data.txt: talk groups 8001 "应急对讲组" 1001,1002,1003,1004,2001 and
 * 8002 "Patrol Talk" 1002,1004,1005; users 1001 and 1002, password 123456).
 */
@RunWith(RobolectricTestRunner.class)
public class GroupDispatchJobsTest {
    private AppDriver driver;
    private final swSystemConfigure sc = swSystemConfigure.getInstance();

    @Before
    public void setUp() {
        assertEquals(0, STUB.Stub_Command("reset"));
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        try {
            driver.quit();
        } finally {
            driver.close();
        }
        STUB.Stub_Command("reset");
    }

    private Activity groupDispatch(String user) {
        driver.mainScreen(user).findViewById(R.id.btn_main_group_dispatch).performClick();
        Activity gd = driver.follow();
        assertTrue(gd instanceof GroupDispatchActivity);
        idleMs(100);
        return gd;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void idleMs(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper (events come from the stand-in's thread) until the view shows the text. */
    static void waitText(AppDriver driver, Activity a, int id, String expected) throws InterruptedException {
        driver.waitFor(() -> {
            idleMs(100);
            return text(a, id).equals(expected);
        });
        assertEquals(expected, text(a, id));
    }

    private void waitText(Activity a, int id, String expected) throws InterruptedException {
        waitText(driver, a, id, expected);
    }

    /** The member list as the user reads it: one line per row (name, "(我)", speaking, joined). */
    private static List<String> memberRows(Activity a) {
        ListView list = a.findViewById(R.id.lv_group_mem_list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.add(text(row, R.id.mem_name) + text(row, R.id.mem_name_desp) + text(row, R.id.mem_name_desp_mark)
                    + text(row, R.id.mem_name_desp_conf_state));
        }
        return out;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void touch(View v, int action) {
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** The entries of the popup menu that the last tap opened. */
    private static List<String> popupItems() {
        ListView list = popupList();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(list.getAdapter().getItem(i).toString().trim());
        return out;
    }

    private static ListView popupList() {
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        return (ListView) (content instanceof ListView ? content : ((ViewGroup) content).getChildAt(0));
    }

    /** Taps an entry of the popup menu that the last tap opened. */
    private static void choose(String title) {
        ListView list = popupList();
        int i = popupItems().indexOf(title);
        assertTrue(title + " in " + popupItems(), i >= 0);
        list.performItemClick(null, i, i);
    }

    @Test
    public void listsTheTalkGroupsAndChoosesOne() {
        Activity gd = groupDispatch("1002");
        assertEquals("应急对讲组(8001)-5", text(gd, R.id.tv_current_group_name));
        assertEquals("空闲", text(gd, R.id.tv_group_state));
        assertEquals(5, ((ListView) gd.findViewById(R.id.lv_group_mem_list)).getAdapter().getCount());

        gd.findViewById(R.id.list_poc_open).performClick();
        assertEquals(List.of("应急对讲组(8001)", "Patrol Talk(8002)"), popupItems());
        choose("Patrol Talk(8002)");
        idleMs(100);
        assertEquals("Patrol Talk(8002)-3", text(gd, R.id.tv_current_group_name));
        assertEquals(3, ((ListView) gd.findViewById(R.id.lv_group_mem_list)).getAdapter().getCount());

        gd.findViewById(R.id.right_select).performClick();   // past the last group: back to the first
        assertEquals("应急对讲组(8001)-5", text(gd, R.id.tv_current_group_name));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeListsTheGroupsBeside() {
        Activity gd = groupDispatch("1002");
        ListView groups = gd.findViewById(R.id.lv_group_name_list);
        assertEquals(2, groups.getAdapter().getCount());
        groups.performItemClick(null, 1, 1);
        idleMs(100);
        assertEquals("Patrol Talk(8002)-3", text(gd, R.id.tv_current_group_name));
    }

    @Test
    public void holdPttToTalkAndReleaseIt() throws InterruptedException {
        Activity gd = groupDispatch("1001");
        View ptt = gd.findViewById(R.id.btn_PTT);
        touch(ptt, MotionEvent.ACTION_DOWN);
        idleMs(300);                                          // held past 250 ms
        waitText(gd, R.id.CurrentSpeak, "1001 ");
        assertEquals("正在运行", text(gd, R.id.tv_group_state));
        idleMs(2500);
        assertEquals("持续时长:00:02", text(gd, R.id.tv_group_duration));

        touch(ptt, MotionEvent.ACTION_UP);
        waitText(gd, R.id.CurrentSpeak, "");
        assertEquals(View.GONE, gd.findViewById(R.id.tv_group_duration).getVisibility());

        touch(ptt, MotionEvent.ACTION_DOWN);                  // a second turn, the group still running
        idleMs(300);
        waitText(gd, R.id.CurrentSpeak, "1001 ");
        touch(ptt, MotionEvent.ACTION_UP);
        waitText(gd, R.id.CurrentSpeak, "");
    }

    @Test
    public void seesWhoSpeaksWhenAnotherMemberTalks() throws InterruptedException {
        Activity gd = groupDispatch("1001");
        assertEquals(0, STUB.Stub_Command("ptt 1002 8001"));   // the group's call reaches this screen and is answered
        waitText(gd, R.id.CurrentSpeak, "1002 ");
        assertEquals("正在运行", text(gd, R.id.tv_group_state));
        List<String> rows = memberRows(gd);
        assertTrue(rows.toString(), rows.contains("李娜(正在发言)(已加入)") && rows.contains("调度台张伟(我)(已加入)"));
        assertEquals(0, STUB.Stub_Command("pttstop 1002 8001"));
        waitText(gd, R.id.CurrentSpeak, "");
    }

    @Test
    public void pttRequestOnTheMainScreenOpensTheGroup() throws InterruptedException {
        driver.mainScreen("1001");
        assertEquals(0, STUB.Stub_Command("ptt 1002 8001"));
        driver.waitFor(() -> driver.next() != null);
        Activity gd = driver.top();
        assertTrue(gd instanceof GroupDispatchActivity);
        assertEquals(11, gd.getIntent().getIntExtra("nModeState", 0));
        waitText(gd, R.id.CurrentSpeak, "1002 ");
        assertEquals("应急对讲组(8001)-5", text(gd, R.id.tv_current_group_name));
    }

    @Test
    public void lockThePttKeyToAGroup() throws InterruptedException {
        Activity gd = groupDispatch("1002");
        gd.findViewById(R.id.lockBtn).performClick();
        assertEquals("已锁定群组8001", ShadowToast.getTextOfLatestToast());
        assertEquals("8001", sc.getPTTBindId());

        gd.findViewById(R.id.right_select).performClick();
        assertEquals("Patrol Talk(8002)-3", text(gd, R.id.tv_current_group_name));
        touch(gd.findViewById(R.id.btn_PTT), MotionEvent.ACTION_DOWN);
        assertEquals("非当前锁定组，操作已被取消！", ShadowToast.getTextOfLatestToast());
        idleMs(300);
        assertEquals(0, STUB.Stub_Command("ptt 1004 8002"));  // the call of a group not locked is refused
        waitText(gd, R.id.CurrentSpeak, "1004 ");
        assertTrue(memberRows(gd).toString(), memberRows(gd).contains("李娜(我)"));

        gd.findViewById(R.id.left_select).performClick();
        gd.findViewById(R.id.lockBtn).performClick();
        assertEquals("已取消群组锁定！", ShadowToast.getTextOfLatestToast());
        assertEquals("", sc.getPTTBindId());
    }

    @Test
    public void muteAndHandsFree() {
        Activity gd = groupDispatch("1001");
        View mute = gd.findViewById(R.id.btn_mute), handsFree = gd.findViewById(R.id.btn_handup);
        mute.performClick();
        assertTrue(sc.getAudioMute());
        assertEquals(R.drawable.sel_sip_mute, shadowOf(mute.getBackground()).getCreatedFromResId());
        mute.performClick();
        assertFalse(sc.getAudioMute());
        assertEquals(R.drawable.sip_mute, shadowOf(mute.getBackground()).getCreatedFromResId());

        boolean on = sc.getAudioHandsFree();
        handsFree.performClick();
        assertEquals(!on, sc.getAudioHandsFree());
        assertEquals(on ? R.drawable.sip_handup : R.drawable.sel_sip_handup, shadowOf(handsFree.getBackground()).getCreatedFromResId());
    }

    /** Ticks the contact of that name in the member list of the group editor. */
    private static void tickMember(Activity edit, String name) {
        ListView list = edit.findViewById(R.id.lv_contacts);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof SortModel
                    && name.equals(((SortModel) item).getName())) {
                list.getAdapter().getView(i, null, list).findViewById(R.id.contact_cksel).performClick();
                return;
            }
        }
        throw new AssertionError("no contact " + name);
    }

    @Test
    public void createEditAndDeleteAVoiceGroup() throws InterruptedException {
        Activity gd = groupDispatch("1001");
        gd.findViewById(R.id.btn_more).performClick();
        choose("新建群组");
        Activity create = driver.follow();
        assertTrue(create instanceof ConfCreateActivity);
        assertEquals("调度台张伟的群组", text(create, R.id.et_conf_title));
        tickMember(create, "李娜");
        assertEquals("确定(1)", text(create, R.id.btn_create_conf));
        create.findViewById(R.id.btn_create_conf).performClick();
        driver.idle();
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("创建群组成功！群组ID："));
        String id = toast.substring("创建群组成功！群组ID：".length());
        assertTrue(create.isFinishing());
        driver.reap();

        driver.waitFor(() -> {                                    // the server's list update arrives
            gd.findViewById(R.id.list_poc_open).performClick();
            return popupItems().contains("调度台张伟的群组(" + id + ")");
        });
        choose("调度台张伟的群组(" + id + ")");
        waitText(gd, R.id.tv_current_group_name, "调度台张伟的群组(" + id + ")-2");

        gd.findViewById(R.id.btn_more).performClick();
        choose("编辑群组");
        Activity edit = driver.follow();
        assertEquals("调度台张伟的群组", text(edit, R.id.et_conf_title));
        assertEquals("确定(1)", text(edit, R.id.btn_edit_conf));
        ((EditText) edit.findViewById(R.id.et_conf_title)).setText("巡逻二组");
        tickMember(edit, "王强");
        edit.findViewById(R.id.btn_edit_conf).performClick();
        driver.idle();
        assertEquals("编辑群组成功！群组ID：" + id, ShadowToast.getTextOfLatestToast());
        driver.reap();
        driver.waitFor(() -> {
            idleMs(100);
            return memberRows(gd).size() == 3;
        });
        assertTrue(memberRows(gd).toString(), memberRows(gd).contains("王强"));
        // the header takes the new name when the group is chosen again
        gd.findViewById(R.id.right_select).performClick();
        gd.findViewById(R.id.right_select).performClick();
        assertEquals("巡逻二组(" + id + ")-3", text(gd, R.id.tv_current_group_name));

        gd.findViewById(R.id.btn_more).performClick();
        choose("删除群组");
        driver.idle();
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        waitText(gd, R.id.tv_current_group_name, "应急对讲组(8001)-5");
        gd.findViewById(R.id.list_poc_open).performClick();
        assertEquals(List.of("应急对讲组(8001)"), popupItems());
    }
}
