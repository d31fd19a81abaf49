package ics.termsdk;

import static com.garrevex.icsterm.TerminalStub.STUB;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;


import ics.termsdk.TermSDKDef.EventInfo;
import ics.termsdk.TermSDKDef.IConfController.ConfEventInfo;
import ics.termsdk.TermSDKDef.IConfController.IConfInstance;
import ics.termsdk.TermSDKDef.IIMController.IMEventInfo;
import ics.termsdk.TermSDKDef.IMediaController;
import ics.termsdk.TermSDKDef.IMediaController.MediaEventInfo;
import ics.termsdk.TermSDKDef.IUAController;
import ics.termsdk.TermSDKDef.IUAController.ITermInfo;
import ics.termsdk.TermSDKDef.IUAController.LogicStateCode;
import ics.termsdk.TermSDKDef.IUAController.UAEventInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The SDK driven through the native stand-in of libTerminalService (stubs/native, data in
 * stubs/server-data.txt). The stand-in's commands play the other terminals.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TermSDKStandInTest {

    private final Events ev = new Events();
    private TermSDKBase sdk;

    @Before
    public void setUp() {
        assertEquals(0, STUB.Stub_Command("reset"));
        sdk = TermSDKDef.createSDKInstance();
        assertEquals(0, sdk.init(RuntimeEnvironment.getApplication(), ev, null, null, null));
    }

    @After
    public void tearDown() {
        sdk.release();
        STUB.Stub_Command("reset");
    }

    @Test
    public void logsInListsPresenceAndLogsOut() throws Exception {
        IUAController ua = sdk.getUAController();
        int ret = ua.loginSvr("127.0.0.1", "127.0.0.1", "1001", "654321");
        assertNotEquals(0, ret);
        assertEquals(ret, ev.await("ua", 12289).iMsg);                        // LOGIN_FAIL
        assertEquals(0, ua.getUAStatus());
        assertEquals("", ua.getLocalID());

        login();
        ITermInfo[] list = ua.getTermList(0);
        assertEquals(list.length, ev.await("ua", 12292).iMsg);               // NODE_UPDATED
        assertEquals(2, ua.getUAStatus());
        assertEquals("1001", ua.getLocalID());
        ITermInfo li = find(list, "1002");
        assertEquals("李娜", li.getName());
        assertEquals(1, li.getState());
        assertEquals(0, find(list, "1005").getState());

        assertEquals(0, STUB.Stub_Command("presence 1005 online"));
        UAEventInfo changed = (UAEventInfo) ev.await("ua", 12293);          // NODE_CHANGE
        assertEquals("1005", changed.termInfo.getID());
        assertEquals(1, ua.getTermInfo("1005").getState());

        assertEquals(0, ua.logoutSvr());
        ev.await("ua", 12290);                                              // LOGOUT
        assertEquals(4, ua.getUAStatus());
        assertEquals("", ua.getLocalID());
    }

    @Test
    public void talksOutAnsweredAndHungUpByPeer_thenAnswersIncomingTalk() throws Exception {
        login();
        IMediaController media = sdk.getMediaController();

        assertEquals(0, media.startTalk("1002", 2, null, null));
        MediaEventInfo answered = (MediaEventInfo) ev.await("media", 4097);  // START_TALK_RESP
        assertEquals("1002", answered.msgFrom);
        assertTrue(answered.acceptResp);
        assertEquals(2, answered.mediaType);
        assertTalkState(LogicStateCode.IS_AUDIO_TALK, "1002");
        assertEquals(0, STUB.Stub_Command("hangup 1002"));
        assertEquals("1002", ((MediaEventInfo) ev.await("media", 4098)).msgFrom);   // STOP_TALK_REQ
        assertTalkState(LogicStateCode.FREE, "1002");

        assertEquals(0, STUB.Stub_Command("call 2001 audio"));
        MediaEventInfo ring = (MediaEventInfo) ev.await("media", 4096);      // START_TALK_REQ
        assertEquals("2001", ring.msgFrom);
        assertEquals(2, ring.mediaType);
        assertEquals(0, media.answerTalk("2001", 2, null, true));
        assertTalkState(LogicStateCode.IS_AUDIO_TALK, "2001");
        assertEquals(0, media.stopTalk("2001", 2));
        assertEquals("2001", ((MediaEventInfo) ev.await("media", 4098)).msgFrom);
        assertTalkState(LogicStateCode.FREE, "2001");
    }

    @Test
    public void createsAndStartsConference() throws Exception {
        login();
        TermSDKDef.IConfController confs = sdk.getConfController();
        IConfInstance conf = confs.createConf(2, "东门会商", 2, "", "", new String[]{"1001", "1002"}, null);
        assertNotNull(conf);
        ev.await("conf", 8192);                                              // LIST_UPDATED
        String id = conf.getConfInfo().getID();
        assertEquals("东门会商", confs.getConfByID(id).getConfInfo().getName());

        assertEquals(0, conf.start(null, 0));
        ev.await("conf", 8193);                                              // INFO_CHANGED: started
        ConfEventInfo joined = (ConfEventInfo) ev.await("conf", 8200);       // JOIN_ACCEPT
        assertEquals(id, joined.conf.getConfInfo().getID());
        assertEquals(2, confs.getConfByID(id).getConfInfo().getState());
        ev.await("conf", 8195);                                              // MEMBER_STATUS_CHANGED: self and
        ev.await("conf", 8195);                                              // 1002 (it answers) attend
        assertEquals(2, confs.getConfByID(id).getMemberByID("1002").getState());
        assertEquals(id, confs.getAttendConfId("1002"));
    }

    @Test
    public void sendsAndReceivesChat() throws Exception {
        login();
        TermSDKDef.IIMController im = sdk.getIMController();
        long msgID = im.sendTextMsg(0, "", "1002", "收到请回复", "", 0, null, 0, false);
        assertTrue(msgID > 0);
        assertEquals(msgID, ((IMEventInfo) ev.await("im", 20480)).msgID);    // send ok
        IMEventInfo receipt = (IMEventInfo) ev.await("im", 20483);           // 1002's client confirms
        assertEquals(msgID, receipt.msgID);
        assertEquals("1002", receipt.msgFrom);

        assertEquals(0, STUB.Stub_Command("msg 1003 东门已到位"));
        IMEventInfo got = (IMEventInfo) ev.await("im", 20736);               // MSG_TEXT_ARRIVE
        assertEquals("1003", got.msgFrom);
        assertEquals("东门已到位", got.msg);
    }

    private void login() throws Exception {
        assertEquals(0, sdk.getUAController().loginSvr("127.0.0.1", "127.0.0.1", "1001", "123456"));
        ev.await("ua", 12288);                                              // LOGIN
    }

    /** The SDK records a talk's state right after it reports the event, so this waits a little. */
    private void assertTalkState(int expected, String id) throws InterruptedException {
        TermSDKImp imp = (TermSDKImp) sdk;
        for (int i = 0; i < 100 && imp.GetTermMediaState(id, LogicStateCode.ALL) != expected; i++) Thread.sleep(20);
        assertEquals(expected, imp.GetTermMediaState(id, LogicStateCode.ALL));
    }

    private static ITermInfo find(ITermInfo[] list, String id) {
        for (ITermInfo t : list) if (id.equals(t.getID())) return t;
        throw new AssertionError("no terminal " + id);
    }

    /** Every event that reaches the callback, kept until a test takes it. */
    private static class Events implements TermSDKDef.IEventCallback {
        private final List<Object[]> got = new ArrayList<>();

        EventInfo await(String kind, int code) throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            synchronized (got) {
                while (true) {
                    for (Iterator<Object[]> it = got.iterator(); it.hasNext(); ) {
                        Object[] e = it.next();
                        if (e[0].equals(kind) && (Integer) e[1] == code) {
                            it.remove();
                            return (EventInfo) e[2];
                        }
                    }
                    long left = end - System.currentTimeMillis();
                    if (left <= 0) throw new AssertionError("no " + kind + " event " + code + " in " + seen());
                    got.wait(left);
                }
            }
        }

        private String seen() {
            StringBuilder sb = new StringBuilder();
            for (Object[] e : got) sb.append(e[0]).append(':').append(e[1]).append(' ');
            return sb.toString();
        }

        private void add(String kind, int code, EventInfo info) {
            synchronized (got) {
                got.add(new Object[]{kind, code, info});
                got.notifyAll();
            }
        }

        @Override public void onUAEvent(int iEvent, EventInfo pInfo) { add("ua", iEvent, pInfo); }
        @Override public void onIMEvent(int iEvent, EventInfo pInfo) { add("im", iEvent, pInfo); }
        @Override public void onMediaEvent(int iEvent, EventInfo pInfo) { add("media", iEvent, pInfo); }
        @Override public void onConfEvent(int iEvent, EventInfo pInfo) { add("conf", iEvent, pInfo); }
        @Override public void onPoCEvent(int iEvent, EventInfo pInfo) { add("poc", iEvent, pInfo); }
        @Override public void onConfigEvent(int iEvent, EventInfo pInfo) { }
        @Override public void onMarshalEvent(int iEvent, EventInfo pInfo) { }
        @Override public void onMapEvent(int iEvent, EventInfo pInfo) { }
        @Override public void onAppStateEvent(int iEvent, EventInfo pInfo) { }
        @Override public void onVideoEvent(int iEvent, EventInfo pInfo) { }
        @Override public void onAudioEvent(int iEvent, EventInfo pInfo) { }
    }
}
