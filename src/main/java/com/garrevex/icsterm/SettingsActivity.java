/*
 * Hosts the app's preference screen and turns preference edits into live configuration.
 * SettingsFragment inflates the XML preferences and validates the update port. While it is
 * resumed, it copies each changed shared preference into the swSystemConfigure instance, often
 * calling a method on it so the change applies at once. The activity handles results of the system
 * permission screens for overlay drawing and for installing unknown apps, then shows the floating
 * window or starts the APK installer. Key presses and a side-key broadcast are forwarded as
 * EventBus messages when the configuration reports the matching key state, and an APK path
 * arriving in a type 13 message is held in a field until installApk runs.
 */
package com.garrevex.icsterm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.garrevex.icsterm.chat.dialog.WarnTipDialog;
import com.garrevex.icsterm.chat.sdk.FWChatManager;
import com.garrevex.icsterm.chat.sdk.util.PathUtil;
import com.garrevex.icsterm.chat.utils.EaseFileUtils;
import com.garrevex.icsterm.def.EventBusMessage;
import com.garrevex.icsterm.middleware.swSystemConfigure;
import com.garrevex.icsterm.tools.utils.LogFile;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingsActivity extends SwMyCallbackActivity
        implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult below.
     */
    private static final int REQUEST_CODE_INSTALL_UNKNOWN_APP = 2;
    private static final int REQUEST_OVERLAY_CODE = 1;
    swSystemConfigure sc = swSystemConfigure.getInstance();

    ImageButton btn_back;


    /**
     * Kept so onActivityResult can update the floating-window switch; null until onCreate runs.
     */
    SettingsActivity.SettingsFragment m_settingsFragment;

    /**
     * Path of the APK to install, set by a type 13 event and read by installApk, possibly after a
     * round trip through the system settings screen; an empty string means nothing to install.
     */
    private String apk_path_name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        LogFile.i(TAG, "onCreate()");

        // A new fragment is created on each onCreate, and this reference is the one
        // onActivityResult uses to flip the switch.
        m_settingsFragment=new SettingsActivity.SettingsFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.settings, m_settingsFragment)
                .commit();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        btn_back = findViewById(R.id.btn_back);
        // Delegating to onBackPressed means sub-screens pushed by onPreferenceStartFragment are
        // popped before the activity closes.
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
        // Instantiate the new Fragment
        final Bundle args = pref.getExtras();
        // Builds the fragment named by the preference's fragment attribute through the fragment
        // factory, passes the preference's extras as its arguments and sets the calling screen as
        // target; adding to the back stack lets Back return to the caller, and returning true
        // tells the preference library the navigation was handled.
        final Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(
                getClassLoader(),
                pref.getFragment());
        fragment.setArguments(args);
        fragment.setTargetFragment(caller, 0);
        // Replace the existing Fragment with the new Fragment
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.settings, fragment)
                .addToBackStack(null)
                .commit();

        return true;
    }

    /**
     * Required by the base class; this screen reacts to no logic events.
     */
    @Override
    public void onMyLogicEvent(int nType,int eventCode,Object info){
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        if (requestCode == REQUEST_OVERLAY_CODE) {
            //检测是否已经打开了悬浮窗权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {
                    sc.showFloatingWindow();
                    // setChecked persists the new switch value, so the stored preference follows
                    // the granted or refused permission.
                    if(m_settingsFragment!=null)
                        m_settingsFragment.setOpenFloatState(true);
                    Toast.makeText(this, "获取悬浮窗权限成功!", Toast.LENGTH_SHORT).show();
                } else {
                    if(m_settingsFragment!=null)
                        m_settingsFragment.setOpenFloatState(false);
                    Toast.makeText(this, "获取悬浮窗权限失败!", Toast.LENGTH_SHORT).show();
                }
            }
        }else if(requestCode == REQUEST_CODE_INSTALL_UNKNOWN_APP){
            // The install permission exists only from Android 8.0; on success the stored APK path
            // is installed, on refusal the path stays stored and nothing more happens.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (getPackageManager().canRequestPackageInstalls()) {
                    Toast.makeText(this, "获取安装未知来源应用的权限成功!", Toast.LENGTH_SHORT).show();
                    installApk();
                } else {
                    Toast.makeText(this, "获取安装未知来源应用的权限失败!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogFile.i("SettingsActivity","onKeyDown " + keyCode);
        // While the configuration reports the PTT key state, every key press is consumed and
        // posted as a type 100 message with its key code, so the base class never sees it, Back
        // included.
        if(sc.getPttKeyState()){
            EventBusMessage busMessage = new EventBusMessage(100, keyCode);
            EventBus.getDefault().post(busMessage);
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Checked in this order and only the first active state posts: if both voice-call and
        // video-record states are set, only type 101 is posted; any active state consumes the
        // release.
        if(sc.getVoiceCallKeyState()){
            EventBusMessage busMessage = new EventBusMessage(101, keyCode);
            EventBus.getDefault().post(busMessage);
            return true;
        }
        if(sc.getVideoRecordKeyState()){
            EventBusMessage busMessage = new EventBusMessage(102, keyCode);
            EventBus.getDefault().post(busMessage);
            return true;
        }
        if(sc.getCriticalInfoKeyState()){
            EventBusMessage busMessage = new EventBusMessage(103, keyCode);
            EventBus.getDefault().post(busMessage);
            return true;
        }
        return super.onKeyUp(keyCode,event);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered check avoids a second registration, which EventBus rejects with an
        // exception, when onStart runs again after the activity was stopped.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Delivered on the main thread because it starts activities and shows toasts; on Android 8.0
     * and above without install permission the settings screen opens first and installation
     * resumes in onActivityResult.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusMessage event) {
        if(event.getType() == 13){
            apk_path_name = event.getMessage();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!getPackageManager().canRequestPackageInstalls()) {
                    // 跳转到系统设置页面，允许应用安装未知来源应用
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).setData(Uri.parse("package:" + getPackageName())), REQUEST_CODE_INSTALL_UNKNOWN_APP);
                } else {
                    // 已经有安装未知来源应用的权限，可以直接进行安装操作
                    installApk();
                }
            } else {
                // 版本低于 Android 8.0，直接进行安装操作
                installApk();
            }
        }
    }

    private void installApk() {
        LogFile.i(TAG,"installApk " + apk_path_name);
        // Nothing to do until a type 13 event has supplied a path.
        if(apk_path_name.isEmpty())
            return;
        // 创建安装意图
        Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        File file = new File(apk_path_name);
        if(!file.exists()){
            Toast.makeText(this, apk_path_name + "文件不存在！", Toast.LENGTH_SHORT).show();
            return;
        }
        //设置FileProvider
        Uri apkUri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", file);
        intent.setData(apkUri);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    /**
     * Inflates root_preferences and mirrors changes into the configuration; the three preference
     * fields are looked up in onCreatePreferences and are dereferenced later without null checks,
     * so those keys must exist in that XML.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat
            implements SharedPreferences.OnSharedPreferenceChangeListener {

        private swSystemConfigure sc = swSystemConfigure.getInstance();

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey);

            sw_capture_float_surface = findPreference("sw_capture_float_surface");
            set_wechat_clear = findPreference("set_wechat_clear");
            set_update_port = findPreference("set_update_port");

            // The clear-history title shows the size of the user folder, measured once when the
            // screen is built.
            File file = PathUtil.getInstance().getUserPath();
            long dirSizes = EaseFileUtils.getFolderSize(file);
            String formatSize = EaseFileUtils.FormetFileSize(dirSizes);
            set_wechat_clear.setTitle("清空聊天记录和缓存文件("+formatSize+")");

            Preference set_mesh_net = findPreference("set_mesh_net");
            // bHideMapMenu hides the mesh network entry, which otherwise opens MeshActivity from
            // onPreferenceTreeClick.
            if(sc.bHideMapMenu){
                set_mesh_net.setVisible(false);
            }else{
                set_mesh_net.setVisible(true);
            }

            // 设置EditTextPreference的类型为数字类型
            set_update_port.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                @Override
                public void onBindEditText(@NonNull EditText editText) {
                    // Only changes the keyboard shown; the change listener below still checks the
                    // text.
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            });

            // 添加监听器以验证输入范围
            set_update_port.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    try {
                        // Returning false discards the edit and keeps the stored value. Example:
                        // "70000" parses but is out of range and is rejected with a toast; "80a"
                        // throws NumberFormatException; "8080" is stored and then reaches
                        // onSharedPreferenceChanged.
                        int value = Integer.parseInt(newValue.toString());
                        if (value >= 1 && value <= 65535) {
                            return true; // 接受新值
                        } else {
                            // 提示用户输入有效范围的值
                            Toast.makeText(getContext(), "请输入1到65535之间的数字", Toast.LENGTH_SHORT).show();
                            return false; // 不接受新值
                        }
                    } catch (NumberFormatException e) {
                        // 输入了非数字内容
                        Toast.makeText(getContext(), "请输入有效的数字", Toast.LENGTH_SHORT).show();
                        return false; // 不接受新值
                    }
                }
            });
        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            // Returning true marks the click as consumed, so no fragment or intent attached to
            // these preferences is launched; other keys fall through to the default handling.
            if(preference.getKey().equals("set_wechat_clear")){
                clearImHistoryFiles();
                return true;
            }else if(preference.getKey().equals("set_critical_data_clear")){
                clearCriticalInfo();
                return true;
            }else if(preference.getKey().equals("set_mesh_net")){
                Intent intent = new Intent(getActivity(), MeshActivity.class);
                startActivity(intent);
                return true;
            }else
                return super.onPreferenceTreeClick(preference);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            swSystemConfigure sc = swSystemConfigure.getInstance();
            switch (key){
                case "userset_AutoLogin":
                    sc.cfg_userset_AutoLogin = sharedPreferences.getBoolean(key, false);
                    break;
                case "userset_Remember":
                    sc.cfg_userset_Remember = sharedPreferences.getBoolean(key, false);
                    break;
                case "userset_AutoAnswer":
                    sc.cfg_userset_AutoAnswer = sharedPreferences.getBoolean(key, false);
                    break;
                case "sw_capture_float_surface":
                {
                    boolean bsw_capture_float_surface = sharedPreferences.getBoolean(key, false);
                    // The window is only opened when switching on and no camera float view exists
                    // yet; switching off only updates the flag.
                    if (bsw_capture_float_surface && sc.mCameraFloatView == null) {
                        enterFloatWindowMode();
                    }
                    // Read again: enterFloatWindowMode may have turned the switch off meanwhile.
                    sc.cfg_sw_capture_float_surface = sharedPreferences.getBoolean(key, false);
                }
                    break;
                case "sw_video_camera":
                    sc.sw_video_camera = sharedPreferences.getString(key, "");
                    sc.setDefaultCamera();
                    break;
                case "set_update_port":
                    String set_update_port_str = sharedPreferences.getString(key, "");
                    // -1 marks an unparsable string so it falls into the range check below.
                    // Example: an empty string fails to parse, port stays -1 and a toast is shown;
                    // "8080" passes and the string itself is stored.
                    int port = -1;
                    try {
                        port = Integer.parseInt(set_update_port_str);
                    } catch (NumberFormatException e) {
                        // 处理转换异常
                        e.printStackTrace();
                    }

                    if (port < 0 || port > 65535) {
                        // 输入的端口不合法
                        Toast.makeText(getActivity(), "输入的端口不合法！", Toast.LENGTH_SHORT).show();
                        // Returning here leaves the configuration's port unchanged.
                        return;
                    }else{
                        sc.set_update_port = set_update_port_str;
                    }
                    break;
                case "sw_video_quality":
                    sc.cfg_sw_video_quality = sharedPreferences.getString(key, "");
                    // Quality, encoder speed and fps all feed setVideoQuality, which is called
                    // after each so the configuration applies the latest combination.
                    sc.setVideoQuality();
                    break;
                case "sw_video_encoder_speed":{
                    sc.sw_video_encoder_speed = sharedPreferences.getString(key, "");
                    sc.setVideoQuality();
                }break;
                case "sw_video_encoder_fps":{
                    sc.sw_video_encoder_fps = sharedPreferences.getString(key, "");
                    sc.setVideoQuality();
                }break;

                case "sw_audio_output_channel":
                    String value = sharedPreferences.getString(key, "");
                    break;
                case "set_wechat_notificationEnable":
                    sc.set_wechat_notificationEnable = sharedPreferences.getBoolean(key, false);
                    boolean set_wechat_notificationEnable = sc.set_wechat_notificationEnable; /* 桌面状态栏通知 */
                    break;
                case "set_wechat_noticedBySound":
                    sc.set_wechat_noticedBySound = sharedPreferences.getBoolean(key, false); /* 声音提醒 */
                    break;
                case "set_wechat_noticedByVibrate":
                    sc.set_wechat_noticedByVibrate = sharedPreferences.getBoolean(key, false); /* 振动提醒 */
                    break;
                case "sw_band_auto_adjust":
                    sc.cfg_sw_band_auto_adjust = sharedPreferences.getBoolean(key, false);
                    sc.enableBandAutoAdjust();
                    break;
                case "sw_priority_h265":
                    sc.sw_priority_h265 = sharedPreferences.getBoolean(key, false);
                    sc.enablePriorityH265();
                    break;
                case "sw_audio_codec":
                    // Defaults apply only when the key is absent and differ per key:
                    // set_audio_quality_711 here, true for prevent-off-screen, "5" for the
                    // location interval and set_location_BD09 for the location system.
                    sc.sw_audio_codec = sharedPreferences.getString(key, "set_audio_quality_711");
                    sc.setAudioCodecPriority();
                    break;
                case "sw_keep_live":
                    sc.cfg_sw_keep_live = sharedPreferences.getBoolean(key, false);
                    break;
                case "sw_prevent_off_screen":
                    sc.sw_prevent_off_screen = sharedPreferences.getBoolean(key, true);
                    break;
                case "set_location_auto":
                    sc.set_location_auto = sharedPreferences.getBoolean(key, false);
                    // Toggling automatic location starts or stops continuous location in the
                    // configuration right away.
                    if(sc.set_location_auto) {
                        sc.location_continue_start();
                    }
                    else{
                        sc.location_continue_stop();
                    }
                    break;
                case "sw_location_time_segment":
                    sc.sw_location_time_segment = sharedPreferences.getString(key, "5");
                    break;
                case "sw_location_system":
                    sc.sw_location_system = sharedPreferences.getString(key, "set_location_BD09");
                    break;
                default:
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            LogFile.i(TAG,"onResume()");
            // Registering here and unregistering in onPause pairs each registration with one
            // removal.
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            super.onPause();
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }

        public void clearCriticalInfo() {
            // Deletion happens only after the user confirms. Confirming clears the chat manager,
            // deletes the user folder, clears stored login info and posts a type 112 message.
            WarnTipDialog Tipdialog = new WarnTipDialog(getContext(), "是否清空账户，并删除数据，此操作不可恢复？");
            Tipdialog.setBtnOkLinstener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    FWChatManager.getInstance().clear();
                    File file = PathUtil.getInstance().getUserPath();
                    EaseFileUtils.deleteDirWihtFile(file);
                    sc.clearLoginInfo();
                    EventBusMessage busMessage = new EventBusMessage(112, null);
                    EventBus.getDefault().post(busMessage);

                    Toast.makeText(getActivity(), "清除成功，稍后会退出系统！", Toast.LENGTH_SHORT).show();
                    Tipdialog.dismiss();
                }
            });
            Tipdialog.show();
        }

        public void clearImHistoryFiles() {
            // Same steps as clearCriticalInfo except that login info is kept, and it posts a type
            // 6 message instead of 112.
            WarnTipDialog Tipdialog = new WarnTipDialog(getContext(), "是否清空并删除所有聊天缓存文件？");
            Tipdialog.setBtnOkLinstener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    FWChatManager.getInstance().clear();
                    File file = PathUtil.getInstance().getUserPath();
                    EaseFileUtils.deleteDirWihtFile(file);
                    EventBusMessage busMessage = new EventBusMessage(6, null);
                    EventBus.getDefault().post(busMessage);

                    Toast.makeText(getActivity(), "清除成功！", Toast.LENGTH_SHORT).show();
                    Tipdialog.dismiss();
                }
            });
            Tipdialog.show();
        }

        /**
         * Must equal the activity's REQUEST_OVERLAY_CODE: the request is started through
         * getActivity(), so the result arrives in the activity's onActivityResult.
         */
        private static final int REQUEST_OVERLAY_CODE = 1;
        private String TAG = "SettingsFragment";
        SwitchPreferenceCompat sw_capture_float_surface;
        Preference set_wechat_clear;
        EditTextPreference set_update_port;

        public void setOpenFloatState(boolean bEnable){
            // Called by the activity after the overlay permission screen and requires
            // onCreatePreferences to have run; setChecked writes the new value to shared
            // preferences.
            sw_capture_float_surface.setChecked(bEnable);
        }
        private void enterFloatWindowMode() {
            LogFile.i(TAG, "enterFloatWindowMode()");
            // requestOverlayPermission returns true when it had to open the permission screen, so
            // false means the window can be shown now. Otherwise the switch is turned off, and the
            // activity turns it back on if the permission is granted.
            if (!requestOverlayPermission()) {
                sc.showFloatingWindow();
            }else{
                sw_capture_float_surface.setChecked(false);
                Toast.makeText(getActivity(),"请先开启悬浮窗权限！",Toast.LENGTH_SHORT).show();
            }
        }

        public boolean requestOverlayPermission() {
            // Returns false before Android 6.0 and when overlay permission is already granted;
            // returns true only after launching the system screen for this package.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(getActivity())) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getContext().getPackageName()));
                    getActivity().startActivityForResult(intent, REQUEST_OVERLAY_CODE);
                    return true;
                } else {
                    return false;
                }
            }
            return false;
        }
    }

    /**
     * Inner, non-static class, so it reads the enclosing activity's sc. It acts only on the
     * SIDE_KEY_INTENT action, posting type 100 with the key code while the PTT key state is on,
     * then logs the code, event and status extras.
     */
    public class PTT_Tianlong_Receiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Each extra defaults to -1 when absent, so a broadcast without key_code posts -1.
            int key_code = intent.getIntExtra("key_code", -1); //可以根据keyCode 判断具体是哪个按键
            int key_event = intent.getIntExtra("key_event", -1);
            int key_status = intent.getIntExtra("key_status", -1);

            if (action.equals("android.intent.action.SIDE_KEY_INTENT")) {
                if(sc.getPttKeyState()){
                    EventBusMessage busMessage = new EventBusMessage(100, key_code);
                    EventBus.getDefault().post(busMessage);
                }

                LogFile.i(TAG,"key_code:" + key_code + " key_event: " + key_event + " key_status: " + key_status);
            }
        }
    }
}
