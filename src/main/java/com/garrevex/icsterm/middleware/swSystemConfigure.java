package com.garrevex.icsterm.middleware;

import android.app.UiModeManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.SQLException;
import android.graphics.PixelFormat;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import androidx.preference.PreferenceManager;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.garrevex.icsterm.CallingActivity;
import com.garrevex.icsterm.GroupDispatchActivity;
import com.garrevex.icsterm.KeepLiveService;
import com.garrevex.icsterm.SwMyCallbackActivity;
import com.garrevex.icsterm.TalkActivity;
import com.garrevex.icsterm.TalkGroupActivity;
import com.garrevex.icsterm.VideoRecordLong;
import com.garrevex.icsterm.bridge.QueryUserBean;
import com.garrevex.icsterm.chat.sdk.FWIMListener;
import com.garrevex.icsterm.chat.sdk.cloud.CloudOperationCallback;
import com.garrevex.icsterm.controller.BianChengController;
import com.garrevex.icsterm.db.ICSMainDbHelper;
import com.garrevex.icsterm.def.ChatMsgEntity;
import com.garrevex.icsterm.def.EventBusMessage;
import com.garrevex.icsterm.def.PubUsingDef;
import com.garrevex.icsterm.singleton.SystemMsgController;
import com.garrevex.icsterm.tools.utils.LogFile;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ics.termsdk.TermSDKBase;
import ics.termsdk.TermSDKDef;
import ics.termsdk.TermSDKDef.IAudioController;
import ics.termsdk.TermSDKDef.IConfController;
import ics.termsdk.TermSDKDef.IConfController.IConfInstance;
import ics.termsdk.TermSDKDef.IGroupController;
import ics.termsdk.TermSDKDef.IGroupController.IGroupInfo;
import ics.termsdk.TermSDKDef.IIMController;
import ics.termsdk.TermSDKDef.IMediaController;
import ics.termsdk.TermSDKDef.IMediaController.MediaEventInfo;
import ics.termsdk.TermSDKDef.IMemberInfo;
import ics.termsdk.TermSDKDef.IPoCController;
import ics.termsdk.TermSDKDef.IPoCController.IPoCGroupInfo;
import ics.termsdk.TermSDKDef.IUAController;
import ics.termsdk.TermSDKDef.IUAController.IMeshController;
import ics.termsdk.TermSDKDef.IUAController.ITermInfo;
import ics.termsdk.TermSDKDef.IVideoController;

/**
 * The app's hub over the terminal SDK. It owns the one SDK instance, holds the settings (read
 * from and written to the default SharedPreferences under the keys of the settings screens),
 * the login state and the lists, passes every operation to the SDK, and forwards SDK events to
 * the screen last given to onSetCallbackActivity as onMyLogicEvent(1, code, info). Events that no
 * screen handles (incoming talk, conference invite, PTT request, preview requests) are handled
 * here. getInstance needs no Context; init supplies it.
 */
public class swSystemConfigure implements TermSDKDef.IEventCallback {
    private static final String TAG = "swSystemConfigure";

    private static final swSystemConfigure instance = new swSystemConfigure();

    public static swSystemConfigure getInstance() {
        return instance;
    }

    // Keys chosen here (no settings screen writes them): the saved account and the hot keys.
    static final String KEY_LOGIN_USER = "userset_UserName";
    static final String KEY_LOGIN_PWD = "userset_Password";
    static final String KEY_LOGIN_SERVER = "userset_ServerIp";
    private static final String KEY_PTT_KEY = "sw_ptt_key";
    private static final String KEY_PTT_BIND_ID = "sw_ptt_bind_id";
    private static final String KEY_VOICE_CALL_KEY = "sw_voice_call_key";
    private static final String KEY_VOICE_CALL_BIND_ID = "sw_voice_call_bind_id";
    private static final String KEY_VIDEO_RECORD_KEY = "sw_video_record_key";
    private static final String KEY_CRITICAL_INFO_KEY = "sw_critical_info_key";

    private static final String NET_CAMERA_ID = "99";   // VideoController.NET_CAMERA_INDEX
    private static final int CAMERA_BACK = 0;
    private static final int CAMERA_FRONT = 1;
    private static final int CAMERA_NET = 2;

    // ---------------------------------------------------------------- settings
    public String cfg_userset_UserName = "";
    public String cfg_userset_Password = "";
    public String cfg_userset_ServerIp = "";
    public boolean cfg_userset_AutoLogin = false;
    public boolean cfg_userset_Remember = false;
    public boolean cfg_userset_AutoAnswer = false;

    public String set_update_port = "";
    public String cfg_sw_video_quality = "";
    public String sw_video_encoder_speed = "";
    public String sw_video_encoder_fps = "";
    // Used as divisors by the screens, so never 0.
    public int cfg_sw_video_width = 1280;
    public int cfg_sw_video_height = 720;
    public String sw_video_camera = "";
    public String sw_netcap_url = "";
    public String sw_netcap_username = "";
    public String sw_netcap_pwd = "";
    public int sw_netcap_channel = 0;
    public boolean cfg_sw_capture_float_surface = false;
    public boolean cfg_sw_band_auto_adjust = false;
    public boolean sw_priority_h265 = false;
    public String sw_audio_codec = "set_audio_quality_711";
    public boolean cfg_sw_keep_live = false;
    public boolean sw_prevent_off_screen = true;
    public boolean set_wechat_notificationEnable = false;
    public boolean set_wechat_noticedBySound = false;
    public boolean set_wechat_noticedByVibrate = false;
    public boolean set_location_auto = false;
    public String sw_location_time_segment = "5";
    public String sw_location_system = "set_location_BD09";
    public int cfg_sw_fec_value = 0;
    public int cfg_sw_smooth_value = 0;
    public String mesh_ip_main = "";
    public String mesh_ip_backup = "";
    public String mesh_net_ip = "";

    public boolean bIsTv = false;           // set in init from the device's UI mode
    public boolean bHideMapMenu = false;    // build flag: hides P2P login and the mesh entry

    // ---------------------------------------------------------------- state and lists
    public volatile boolean bLogined = false;
    public boolean bP2pMode = false;
    public String nTermIdSelf = "";
    public String user_subtype_id = "";
    public ITermInfo[] termList = null;
    public IConfInstance[] confList = null;
    public IPoCGroupInfo[] pocGroupList = null;
    public IGroupInfo[] marshalList = null;
    public IGroupInfo[] mImGroupList = null;
    // The server's users with their last positions (OSS queryUser), fetched at login.
    public volatile List<QueryUserBean.DataDTO> list_httpUserList = new ArrayList<>();

    public String m_talk_peer_term = "";
    public ArrayList<String> m_talk_peer_list = new ArrayList<>();
    public ArrayList<String> m_talk_calling_list = new ArrayList<>();
    public PubUsingDef.MODE_TERM_STATUS m_mode_term_self_status = PubUsingDef.MODE_TERM_STATUS.MODE_IDLE;
    // IDs of a break-in call / insert conference, answered once without asking.
    public String m_sForceCallID = "";
    public String m_sForceConfID = "";

    public boolean bMixAudio = false;
    public int mCurCameraIndex = CAMERA_BACK;      // 0 back, 1 front, 2 net capture
    public View mCameraFloatView = null;

    public double mLatitude = 0;
    public double mLongitude = 0;
    public double mAltitude = 0;

    public boolean bHasPttReceiver = false;        // PTT comes from a vendor broadcast, not a key
    public boolean bPTTKeyPressedDownOnce = false;  // debounce flag, owned by SwMyCallbackActivity

    // ---------------------------------------------------------------- private
    private Context mContext = null;
    private TermSDKBase mSdk = null;
    private boolean mIsInit = false;
    private volatile SwMyCallbackActivity mCallbackActivity = null;
    private volatile int mPocConnectState = -1;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private int mScreenWidth = 0;
    private int mScreenHeight = 0;

    private MediaPlayer mMediaPlayer = null;
    private int mMediaId = 0;
    private MediaPlayer.OnCompletionListener mPlayCompletionListener = null;

    private LocationManager mLocationManager = null;
    private LocationListener mLocationListener = null;

    private int mPttKey = 0;
    private int mVoiceCallKey = 0;
    private int mVideoRecordKey = 0;
    private int mCriticalInfoKey = 0;
    private boolean mPttKeyState = false;
    private boolean mVoiceCallKeyState = false;
    private boolean mVideoRecordKeyState = false;
    private boolean mCriticalInfoKeyState = false;
    private String mPttBindId = "";
    private String mVoiceCallBindId = "";

    private swSystemConfigure() {
    }

    // =============================================================== lifecycle

    /**
     * Safe to call again (each screen rotation of the login screen does): only the first call
     * keeps the context, reads the settings and starts the SDK. Every call sets the callback.
     */
    public synchronized void init(Context context, View camView, View mainView, SwMyCallbackActivity cb) {
        onSetCallbackActivity(cb);
        if (mIsInit) return;
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        UiModeManager ui = (UiModeManager) mContext.getSystemService(Context.UI_MODE_SERVICE);
        bIsTv = ui != null && ui.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
        readSettings();
        try {
            TermSDKBase sdk = TermSDKDef.createSDKInstance();
            int ret = sdk.init(mContext, this, camView, mainView, null);
            LogFile.i(TAG, "SDK init ret = " + ret);
            if (ret != 0) return;
            mSdk = sdk;
            mIsInit = true;
        } catch (LinkageError e) {  // the native library could not be loaded
            LogFile.e(TAG, "SDK init failed: " + e);
            return;
        }
        applyMediaSettings();
    }

