package com.garrevex.icsterm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each entry of the main screen brings up its screen (after logging in from the launcher as
 * 1001 / 123456 of stubs/server-data.txt).
 */
@RunWith(RobolectricTestRunner.class)
public class MainEntriesJobTest {
    private AppDriver driver;

    @Before
    public void setUp() {
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        driver.quit();
        driver.close();
    }

    @Test
    public void eachMainEntryOpensItsScreen() {
        Activity main = driver.mainScreen("1001");
        int[] ids = {R.id.btn_main_contacts, R.id.btn_main_dial_plate, R.id.btn_main_video_conf,
                R.id.btn_main_group_dispatch, R.id.btn_main_video_surveil, R.id.btn_main_video_record,
                R.id.btn_main_messages, R.id.btn_main_settings};
        String[] screens = {"ContactsActivity", "DialPlateActivity", "VideoConfActivity", "GroupDispatchActivity",
                "VideoSurveilActivity", "VideoRecordLong", "chat.MsgActivity", "SettingsActivity"};
        for (int i = 0; i < ids.length; i++) {
            main.findViewById(ids[i]).performClick();
            Activity screen = driver.next();
            assertEquals("com.garrevex.icsterm." + screens[i], screen.getClass().getName());
            assertFalse(screens[i], screen.isFinishing());
            screen.finish();   // back to the main screen
            driver.reap();
            assertEquals(main, driver.top());
        }
    }
}
