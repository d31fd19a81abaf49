package com.garrevex.icsterm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garrevex.icsterm.bridge.JsJavaBridge;
import com.garrevex.icsterm.chat.ChatActivity;
import com.garrevex.icsterm.middleware.swSystemConfigure;
import com.garrevex.icsterm.tools.models.SortModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Jobs of the web map page (settings → 自组网网页 → 打开): the page calls the JsJavaBridge from the WebView's own
 * thread, as window.android, and the bridge answers from the hub and the web API stand-in (stubs/server-data.txt).
 */
@RunWith(RobolectricTestRunner.class)
public class WebMapJobsTest {
    private final AppDriver d = new AppDriver();
    private final swSystemConfigure sc = swSystemConfigure.getInstance();
    private MapsActivity maps;
    private JsJavaBridge page;

    @Before
    public void setUp() throws Exception {
        SettingsActivity s = SettingsFlow.open(d);
        shadowOf(lm()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SettingsFlow.tap(d, s, "set_location_auto");   // the own position comes from the GPS
        View net = SettingsFlow.tap(d, s, "set_mesh_net_web").getView();
        ((EditText) net.findViewById(R.id.et_mesh_ip)).setText("http://127.0.0.1/");
        net.findViewById(R.id.btn_save).performClick();
        assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
        net.findViewById(R.id.btn_navigate).performClick();
        maps = (MapsActivity) d.follow();
        WebView web = maps.findViewById(R.id.web_maps);
        assertEquals("http://127.0.0.1/", shadowOf(web).getLastLoadedUrl());
        page = (JsJavaBridge) shadowOf(web).getJavascriptInterface("android");
        d.waitFor(() -> !sc.list_httpUserList.isEmpty());   // the server's users, fetched at login
    }

    @After
    public void tearDown() {
        SettingsFlow.close(d);
    }

    private LocationManager lm() {
        return (LocationManager) d.app.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Runs a call of the page on a thread of its own, as the WebView does, while the app's main thread runs. */
    private <T> T js(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task, "JavaBridge").start();
        d.waitFor(task::isDone);
        d.idle();
        return task.get();
    }

    private Intent started() {
        d.idle();
        return shadowOf(d.app).getNextStartedActivity();
    }

    private static JSONObject byId(JSONArray a, String key, String id) throws Exception {
        for (int i = 0; i < a.length(); i++) if (id.equals(a.getJSONObject(i).getString(key))) return a.getJSONObject(i);
        return null;
    }

    @Test
    public void getGpsGivesTheOwnPosition() throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9087);
        fix.setLongitude(116.3975);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm()).simulateLocation(fix);
        d.idle();
        JSONObject gps = new JSONObject(js(page::getGps));
        assertEquals("1001", gps.getString("id"));
        assertTrue(gps.getString("latitude").startsWith("39.9164"));    // in BD09, the setting's coordinate system
        assertTrue(gps.getString("longitude").startsWith("116.4101"));
    }

    @Test
    public void getQueryUserListsThePlacedTerminals() throws Exception {
        JSONArray users = new JSONArray(js(page::getQueryUser));
        JSONObject li = byId(users, "id", "1002");
        assertEquals(1, li.getInt("state"));
        assertFalse(li.getBoolean("user"));
        assertEquals("39.9152", li.getJSONArray("geo").getJSONObject(0).getString("latitude"));
        assertTrue(byId(users, "id", "1001").getBoolean("user"));
        assertNull(byId(users, "id", "3002"));   // no position
    }

    @Test
    public void getAllTermsGivesSelfFirstThenThePlacedTerminals() throws Exception {
        JSONArray terms = new JSONArray(js(page::getAllTerms));
        assertEquals("1001", terms.getJSONObject(0).getString("strNum"));
        JSONObject camera = byId(terms, "strNum", "3001");
        assertEquals("东门摄像机", camera.getString("strName"));
        assertEquals("39.9075", camera.getString("strLatitude"));
        assertEquals(3, camera.getInt("type"));
        assertEquals("0", byId(terms, "strNum", "1005").getString("state"));
        assertNull(byId(terms, "strNum", "3002"));
    }

    @Test
    public void netStatusGivesTheRadiosStatus() throws Exception {
        sc.mesh_ip_main = "127.0.0.1";   // the radio's address, as the mesh radio screen keeps it
        assertEquals(MeshJobsTest.radio("/status.json").toString(), new JSONObject(js(page::netStatus)).toString());
    }

    @Test
    public void getPopupShowsVitalsAndStartsCallsSurveillanceAndChat() throws Exception {
        js(() -> {
            page.getPopup("1002");
            return null;
        });
        View popup = shadowOf(d.app).getLatestPopupWindow().getContentView();
        assertEquals("李娜(在线)", ((TextView) popup.findViewById(R.id.popup_web_map_TermName)).getText().toString());
        assertEquals("心   率:82", ((TextView) popup.findViewById(R.id.popup_web_map_1)).getText().toString());

        popup.findViewById(R.id.popup_web_map_btn_VideoTalk).performClick();
        Intent call = started();
        assertEquals(CallingActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("1002", call.getStringExtra("nTermID"));
        assertEquals(2, call.getIntExtra("nModeState", 0));
        assertEquals(0, call.getIntExtra("nTalkType", -1));
        popup.findViewById(R.id.popup_web_map_btn_AudioTalk).performClick();
        assertEquals(1, started().getIntExtra("nTalkType", -1));
        popup.findViewById(R.id.popup_web_map_btn_VideoPlay).performClick();
        Intent watch = started();
        assertEquals(VideoSurveilActivity.class.getName(), watch.getComponent().getClassName());
        assertEquals("1002", watch.getStringExtra("nTermID"));
        popup.findViewById(R.id.popup_web_map_btn_Message).performClick();
        Intent chat = started();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("李娜", chat.getStringExtra("NAME"));
        assertEquals("1002", chat.getStringExtra("User_ID"));
    }

    @Test
    public void getContactsHandsThePickedTerminalToThePage() throws Exception {
        js(() -> {
            page.getContacts();
            return null;
        });
        PopupWindow popup = shadowOf(d.app).getLatestPopupWindow();
        ListView contacts = popup.getContentView().findViewById(R.id.lv_popup_contacts);
        int at = -1;
        for (int i = 0; i < contacts.getAdapter().getCount(); i++) {
            String id = ((SortModel) contacts.getAdapter().getItem(i)).getID();
            assertFalse("self is not listed", id.equals("1001"));
            if (id.equals("1003")) at = i;
        }
        contacts.performItemClick(null, at, at);
        d.idle();
        assertEquals("javascript:setUser(\"1003\")", shadowOf((WebView) maps.findViewById(R.id.web_maps)).getLastLoadedUrl());
        assertFalse(popup.isShowing());
    }

    @Test
    public void pageStartsCallsSurveillanceAndChat() throws Exception {
        js(() -> {
            page.startAudioTalk("1003");
            return null;
        });
        Intent call = started();
        assertEquals(CallingActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(1, call.getIntExtra("nTalkType", -1));
        js(() -> {
            page.startVideoSurveil("3001");
            return null;
        });
        assertEquals("3001", started().getStringExtra("nTermID"));
        js(() -> {
            page.sendMsg("1004");
            return null;
        });
        Intent chat = started();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("Zhao Min", chat.getStringExtra("NAME"));
        assertNotNull(chat.getStringExtra("User_ID"));
    }
}
