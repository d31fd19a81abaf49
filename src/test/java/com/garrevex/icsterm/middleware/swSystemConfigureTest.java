package com.garrevex.icsterm.middleware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.garrevex.icsterm.CallingActivity;
import com.garrevex.icsterm.SwMyCallbackActivity;
import com.garrevex.icsterm.TerminalStub;
import com.garrevex.icsterm.db.ICSMainDbHelper;

import ics.termsdk.TermSDKDef;
import ics.termsdk.TermSDKDef.IUAController.ITermInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The hub against the native stand-in and its data file (stubs/server-data.txt): login as the
 * login screen does it, and an incoming call that no screen handles.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class swSystemConfigureTest {

    /** A screen that records what the hub forwards. */
    public static class Probe extends SwMyCallbackActivity {
        final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<>();

        @Override
        public void onMyLogicEvent(int nType, int eventCode, Object info) {
            events.add(new Object[]{nType, eventCode, info});
        }

        Object[] next(int code) throws InterruptedException {
            Object[] e;
            while ((e = events.poll(10, TimeUnit.SECONDS)) != null) {
                if ((Integer) e[1] == code) return e;
            }
            throw new AssertionError("no event " + code);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final swSystemConfigure sc = swSystemConfigure.getInstance();
    private final Probe screen = new Probe();

    @Before
    public void setUp() {
        sc.init(app, null, null, screen);
        assertTrue(sc.isinit());
    }

    @After
    public void tearDown() {
        sc.onSetCallbackActivity(null);
        if (sc.bLogined) sc.logout();
        sc.fini();
    }

    @Test
    public void loginFillsTheListsAndKeepsTheAccount() throws Exception {
        sc.cfg_userset_UserName = "1002";
        sc.cfg_userset_Password = "123456";
        sc.cfg_userset_ServerIp = "127.0.0.1:5060";
        assertEquals(0, sc.login(sc.cfg_userset_ServerIp, "0.0.0.0:15062", "1002", "123456"));
        Object[] login = screen.next(TermSDKDef.IUAController.UAEventCode.LOGIN);
        assertEquals(SwMyCallbackActivity.MyLogicEventType.FromSubLayer, login[0]);
        // what LoginActivity does on LOGIN
        sc.saveLoginInfo();
        sc.loginOK();

        assertTrue(sc.bLogined);
        assertEquals("1002", sc.getTermIdSelf());
        assertEquals(0, sc.getPocConnectState());
        ITermInfo boss = null;
        for (ITermInfo t : sc.termList) if ("1001".equals(t.getID())) boss = t;
        assertNotNull(boss);
        assertEquals("调度台张伟", boss.getName());
        assertEquals("李娜", sc.getTermNickNameSelf());
        assertNotNull(sc.getPocInstance("8002"));   // a talk group 1002 belongs to
        assertNotNull(ICSMainDbHelper.getInstance());  // call history store open

        // the account comes back on the next start; the password only when it is remembered
        sc.cfg_userset_UserName = sc.cfg_userset_Password = sc.cfg_userset_ServerIp = "";
        sc.readLoginInfo();
        assertEquals("1002", sc.cfg_userset_UserName);
        assertEquals("127.0.0.1:5060", sc.cfg_userset_ServerIp);
        assertEquals("", sc.cfg_userset_Password);
    }

    @Test
    public void wrongPasswordReachesTheScreenAndStaysLoggedOut() throws Exception {
        int ret = sc.login("127.0.0.1:5060", "0.0.0.0:15062", "1002", "wrong");
        assertTrue(ret != 0);
        Object[] fail = screen.next(TermSDKDef.IUAController.UAEventCode.LOGIN_FAIL);
        assertEquals(ret, ((TermSDKDef.IUAController.UAEventInfo) fail[2]).iMsg);
        assertFalse(sc.bLogined);
    }

    @Test
    public void incomingCallOpensTheCallingScreen() throws Exception {
        assertEquals(0, sc.login("127.0.0.1:5060", "0.0.0.0:15062", "1002", "123456"));
        sc.loginOK();
        assertEquals(0, TerminalStub.STUB.Stub_Command("call 1003 audio"));

        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(100);
            started = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals(CallingActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(3, started.getIntExtra("nModeState", 0));
        assertEquals("1003", started.getStringExtra("nTermID"));
        assertEquals(1, started.getIntExtra("nTalkType", 0));   // audio
    }
}
