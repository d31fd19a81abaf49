package com.garrevex.icsterm;

import static com.garrevex.icsterm.TerminalStub.STUB;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garrevex.icsterm.tools.view.SideBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Contact jobs from the main screen, logged in as 1001 against the native stand-in
 * (stubs/server-data.txt): the list with presence, sort, side bar, search and type filter, the
 * contact detail, local member lists, server groups and quick templates.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {
    static final String PKG = "com.garrevex.icsterm.";

    private AppDriver driver;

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

    private ContactsActivity contacts() {
        driver.mainScreen("1001").findViewById(R.id.btn_main_contacts).performClick();
        return (ContactsActivity) driver.follow();
    }

    /** The row views of a list, as the list shows them (header rows left out). */
    static List<View> rowViews(ListView lv) {
        List<View> out = new ArrayList<>();
        ListAdapter a = lv.getAdapter();
        for (int i = lv.getHeaderViewsCount(); i < a.getCount(); i++) out.add(a.getView(i, null, lv));
        return out;
    }

    static List<String> texts(List<View> rows, int id) {
        List<String> out = new ArrayList<>();
        for (View v : rows) out.add(((TextView) v.findViewById(id)).getText().toString());
        return out;
    }

    private static List<String> names(ListView lv) {
        return texts(rowViews(lv), R.id.title);
    }

    private static List<String> ticked(ListView lv) {
        List<String> out = new ArrayList<>();
        for (View row : rowViews(lv)) {
            if (((CheckBox) row.findViewById(R.id.contact_cksel)).isChecked()) out.add(((TextView) row.findViewById(R.id.title)).getText().toString());
        }
        return out;
    }

    /** Picks an item of the PopupWindow the app showed last (androidx PopupMenu). */
    private void pickFromPopupList(String title) {
        PopupWindow w = shadowOf(driver.app).getLatestPopupWindow();
        ListView lv = findList(w.getContentView());
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (title.equals(lv.getAdapter().getItem(i).toString())) {
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
                return;
            }
        }
        throw new AssertionError(title + " not in the menu");
    }

    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView l = findList(g.getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    /** Picks an item of the android.widget.PopupMenu the app showed last. */
    static void pickFromPopupMenu(int itemId) {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
    }

    @Test
    public void listShowsPresenceSortedByPinyinWithLetterBar() {
        ContactsActivity contacts = contacts();
        ListView lv = contacts.findViewById(R.id.lv_contacts);
        List<View> rows = rowViews(lv);
        // Everyone but self, by first pinyin letter, then by ID within a letter.
        assertEquals(Arrays.asList("Chen Jie", "东门摄像机", "李娜", "刘洋", "王强", "West Gate Camera", "Zhao Min"),
                texts(rows, R.id.title));
        List<String> letters = new ArrayList<>();
        for (View r : rows) {
            TextView catalog = r.findViewById(R.id.catalog);
            if (catalog.getVisibility() == View.VISIBLE) letters.add(catalog.getText().toString());
        }
        assertEquals(Arrays.asList("C", "D", "L", "W", "Z"), letters);
        // Presence: 1005 Chen Jie is offline, 1002 李娜 online, cameras get the camera icon.
        assertEquals(R.drawable.i_talk_off, icon(rows.get(0)));
        assertEquals(R.drawable.i_monitor, icon(rows.get(1)));
        assertEquals(R.drawable.i_talk, icon(rows.get(2)));
        assertEquals(R.drawable.i_monitor_off, icon(rows.get(5)));

        // 李娜 goes offline on the server: her row follows.
        STUB.Stub_Command("presence 1002 offline");
        driver.waitFor(() -> icon(rowViews(lv).get(2)) == R.drawable.i_talk_off);
        assertEquals(R.drawable.i_talk_off, icon(rowViews(lv).get(2)));

        // Touching D on the letter bar brings 东门摄像机, the first D row, to the top.
        SideBar bar = contacts.findViewById(R.id.sidebar);
        float y = bar.getHeight() * (3.5f / SideBar.b.length);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        assertEquals("D", ((TextView) contacts.findViewById(R.id.tv_group)).getText().toString());
        assertEquals(View.VISIBLE, contacts.findViewById(R.id.tv_group).getVisibility());
        driver.idleFor(1);                                      // the list lays itself out again
        assertEquals("东门摄像机", ((TextView) lv.getChildAt(0).findViewById(R.id.title)).getText().toString());
    }


    private static int icon(View row) {
        return shadowOf(((TextView) row.findViewById(R.id.title)).getCompoundDrawables()[0]).getCreatedFromResId();
    }

    @Test
    public void searchAndTypeFilter() {
        ContactsActivity contacts = contacts();
        ListView lv = contacts.findViewById(R.id.lv_contacts);
        EditText search = contacts.findViewById(R.id.edt_search);
        tick(lv, "李娜");
        search.setText("li");                                  // pinyin
        assertEquals(Arrays.asList("李娜", "刘洋"), names(lv));
        assertEquals(Arrays.asList("李娜"), ticked(lv));       // the tick stays with her
        search.setText("300");                                 // ID
        assertEquals(Arrays.asList("东门摄像机", "West Gate Camera"), names(lv));
        search.setText("Zhao");                                // name
        assertEquals(Arrays.asList("Zhao Min"), names(lv));
        search.setText("xyz");
        assertEquals(0, names(lv).size());
        search.setText("");
        assertEquals(Arrays.asList("李娜"), ticked(lv));

        contacts.findViewById(R.id.iv_search_type).performClick();
        pickFromPopupList("前端编码器");
        assertEquals(Arrays.asList("东门摄像机", "West Gate Camera"), names(lv));
        contacts.findViewById(R.id.iv_search_type).performClick();
        pickFromPopupList("交互式终端");
        assertEquals(Arrays.asList("Chen Jie", "李娜", "刘洋", "王强", "Zhao Min"), names(lv));
        contacts.findViewById(R.id.iv_search_type).performClick();
        pickFromPopupList("全部");
        assertEquals(7, names(lv).size());
    }

    @Test
    public void contactDetailOffersCallsForTalkTerminalsOnly() {
        ContactsActivity contacts = contacts();
        ListView lv = contacts.findViewById(R.id.lv_contacts);
        int row = lv.getHeaderViewsCount() + 2;               // 李娜
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
        Activity info = driver.follow();
        assertTrue(info instanceof TalkInfoActivity);
        assertEquals("李娜", ((TextView) info.findViewById(R.id.TermName)).getText().toString());
        assertEquals("1002", ((TextView) info.findViewById(R.id.TermID)).getText().toString());
        assertEquals(View.VISIBLE, info.findViewById(R.id.btn_AudioTalk).getVisibility());
        assertEquals(View.VISIBLE, info.findViewById(R.id.btn_VideoTalk).getVisibility());
        assertEquals(View.VISIBLE, info.findViewById(R.id.btn_Message).getVisibility());
        info.findViewById(R.id.back_button).performClick();
        driver.reap();

        // The camera's detail, through the row's arrow: no calls, monitoring only.
        rowViews(lv).get(1).findViewById(R.id.imgArrow).performClick();
        info = driver.follow();
        assertEquals("东门摄像机", ((TextView) info.findViewById(R.id.TermName)).getText().toString());
        assertEquals(View.GONE, info.findViewById(R.id.btn_AudioTalk).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.btn_VideoTalk).getVisibility());
        assertEquals(View.VISIBLE, info.findViewById(R.id.btn_VideoPlay).getVisibility());
    }

    /** The group rows and member names of an expandable page, as "title:member,member". */
    private static List<String> groups(ExpandableListView lv) {
        List<String> out = new ArrayList<>();
        android.widget.ExpandableListAdapter a = lv.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++) {
            View row = a.getGroupView(g, true, null, lv);
            StringBuilder s = new StringBuilder(((TextView) row.findViewById(R.id.tv_class_name)).getText())
                    .append(((TextView) row.findViewById(R.id.tv_class_id)).getText()).append(':');
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                View child = a.getChildView(g, c, c == a.getChildrenCount(g) - 1, null, lv);
                s.append(c > 0 ? "," : "").append(((TextView) child.findViewById(R.id.tv_name)).getText());
            }
            out.add(s.toString());
        }
        return out;
    }

    /** Ticks the rows with these names in a member picker. */
    static void tick(ListView lv, String... names) {
        List<View> rows = rowViews(lv);
        for (String n : names) {
            View row = rows.get(texts(rows, R.id.title).indexOf(n));
            row.findViewById(R.id.contact_cksel).performClick();
        }
    }

    private void groupAction(ExpandableListView lv, int group, int buttonId) {
        lv.getExpandableListAdapter().getGroupView(group, true, null, lv).findViewById(buttonId).performClick();
    }

    @Test
    public void localMemberListsCreateEditDelete() {
        ContactsActivity contacts = contacts();
        contacts.findViewById(R.id.btn_more).performClick();
        pickFromPopupMenu(R.id.menu_add_biancheng);
        Activity add = driver.follow();
        assertEquals("创建编成", ((TextView) add.findViewById(R.id.tv_head_title)).getText().toString());
        ListView picker = add.findViewById(R.id.lv_contacts);
        tick(picker, "李娜", "刘洋");
        assertEquals("确定(2)", ((TextView) add.findViewById(R.id.btn_create_group)).getText().toString());
        ((EditText) add.findViewById(R.id.et_group_title)).setText("夜班");
        add.findViewById(R.id.btn_create_group).performClick();
        assertEquals("创建编成成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        driver.reap();
        driver.pauseResume();
        ExpandableListView self = contacts.findViewById(R.id.contacts_self_list);
        assertEquals(Arrays.asList("夜班:李娜,刘洋"), groups(self));

        // Edit: the members come ticked; drop 刘洋, add 王强 and rename.
        groupAction(self, 0, R.id.iv_edit);
        add = driver.follow();
        assertEquals("编辑编成", ((TextView) add.findViewById(R.id.tv_head_title)).getText().toString());
        picker = add.findViewById(R.id.lv_contacts);
        tick(picker, "刘洋", "王强");
        ((EditText) add.findViewById(R.id.et_group_title)).setText("白班");
        add.findViewById(R.id.btn_edit_group).performClick();
        assertEquals("编辑成功！", ShadowToast.getTextOfLatestToast());
        driver.reap();
        driver.pauseResume();
        assertEquals(Arrays.asList("白班:李娜,王强"), groups(self));

        groupAction(self, 0, R.id.iv_delete);
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, groups(self).size());
    }

    @Test
    public void serverGroupsCreateEditDelete() {
        ContactsActivity contacts = contacts();
        contacts.findViewById(R.id.btn_more).performClick();
        pickFromPopupMenu(R.id.menu_add_bianzu);
        Activity add = driver.follow();
        assertEquals("创建编组", ((TextView) add.findViewById(R.id.tv_head_title)).getText().toString());
        tick(add.findViewById(R.id.lv_contacts), "王强");
        ((EditText) add.findViewById(R.id.et_group_title)).setText("巡逻组");
        add.findViewById(R.id.btn_create_group).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("创建编组成功！ID："));
        String id = ShadowToast.getTextOfLatestToast().substring("创建编组成功！ID：".length());
        driver.reap();
        driver.pauseResume();
        ExpandableListView page = contacts.findViewById(R.id.contacts_group_list);
        driver.waitFor(() -> groups(page).contains("巡逻组(" + id + "):王强"));
        assertTrue(groups(page).contains("巡逻组(" + id + "):王强"));
        assertTrue(groups(page).contains("一大队编组(1601):李娜,Chen Jie"));
        int mine = groups(page).indexOf("巡逻组(" + id + "):王强");

        groupAction(page, mine, R.id.iv_edit);
        add = driver.follow();
        assertEquals("编辑编组", ((TextView) add.findViewById(R.id.tv_head_title)).getText().toString());
        tick(add.findViewById(R.id.lv_contacts), "Zhao Min");
        ((EditText) add.findViewById(R.id.et_group_title)).setText("巡逻二组");
        add.findViewById(R.id.btn_edit_group).performClick();
        assertEquals("编辑成功！", ShadowToast.getTextOfLatestToast());
        driver.reap();
        driver.pauseResume();
        driver.waitFor(() -> groups(page).contains("巡逻二组(" + id + "):王强,Zhao Min"));
        assertTrue(groups(page).contains("巡逻二组(" + id + "):王强,Zhao Min"));

        groupAction(page, groups(page).indexOf("巡逻二组(" + id + "):王强,Zhao Min"), R.id.iv_delete);
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("一大队编组(1601):李娜,Chen Jie"), groups(page));
    }

    @Test
    public void quickTemplateIsSavedOrStartedAtOnce() {
        ContactsActivity contacts = contacts();
        View panel = contacts.findViewById(R.id.ll_create_template);
        assertEquals(View.GONE, panel.getVisibility());
        ListView lv = contacts.findViewById(R.id.lv_contacts);
        tick(lv, "李娜", "王强");
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("创建模板(2)", ((TextView) contacts.findViewById(R.id.btn_create_conf)).getText().toString());
        assertEquals("1001的会议", ((EditText) contacts.findViewById(R.id.et_conf_title)).getText().toString());
        contacts.findViewById(R.id.rb_audio_conf).performClick();
        contacts.findViewById(R.id.btn_create_conf).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("创建会议成功！会议ID："));
        Intent next = shadowOf(driver.app).getNextStartedActivity();
        assertEquals(PKG + "VideoConfActivity", next.getComponent().getClassName());
        assertTrue(contacts.isFinishing());
        driver.reap();

        // Started at once: each kind opens its screen with the matching conference type.
        int[][] kinds = {{R.id.rb_video_conf, 1}, {R.id.rb_audio_conf, 2}, {R.id.rb_audio_broad, 4}};
        for (int[] k : kinds) {
            contacts = reopenContacts();
            tick((ListView) contacts.findViewById(R.id.lv_contacts), "李娜");
            contacts.findViewById(k[0]).performClick();
            contacts.findViewById(R.id.btn_start_conf).performClick();
            next = shadowOf(driver.app).getNextStartedActivity();
            assertEquals(PKG + "ConferenceActivity", next.getComponent().getClassName());
            assertEquals(k[1], next.getIntExtra("nConfType", -1));
            assertTrue(next.getBooleanExtra("isTempConf", false));
            driver.reap();
        }
        contacts = reopenContacts();
        tick((ListView) contacts.findViewById(R.id.lv_contacts), "李娜");
        contacts.findViewById(R.id.rb_audio_group).performClick();
        contacts.findViewById(R.id.btn_start_conf).performClick();
        assertEquals("创建群组成功！", ShadowToast.getTextOfLatestToast());
        next = shadowOf(driver.app).getNextStartedActivity();
        assertEquals(PKG + "GroupDispatchActivity", next.getComponent().getClassName());
        assertEquals(10, next.getIntExtra("nModeState", -1));
        assertTrue(next.getBooleanExtra("isTempConf", false));
    }

    private ContactsActivity reopenContacts() {
        driver.top().findViewById(R.id.btn_main_contacts).performClick();
        return (ContactsActivity) driver.follow();
    }
}
