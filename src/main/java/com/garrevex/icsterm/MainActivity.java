package com.garrevex.icsterm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garrevex.icsterm.chat.MsgActivity;
import com.garrevex.icsterm.def.EventBusMessage;
import com.garrevex.icsterm.def.EventMsg;
import com.garrevex.icsterm.def.PubUsingDef;
import com.garrevex.icsterm.tools.utils.LogFile;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Main screen after login (task root: closing it ends the app through CrashApplication). It leads
 * to every screen that nothing else starts, shows the own account, subtype and link state, and
 * handles the app-wide EventBus messages 112 (exit) and 115 (subtype changed). KeepLiveService is
 * started by swSystemConfigure after login when sw_keep_live is set.
 */
public class MainActivity extends SwMyCallbackActivity implements View.OnClickListener {

    private TextView tv_main_user;
    private TextView tv_main_state;

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what != 1) return false;
            EventMsg em = (EventMsg) msg.obj;
            switch (em.eventCode) {
                case 12288: // 登录（含断线重连）
                    updateState(true);
                    break;
                case 12290: // 登出/掉线
                    updateState(false);
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) return; // 未登录
        setContentView(R.layout.activity_main);
        tv_main_user = findViewById(R.id.tv_main_user);
        tv_main_state = findViewById(R.id.tv_main_state);
        int[] ids = {R.id.btn_main_contacts, R.id.btn_main_dial_plate, R.id.btn_main_video_conf,
                R.id.btn_main_group_dispatch, R.id.btn_main_video_surveil, R.id.btn_main_video_record,
                R.id.btn_main_messages, R.id.btn_main_settings};
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
        String name = sc.getTermNickNameSelf();
        String id = sc.getTermIdSelf();
        tv_main_user.setText(TextUtils.isEmpty(name) || name.equals(id) ? id : name + "(" + id + ")");
        updateState(sc.getPocConnectState() == 0);
        updateTermSubType();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sc.onSetCallbackActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onMyLogicEvent(int nType, int eventCode, Object info) {
        EventMsg em = new EventMsg(eventCode, info);
        handler.sendMessage(handler.obtainMessage(nType, em));
    }

    private void updateState(boolean online) {
        if (sc.bP2pMode) {
            tv_main_state.setText(R.string.main_p2p);
        } else {
            tv_main_state.setText(online ? R.string.main_online : R.string.main_offline);
        }
    }

    @Override
    public void onClick(View v) {
        Bundle extras = null;
        Class<?> screen;
        switch (v.getId()) {
            case R.id.btn_main_contacts:
                screen = ContactsActivity.class;
                break;
            case R.id.btn_main_dial_plate:
                screen = DialPlateActivity.class;
                break;
            case R.id.btn_main_video_conf:
                screen = VideoConfActivity.class;
                break;
            case R.id.btn_main_group_dispatch:
                screen = GroupDispatchActivity.class;
                extras = new Bundle();
                extras.putInt("nModeState", PubUsingDef.CallingType.VC3_PTT_ACTIVITE);
                break;
            case R.id.btn_main_video_surveil:
                screen = VideoSurveilActivity.class;
                break;
            case R.id.btn_main_video_record:
                screen = VideoRecordLong.class;
                break;
            case R.id.btn_main_messages:
                screen = MsgActivity.class;
                break;
            case R.id.btn_main_settings:
                screen = SettingsActivity.class;
                break;
            default:
                return;
        }
        Intent intent = new Intent(this, screen);
        if (extras != null) intent.putExtras(extras);
        startActivity(intent);
    }

    /**
     * Shows or hides the entries by the own terminal subtype (sc.user_subtype_id), on the UI thread.
     */
    private void updateTermSubType() {
        runOnUiThread(new TermSubTypeRunnable(this, findViewById(R.id.btn_main_video_conf),
                findViewById(R.id.btn_main_group_dispatch), findViewById(R.id.btn_main_video_surveil),
                findViewById(R.id.btn_main_messages), findViewById(R.id.tv_main_subtype)));
    }

    /**
     * P2P mode has no server, so conferences, group talk, surveillance and messages are hidden;
     * subtype "6" (警员高级) has no surveillance, as in TalkInfoActivity. The last view names the
     * subtype.
     */
    void _lambda$updateTermSubType$2$MainActivity(View conf, View groupDispatch, View surveil, View messages, View subtypeText) {
        String subtype = sc.user_subtype_id == null ? "" : sc.user_subtype_id;
        boolean p2p = sc.bP2pMode || PubUsingDef.USER_SUB_TYPE_P2P.equals(subtype);
        int serverOnly = p2p ? View.GONE : View.VISIBLE;
        conf.setVisibility(serverOnly);
        groupDispatch.setVisibility(serverOnly);
        messages.setVisibility(serverOnly);
        surveil.setVisibility(p2p || PubUsingDef.USER_SUB_TYPE6.equals(subtype) ? View.GONE : View.VISIBLE);
        String label;
        switch (p2p ? PubUsingDef.USER_SUB_TYPE_P2P : subtype) {
            case PubUsingDef.USER_SUB_TYPE1: label = "非警员高级"; break;
            case PubUsingDef.USER_SUB_TYPE3: label = "非警员"; break;
            case PubUsingDef.USER_SUB_TYPE6: label = "警员高级"; break;
            case PubUsingDef.USER_SUB_TYPE9: label = "警员"; break;
            case PubUsingDef.USER_SUB_TYPE_P2P: label = "对端"; break;
            default: label = ""; break;
        }
        ((TextView) subtypeText).setText(label);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusMessage event) {
        switch (event.getType()) {
            case EventBusMessage.EVENT_BROADCAST_EXIT_APP: // 112：关闭所有界面，最后一个界面销毁时 CrashApplication 登出并结束进程
                LogFile.i(TAG, "EVENT_BROADCAST_EXIT_APP");
                CrashApplication.finishAllActivities();
                break;
            case EventBusMessage.EVENT_BROADCAST_RECEIVE_SUBTYPE: // 115
                updateTermSubType();
                break;
            default:
                break;
        }
    }
}
