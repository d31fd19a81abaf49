package com.garrevex.icsterm.middleware;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.garrevex.icsterm.def.EventBusMessage;
import com.garrevex.icsterm.tools.utils.LogFile;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Checks the dispatch server's web API (http://<server>:<set_update_port>/OSS/ITerm/queryversion) for an apk newer
 * than the installed one. On the user's consent it downloads it into the cache dir and posts EventBusMessage 13
 * with the file's path, which SettingsActivity installs.
 */
public class UpdateManager {
    private static final String TAG = "UpdateManager";
    private final Activity activity;
    private final String base;

    public UpdateManager(Activity activity) {
        this.activity = activity;
        swSystemConfigure sc = swSystemConfigure.getInstance();
        base = "http://" + sc.cfg_userset_ServerIp.split(":")[0] + ":" + sc.set_update_port;
    }

    /**
     * nMode 0: the user asked, so "no newer version" and errors are shown too; other modes only offer an update.
     */
    public void checkUpdate(int nMode) {
        new Thread(() -> {
            try {
                JSONObject reply = new JSONObject(new String(get(base + "/OSS/ITerm/queryversion"), StandardCharsets.UTF_8));
                JSONObject data = reply.optJSONObject("data");
                int installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
                if (reply.getInt("code") != 200 || data == null || data.getInt("versionCode") <= installed) {
                    if (nMode == 0) toast("当前已是最新版本！");
                    return;
                }
                String name = data.getString("versionName");
                String path = data.getString("url");
                activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                        .setTitle("发现新版本")
                        .setMessage("新版本 " + name + "，是否下载并更新？")
                        .setPositiveButton("更新", (dialog, which) -> download(path, name))
                        .setNegativeButton("取消", null)
                        .show());
            } catch (IOException | JSONException | PackageManager.NameNotFoundException e) {
                LogFile.i(TAG, "checkUpdate " + e);
                if (nMode == 0) toast("检查更新失败！");
            }
        }).start();
    }

    private void download(String path, String versionName) {
        toast("正在下载新版本...");
        new Thread(() -> {
            File apk = new File(activity.getCacheDir(), "icsterm_" + versionName + ".apk");
            try (OutputStream out = new FileOutputStream(apk)) {
                out.write(get(base + path));
            } catch (IOException e) {
                LogFile.i(TAG, "download " + e);
                toast("下载失败！");
                return;
            }
            EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_BROADCAST_INSTALL_APK, apk.getAbsolutePath()));
        }).start();
    }

    private static byte[] get(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            if (conn.getResponseCode() != 200) throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            }
            return body.toByteArray();
        } finally {
            conn.disconnect();
        }
    }

    private void toast(String text) {
        activity.runOnUiThread(() -> Toast.makeText(activity, text, Toast.LENGTH_SHORT).show());
    }
}
