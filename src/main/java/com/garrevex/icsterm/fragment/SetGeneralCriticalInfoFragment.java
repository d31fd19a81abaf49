/*
 * Lets the user capture one hardware key code as the critical-info key, show it, or clear it.
 * Capture mode is a flag on the swSystemConfigure singleton, toggled by the start/stop button.
 * While the flag is on, key events that arrive as EventBus messages of type 103 are checked with
 * keycodeAvailableJudge and stored. The fragment registers with EventBus in onStart and
 * unregisters only in onDestroy, where it also turns capture mode off so the flag is not left on
 * after the screen closes.
 */
package com.garrevex.icsterm.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceFragmentCompat;

import com.garrevex.icsterm.R;
import com.garrevex.icsterm.def.EventBusMessage;
import com.garrevex.icsterm.middleware.swSystemConfigure;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SetGeneralCriticalInfoFragment extends PreferenceFragmentCompat implements View.OnClickListener {

    private swSystemConfigure sc = swSystemConfigure.getInstance();

    Button btn_set_ptt;
    Button btn_set_ptt_clear;
    TextView tv_get_ptt_code;
    TextView tv_get_ptt_bind_confid;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_general_critical_info, container, false);
        btn_set_ptt = (Button) view.findViewById(R.id.btn_set_ptt);
        btn_set_ptt.setOnClickListener(this);
        btn_set_ptt_clear = (Button) view.findViewById(R.id.btn_set_ptt_clear);
        btn_set_ptt_clear.setOnClickListener(this);
        tv_get_ptt_code = (TextView) view.findViewById(R.id.tv_get_ptt_code);
        tv_get_ptt_bind_confid = (TextView) view.findViewById(R.id.tv_get_ptt_bind_confid);
        updatePTTState();
        return view;
    }

    /**
     * A stored key of 0 means none is set and shows as "无"; any other value shows as its number.
     */
    private void updatePTTState() {
        int pttKey = sc.getCriticalInfoKey();
        if (pttKey == 0) {
            tv_get_ptt_code.setText("无");
        } else {
            tv_get_ptt_code.setText(pttKey + "");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_set_ptt:
                // The button's selected state tracks the capture flag; it starts unselected when
                // the view is created, whatever the flag's stored value is.
                if (btn_set_ptt.isSelected()) {
                    sc.setCriticalInfoKeyState(false);
                    btn_set_ptt.setText("开始采集");
                    btn_set_ptt.setSelected(false);
                } else {
                    btn_set_ptt.setText("结束采集");
                    sc.setCriticalInfoKeyState(true);
                    btn_set_ptt.setSelected(true);
                }
                break;
            case R.id.btn_set_ptt_clear:
                // 0 is the value updatePTTState treats as no key.
                sc.setCriticalInfoKey(0);
                updatePTTState();
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered check avoids a second register call, which EventBus rejects, when
        // onStart runs again before onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    // This method will be called when an EventBusMessage is posted
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusMessage event) {
        int eType = event.getType();
        switch (eType) {
            case 103: {
                // 按键事件，采集状态下记录按键码
                int keycode = (int) event.getObjectData();
                if (sc.getCriticalInfoKeyState()) {
                    // Capture stays on after a key is stored, so each further accepted key
                    // replaces the previous one.
                    if (sc.keycodeAvailableJudge(keycode)) {
                        sc.setCriticalInfoKey(keycode);
                        Toast.makeText(getActivity(), "采集到按键事件：" + keycode, Toast.LENGTH_SHORT).show();
                        updatePTTState();
                    } else {
                        Toast.makeText(getActivity(), "此按键已被使用：" + keycode, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sc.setCriticalInfoKeyState(false);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

}
