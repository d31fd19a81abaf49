package com.garrevex.icsterm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;

import com.garrevex.icsterm.middleware.swSystemConfigure;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The hardware keys: bound on the settings key pages, then used from the screens, against the
 * native stand-in (user 1001 / 123456, talk group 8001, terminal 1002 answers calls).
 */
@RunWith(RobolectricTestRunner.class)
public class HotKeyJobsTest {
    private static final int PTT = KeyEvent.KEYCODE_F1, VOICE = KeyEvent.KEYCODE_F2,
            RECORD = KeyEvent.KEYCODE_F3, CRITICAL = KeyEvent.KEYCODE_F4;

    private AppDriver driver;
    private final swSystemConfigure sc = swSystemConfigure.getInstance();

    @Before
    public void setUp() {
        assertEquals(0, TerminalStub.STUB.Stub_Command("reset"));
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        try {
            driver.quit();
        } finally {
            driver.close();
        }
        TerminalStub.STUB.Stub_Command("reset");
    }

    private Activity mainScreen() {
        return driver.mainScreen("1001");
    }

    private Fragment page(Activity settings) {
        driver.idle();
        return ((AppCompatActivity) settings).getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    /** Taps the entry of that key on the current settings page. */
    private Fragment open(Activity settings, String key) {
        ((PreferenceFragmentCompat) page(settings)).findPreference(key).performClick();
        return page(settings);
    }

    private static void key(Activity a, int action, int code, int repeat) {
        long now = SystemClock.uptimeMillis();
        a.dispatchKeyEvent(new KeyEvent(now, now, action, code, repeat));
    }

    /** Presses and releases a key on the screen. */
    private static void press(Activity a, int code) {
        key(a, KeyEvent.ACTION_DOWN, code, 0);
        key(a, KeyEvent.ACTION_UP, code, 0);
    }

    /** Captures a key on one key page: start, press, stop; returns what the page says. */
    private String capture(Activity settings, String pageKey, int code) {
        Fragment f = open(settings, pageKey);
        f.getView().findViewById(R.id.btn_set_ptt).performClick();
        press(settings, code);
        String toast = ShadowToast.getTextOfLatestToast();
        f.getView().findViewById(R.id.btn_set_ptt).performClick();
        assertEquals(String.valueOf(code), ((TextView) f.getView().findViewById(R.id.tv_get_ptt_code)).getText().toString());
        settings.onBackPressed();
        return toast;
    }

    @Test
    public void bindEachKeyInSettingsAndRefuseOneBoundElsewhere() {
        mainScreen().findViewById(R.id.btn_main_settings).performClick();
        Activity settings = driver.follow();
        open(settings, "set_general");

        assertEquals("采集到按键事件：" + PTT, capture(settings, "set_general_ptt", PTT));

        Fragment voice = open(settings, "set_general_voice_talk");
        voice.getView().findViewById(R.id.btn_set_ptt).performClick();
        press(settings, PTT);
        assertEquals("此按键已被使用：" + PTT, ShadowToast.getTextOfLatestToast());
        assertEquals("无", ((TextView) voice.getView().findViewById(R.id.tv_get_ptt_code)).getText().toString());
        press(settings, VOICE);
        assertEquals("采集到按键事件：" + VOICE, ShadowToast.getTextOfLatestToast());
        voice.getView().findViewById(R.id.btn_set_ptt).performClick();
        settings.onBackPressed();

        assertEquals("采集到按键事件：" + RECORD, capture(settings, "set_general_video_record", RECORD));
        assertEquals("采集到按键事件：" + CRITICAL, capture(settings, "set_general_critical_info", CRITICAL));
        assertEquals(PTT, sc.getPTTKey());
        assertEquals(VOICE, sc.getVoiceCallKey());
        assertEquals(RECORD, sc.getVideoRecordKey());
        assertEquals(CRITICAL, sc.getCriticalInfoKey());
    }

    @Test
    public void pttKeyOpensTheLockedGroupAndTalksWhileHeld() throws InterruptedException {
        Activity main = mainScreen();
        main.findViewById(R.id.btn_main_group_dispatch).performClick();
        Activity gd = driver.follow();
        gd.findViewById(R.id.lockBtn).performClick();             // the key talks in 8001
        gd.findViewById(R.id.back_button).performClick();
        driver.reap();
        sc.setPTTKey(PTT);

        key(main, KeyEvent.ACTION_DOWN, PTT, 0);
        key(main, KeyEvent.ACTION_DOWN, PTT, 1);                  // held
        gd = driver.follow();
        assertTrue(gd instanceof GroupDispatchActivity);
        GroupDispatchJobsTest.waitText(driver, gd, R.id.CurrentSpeak, "1001 ");
        assertEquals("应急对讲组(8001)-5", GroupDispatchJobsTest.text(gd, R.id.tv_current_group_name));

        key(gd, KeyEvent.ACTION_UP, PTT, 0);
        GroupDispatchJobsTest.waitText(driver, gd, R.id.CurrentSpeak, "");

        gd = driver.recreate();                                   // turning the device replays no key press
        GroupDispatchJobsTest.waitText(driver, gd, R.id.tv_current_group_name, "应急对讲组(8001)-5");
        for (int i = 0; i < 10; i++) {
            GroupDispatchJobsTest.idleMs(100);
            Thread.sleep(50);
        }
        assertEquals("", GroupDispatchJobsTest.text(gd, R.id.CurrentSpeak));
    }

    @Test
    public void voiceRecordAndCriticalKeysActOnTheirScreens() throws InterruptedException {
        Activity main = mainScreen();
        sc.setVideoRecordKey(RECORD);
        press(main, RECORD);
        Intent record = shadowOf(driver.app).getNextStartedActivity();
        assertEquals(VideoRecordLong.class.getName(), record.getComponent().getClassName());
        assertTrue(record.getBooleanExtra("bInstantStart", false));

        sc.setVoiceCallKey(VOICE);
        sc.setVoiceCallBindId("1002");                            // bound on the contact's detail screen
        sc.setCriticalInfoKey(CRITICAL);
        press(main, VOICE);
        Activity calling = driver.follow();
        assertTrue(calling instanceof CallingActivity);
        assertEquals("1002", calling.getIntent().getStringExtra("nTermID"));
        driver.waitFor(() -> driver.next() != null);              // 1002 answers
        Activity talk = driver.top();
        assertTrue(talk instanceof TalkActivity);

        // held for more than 15 s (wall clock: the key handler reads System.currentTimeMillis), critical
        // mode ends the talk
        long down = SystemClock.uptimeMillis();
        talk.dispatchKeyEvent(new KeyEvent(down, down, KeyEvent.ACTION_DOWN, CRITICAL, 0));
        Thread.sleep(14000);
        talk.dispatchKeyEvent(new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN, CRITICAL, 1));
        driver.idle();
        assertFalse(talk.isFinishing());
        Thread.sleep(1100);
        talk.dispatchKeyEvent(new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN, CRITICAL, 2));
        driver.idle();
        assertTrue(talk.isFinishing());
    }
}