    public boolean isinit() {
        return mIsInit;
    }

    public synchronized void fini() {
        LogFile.i(TAG, "fini");
        location_continue_stop();
        talkSoundStop();
        removeFloatingWindow();
        if (mSdk != null) {
            mSdk.release();
            mSdk = null;
        }
        mIsInit = false;
        bLogined = false;
        mPocConnectState = -1;
    }

    /**
     * The single target of onMyLogicEvent; null clears it.
     */
    public void onSetCallbackActivity(SwMyCallbackActivity activity) {
        mCallbackActivity = activity;
    }

    // =============================================================== preferences

    private SharedPreferences prefs() {
        return mContext == null ? null : PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    private void readSettings() {
        SharedPreferences sp = prefs();
        if (sp == null) return;
        cfg_userset_AutoLogin = sp.getBoolean("userset_AutoLogin", false);
        cfg_userset_Remember = sp.getBoolean("userset_Remember", false);
        cfg_userset_AutoAnswer = sp.getBoolean("userset_AutoAnswer", false);
        cfg_sw_capture_float_surface = sp.getBoolean("sw_capture_float_surface", false);
        sw_video_camera = sp.getString("sw_video_camera", "");
        set_update_port = sp.getString("set_update_port", "");
        cfg_sw_video_quality = sp.getString("sw_video_quality", "");
        sw_video_encoder_speed = sp.getString("sw_video_encoder_speed", "");
        sw_video_encoder_fps = sp.getString("sw_video_encoder_fps", "");
        set_wechat_notificationEnable = sp.getBoolean("set_wechat_notificationEnable", false);
        set_wechat_noticedBySound = sp.getBoolean("set_wechat_noticedBySound", false);
        set_wechat_noticedByVibrate = sp.getBoolean("set_wechat_noticedByVibrate", false);
        cfg_sw_band_auto_adjust = sp.getBoolean("sw_band_auto_adjust", false);
        sw_priority_h265 = sp.getBoolean("sw_priority_h265", false);
        cfg_sw_keep_live = sp.getBoolean("sw_keep_live", false);
        sw_audio_codec = sp.getString("sw_audio_codec", "set_audio_quality_711");
        sw_prevent_off_screen = sp.getBoolean("sw_prevent_off_screen", true);
        set_location_auto = sp.getBoolean("set_location_auto", false);
        sw_location_time_segment = sp.getString("sw_location_time_segment", "5");
        sw_location_system = sp.getString("sw_location_system", "set_location_BD09");
        cfg_sw_fec_value = parseInt(sp.getString("set_lost_packet_recovery2", "0"), 0);
        cfg_sw_smooth_value = parseInt(sp.getString("set_transfer_smooth2", "0"), 0);
        sw_netcap_url = sp.getString("sw_netcap_url", "");
        sw_netcap_username = sp.getString("sw_netcap_username", "");
        sw_netcap_pwd = sp.getString("sw_netcap_pwd", "");
        sw_netcap_channel = sp.getInt("sw_netcap_channel", 0);
        mesh_ip_main = sp.getString("mesh_ip_main", "");
        mesh_ip_backup = sp.getString("mesh_ip_backup", "");
        mesh_net_ip = sp.getString("sw_mesh_net_ip", "");
        mPttKey = sp.getInt(KEY_PTT_KEY, 0);
        mPttBindId = sp.getString(KEY_PTT_BIND_ID, "");
        mVoiceCallKey = sp.getInt(KEY_VOICE_CALL_KEY, 0);
        mVoiceCallBindId = sp.getString(KEY_VOICE_CALL_BIND_ID, "");
        mVideoRecordKey = sp.getInt(KEY_VIDEO_RECORD_KEY, 0);
        mCriticalInfoKey = sp.getInt(KEY_CRITICAL_INFO_KEY, 0);
    }

    private void putInt(String key, int value) {
        SharedPreferences sp = prefs();
        if (sp != null) sp.edit().putInt(key, value).apply();
    }

    private void putString(String key, String value) {
        SharedPreferences sp = prefs();
        if (sp != null) sp.edit().putString(key, value).apply();
    }

    /**
     * Reads a string from the named per-user store; "" when absent.
     */
    public String readSharedPreferences(String store, String key) {
        if (mContext == null) return "";
        return mContext.getSharedPreferences(store, Context.MODE_PRIVATE).getString(key, "");
    }

    public void writeSharedPreferences(String store, String key, String value) {
        if (mContext == null) return;
        mContext.getSharedPreferences(store, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /**
     * Loads the saved account into the login fields.
     */
    public void readLoginInfo() {
        SharedPreferences sp = prefs();
        if (sp == null) return;
        cfg_userset_UserName = sp.getString(KEY_LOGIN_USER, "");
        cfg_userset_Password = sp.getString(KEY_LOGIN_PWD, "");
        cfg_userset_ServerIp = sp.getString(KEY_LOGIN_SERVER, "");
        cfg_userset_AutoLogin = sp.getBoolean("userset_AutoLogin", false);
        cfg_userset_Remember = sp.getBoolean("userset_Remember", false);
    }

    /**
     * Saves the account of a successful login. The password is kept only when it is to be
     * remembered or auto login needs it.
     */
    public void saveLoginInfo() {
        SharedPreferences sp = prefs();
        if (sp == null) return;
        SharedPreferences.Editor ed = sp.edit()
                .putString(KEY_LOGIN_USER, cfg_userset_UserName)
                .putString(KEY_LOGIN_SERVER, cfg_userset_ServerIp);
        if (cfg_userset_Remember || cfg_userset_AutoLogin) {
            ed.putString(KEY_LOGIN_PWD, cfg_userset_Password);
        } else {
            ed.remove(KEY_LOGIN_PWD);
        }
        ed.commit();
    }

    public void clearLoginInfo() {
        SharedPreferences sp = prefs();
        if (sp != null) {
            sp.edit().remove(KEY_LOGIN_USER).remove(KEY_LOGIN_PWD).remove(KEY_LOGIN_SERVER).commit();
        }
        cfg_userset_UserName = "";
        cfg_userset_Password = "";
        cfg_userset_ServerIp = "";
    }

    // =============================================================== SDK access

    private IUAController ua() {
        TermSDKBase sdk = mSdk;
        return sdk == null ? null : sdk.getUAController();
    }

    private IMediaController media() {
        TermSDKBase sdk = mSdk;
        return sdk == null ? null : sdk.getMediaController();
    }

    private IConfController conf() {
        TermSDKBase sdk = mSdk;
        return sdk == null ? null : sdk.getConfController();
    }

    private IPoCController poc() {
        TermSDKBase sdk = mSdk;
        return sdk == null ? null : sdk.getPoCController();
    }

    private IGroupController pocGroups() {
        IPoCController p = poc();
        return p == null ? null : p.getGrouController();
    }

    private IGroupController marshal() {
        TermSDKBase sdk = mSdk;
        return sdk == null ? null : sdk.getMarshalController();
    }

    private IIMController im() {
        TermSDKBase sdk = mSdk;
        return sdk == null ? null : sdk.getIMController();
    }

    private IGroupController imGroups() {
        IIMController i = im();
        return i == null ? null : i.getGrouController();
    }

    private IAudioController aud() {
        TermSDKBase sdk = mSdk;
        return sdk == null ? null : sdk.getAudioController();
    }

    private IVideoController vid() {
        TermSDKBase sdk = mSdk;
        return sdk == null ? null : sdk.getVideoController();
    }

    private IMeshController mesh() {
        IUAController u = ua();
        return u == null ? null : u.getMeshController();
    }

    // =============================================================== login / session

    /**
     * Logs in to the dispatch server. The LOGIN / LOGIN_FAIL event comes back before this
     * returns. Returns < 0 on error.
     */
    public int login(String svr, String local, String user, String pwd) {
        IUAController u = ua();
        if (u == null) return TermSDKDef.SDKRet.ERR_NOT_INIT;
        return u.loginSvr(svr, local, user, pwd);
    }

    public void logout() {
        IUAController u = ua();
        bLogined = false;
        mPocConnectState = -1;
        location_continue_stop();
        if (u != null) u.logoutSvr();
    }

    public int EnterP2PMode(String localAddr, String peerAddr, String localId) {
        IUAController u = ua();
        if (u == null) return TermSDKDef.SDKRet.ERR_NOT_INIT;
        return u.EnterP2PMode(localAddr, peerAddr, localId);
    }

    /**
     * Runs once after the first LOGIN event: takes the own ID, fills the lists and opens the
     * per-user stores.
     */
    public void loginOK() {
        bLogined = true;
        mPocConnectState = 0;
        IUAController u = ua();
        String id = u == null ? null : u.getLocalID();
        nTermIdSelf = TextUtils.isEmpty(id) ? cfg_userset_UserName : id;
        refreshTermList();
        refreshConfList();
        refreshPocGroupList();
        refreshMarshalList();
        refreshImGroupList();
        ITermInfo self = findTerm(nTermIdSelf);
        user_subtype_id = self == null ? "" : String.valueOf(self.getSubType());
        afterLogin();
    }

    /**
     * P2P mode sends no LOGIN event, so entering it counts as logged in.
     */
    public void loginOK_p2p() {
        bP2pMode = true;
        bLogined = true;
        mPocConnectState = 0;
        nTermIdSelf = cfg_userset_UserName;
        refreshTermList();
        user_subtype_id = PubUsingDef.USER_SUB_TYPE_P2P;
        afterLogin();
    }

    private void afterLogin() {
        LogFile.i(TAG, "login ok, self = " + nTermIdSelf + ", subtype = " + user_subtype_id + ", p2p = " + bP2pMode);
        ICSMainDbHelper.initDB(cfg_userset_UserName, cfg_userset_ServerIp, mContext);
        FWIMListener.onLogin(mContext, nTermIdSelf, im());
        BianChengController.getInstance().init();
        SystemMsgController.getInstance().init();
        EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_BROADCAST_RECEIVE_SUBTYPE, user_subtype_id));
        if (cfg_sw_keep_live && mContext != null) {
            Intent service = new Intent(mContext, KeepLiveService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) mContext.startForegroundService(service);
            else mContext.startService(service);
        }
        if (set_location_auto) location_continue_start();
        if (!bP2pMode) refreshHttpUserList();
    }

    /**
     * Fetches http://<server host>:<set_update_port>/OSS/ITerm/queryUser in the background.
     */
    private void refreshHttpUserList() {
        if (TextUtils.isEmpty(set_update_port) || TextUtils.isEmpty(cfg_userset_ServerIp)) return;
        final String url = "http://" + cfg_userset_ServerIp.split(":")[0] + ":" + set_update_port + "/OSS/ITerm/queryUser";
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection con = null;
                try {
                    con = (HttpURLConnection) new URL(url).openConnection();
                    con.setConnectTimeout(5000);
                    con.setReadTimeout(5000);
                    try (Reader r = new InputStreamReader(con.getInputStream(), StandardCharsets.UTF_8)) {
                        QueryUserBean bean = new Gson().fromJson(r, QueryUserBean.class);
                        if (bean != null && bean.getData() != null) list_httpUserList = bean.getData();
                    }
                } catch (IOException | JsonParseException e) {
                    LogFile.e(TAG, "queryUser " + url + ": " + e);
                } finally {
                    if (con != null) con.disconnect();
                }
            }
        }, "queryUser").start();
    }

    /**
     * 0 while the link to the server is up.
     */
    public int getPocConnectState() {
        return mPocConnectState;
    }

    // =============================================================== terminals

    private void refreshTermList() {
        IUAController u = ua();
        if (u == null) return;
        ITermInfo[] list = bP2pMode ? u.GetTermListInP2P(0) : u.getTermList(0);
        termList = list != null ? list : new ITermInfo[0];
    }

    private ITermInfo findTerm(String id) {
        ITermInfo[] list = termList;
        if (list == null || id == null) return null;
        for (ITermInfo t : list) {
            if (t != null && id.equals(t.getID())) return t;
        }
        return null;
    }

    public String getTermIdSelf() {
        return nTermIdSelf == null ? "" : nTermIdSelf;
    }

    public ITermInfo getTermInfo(String id) {
        IUAController u = ua();
        return u == null ? null : u.getTermInfo(id);
    }

    public String getTermInfoNickName(String id) {
        ITermInfo t = getTermInfo(id);
        return t == null ? null : t.getName();
    }

    public String getTermNickNameSelf() {
        ITermInfo t = findTerm(nTermIdSelf);
        if (t != null && !TextUtils.isEmpty(t.getName())) return t.getName();
        return cfg_userset_UserName;
    }

    // =============================================================== talk (1:1 and group talk)

    public int startTalkAudio(String termId) {
        IMediaController m = media();
        return m == null ? TermSDKDef.SDKRet.ERR_NOT_INIT : m.startTalk(termId, TermSDKDef.MediaType.MT_AUDIO, null, null);
    }

    public int startTalkVideo(String termId, View view) {
        IMediaController m = media();
        return m == null ? TermSDKDef.SDKRet.ERR_NOT_INIT
                : m.startTalk(termId, TermSDKDef.MediaType.MT_AUDIO | TermSDKDef.MediaType.MT_VIDEO, view, null);
    }

    public int stopTalkAudio(String termId) {
        IMediaController m = media();
        return m == null ? TermSDKDef.SDKRet.ERR_NOT_INIT : m.stopTalk(termId, TermSDKDef.MediaType.MT_AUDIO);
    }

    public int stopTalkVideo(String termId) {
        IMediaController m = media();
        return m == null ? TermSDKDef.SDKRet.ERR_NOT_INIT
                : m.stopTalk(termId, TermSDKDef.MediaType.MT_AUDIO | TermSDKDef.MediaType.MT_VIDEO);
    }

    public int answerTalkAudio(String termId, boolean accept) {
        IMediaController m = media();
        return m == null ? TermSDKDef.SDKRet.ERR_NOT_INIT : m.answerTalk(termId, TermSDKDef.MediaType.MT_AUDIO, null, accept);
    }

    public int answerTalkVideo(String termId, boolean accept) {
        IMediaController m = media();
        return m == null ? TermSDKDef.SDKRet.ERR_NOT_INIT
                : m.answerTalk(termId, TermSDKDef.MediaType.MT_AUDIO | TermSDKDef.MediaType.MT_VIDEO, null, accept);
    }

    public boolean isModePTT() {
        return m_mode_term_self_status == PubUsingDef.MODE_TERM_STATUS.MODE_PTT;
    }

    public boolean OnGetUsersetAutoAnswer() {
        return cfg_userset_AutoAnswer;
    }

    /**
     * Plays a ring tone from res/raw; the ID stays readable through getMediaId.
     */
    public synchronized void talkSoundStart(int rawResId, boolean loop) {
        talkSoundStop();
        mMediaId = rawResId;
        if (mContext == null) return;
        MediaPlayer mp = MediaPlayer.create(mContext, rawResId);
        if (mp == null) {
            LogFile.e(TAG, "talkSoundStart: cannot play " + rawResId);
            return;
        }
        mp.setLooping(loop);
        mp.setOnCompletionListener(mPlayCompletionListener);
        mp.start();
        mMediaPlayer = mp;
    }

    public synchronized void talkSoundStop() {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.stop();
            } catch (IllegalStateException e) {
                LogFile.e(TAG, "talkSoundStop: " + e);
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public int getMediaId() {
        return mMediaId;
    }

    public synchronized void setPlayCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mPlayCompletionListener = listener;
        if (mMediaPlayer != null) mMediaPlayer.setOnCompletionListener(listener);
    }

    // =============================================================== PTT groups and marshal groups

    public int pttStart(String groupId) {
        IPoCController p = poc();
        return p == null ? TermSDKDef.SDKRet.ERR_NOT_INIT : p.requestPTT(groupId, 0);
    }

    public int pttStop(String groupId, boolean force) {
        IPoCController p = poc();
        return p == null ? TermSDKDef.SDKRet.ERR_NOT_INIT : p.stopPTT(groupId, force);
    }

    public int pttExit(String groupId) {
        IPoCController p = poc();
        return p == null ? TermSDKDef.SDKRet.ERR_NOT_INIT : p.leavePTT(groupId);
    }

    public int answerPTTReq(String groupId, boolean accept) {
        IPoCController p = poc();
        return p == null ? TermSDKDef.SDKRet.ERR_NOT_INIT : p.answerPTTReq(groupId, accept);
    }

    public IPoCGroupInfo getPocInstance(String id) {
        IGroupController g = pocGroups();
        IGroupInfo info = g == null ? null : g.getGroupInfo(id);
        if (info instanceof IPoCGroupInfo) return (IPoCGroupInfo) info;
        IPoCGroupInfo[] list = pocGroupList;
        if (list != null && id != null) {
            for (IPoCGroupInfo p : list) {
                if (p != null && id.equals(p.getID())) return p;
            }
        }
        return null;
    }

    private void refreshPocGroupList() {
        IGroupController g = pocGroups();
        if (g == null) return;
        IGroupInfo[] list = g.getGroupList();
        if (list == null) {
            pocGroupList = null;
            return;
        }
        ArrayList<IPoCGroupInfo> out = new ArrayList<>();
        for (IGroupInfo i : list) {
            if (i instanceof IPoCGroupInfo) out.add((IPoCGroupInfo) i);
        }
        pocGroupList = out.toArray(new IPoCGroupInfo[0]);
    }

    /**
     * A PoC (voice) group, held by the server as a conference of type 8.
     */
    public IGroupInfo createGroup(String id, String name, String desp, String[] members) {
        IGroupController g = pocGroups();
        return g == null ? null : g.createGroup(id, name, desp, members);
    }

    public int setGroupInfo(String id, IGroupInfo info) {
        IGroupController g = pocGroups();
        if (g == null) return TermSDKDef.SDKRet.ERR_NOT_INIT;
        if (info != null && info.id == null) info.id = id;
        return g.setGroupInfo(info);
    }

    public int removeGroup(String id) {
        IGroupController g = pocGroups();
        return g == null ? TermSDKDef.SDKRet.ERR_NOT_INIT : g.removeGroup(id);
    }

    public String getTermAtendConf(String termId) {
        IConfController c = conf();
        return c == null ? null : c.getAttendConfId(termId);
    }

    public IGroupInfo createBianZuGroup(String id, String name, String desp, String[] members) {
        IGroupController g = marshal();
        return g == null ? null : g.createGroup(id, name, desp, members);
    }

    public int setBianZuGroupInfo(IGroupInfo info) {
        IGroupController g = marshal();
        return g == null ? TermSDKDef.SDKRet.ERR_NOT_INIT : g.setGroupInfo(info);
    }

    /**
     * The caller rebuilds its list from marshalList right after, so it is refreshed here.
     */
    public int removeBianZuGroup(String id) {
        IGroupController g = marshal();
        if (g == null) return TermSDKDef.SDKRet.ERR_NOT_INIT;
        int ret = g.removeGroup(id);
        refreshMarshalList();
        return ret;
    }

    private void refreshMarshalList() {
        IGroupController g = marshal();
        if (g != null) marshalList = g.getGroupList();
    }

    // =============================================================== conferences

    public IConfInstance getConfInstance(String id) {
        IConfController c = conf();
        return c == null || id == null ? null : c.getConfByID(id);
    }

    private void refreshConfList() {
        IConfController c = conf();
        if (c != null) confList = c.getConfList(0, null);
    }

    public IConfInstance createConf(int confType, String name, int mediaType, String desp, String pwd, String[] members) {
        IConfController c = conf();
        // ConfController's order: (confType, name, mediaType, desp, password, members, schedule)
        return c == null ? null : c.createConf(confType, name, mediaType, desp, pwd, members, null);
    }

    public int setConfInfo(String id, IConfController.IConfInfo info) {
        IConfInstance ci = getConfInstance(id);
        return ci == null ? TermSDKDef.SDKRet.ERR_ID_FIND_FAIL : ci.setConfInfo(info);
    }

    /**
     * Starts with this terminal as chairman and the default channel count.
     */
    public int startConf(String id) {
        IConfInstance ci = getConfInstance(id);
        return ci == null ? TermSDKDef.SDKRet.ERR_ID_FIND_FAIL : ci.start(null, 0);
    }

    public int stopConf(String id) {
        IConfInstance ci = getConfInstance(id);
        return ci == null ? TermSDKDef.SDKRet.ERR_ID_FIND_FAIL : ci.stop();
    }

    public int leaveConf(String id) {
        IConfInstance ci = getConfInstance(id);
        return ci == null ? TermSDKDef.SDKRet.ERR_ID_FIND_FAIL : ci.leave();
    }

    public int removeConf(String id) {
        IConfController c = conf();
        return c == null ? TermSDKDef.SDKRet.ERR_NOT_INIT : c.removeConf(id);
    }

    public int joinConfAudio(String id) {
        IConfInstance ci = getConfInstance(id);
        return ci == null ? TermSDKDef.SDKRet.ERR_ID_FIND_FAIL : ci.join(TermSDKDef.MediaType.MT_AUDIO);
    }

    public int joinConfVideo(String id) {
        IConfInstance ci = getConfInstance(id);
        return ci == null ? TermSDKDef.SDKRet.ERR_ID_FIND_FAIL
                : ci.join(TermSDKDef.MediaType.MT_AUDIO | TermSDKDef.MediaType.MT_VIDEO);
    }

    public int answerConf(String id, boolean accept, int mediaType) {
        IConfInstance ci = getConfInstance(id);
        return ci == null ? TermSDKDef.SDKRet.ERR_ID_FIND_FAIL : ci.answerConf(accept, mediaType, null);
    }

    public int addConfMember(String id, String[] ids) {
        IConfInstance ci = getConfInstance(id);
        return ci == null ? TermSDKDef.SDKRet.ERR_ID_FIND_FAIL : ci.addMember(ids, 0);
    }

    public int inviteMembers(String id, IMemberInfo[] members) {
        IConfInstance ci = getConfInstance(id);
        return ci == null ? TermSDKDef.SDKRet.ERR_ID_FIND_FAIL : ci.inviteMembers(members);
    }

    public int dropMembers(String id, IMemberInfo[] members) {
        IConfInstance ci = getConfInstance(id);
        return ci == null ? TermSDKDef.SDKRet.ERR_ID_FIND_FAIL : ci.dropMembers(members);
    }

    public int removeConfMember(String id, String[] ids) {
        IConfInstance ci = getConfInstance(id);
        return ci == null ? TermSDKDef.SDKRet.ERR_ID_FIND_FAIL : ci.removeMember(ids);
    }

    public int handup(String id, int mediaType) {
        IConfInstance ci = getConfInstance(id);
        return ci == null ? TermSDKDef.SDKRet.ERR_ID_FIND_FAIL : ci.hand(mediaType);
    }

    public int handdown(String id, int mediaType) {
        IConfInstance ci = getConfInstance(id);
        return ci == null ? TermSDKDef.SDKRet.ERR_ID_FIND_FAIL : ci.stopHand(mediaType);
    }

    public int setConfVideoSpeaker(String id, String memberId, int channel) {
        IConfInstance ci = getConfInstance(id);
        if (ci == null) return TermSDKDef.SDKRet.ERR_ID_FIND_FAIL;
        IMemberInfo m = ci.getMemberByID(memberId);
        if (m == null) return TermSDKDef.SDKRet.ERR_PARAM;  // a null member would clear the channel
        return ci.setChannelVideo(channel, m, 0, IConfController.SetChannelVideoFlag.NOFLAG);
    }

    public int removeConfVideoSpeaker(String id, int channel) {
        IConfInstance ci = getConfInstance(id);
        return ci == null ? TermSDKDef.SDKRet.ERR_ID_FIND_FAIL
                : ci.setChannelVideo(channel, null, 0, IConfController.SetChannelVideoFlag.NOFLAG);
    }

    /**
     * The channel showing memberId, or -1.
     */
    public int findMemInChannel(String id, String memberId) {
        IConfInstance ci = getConfInstance(id);
        if (ci == null || memberId == null) return -1;
        for (int ch = 0; ch < channelCount(ci); ch++) {
            IMemberInfo m = ci.getVideoChannel(ch, 0, 0);
            if (m != null && memberId.equals(m.getID()) && (m.getMediaState() & 1) != 0 && m.getMediaChannel() == ch) return ch;
        }
        return -1;
    }

    /**
     * The first channel that shows nobody, or -1.
     */
    public int findEmptyChannel(String id) {
        IConfInstance ci = getConfInstance(id);
        if (ci == null) return -1;
        for (int ch = 0; ch < channelCount(ci); ch++) {
            if (ci.getVideoChannel(ch, 0, 0) == null) return ch;
        }
        return -1;
    }

    // The video mix style (1, 4 or 9 panes) is the number of channels.
    private int channelCount(IConfInstance ci) {
        int style = ci.getVideoMixStyle(0);
        return style > 0 ? style : 1;
    }

    public int setConfAudioSpeaker(String id, String memberId) {
        IConfInstance ci = getConfInstance(id);
        if (ci == null) return TermSDKDef.SDKRet.ERR_ID_FIND_FAIL;
        return ci.setSpeaker(0, ci.getMemberByID(memberId), 0, 0);
    }

    public int removeConfAudioSpeaker(String id, String memberId) {
        IConfInstance ci = getConfInstance(id);
        if (ci == null) return TermSDKDef.SDKRet.ERR_ID_FIND_FAIL;
        return ci.removeSpeaker(ci.getMemberByID(memberId), 0, 0);
    }

    public int getConfVideoMixStyle(String id, int group) {
        IConfInstance ci = getConfInstance(id);
        return ci == null ? TermSDKDef.SDKRet.ERR_ID_FIND_FAIL : ci.getVideoMixStyle(group);
    }

    public int setConfVideoMixStyle(String id, int style, int group) {
        IConfInstance ci = getConfInstance(id);
        // ConfBase's order is (style, group)
        return ci == null ? TermSDKDef.SDKRet.ERR_ID_FIND_FAIL : ci.setVideoMixStyle(style, group);
    }

    // =============================================================== IM

    private static long msgId(String id) {
        try {
            return id == null || id.isEmpty() ? 0 : Long.parseLong(id);
        } catch (NumberFormatException e) {
            return 0;   // the SDK then makes an ID
        }
    }

    /**
     * msgType 0 one-to-one, 1 IM group, 10000 P2P. Returns the message ID, or <= 0 on failure.
     */
    public long sendTextMsg(String msgId, String from, String dest, String text, int msgType, Object cb, long sendTime, boolean offline) {
        IIMController i = im();
        return i == null ? TermSDKDef.SDKRet.ERR_NOT_INIT
                : i.sendTextMsg(msgId(msgId), from, dest, text, null, msgType, cb, sendTime, offline);
    }

    public long sendLocationMsg(String msgId, String from, String dest, String msg, String addr, double lat, double lon, double alt,
                                int msgType, Object cb, long sendTime, boolean offline) {
        IIMController i = im();
        // IMController's order: (msgID, from, dest, msg, addr, lat, lon, alt, msgType, userData, sendTime, offline)
        return i == null ? TermSDKDef.SDKRet.ERR_NOT_INIT
                : i.sendLocationMsg(msgId(msgId), from, dest, msg, addr, lat, lon, alt, msgType, cb, sendTime, offline);
    }

    /**
     * Uploads the file and sends the file message; progress and result come back to cb.
     */
    public long sendFile(String msgId, String from, String dest, String desp, int msgType, int fileType, String path,
                         int duration, CloudOperationCallback cb, long sendTime, boolean offline) {
        IIMController i = im();
        // IMController's order: (msgID, from, dest, desp, msgType, fileType, fileName, duration, userData, sendTime, offline)
        return i == null ? TermSDKDef.SDKRet.ERR_NOT_INIT
                : i.sendFile(msgId(msgId), from, dest, desp, msgType, fileType, path, duration, cb, sendTime, offline);
    }

    public long setMsgStatus(long msgId, String peer, int msgType, long status) {
        IIMController i = im();
        return i == null ? TermSDKDef.SDKRet.ERR_NOT_INIT : i.setMsgStatus(msgId, peer, msgType, status);
    }

    /**
     * Downloads the file of a received file message into savePath; progress and result come back
     * to cb. Returns < 0 on failure.
     */
    public long receiveFile(String msgId, int msgType, String fileName, String savePath, CloudOperationCallback cb) {
        IIMController i = im();
        return i == null ? TermSDKDef.SDKRet.ERR_NOT_INIT : i.startRecive(msgId(msgId), msgType, fileName, savePath, null, cb);
    }

    public IGroupInfo createImGroup(String id, String name, String desp, String[] members) {
        IGroupController g = imGroups();
        return g == null ? null : g.createGroup(id, name, desp, members);
    }

    public int setImGroupInfo(String id, IGroupInfo info) {
        IGroupController g = imGroups();
        if (g == null) return TermSDKDef.SDKRet.ERR_NOT_INIT;
        if (info != null && info.id == null) info.id = id;
        return g.setGroupInfo(info);
    }

    public int removeImGroup(String id) {
        IGroupController g = imGroups();
        return g == null ? TermSDKDef.SDKRet.ERR_NOT_INIT : g.removeGroup(id);
    }

    private void refreshImGroupList() {
        IGroupController g = imGroups();
        if (g != null) mImGroupList = g.getGroupList();
    }

    private int imMsgType(int group) {
        if (bP2pMode) return IIMController.IMMsgTranType.NonCentral_P2P;
        return group == 1 ? IIMController.IMMsgTranType.IMGroup : IIMController.IMMsgTranType.P2P;
    }

    /**
     * Deletes a row of the legacy message table (middleware.SwDBHelper).
     */
    public void DeleteHistoryMessage(long id, boolean group) throws IOException {
        if (mContext == null) return;
        try {
            SwDBHelper.getInstance(mContext).getWritableDatabase()
                    .delete(SwDBHelper.DICTIONARY_MSG_TABLE_NAME, "_id=?", new String[]{String.valueOf(id)});
        } catch (SQLException e) {
            throw new IOException(e);
        }
    }

    /**
     * Sets one column (an index of SwDBHelper.MSG_COLUMN.Msg, e.g. 8 transmitRatio, 13 skim) of
     * a row of the legacy message table.
     */
    public void UpdateHistoryMessage(long id, int column, String value, boolean group) {
        if (mContext == null || column <= 0 || column >= SwDBHelper.MSG_COLUMN.Msg.length) return;
        ContentValues cv = new ContentValues();
        cv.put(SwDBHelper.MSG_COLUMN.Msg[column], value);
        try {
            SwDBHelper.getInstance(mContext).getWritableDatabase()
                    .update(SwDBHelper.DICTIONARY_MSG_TABLE_NAME, cv, "_id=?", new String[]{String.valueOf(id)});
        } catch (SQLException e) {
            LogFile.e(TAG, "UpdateHistoryMessage " + id + ": " + e);   // ChatMsgViewAdapter's player calls it outside a try
        }
    }

    /**
     * Sends a failed message of the legacy chat list again, under a new message ID. The message
     * style says what it is: 102/104 voice, 103 image, 105 video, 106 file, else text (whose
     * getText() is the text; for the others it is the local file).
     */
    public void startProgress(ChatMsgEntity entity) throws IOException {
        int msgType = imMsgType(entity.getGroup() ? 1 : 0);
        int fileType;
        switch (entity.getMsgStyle()) {
            case 102:
            case 104: fileType = IIMController.IMFileType.AUDIO; break;
            case 103: fileType = IIMController.IMFileType.IMAGE; break;
            case 105: fileType = IIMController.IMFileType.VIDEO; break;
            case 106: fileType = IIMController.IMFileType.FILE; break;
            default:
                sendTextMsg("", "", entity.getPeer(), entity.getText(), msgType, null, 0, false);
                return;
        }
        if (entity.getText() == null || !new File(entity.getText()).isFile()) {
            throw new FileNotFoundException(entity.getText());
        }
        entity.setStartTransmit(true);
        sendFile("", "", entity.getPeer(), null, msgType, fileType, entity.getText(), 0, null, 0, false);
    }

    /**
     * Receives the file of message id again into app storage + localName (e.g.
     * "/vc3_save/image/a.jpg"). The SDK still knows where the file is from the message.
     */
    public void getFile(String url, String localName, long id, int group, String peer) {
        IIMController i = im();
        if (i == null || mContext == null || localName == null) return;
        File dest = new File(mContext.getExternalFilesDir(null), localName);
        File dir = dest.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) LogFile.e(TAG, "getFile: cannot create " + dir);
        int ret = i.startRecive(id, imMsgType(group), dest.getName(), dir == null ? "" : dir.getPath(), null, null);
        LogFile.i(TAG, "getFile " + url + " -> " + dest + " from " + peer + ", ret = " + ret);
    }

    /**
     * Stops the transfer of message id, either way. False when it was stopped (the caller then
     * resets the message's progress), true when no transfer of it was running.
     */
    public boolean stopFileTransmit(long id, int group, String peer) {
        IIMController i = im();
        if (i == null) return true;
        boolean stopped = i.cancelRecive(id) == 0 | i.cancelSend(id) == 0;
        return !stopped;
    }

    // =============================================================== camera, video, audio

    /**
     * With float capture on, clearing the camera view hands the camera back to the float surface.
     */
    public int setCameraView(View view) {
        IVideoController v = vid();
        if (v == null) return TermSDKDef.SDKRet.ERR_NOT_INIT;
        if (view == null && cfg_sw_capture_float_surface && mCameraFloatView != null) view = mCameraFloatView;
        return v.setCameraView(view);
    }

    /**
     * Unbinds the camera unconditionally, so that the next setCameraView restarts it.
     */
    public int setCameraViewForceNULL() {
        IVideoController v = vid();
        return v == null ? TermSDKDef.SDKRet.ERR_NOT_INIT : v.setCameraView(null);
    }

    public int setMainView(View view) {
        IVideoController v = vid();
        return v == null ? TermSDKDef.SDKRet.ERR_NOT_INIT : v.setMainView(view);
    }

    public int setDisplayView(View[] views) {
        IVideoController v = vid();
        return v == null ? TermSDKDef.SDKRet.ERR_NOT_INIT : v.setDisplayView(views);
    }

    public int setNetCapView(View view) {
        IVideoController v = vid();
        return v == null ? TermSDKDef.SDKRet.ERR_NOT_INIT : v.setNetCapView(view);
    }

    public int restartCamera() {
        IVideoController v = vid();
        return v == null ? TermSDKDef.SDKRet.ERR_NOT_INIT : v.restartCamera(v.getVideoCapDev());
    }

    private int selectCamera(int index) {
        IVideoController v = vid();
        if (v == null) return TermSDKDef.SDKRet.ERR_NOT_INIT;
        int ret = v.setVideoCapDev(index == CAMERA_NET ? NET_CAMERA_ID : String.valueOf(index));
        if (ret == 0) mCurCameraIndex = index;
        return ret;
    }

    /**
     * Toggles between the back and the front camera (from net capture: the back one).
     */
    public int switchCamera() {
        return selectCamera(mCurCameraIndex == CAMERA_BACK ? CAMERA_FRONT : CAMERA_BACK);
    }

    /**
     * Applies sw_video_camera: set_video_camera_front, _back or _net (with the sw_netcap_* device).
     */
    public int setDefaultCamera() {
        IVideoController v = vid();
        if (v == null) return TermSDKDef.SDKRet.ERR_NOT_INIT;
        if ("set_video_camera_net".equals(sw_video_camera)) {
            int sep = sw_netcap_url.indexOf("://");
            String proto = sep > 0 ? sw_netcap_url.substring(0, sep) : "rtsp";
            v.setNetCapDevParam(true, proto, sw_netcap_url, sw_netcap_username, sw_netcap_pwd, sw_netcap_channel);
            return selectCamera(CAMERA_NET);
        }
        return selectCamera("set_video_camera_front".equals(sw_video_camera) ? CAMERA_FRONT : CAMERA_BACK);
    }

    /**
     * Derives size, frame rate and bandwidth from the three quality settings and applies them.
     * The size is read as "WxH" or by its height (1080, 720, 480, 360, 288, 240), e.g.
     * "set_video_quality_720P"; fps and bandwidth (kbit/s) are the last number of their value.
     */
    public int setVideoQuality() {
        int[] size = parseVideoSize(cfg_sw_video_quality);
        cfg_sw_video_width = size[0];
        cfg_sw_video_height = size[1];
        int fps = lastNumber(sw_video_encoder_fps, 25);
        int bandwidth = lastNumber(sw_video_encoder_speed, 1024);
        IVideoController v = vid();
        return v == null ? TermSDKDef.SDKRet.ERR_NOT_INIT : v.setVideoParam(size[0], size[1], fps, bandwidth);
    }

    static int[] parseVideoSize(String quality) {
        Matcher m = Pattern.compile("(\\d+)\\s*[xX*]\\s*(\\d+)").matcher(quality == null ? "" : quality);
        if (m.find()) {
            int w = parseInt(m.group(1), 0), h = parseInt(m.group(2), 0);
            if (w > 0 && h > 0) return new int[]{w, h};
        }
        switch (lastNumber(quality, 720)) {
            case 1080: return new int[]{1920, 1080};
            case 480: return new int[]{640, 480};
            case 360: return new int[]{640, 360};
            case 288: return new int[]{352, 288};
            case 240: return new int[]{320, 240};
            default: return new int[]{1280, 720};
        }
    }

    public int enableBandAutoAdjust() {
        IVideoController v = vid();
        return v == null ? TermSDKDef.SDKRet.ERR_NOT_INIT : v.enableBandAutoAdjust(cfg_sw_band_auto_adjust);
    }

    /**
     * The preferred codec gets priority 1, the other 0.
     */
    public int enablePriorityH265() {
        IVideoController v = vid();
        if (v == null) return TermSDKDef.SDKRet.ERR_NOT_INIT;
        v.SetCodecPriority(TermSDKDef.VideoCodec.CODEC_H264, sw_priority_h265 ? 0 : 1);
        return v.SetCodecPriority(TermSDKDef.VideoCodec.CODEC_H265, sw_priority_h265 ? 1 : 0);
    }

    /**
     * sw_audio_codec names the preferred codec by its end: 711 (PCMU), aac, 729, amr or opus.
     */
    public int setAudioCodecPriority() {
        IAudioController a = aud();
        if (a == null) return TermSDKDef.SDKRet.ERR_NOT_INIT;
        String s = sw_audio_codec == null ? "" : sw_audio_codec.toLowerCase();
        int preferred = s.endsWith("aac") ? TermSDKDef.AudioCodec.CODEC_AAC
                : s.endsWith("729") ? TermSDKDef.AudioCodec.CODEC_G729
                : s.endsWith("amr") ? TermSDKDef.AudioCodec.CODEC_AMR
                : s.endsWith("opus") ? TermSDKDef.AudioCodec.CODEC_OPUS
                : TermSDKDef.AudioCodec.CODEC_PCMU;
        int ret = 0;
        for (int codec : new int[]{TermSDKDef.AudioCodec.CODEC_PCMU, TermSDKDef.AudioCodec.CODEC_AAC,
                TermSDKDef.AudioCodec.CODEC_G729, TermSDKDef.AudioCodec.CODEC_AMR, TermSDKDef.AudioCodec.CODEC_OPUS}) {
            int r = a.SetCodecPriority(codec, codec == preferred ? 1 : 0);
            if (codec == preferred) ret = r;
        }
        return ret;
    }

    /**
     * cfg_sw_fec_value is the expected packet loss in percent, for video and audio.
     */
    public int setFecValue() {
        IVideoController v = vid();
        IAudioController a = aud();
        if (v == null || a == null) return TermSDKDef.SDKRet.ERR_NOT_INIT;
        a.setAudioFEC(cfg_sw_fec_value);
        return v.setVideoFEC(cfg_sw_fec_value);
    }

    /**
     * cfg_sw_smooth_value is the send-rate headroom in percent: 25 sends at 1.25 times the rate.
     */
    public int setSmoothValue() {
        IVideoController v = vid();
        return v == null ? TermSDKDef.SDKRet.ERR_NOT_INIT : v.setVideoSmoothSend(1.0f + cfg_sw_smooth_value / 100.0f);
    }

    private void applyMediaSettings() {
        setDefaultCamera();
        setVideoQuality();
        enableBandAutoAdjust();
        enablePriorityH265();
        setAudioCodecPriority();
        setFecValue();
        setSmoothValue();
    }

    public int snapshot(String termId, String path, Object param, Object userData) {
        IVideoController v = vid();
        return v == null ? TermSDKDef.SDKRet.ERR_NOT_INIT : v.snapshot(termId, path, param, userData);
    }

    public int startPreviewVideo(String termId, View view) {
        IMediaController m = media();
        return m == null ? TermSDKDef.SDKRet.ERR_NOT_INIT : m.startPreview(termId, TermSDKDef.MediaType.MT_VIDEO, view, null);
    }

    public int stopPreviewVideo(String termId) {
        IMediaController m = media();
        return m == null ? TermSDKDef.SDKRet.ERR_NOT_INIT : m.stopPreview(termId, TermSDKDef.MediaType.MT_VIDEO);
    }

    public long startRecord(String addr, int mediaType, String path) {
        IMediaController m = media();
        return m == null ? TermSDKDef.SDKRet.ERR_NOT_INIT : m.startRecord(addr, mediaType, path, null, null);
    }

    public long startRecordEx(String termId, int mediaType, int recTaskType, String recTag, boolean useMRS, String path) {
        IMediaController m = media();
        return m == null ? TermSDKDef.SDKRet.ERR_NOT_INIT
                : m.startRecordEx(termId, mediaType, recTaskType, recTag, useMRS, path, null, null);
    }

    public int stopRecord(long taskId) {
        IMediaController m = media();
        return m == null ? TermSDKDef.SDKRet.ERR_NOT_INIT : m.stopRecord(taskId);
    }

    /**
     * act is an IUAController.PTZCmd value (0 stop, 1 left, 2 right, 3 up, 4 down, 5/6 zoom).
     */
    public int ptzControl(String termId, int act, int param) {
        IUAController u = ua();
        // UAController's order: (termID, devNo, act, param, stepmode)
        return u == null ? TermSDKDef.SDKRet.ERR_NOT_INIT : u.ptzControl(termId, 0, act, param, false);
    }

    public void setAudioMute(boolean mute) {
        IAudioController a = aud();
        if (a != null) a.setAudioMute(mute);
    }

    public boolean getAudioMute() {
        IAudioController a = aud();
        return a != null && a.getAudioMute();
    }

    public void setAudioPlayMute(boolean mute) {
        IAudioController a = aud();
        if (a != null) a.setAudioPlayMute(mute);
    }

    public boolean getAudioPlayMute() {
        IAudioController a = aud();
        return a != null && a.getAudioPlayMute();
    }

    /**
     * Hands-free is the speaker (2); off is the handset (1).
     */
    public int setAudioHandsFree(boolean on) {
        IAudioController a = aud();
        return a == null ? TermSDKDef.SDKRet.ERR_NOT_INIT : a.setAudioOutDev(on ? 2 : 1);
    }

    public boolean getAudioHandsFree() {
        IAudioController a = aud();
        return a != null && a.getCurAudioOutDevType() == 2;
    }

    public int mixAudio(int on) {
        bMixAudio = on == 1;
        IAudioController a = aud();
        return a == null ? TermSDKDef.SDKRet.ERR_NOT_INIT : a.MixAudio(on);
    }

    // =============================================================== location

    /**
     * Takes a fix every sw_location_time_segment seconds (GPS and network) in the coordinate
     * system of sw_location_system and reports it to the SDK.
     */
    public void location_continue_start() {
        location_continue_stop();
        if (mContext == null) return;
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) return;
        long period = Math.max(1, parseInt(sw_location_time_segment, 5)) * 1000L;
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(android.location.Location location) {
                onLocationFix(location);
            }
        };
        mLocationManager = lm;
        mLocationListener = listener;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (lm.isProviderEnabled(provider)) {
                    lm.requestLocationUpdates(provider, period, 0, listener, Looper.getMainLooper());
                }
            } catch (SecurityException | IllegalArgumentException e) {
                LogFile.e(TAG, "location " + provider + ": " + e);
            }
        }
    }

    public void location_continue_stop() {
        if (mLocationManager != null && mLocationListener != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }
        mLocationManager = null;
        mLocationListener = null;
    }

    private void onLocationFix(android.location.Location fix) {
        double lat = fix.getLatitude(), lon = fix.getLongitude();
        if (sw_location_system != null && sw_location_system.contains("BD09")) {
            LatLng bd = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(new LatLng(lat, lon)).convert();
            if (bd != null) {
                lat = bd.latitude;
                lon = bd.longitude;
            }
        }
        mLatitude = lat;
        mLongitude = lon;
        mAltitude = fix.getAltitude();
        IUAController u = ua();
        if (u != null) u.setLocation(currentLocation(fix.getTime()));
    }

    private IUAController.Location currentLocation(long time) {
        IUAController.Location loc = new IUAController.Location();
        loc.latitude = mLatitude;
        loc.longitude = mLongitude;
        loc.altitude = mAltitude;
        loc.update_time = time;
        return loc;
    }

    /**
     * The best own position known: the last fix, else what the SDK holds. Never null.
     */
    public IUAController.Location ForceGetAvailableLocation() {
        if (mLatitude != 0 || mLongitude != 0) return currentLocation(System.currentTimeMillis());
        IUAController u = ua();
        IUAController.Location loc = u == null ? null : u.getLocation();
        return loc != null ? loc : new IUAController.Location();
    }

    // =============================================================== hot keys

    public int getPTTKey() {
        return mPttKey;
    }

    public void setPTTKey(int keyCode) {
        mPttKey = keyCode;
        putInt(KEY_PTT_KEY, keyCode);
    }

    public boolean getPttKeyState() {
        return mPttKeyState;
    }

    public void setPttKeyState(boolean capturing) {
        mPttKeyState = capturing;
    }

    public String getPTTBindId() {
        return mPttBindId;
    }

    public void setPTTBindId(String groupId) {
        mPttBindId = groupId == null ? "" : groupId;
        putString(KEY_PTT_BIND_ID, mPttBindId);
    }

    public int getVoiceCallKey() {
        return mVoiceCallKey;
    }

    public void setVoiceCallKey(int keyCode) {
        mVoiceCallKey = keyCode;
        putInt(KEY_VOICE_CALL_KEY, keyCode);
    }

    public boolean getVoiceCallKeyState() {
        return mVoiceCallKeyState;
    }

    public void setVoiceCallKeyState(boolean capturing) {
        mVoiceCallKeyState = capturing;
    }

    public String geVoiceCallBindId() {
        return mVoiceCallBindId;
    }

    public void setVoiceCallBindId(String termId) {
        mVoiceCallBindId = termId == null ? "" : termId;
        putString(KEY_VOICE_CALL_BIND_ID, mVoiceCallBindId);
    }

    public int getVideoRecordKey() {
        return mVideoRecordKey;
    }

    public void setVideoRecordKey(int keyCode) {
        mVideoRecordKey = keyCode;
        putInt(KEY_VIDEO_RECORD_KEY, keyCode);
    }

    public boolean getVideoRecordKeyState() {
        return mVideoRecordKeyState;
    }

    public void setVideoRecordKeyState(boolean capturing) {
        mVideoRecordKeyState = capturing;
    }

    public int getCriticalInfoKey() {
        return mCriticalInfoKey;
    }

    public void setCriticalInfoKey(int keyCode) {
        mCriticalInfoKey = keyCode;
        putInt(KEY_CRITICAL_INFO_KEY, keyCode);
    }

    public boolean getCriticalInfoKeyState() {
        return mCriticalInfoKeyState;
    }

    public void setCriticalInfoKeyState(boolean capturing) {
        mCriticalInfoKeyState = capturing;
    }

    /**
     * False when the key already serves one of the four functions.
     */
    public boolean keycodeAvailableJudge(int keyCode) {
        return keyCode != mPttKey && keyCode != mVoiceCallKey && keyCode != mVideoRecordKey && keyCode != mCriticalInfoKey;
    }

    /**
     * On the group dispatch screen the key talks in the bound group; elsewhere it opens that
     * screen on the bound group with the key held (ending an audio talk first).
     */
    public void onResPTTKeyPressedDown(int keyCode) {
        SwMyCallbackActivity cb = mCallbackActivity;
        String bindId = getPTTBindId();
        if (cb instanceof GroupDispatchActivity) {
            cb.onMyLogicEvent(SwMyCallbackActivity.MyLogicEventType.FromLocalLayer, GroupDispatchActivity.MSG_PTT_KEYCODE_DOWN, bindId);
            return;
        }
        if (TextUtils.isEmpty(bindId)) return;
        if (cb instanceof TalkActivity) {
            cb.onMyLogicEvent(SwMyCallbackActivity.MyLogicEventType.FromSubLayer, TalkActivity.FORCE_CLOSE_TALK, null);
        }
        Bundle b = new Bundle();
        b.putInt("nModeState", PubUsingDef.CallingType.VC3_PTT_ACTIVITE);
        b.putString("nConfID", bindId);
        b.putBoolean("isPTTBroadcastPressedDown", true);
        startScreen(GroupDispatchActivity.class, b);
    }

    public void onResPTTKeyPressedUp(int keyCode) {
        SwMyCallbackActivity cb = mCallbackActivity;
        if (cb instanceof GroupDispatchActivity) {
            cb.onMyLogicEvent(SwMyCallbackActivity.MyLogicEventType.FromLocalLayer, GroupDispatchActivity.MSG_PTT_KEYCODE_UP, getPTTBindId());
        }
    }

    /**
     * Calls the bound terminal (voice) when idle.
     */
    public void onResVoiceCallKeyPressedDown(int keyCode) {
        String id = geVoiceCallBindId();
        if (TextUtils.isEmpty(id) || id.equals(getTermIdSelf())
                || m_mode_term_self_status != PubUsingDef.MODE_TERM_STATUS.MODE_IDLE) return;
        Bundle b = new Bundle();
        b.putInt("nModeState", PubUsingDef.CallingType.VC3_TALKCALLING_ACTIVITE);
        b.putString("nTermID", id);
        b.putInt("nTalkType", PubUsingDef.TalkType.TALK_TYPE_AUDIO);
        startScreen(CallingActivity.class, b);
    }

    /**
     * Opens the recording screen recording at once, when idle.
     */
    public void onResVideoRecordKeyPressedDown(int keyCode) {
        if (m_mode_term_self_status != PubUsingDef.MODE_TERM_STATUS.MODE_IDLE) return;
        Bundle b = new Bundle();
        b.putBoolean("bInstantStart", true);
        startScreen(VideoRecordLong.class, b);
    }

    /**
     * Enters critical mode: the open talk or conference screens end their session.
     */
    public void onResCriticalInfoKeyPressedDown(int keyCode) {
        LogFile.i(TAG, "critical info key " + keyCode);
        EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_BROADCAST_CRITICAL_MODE_BEGIN, ""));
    }

    // =============================================================== mesh radio

    public int SetMeshIP(int idx, String ip, String ipBackup, String user, String pwd) {
        IMeshController mc = mesh();
        return mc == null ? TermSDKDef.SDKRet.ERR_NOT_INIT : mc.SetIP(idx, ip, ipBackup, user, pwd);
    }

    public int GetMeshGlobalConfig() {
        IMeshController mc = mesh();
        return mc == null ? TermSDKDef.SDKRet.ERR_NOT_INIT : mc.GetGlobalConfig();
    }

    public int GetMeshChannelConfig(int channel) {
        IMeshController mc = mesh();
        return mc == null ? TermSDKDef.SDKRet.ERR_NOT_INIT : mc.GetChannelConfig(channel);
    }

    public int SwitchMeshChannel(int channel) {
        IMeshController mc = mesh();
        IMeshController.IDevMgr dm = mc == null ? null : mc.GetDevMgr();
        return dm == null ? TermSDKDef.SDKRet.ERR_NOT_INIT : dm.switchChannel(channel);
    }

    private IMeshController.IChannelInfo meshChannel(int pos) {
        IMeshController mc = mesh();
        IMeshController.IDevMgr dm = mc == null ? null : mc.GetDevMgr();
        if (dm == null || dm.channelInfo == null || pos < 0 || pos >= dm.channelInfo.length) return null;
        return dm.channelInfo[pos];
    }

    public int setMeshModOnOff(int pos, boolean on) {
        IMeshController.IChannelInfo ch = meshChannel(pos);
        return ch == null ? TermSDKDef.SDKRet.ERR_PARAM : ch.setModOnOff(on);
    }

    public int setMeshCentreFreq(int pos, float mhz) {
        IMeshController.IChannelInfo ch = meshChannel(pos);
        return ch == null ? TermSDKDef.SDKRet.ERR_PARAM : ch.setCentreFreq(mhz);
    }

    public int setMeshChanBandwidth(int pos, int bandwidthIndex) {
        IMeshController.IChannelInfo ch = meshChannel(pos);
        return ch == null ? TermSDKDef.SDKRet.ERR_PARAM : ch.setChanBandwidth(bandwidthIndex);
    }

    // =============================================================== screen helpers

    public void onSetScreenWidth(int px) {
        mScreenWidth = px;
    }

    public void onSetScreenHeight(int px) {
        mScreenHeight = px;
    }

    public int onGetScreenWidth() {
        return mScreenWidth;
    }

    public int onGetScreenHeight() {
        return mScreenHeight;
    }

    public int dip2px(float dp) {
        Resources res = mContext != null ? mContext.getResources() : Resources.getSystem();
        return (int) (dp * res.getDisplayMetrics().density + 0.5f);
    }

    /**
     * Shows a small always-on-top surface that keeps the camera capturing while no call screen
     * shows it (needs the overlay permission).
     */
    public void showFloatingWindow() {
        if (mCameraFloatView != null || mContext == null) return;
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) return;
        SurfaceView view = new SurfaceView(mContext);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(dip2px(96), dip2px(128),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.TOP | Gravity.END;
        try {
            wm.addView(view, lp);
        } catch (RuntimeException e) {  // no overlay permission
            LogFile.e(TAG, "showFloatingWindow: " + e);
            return;
        }
        mCameraFloatView = view;
        setCameraView(view);
    }

    private void removeFloatingWindow() {
        View view = mCameraFloatView;
        mCameraFloatView = null;
        if (view == null || mContext == null) return;
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) wm.removeView(view);
    }

    // =============================================================== SDK events

    /**
     * Passes an SDK event to the current screen. The talk screens cast every event to
     * MediaEventInfo, so they get media events only.
     */
    private void forward(int code, Object info) {
        SwMyCallbackActivity cb = mCallbackActivity;
        if (cb == null) return;
        if ((cb instanceof TalkActivity || cb instanceof TalkGroupActivity) && !(info instanceof MediaEventInfo)) return;
        cb.onMyLogicEvent(SwMyCallbackActivity.MyLogicEventType.FromSubLayer, code, info);
    }

    private void startScreen(Class<?> screen, Bundle extras) {
        if (mContext == null) return;
        Intent intent = new Intent(mContext, screen);
        intent.putExtras(extras);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @Override
    public void onUAEvent(int iEvent, TermSDKDef.EventInfo pInfo) {
        LogFile.i(TAG, "onUAEvent " + iEvent);
        switch (iEvent) {
            case IUAController.UAEventCode.LOGIN:
            case IUAController.UAEventCode.CMS_AVAILABLE:
                mPocConnectState = 0;
                if (bLogined) refreshTermList();    // back after a drop
                break;
            case IUAController.UAEventCode.LOGOUT:
            case IUAController.UAEventCode.CMS_UNAVAILABLE:
                mPocConnectState = -1;
                break;
            case IUAController.UAEventCode.NODE_UPDATED:
            case IUAController.UAEventCode.NODE_CHANGE:
                refreshTermList();
                break;
            default:
                break;
        }
        forward(iEvent, pInfo);
    }

    @Override
    public void onMediaEvent(int iEvent, TermSDKDef.EventInfo pInfo) {
        LogFile.i(TAG, "onMediaEvent " + iEvent);
        final MediaEventInfo info = pInfo instanceof MediaEventInfo ? (MediaEventInfo) pInfo : null;
        if (info != null && info.msgFrom != null) {
            switch (iEvent) {
                case IMediaController.MediaEventCode.START_TALK_REQ:
                    onTalkRequest(info);
                    break;
                case IMediaController.MediaEventCode.START_TALK_RESP:
                    if (info.acceptResp && m_talk_calling_list.contains(info.msgFrom) && !m_talk_peer_list.contains(info.msgFrom)) {
                        m_talk_peer_list.add(info.msgFrom);
                    }
                    break;
                case IMediaController.MediaEventCode.STOP_TALK_REQ:
                case IMediaController.MediaEventCode.CANCEL_TALK_REQ:
                    m_talk_peer_list.remove(info.msgFrom);
                    break;
                case IMediaController.MediaEventCode.START_PREVIEW_REQ:     // another terminal watches this one
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            IMediaController m = media();
                            if (m != null) m.answerPreview(info.msgFrom, info.mediaType, true);
                        }
                    });
                    break;
                case IMediaController.MediaEventCode.START_PREVIEWED_REQ:   // another terminal shows itself here
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            IMediaController m = media();
                            if (m != null) m.answerPreviewed(info.msgFrom, info.mediaType, true);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
        forward(iEvent, pInfo);
    }

    /**
     * An incoming talk opens the calling screen (mode 3). A break-in call is answered there at
     * once; while another calling screen is open the call is refused.
     */
    private void onTalkRequest(final MediaEventInfo info) {
        final boolean video = (info.mediaType & TermSDKDef.MediaType.MT_VIDEO) != 0;
        if (SysApplication.getInstance().hasActiveActivity()) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (video) answerTalkVideo(info.msgFrom, false);
                    else answerTalkAudio(info.msgFrom, false);
                }
            });
            return;
        }
        if (info.iMsg == 1) m_sForceCallID = info.msgFrom;
        Bundle b = new Bundle();
        b.putInt("nModeState", PubUsingDef.CallingType.VC3_TALKCALLING_PASSIVE);
        b.putString("nTermID", info.msgFrom);
        b.putInt("nTalkType", video ? PubUsingDef.TalkType.TALK_TYPE_VIDEO : PubUsingDef.TalkType.TALK_TYPE_AUDIO);
        startScreen(CallingActivity.class, b);
    }

    @Override
    public void onConfEvent(int iEvent, TermSDKDef.EventInfo pInfo) {
        LogFile.i(TAG, "onConfEvent " + iEvent);
        if (iEvent == IConfController.ConfEventCode.LIST_UPDATED) {
            refreshConfList();
        } else if (iEvent == IConfController.ConfEventCode.INVITE && pInfo instanceof IConfController.ConfEventInfo) {
            onConfInvite((IConfController.ConfEventInfo) pInfo);
        }
        forward(iEvent, pInfo);
    }

    /**
     * A conference invite opens the calling screen (mode 9); an insert is answered there at once.
     */
    private void onConfInvite(IConfController.ConfEventInfo info) {
        IConfController.IConfInfo ci = info.conf == null ? null : info.conf.getConfInfo();
        if (ci == null || ci.getID() == null) return;
        final String confId = ci.getID();
        final int mediaType = info.mediaType;
        if (SysApplication.getInstance().hasActiveActivity()) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    answerConf(confId, false, mediaType);
                }
            });
            return;
        }
        if (info.iMsg == 1) m_sForceConfID = confId;
        Bundle b = new Bundle();
        b.putInt("nModeState", PubUsingDef.CallingType.VC3_STARTCONF_PASSIVE);
        b.putString("nConfID", confId);
        b.putInt("nConfType", ci.getConfType());
        b.putInt("nTalkType", (mediaType & TermSDKDef.MediaType.MT_VIDEO) != 0
                ? PubUsingDef.TalkType.TALK_TYPE_VIDEO : PubUsingDef.TalkType.TALK_TYPE_AUDIO);
        startScreen(CallingActivity.class, b);
    }

    @Override
    public void onPoCEvent(int iEvent, TermSDKDef.EventInfo pInfo) {
        LogFile.i(TAG, "onPoCEvent " + iEvent);
        switch (iEvent) {
            case IPoCController.PoCEventCode.LIST_UPDATED:
            case IPoCController.PoCEventCode.INFO_CHANGED:
            case IPoCController.PoCEventCode.MEMBER_COUNT_CHANGED:
            case IPoCController.PoCEventCode.MEMBER_STATUS_CHANGED:
                refreshPocGroupList();
                break;
            case IPoCController.PoCEventCode.REQUEST_PTT:
                if (!(mCallbackActivity instanceof GroupDispatchActivity) && pInfo instanceof IPoCController.PoCEventInfo) {
                    onPttRequest(((IPoCController.PoCEventInfo) pInfo).groupID);
                    return;
                }
                break;
            default:
                break;
        }
        forward(iEvent, pInfo);
    }

    /**
     * A PTT request while the group dispatch screen is closed, with that screen's rules: refused
     * when the PTT key is bound to another group or this terminal attends another conference;
     * otherwise accepted and the screen opened as member (mode 11).
     */
    private void onPttRequest(final String groupId) {
        if (TextUtils.isEmpty(groupId)) return;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                String bindId = getPTTBindId();
                String attending = getTermAtendConf(getTermIdSelf());
                if ((!TextUtils.isEmpty(bindId) && !bindId.equals(groupId))
                        || (!TextUtils.isEmpty(attending) && !attending.equals(groupId))) {
                    answerPTTReq(groupId, false);
                    return;
                }
                answerPTTReq(groupId, true);
                Bundle b = new Bundle();
                b.putInt("nModeState", PubUsingDef.CallingType.VC3_PTT_PASSIVE);
                b.putString("nConfID", groupId);
                startScreen(GroupDispatchActivity.class, b);
            }
        });
    }

    @Override
    public void onMarshalEvent(int iEvent, TermSDKDef.EventInfo pInfo) {
        refreshMarshalList();
        forward(iEvent, pInfo);
    }

    @Override
    public void onIMEvent(int iEvent, TermSDKDef.EventInfo pInfo) {
        LogFile.i(TAG, "onIMEvent " + iEvent);
        IIMController.IMEventInfo info = pInfo instanceof IIMController.IMEventInfo ? (IIMController.IMEventInfo) pInfo : null;
        CloudOperationCallback cb = info != null && info.param instanceof CloudOperationCallback ? (CloudOperationCallback) info.param : null;
        switch (iEvent) {
            case IIMController.IMEventCode.MSG_SEND_FAIL:
                if (cb != null) cb.onError("" + info.iMsg);
                break;
            case IIMController.IMEventCode.FILE_TRANS_RATE:
                if (cb != null) cb.onProgress(info.iMsg);
                break;
            case IIMController.IMEventCode.FILE_TRANS_END:
                if (cb != null) {
                    if (info.iMsg == 0) cb.onSuccess(info.msg);
                    else cb.onError("" + info.iMsg);
                }
                break;
            case IIMController.IMEventCode.GROUP_ADD:
            case IIMController.IMEventCode.GROUP_REMOVE:
            case IIMController.IMEventCode.GROUP_INFO_CHANGE:
                refreshImGroupList();
                break;
            default:
                break;
        }
        FWIMListener.onIMEvent(iEvent, pInfo);
        forward(iEvent, pInfo);
    }

    @Override
    public void onConfigEvent(int iEvent, TermSDKDef.EventInfo pInfo) {
        forward(iEvent, pInfo);
    }

    @Override
    public void onMapEvent(int iEvent, TermSDKDef.EventInfo pInfo) {
        forward(iEvent, pInfo);
    }

    @Override
    public void onAppStateEvent(int iEvent, TermSDKDef.EventInfo pInfo) {
        forward(iEvent, pInfo);
    }

    @Override
    public void onVideoEvent(int iEvent, TermSDKDef.EventInfo pInfo) {
        forward(iEvent, pInfo);
    }

    @Override
    public void onAudioEvent(int iEvent, TermSDKDef.EventInfo pInfo) {
        forward(iEvent, pInfo);
    }

    // =============================================================== helpers

    private static int parseInt(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static int lastNumber(String s, int def) {
        Matcher m = Pattern.compile("(\\d+)(?!.*\\d)").matcher(s == null ? "" : s);
        return m.find() ? parseInt(m.group(1), def) : def;
    }
}
