package com.garrevex.icsterm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Jobs of the mesh radio screen (settings → 自组网电台配置) against the radio stand-in on loopback: HTTP on port 80
 * of the main address, raw requests on TCP port 8000 of the backup address.
 */
@RunWith(RobolectricTestRunner.class)
public class MeshJobsTest {
    private final AppDriver d = new AppDriver();
    private MeshActivity mesh;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        SettingsActivity s = SettingsFlow.open(d);
        SettingsFlow.tap(d, s, "set_mesh_net");
        mesh = (MeshActivity) d.follow();
        list = mesh.findViewById(R.id.lv_contacts);
    }

    @After
    public void tearDown() {
        SettingsFlow.close(d);
    }

    /** Saves the addresses and waits until the screen shows the radio's global config and its 8 channels. */
    private void connect(String main, String backup) throws Exception {
        ((EditText) mesh.findViewById(R.id.mesh_ip_main)).setText(main);
        ((EditText) mesh.findViewById(R.id.mesh_ip_backup)).setText(backup);
        mesh.findViewById(R.id.btn_save).performClick();
        d.waitFor(() -> text(mesh, R.id.unitName).length() > 0 && list.getAdapter().getCount() == 8 + list.getHeaderViewsCount());
        d.idleFor(1);   // lays the rows out
    }

    private View row(int pos) {
        return list.getAdapter().getView(pos + list.getHeaderViewsCount(), null, list);
    }

    private View shownRow(int pos) {
        return list.getChildAt(pos + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(MeshActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** What the radio itself holds (read as its web page would). */
    static JSONObject radio(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1" + path).openConnection();
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(":meshweb".getBytes()));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Lets the screen refresh itself 3 s after a setting was sent, until it shows the change. */
    private void afterRefresh(java.util.function.BooleanSupplier shown) throws Exception {
        for (int i = 0; i < 200 && !shown.getAsBoolean(); i++) {
            Thread.sleep(50);
            d.idleFor(1);
        }
    }

    private void pick(int menuItemId) {
        View content = shadowOf(d.app).getLatestPopupWindow().getContentView();
        ListView menu = content instanceof ListView ? (ListView) content : (ListView) ((ViewGroup) content).getChildAt(0);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == menuItemId) menu.performItemClick(null, i, i);
        }
        d.idle();
    }

    @Test
    public void mainAddressShowsGlobalConfigAndChannels() throws Exception {
        connect("127.0.0.1", "");
        assertEquals(radio("/global_settings.json").getString("unitName"), text(mesh, R.id.unitName));
        assertEquals("127.0.0.1", text(mesh, R.id.ipAddress));
        assertEquals("" + radio("/status.json").getInt("currentConfigLoaded"), text(mesh, R.id.curChannel));
        assertEquals(8, list.getAdapter().getCount() - list.getHeaderViewsCount());
        JSONObject ch5 = radio("/config.json?p=5");
        assertEquals("" + ch5.getDouble("centreFreq"), text(row(4), R.id.centreFreq));
        assertEquals(ch5.getBoolean("modOnOff") ? "是" : "否", text(row(4), R.id.modOnOff));
        assertEquals("127.0.0.1", androidx.preference.PreferenceManager.getDefaultSharedPreferences(mesh).getString("mesh_ip_main", ""));
    }

    @Test
    public void backupAddressServesWhenTheMainOneIsDown() throws Exception {
        connect("127.0.0.2", "127.0.0.1");   // nothing answers on 127.0.0.2
        assertEquals(radio("/global_settings.json").getString("unitName"), text(mesh, R.id.unitName));
        assertEquals(8, list.getAdapter().getCount() - list.getHeaderViewsCount());
    }

    @Test
    public void switchChannel() throws Exception {
        connect("127.0.0.1", "");
        int target = radio("/status.json").getInt("currentConfigLoaded") == 2 ? 3 : 2;
        shownRow(target - 1).findViewById(R.id.contact_cksel).performClick();
        afterRefresh(() -> text(mesh, R.id.curChannel).equals("" + target));
        assertEquals("" + target, text(mesh, R.id.curChannel));
        assertEquals(target, radio("/status.json").getInt("currentConfigLoaded"));
    }

    @Test
    public void rfOffAndOn() throws Exception {
        connect("127.0.0.1", "");
        for (boolean on : new boolean[]{false, true}) {
            shownRow(1).findViewById(R.id.modOnOff).performClick();
            pick(on ? R.id.menu_on : R.id.menu_off);
            afterRefresh(() -> text(row(1), R.id.modOnOff).equals(on ? "是" : "否"));
            assertEquals(on ? "是" : "否", text(row(1), R.id.modOnOff));
            assertEquals(on, radio("/config.json?p=2").getBoolean("modOnOff"));
        }
    }

    @Test
    public void centreFrequency() throws Exception {
        connect("127.0.0.1", "");
        double freq = radio("/config.json?p=3").getDouble("centreFreq") == 120.5 ? 121.5 : 120.5;
        shownRow(2).findViewById(R.id.centreFreq).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.mesh_channel_freq)).setText("" + freq);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        afterRefresh(() -> text(row(2), R.id.centreFreq).equals("" + freq));
        assertEquals("" + freq, text(row(2), R.id.centreFreq));
        assertEquals(freq, radio("/config.json?p=3").getDouble("centreFreq"), 1e-6);
    }

    @Test
    public void bandwidth() throws Exception {
        connect("127.0.0.1", "");
        boolean narrow = radio("/config.json?p=4").getInt("chanBandwidth") == 13;
        shownRow(3).findViewById(R.id.chanBandwidth).performClick();
        pick(narrow ? R.id.menu_bandwidth7 : R.id.menu_bandwidth13);
        String shown = narrow ? "10" : "1.25";
        afterRefresh(() -> text(row(3), R.id.chanBandwidth).equals(shown));
        assertEquals(shown, text(row(3), R.id.chanBandwidth));
        assertEquals(narrow ? 7 : 13, radio("/config.json?p=4").getInt("chanBandwidth"));
    }
}
