package ics.termsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import ics.termsdk.TermSDKDef.EventInfo;
import ics.termsdk.TermSDKDef.IIMController.IMEventInfo;
import ics.termsdk.TermSDKDef.IUAController.ITermInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Server-less mode: two SDKs enter P2P mode on loopback, each with the other's address where the
 * server would stand (as LoginActivity does), find each other and pass a text message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class P2PUATest {

    @Test
    public void twoEndsListEachOtherAndPassText() throws Exception {
        int portA = freePort();
        int portB = freePort();
        Events evA = new Events();
        Events evB = new Events();
        TermSDKBase a = enterP2P("1001", portA, portB, evA);
        TermSDKBase b = enterP2P("1002", portB, portA, evB);
        try {
            a.getUAController().RefreshList();
            assertEquals(Integer.valueOf(12292), evA.ua.poll(10, TimeUnit.SECONDS));   // NODE_UPDATED
            assertEquals(Integer.valueOf(12292), evB.ua.poll(10, TimeUnit.SECONDS));
            assertTrue(lists(a, "1002", "127.0.0.1:" + portB));
            assertTrue(lists(b, "1001", "127.0.0.1:" + portA));

            long msgID = a.getIMController().sendTextMsg(0, "", "1002", "你好 P2P", "", 10000, null, 0, false);
            IMEventInfo got = evB.imEvent(20736);                                // MSG_TEXT_ARRIVE
            assertEquals("1001", got.msgFrom);
            assertEquals("你好 P2P", got.msg);
            assertEquals(msgID, got.msgID);
            assertEquals(TermSDKDef.IIMController.IMMsgTranType.NonCentral_P2P, got.msgType);
            IMEventInfo receipt = evA.imEvent(20483);                            // receipt from 1002
            assertEquals(msgID, receipt.msgID);
            assertEquals(IMController.IMExType.RES_RECEIVE, receipt.iMsg);
        } finally {
            a.release();
            b.release();
        }
    }

    private static TermSDKBase enterP2P(String id, int localPort, int peerPort, Events ev) {
        TermSDKBase sdk = TermSDKDef.createSDKInstance();
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(0, sdk.init(app, ev, null, null, null));
        sdk.getUAController().EnterP2PMode("127.0.0.1:" + localPort, "127.0.0.1:" + peerPort, id);
        return sdk;
    }

    private static boolean lists(TermSDKBase sdk, String id, String addr) {
        for (ITermInfo t : sdk.getUAController().GetTermListInP2P(0)) {
            if (t.getID().equals(id)) return t.getState() == 1 && addr.equals(t.getAddr());
        }
        return false;
    }

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private static class Events implements TermSDKDef.IEventCallback {
        final LinkedBlockingQueue<Integer> ua = new LinkedBlockingQueue<>();
        final LinkedBlockingQueue<Object[]> im = new LinkedBlockingQueue<>();

        IMEventInfo imEvent(int code) throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            Object[] e;
            while ((e = im.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
                if ((Integer) e[0] == code) return (IMEventInfo) e[1];
            }
            throw new AssertionError("no IM event " + code);
        }

        @Override public void onUAEvent(int iEvent, EventInfo pInfo) {
            if (iEvent == 12292 || iEvent == 12293) ua.add(iEvent);
        }
        @Override public void onIMEvent(int iEvent, EventInfo pInfo) { im.add(new Object[]{iEvent, pInfo}); }
        @Override public void onConfigEvent(int iEvent, EventInfo pInfo) { }
        @Override public void onMarshalEvent(int iEvent, EventInfo pInfo) { }
        @Override public void onMapEvent(int iEvent, EventInfo pInfo) { }
        @Override public void onPoCEvent(int iEvent, EventInfo pInfo) { }
        @Override public void onAppStateEvent(int iEvent, EventInfo pInfo) { }
        @Override public void onMediaEvent(int iEvent, EventInfo pInfo) { }
        @Override public void onConfEvent(int iEvent, EventInfo pInfo) { }
        @Override public void onVideoEvent(int iEvent, EventInfo pInfo) { }
        @Override public void onAudioEvent(int iEvent, EventInfo pInfo) { }
    }
}
