package com.garrevex.icsterm.chat.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.garrevex.icsterm.SwMyCallbackActivity;
import com.garrevex.icsterm.chat.sdk.callback.FWCallBack;
import com.garrevex.icsterm.chat.sdk.core.FWChatDbHelper;
import com.garrevex.icsterm.middleware.swSystemConfigure;
import com.sun.jna.Library;
import com.sun.jna.Native;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Chat through the hub, the terminal SDK's IM and the native stand-in (stubs/server-data.txt),
 * which plays the other terminals.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FWChatJobTest {

    public interface Stub extends Library {
        int Stub_Command(String c);
    }

    public static class Screen extends SwMyCallbackActivity {
        @Override
        public void onMyLogicEvent(int nType, int eventCode, Object info) {
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final swSystemConfigure sc = swSystemConfigure.getInstance();
    private final Stub stub = Native.load("TerminalService", Stub.class);

    @Before
    public void setUp() {
        freshChat();
        sc.init(app, null, null, new Screen());
        stub.Stub_Command("reset");
    }

    /**
     * The hub and the chat keep the first Application they were given (the chat its DB, context
     * and loaded conversations) for the life of the process; each Robolectric test has a new
     * Application in the same JVM, so both are closed and made to open again for this test's
     * Application (the hub at its next init, the chat at the next login).
     */
    public static void freshChat() {
        swSystemConfigure sc = swSystemConfigure.getInstance();
        if (sc.bLogined) sc.logout();
        sc.fini();
        try {
            Field db = FWChatDbHelper.class.getDeclaredField("instance");
            db.setAccessible(true);
            if (db.get(null) != null) FWChatDbHelper.getInstance().close();
            db.set(null, null);
            Field inited = FWChat.class.getDeclaredField("sdkInited");
            inited.setAccessible(true);
            inited.set(FWChat.getInstance(), false);
            Field context = FWChatManager.class.getDeclaredField("applicationContext");
            context.setAccessible(true);
            context.set(FWChatManager.getInstance(), null);
            FWConversationManager.getInstance().clear();   // unloaded, as in a new process
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void tearDown() {
        if (sc.bLogined) sc.logout();
        sc.fini();
    }

    private void login(String user, String pwd) {
        assertEquals(0, sc.login("127.0.0.1:5060", "0.0.0.0:15062", user, pwd));
        sc.loginOK();
        waitFor(() -> FWConversationManager.getInstance().areAllConversationsLoaded());
    }

    private void waitFor(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /** The row of message id in the chat DB's conversation with peer. */
    private static FWMessage stored(String peer, String id) {
        for (FWMessage m : FWChatDbHelper.getInstance().findMessages(peer)) {
            if (m.getMsgId().equals(id)) return m;
        }
        throw new AssertionError("no stored message " + id);
    }

    @Test
    public void receivedTextIsListedUnreadAndKept() {
        login("1002", "123456");
        sc.set_wechat_notificationEnable = true;   // the status-bar notification is built too
        FWConversation con = FWChatManager.getInstance().getConversation("1003");
        int before = con.getAllMessages().size(), unread = con.getUnreadMsgCount();
        assertEquals(0, stub.Stub_Command("msg 1003 晚上八点开会"));
        waitFor(() -> con.getAllMessages().size() == before + 1);

        FWMessage msg = con.getLastMessage();
        assertEquals(FWMessage.Direct.RECEIVE, msg.direct);
        assertEquals("晚上八点开会", ((TextMessageBody) msg.getBody()).getMessage());
        assertEquals(unread + 1, con.getUnreadMsgCount());

        // what the next start reads back from the DB
        FWConversationManager.getInstance().clear();
        FWChatManager.getInstance().loadAllConversations();
        FWConversation again = FWChatManager.getInstance().getAllConversations().get("1003");
        assertNotNull(again);
        assertEquals("晚上八点开会", ((TextMessageBody) again.getLastMessage().getBody()).getMessage());
        assertEquals(unread + 1, again.getUnreadMsgCount());
    }

    @Test
    public void sentTextSucceedsAndIsDelivered() {
        login("1003", "abc123");
        FWMessage msg = new FWMessage(FWMessage.Type.TXT);
        msg.to = new FWContact("1002", "1002");
        msg.body = new TextMessageBody("收到");
        final int[] result = {0};
        FWChatManager.getInstance().sendMessage(msg, new FWCallBack() {
            public void onSuccess() { result[0] = 1; }
            public void onError(int code, String message) { result[0] = -1; }
            public void onProgress(int progress, String status) { }
        });
        waitFor(() -> result[0] != 0);

        assertEquals(1, result[0]);
        assertEquals(FWMessage.Status.SUCCESS, msg.status);
        FWMessage stored = stored("1002", msg.getMsgId());
        assertEquals(FWMessage.Direct.SEND, stored.direct);
        assertEquals(FWMessage.Status.SUCCESS, stored.status);
        // 1002 is online and its terminal confirms receipt
        waitFor(() -> msg.isDelivered);
        assertTrue(stored("1002", msg.getMsgId()).isDelivered);
    }

    @Test
    public void messageThatWaitedOnTheServerIsListedAfterLogin() {
        login("1001", "123456");
        FWConversation con = FWChatManager.getInstance().getConversation("1002");
        waitFor(() -> con.getAllMessages().size() == 1);
        assertEquals("张队，东门需要支援。", ((TextMessageBody) con.getLastMessage().getBody()).getMessage());
        assertEquals(1, con.getUnreadMsgCount());
    }

    @Test
    public void receivedFileIsDownloadedIntoTheFileFolder() throws IOException {
        File stored = new File("target/stub-files/1003/plan.txt");
        stored.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(stored)) {
            out.write("路线图".getBytes(StandardCharsets.UTF_8));
        }
        login("1002", "123456");
        assertEquals(0, stub.Stub_Command("file 1003 1003/plan.txt"));
        FWConversation con = FWChatManager.getInstance().getConversation("1003");
        waitFor(() -> con.getLastMessage() != null && con.getLastMessage().getType() == FWMessage.Type.FILE
                && con.getLastMessage().status == FWMessage.Status.SUCCESS);

        FileMessageBody body = (FileMessageBody) con.getLastMessage().getBody();
        assertEquals("plan.txt", body.fileName);
        assertTrue(body.downloaded);
        assertEquals("路线图", new String(Files.readAllBytes(new File(body.localUrl).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void sentFileIsUploadedAndAnnounced() throws IOException {
        login("1003", "abc123");
        File local = new File(app.getCacheDir(), "report.txt");
        try (FileOutputStream out = new FileOutputStream(local)) {
            out.write("巡逻报告".getBytes(StandardCharsets.UTF_8));
        }
        FWMessage msg = new FWMessage(FWMessage.Type.FILE);
        msg.to = new FWContact("1002", "1002");
        FileMessageBody body = new FileMessageBody();
        body.fileName = local.getName();
        body.localUrl = local.getPath();
        msg.body = body;
        final int[] result = {0};
        FWChatManager.getInstance().sendMessage(msg, new FWCallBack() {
            public void onSuccess() { result[0] = 1; }
            public void onError(int code, String message) { result[0] = code; }
            public void onProgress(int progress, String status) { }
        });
        waitFor(() -> result[0] != 0);

        assertEquals(1, result[0]);
        assertEquals(FWMessage.Status.SUCCESS, stored("1002", msg.getMsgId()).status);
        waitFor(() -> msg.isDelivered);   // 1002 got the file message
    }

    @Test
    public void groupMessagesAreFiledUnderTheGroup() {
        login("1002", "123456");
        assertEquals(0, stub.Stub_Command("gmsg 1003 7001 集合"));
        waitFor(() -> FWChatManager.getInstance().getAllConversations().get("7001") != null);
        FWConversation con = FWChatManager.getInstance().getConversation("7001");
        assertTrue(con.isGroup());
        assertEquals("1003", con.getLastMessage().sender);
        assertEquals("值班群", FWGroupManager.getInstance().getGroup("7001").getNick());

        FWMessage msg = new FWMessage(FWMessage.Type.TXT);
        msg.setChatType(FWMessage.ChatType.GroupChat);
        msg.to = new FWContact("7001", "7001");
        msg.body = new TextMessageBody("好");
        FWChatManager.getInstance().sendMessage(msg, null);
        waitFor(() -> msg.status == FWMessage.Status.SUCCESS);
        assertEquals(msg, con.getLastMessage());
        assertEquals(FWMessage.Direct.SEND, FWChatDbHelper.getInstance().findGroupMessages("7001", null, 1).get(0).direct);
    }
}
