package com.garrevex.icsterm;

import static com.garrevex.icsterm.TerminalStub.STUB;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import com.garrevex.icsterm.chat.ChatActivity;
import com.garrevex.icsterm.chat.MsgActivity;
import com.garrevex.icsterm.chat.sdk.FWChatJobTest;
import com.garrevex.icsterm.chat.sdk.util.PathUtil;
import com.garrevex.icsterm.middleware.swSystemConfigure;
import com.garrevex.icsterm.singleton.SystemMsgController;
import com.garrevex.icsterm.tools.models.SortModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * Chat jobs from the main screen, logged in as 1001 against the native stand-in
 * (stubs/server-data.txt), which plays the other terminals and the file store.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    private final swSystemConfigure sc = swSystemConfigure.getInstance();
    private AppDriver driver;

    @Before
    public void setUp() throws ReflectiveOperationException {
        FWChatJobTest.freshChat();
        // FileProvider keeps the folders of the first Application that asked, for the process
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((java.util.Map<?, ?>) paths.get(null)).clear();
        STUB.Stub_Command("reset");
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        driver.quit();
        driver.close();
        STUB.Stub_Command("reset");
    }

    private void waitFor(BooleanSupplier done) {
        driver.waitFor(done);
        assertTrue(done.getAsBoolean());
    }

    /** Waits (at most 10 s) until the user sees what is expected. */
    private <T> void waitFor(Supplier<T> seen, T expected) {
        driver.waitFor(() -> expected.equals(seen.get()));
        assertEquals(expected, seen.get());
    }

    private static String text(View row, int id) {
        TextView t = row.findViewById(id);
        return t.getVisibility() == View.VISIBLE ? t.getText().toString().trim() : "";
    }

    /** The conversation list as the user reads it: name|last message|unread count. */
    private static List<String> conversations(MsgActivity msgs) {
        List<String> out = new ArrayList<>();
        for (View r : ContactsJobsTest.rowViews(msgs.findViewById(R.id.listview))) {
            out.add(text(r, R.id.txt_name) + "|" + text(r, R.id.txt_content) + "|" + text(r, R.id.txt_unread));
        }
        return out;
    }

    /** The chat as the user reads it: each message with its state (voice length, delivered...). */
    static List<String> messages(Activity chat) {
        List<String> out = new ArrayList<>();
        for (View r : ContactsJobsTest.rowViews(chat.findViewById(R.id.chat_list))) {
            String state = text(r, R.id.tv_time);
            out.add(text(r, R.id.tv_chatcontent) + (state.isEmpty() ? "" : "|" + state));
        }
        return out;
    }

    private MsgActivity messagesScreen() {
        driver.mainScreen("1001").findViewById(R.id.btn_main_messages).performClick();
        return (MsgActivity) driver.follow();
    }

    private static void type(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.chat_input)).setText(text);
        chat.findViewById(R.id.chat_send).performClick();
    }

    @Test
    public void conversationListTextChatAndHistoryDeleted() {
        MsgActivity msgs = messagesScreen();
        sc.set_wechat_notificationEnable = true;
        // the message that waited on the server is listed, unread
        waitFor(() -> conversations(msgs), Arrays.asList("李娜|张队，东门需要支援。|1"));

        // a message from another terminal arrives: listed first, unread, and notified
        assertEquals(0, STUB.Stub_Command("msg 1003 晚上八点开会"));
        waitFor(() -> conversations(msgs).size() == 2);
        assertEquals(Arrays.asList("王强|晚上八点开会|1", "李娜|张队，东门需要支援。|1"), conversations(msgs));
        NotificationManager nm = (NotificationManager) driver.app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
        assertEquals("晚上八点开会", shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence("android.text").toString());

        // open the chat with 李娜: an empty message is not sent, a text is sent and delivered
        ListView list = msgs.findViewById(R.id.listview);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Activity chat = driver.follow();
        assertTrue(chat instanceof ChatActivity);
        assertEquals("李娜", ((TextView) chat.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(Arrays.asList("张队，东门需要支援。"), messages(chat));
        type(chat, "  ");
        assertEquals(1, messages(chat).size());
        type(chat, "收到，马上到");
        assertEquals("", ((EditText) chat.findViewById(R.id.chat_input)).getText().toString());
        waitFor(() -> messages(chat), Arrays.asList("张队，东门需要支援。", "收到，马上到|已送达"));

        // back on the list: 李娜's conversation is read and on top
        chat.findViewById(R.id.img_back).performClick();
        driver.reap();
        assertEquals(Arrays.asList("李娜|收到，马上到|", "王强|晚上八点开会|1"), conversations(msgs));

        // delete the history of the chat with 王强
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Activity other = driver.follow();
        other.findViewById(R.id.img_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_warntip_ok).performClick();
        assertEquals(0, messages(other).size());
        other.findViewById(R.id.img_back).performClick();
        driver.reap();
        assertEquals(Arrays.asList("李娜|收到，马上到|"), conversations(msgs));
    }

    /** Records a few bytes where the app records from the microphone (Robolectric's recorder writes nothing). */
    @Implements(MediaRecorder.class)
    public static class Mic extends ShadowMediaRecorder {
        @Override
        @Implementation
        protected void stop() {
            super.stop();
            try {
                Files.write(new File(getOutputPath()).toPath(), new byte[]{'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3});
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Logs in and opens the chat with 李娜 (1002) from her contact detail. */
    private Activity chatWithLiNa() {
        driver.mainScreen("1001").findViewById(R.id.btn_main_contacts).performClick();
        Activity contacts = driver.follow();
        ListView lv = contacts.findViewById(R.id.lv_contacts);
        int row = lv.getHeaderViewsCount() + 2;               // 李娜
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
        driver.follow().findViewById(R.id.btn_Message).performClick();
        Activity chat = driver.follow();
        assertEquals("李娜", ((TextView) chat.findViewById(R.id.txt_title)).getText().toString());
        return chat;
    }

    /** The user picks file in the system's chooser that the button opened. */
    private void pick(Activity chat, int button, File file) {
        chat.findViewById(button).performClick();
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(driver.app).getNextStartedActivity().getAction());
        ShadowActivity.IntentForResult chooser = shadowOf(chat).getNextStartedActivityForResult();
        shadowOf(chat).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private File file(String name, String content) throws IOException {
        File f = new File(driver.app.getCacheDir(), name);
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    @Test
    @Config(shadows = Mic.class)
    public void sendPictureVoiceVideoFileAndLocationAndReceiveAFile() throws IOException {
        PreferenceManager.getDefaultSharedPreferences(driver.app).edit().putBoolean("set_location_auto", true).commit();
        Activity chat = chatWithLiNa();
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9087);
        fix.setLongitude(116.3975);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) driver.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        driver.idle();
        String position = String.format(Locale.US, "[位置] %.5f,%.5f|已送达", sc.mLatitude, sc.mLongitude);
        String waiting = "张队，东门需要支援。";
        pick(chat, R.id.chat_picture, file("gate.png", "png"));
        pick(chat, R.id.chat_video, file("patrol.mp4", "mp4"));
        pick(chat, R.id.chat_file, file("report.txt", "巡逻报告"));
        chat.findViewById(R.id.chat_location).performClick();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        View voice = chat.findViewById(R.id.chat_voice);
        touch(voice, MotionEvent.ACTION_DOWN);
        assertEquals("松开 发送", ((TextView) voice).getText().toString());
        driver.idleFor(3);
        touch(voice, MotionEvent.ACTION_UP);
        List<String> sent = Arrays.asList(waiting, "[图片] gate.png|已送达", "[视频] patrol.mp4|已送达",
                "[文件] report.txt|已送达", position, "[语音]|3'' 已送达");
        waitFor(() -> messages(chat), sent);
        // the file store holds what was sent
        try (java.util.stream.Stream<java.nio.file.Path> uploads = Files.walk(new File("target/stub-files/1001").toPath())) {
            java.nio.file.Path report = uploads.filter(f -> f.endsWith("report.txt")).findFirst().orElseThrow(AssertionError::new);
            assertEquals("巡逻报告", new String(Files.readAllBytes(report), StandardCharsets.UTF_8));
        }

        // 李娜 sends a file: it is fetched and listed, and a tap opens it
        File stored = new File("target/stub-files/1002/plan.txt");
        stored.getParentFile().mkdirs();
        Files.write(stored.toPath(), "路线图".getBytes(StandardCharsets.UTF_8));
        assertEquals(0, STUB.Stub_Command("file 1002 1002/plan.txt"));
        waitFor(() -> messages(chat).size() == 7 ? messages(chat).get(6) : "", "[文件] plan.txt");
        ListView list = chat.findViewById(R.id.chat_list);
        list.performItemClick(list.getAdapter().getView(6, null, list), 6, 6);
        Intent view = shadowOf(driver.app).getNextStartedActivity();
        assertTrue(ShadowToast.getTextOfLatestToast(), view != null);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertTrue(view.getData().toString(), view.getData().getPath().endsWith("/plan.txt"));
        assertEquals("路线图", new String(Files.readAllBytes(new File(PathUtil.getInstance().getFilePath(), "plan.txt").toPath()),
                StandardCharsets.UTF_8));
    }

    static void touch(View v, int action) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
    }

    private ShadowActivity.IntentForResult menuStarted;

    /** Long-presses a message: its menu comes up. */
    private Activity openMenu(Activity chat, int position) {
        ListView list = chat.findViewById(R.id.chat_list);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list), position, position);
        shadowOf(driver.app).getNextStartedActivity();                 // brought up here, with its result
        menuStarted = shadowOf(chat).getNextStartedActivityForResult();
        return driver.start(menuStarted.intent);
    }

    /** Picks label in the menu; the answer goes back to the chat. */
    private void choose(Activity chat, Activity menu, String label) {
        clickText(menu.getWindow().getDecorView(), label);
        assertTrue(menu.isFinishing());
        shadowOf(chat).receiveResult(menuStarted.intent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        driver.reap();
    }

    private void menu(Activity chat, int position, String label) {
        choose(chat, openMenu(chat, position), label);
    }

    /** Taps the visible text label under root. */
    static void clickText(View root, String label) {
        if (!find(root, label)) throw new AssertionError("no " + label + " to tap");
    }

    private static boolean find(View v, String label) {
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) return v.performClick();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (find(((ViewGroup) v).getChildAt(i), label)) return true;
            }
        }
        return false;
    }

    @Test
    public void messageMenuCopyForwardWithdrawAndDelete() {
        MsgActivity msgs = messagesScreen();
        waitFor(() -> conversations(msgs).size() == 1);
        ListView list = msgs.findViewById(R.id.listview);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity chat = driver.follow();
        type(chat, "路线A");
        waitFor(() -> messages(chat), Arrays.asList("张队，东门需要支援。", "路线A|已送达"));

        menu(chat, 1, "复制");
        ClipboardManager clipboard = (ClipboardManager) driver.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("路线A", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        menu(chat, 0, "转发");
        AlertDialog pickPeer = ShadowAlertDialog.getLatestAlertDialog();
        List<String> peers = new ArrayList<>();
        for (int i = 0; i < pickPeer.getListView().getCount(); i++) peers.add(pickPeer.getListView().getItemAtPosition(i).toString());
        int wang = peers.indexOf("王强(1003)");
        shadowOf(pickPeer).clickOnItem(wang);
        assertEquals("已转发", ShadowToast.getTextOfLatestToast());

        // only one's own message can be taken back
        menu(chat, 1, "撤回");
        assertEquals("你撤回了一条消息", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("张队，东门需要支援。"), messages(chat));
        Activity menu = openMenu(chat, 0);
        assertEquals(View.GONE, menu.findViewById(R.id.tv_withdraw).getVisibility());
        choose(chat, menu, "删除");
        assertEquals(0, messages(chat).size());

        chat.findViewById(R.id.img_back).performClick();
        driver.reap();
        waitFor(() -> conversations(msgs), Arrays.asList("王强|张队，东门需要支援。|"));
    }

    /** Ticks (or unticks) the contact of that name in the member list of the group editor. */
    private static void tick(Activity edit, String name) {
        ListView list = edit.findViewById(R.id.lv_contacts);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof SortModel && name.equals(((SortModel) item).getName())) {
                list.getAdapter().getView(i, null, list).findViewById(R.id.contact_cksel).performClick();
                return;
            }
        }
        throw new AssertionError("no contact " + name);
    }

    private static List<String> groups(Activity groupList) {
        List<String> out = new ArrayList<>();
        for (View r : ContactsJobsTest.rowViews(groupList.findViewById(R.id.listview))) {
            out.add(text(r, R.id.txt_name) + "|" + text(r, R.id.txt_content));
        }
        return out;
    }

    /** The settings of the chat's group: title|name|creator|members. */
    private Activity settings(Activity chat) {
        chat.findViewById(R.id.img_right).performClick();
        return driver.follow();
    }

    private static String describe(Activity settings) {
        StringBuilder s = new StringBuilder(((TextView) settings.findViewById(R.id.txt_title)).getText())
                .append('|').append(((TextView) settings.findViewById(R.id.txt_groupname)).getText())
                .append('|').append(((TextView) settings.findViewById(R.id.txt_group_creator)).getText()).append('|');
        GridView grid = settings.findViewById(R.id.gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            s.append(text(grid.getAdapter().getView(i, null, grid), R.id.tv_username)).append(',');
        }
        return s.toString();
    }

    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_warntip_ok).performClick();
    }

    @Test
    public void groupChatCreateSendEditClearAndDelete() {
        driver.mainScreen("1001").findViewById(R.id.btn_main_contacts).performClick();
        driver.follow().findViewById(R.id.layout_group).performClick();
        Activity groupList = driver.follow();
        assertEquals(Arrays.asList("值班群|3人"), groups(groupList));

        groupList.findViewById(R.id.img_right).performClick();
        Activity create = driver.follow();
        assertEquals("调度台张伟的群聊", ((EditText) create.findViewById(R.id.et_conf_title)).getText().toString());
        ((EditText) create.findViewById(R.id.et_conf_title)).setText("巡逻群");
        tick(create, "李娜");
        create.findViewById(R.id.btn_create_imgroup).performClick();
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("创建群聊成功！群聊ID："));
        String id = toast.substring("创建群聊成功！群聊ID：".length());
        driver.reap();
        waitFor(() -> groups(groupList).contains("巡逻群|2人"));

        // the group's chat: send to it
        List<View> rows = ContactsJobsTest.rowViews(groupList.findViewById(R.id.listview));
        rows.get(groups(groupList).indexOf("巡逻群|2人")).performClick();
        Activity chat = driver.follow();
        assertEquals("巡逻群", ((TextView) chat.findViewById(R.id.txt_title)).getText().toString());
        type(chat, "出发");
        waitFor(() -> messages(chat), Arrays.asList("出发|已送达"));

        // settings: rename, add 王强 and remove 李娜
        Activity settings = settings(chat);
        assertEquals("聊天信息(2)|巡逻群|1001|调度台张伟,李娜,,,", describe(settings));
        assertEquals(id, ((TextView) settings.findViewById(R.id.txt_groupid)).getText().toString());
        settings.findViewById(R.id.re_edit_group).performClick();
        Activity edit = driver.follow();
        assertEquals("巡逻群", ((EditText) edit.findViewById(R.id.et_conf_title)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_conf_title)).setText("巡逻一组");
        tick(edit, "王强");
        tick(edit, "李娜");
        edit.findViewById(R.id.btn_edit_imgroup).performClick();
        assertEquals("编辑群聊成功！群组ID：" + id, ShadowToast.getTextOfLatestToast());
        driver.reap();
        waitFor(() -> ((TextView) chat.findViewById(R.id.txt_title)).getText().toString(), "巡逻一组");
        settings = settings(chat);
        assertEquals("聊天信息(2)|巡逻一组|1001|调度台张伟,王强,,,", describe(settings));

        // clear the group's history
        settings.findViewById(R.id.re_clear).performClick();
        confirm();
        driver.reap();
        assertEquals(0, messages(chat).size());

        // delete the group: gone from the list
        settings(chat).findViewById(R.id.btn_exit_grp).performClick();
        confirm();
        driver.reap();
        waitFor(chat::isFinishing);
        driver.reap();
        assertEquals(Arrays.asList("值班群|3人"), groups(groupList));
    }

    /** A terminal or the server does what is asked; the calling screen that rings for 1001 comes up. */
    private Activity ringing(String command) {
        assertEquals(0, STUB.Stub_Command(command));
        driver.waitFor(() -> shadowOf(driver.app).peekNextStartedActivity() != null);
        return driver.follow();
    }

    @Test
    public void systemPushMessagesListedAndDeleted() {
        MsgActivity msgs = messagesScreen();
        Activity calling = ringing("call 1004 audio");
        STUB.Stub_Command("hangup 1004");                                  // Zhao Min gives up
        waitFor(calling::isFinishing);
        driver.reap();
        String conf = sc.createConf(2, "周例会", 2, "", "", new String[]{"1001", "1002"}).getConfInfo().getID();
        ringing("confstart 1002 " + conf);
        driver.idleFor(30);                                                // the invitation rings out
        driver.reap();
        String night = sc.createConf(2, "夜间巡逻", 2, "", "", new String[]{"1001", "1002"}).getConfInfo().getID();
        calling = ringing("confstart 1002 " + night);
        assertEquals(0, STUB.Stub_Command("confstop " + night));           // withdrawn before an answer
        waitFor(calling::isFinishing);
        assertEquals("会议室" + night + "取消了对您的邀请！", ShadowToast.getTextOfLatestToast());
        driver.reap();
        ringing("call 2001 video").findViewById(R.id.btn_Accept).performClick();   // answered: no message
        Activity talk = driver.follow();
        STUB.Stub_Command("hangup 2001");
        waitFor(talk::isFinishing);
        driver.reap();

        msgs.findViewById(R.id.tv_system_msg).performClick();
        Activity system = driver.follow();
        ListView list = system.findViewById(R.id.listview);
        List<String> rows = new ArrayList<>();
        for (View r : ContactsJobsTest.rowViews(list)) rows.add(text(r, R.id.tv_msg_from) + "|" + text(r, R.id.tv_msg_describe));
        assertEquals(Arrays.asList("Zhao Min|未接语音呼叫", "周例会|未接语音会议", "夜间巡逻|未接语音会议"), rows);

        ContactsJobsTest.rowViews(list).get(0).findViewById(R.id.ll_del).performClick();
        rows.clear();
        for (View r : ContactsJobsTest.rowViews(list)) rows.add(text(r, R.id.tv_msg_from));
        assertEquals(Arrays.asList("周例会", "夜间巡逻"), rows);
        // kept for the user: read back as at the next login
        SystemMsgController.getInstance().list_system_msg.clear();
        SystemMsgController.getInstance().init();
        assertEquals(2, SystemMsgController.getInstance().list_system_msg.size());
    }
}
