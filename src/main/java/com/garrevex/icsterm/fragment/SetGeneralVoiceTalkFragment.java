/*
 * Captures and clears the key used for voice talk. A button toggles a capture flag held in the
 * instance from swSystemConfigure.getInstance(). While that flag is on, each EventBus message of
 * type 101 supplies a key code that is validated, saved and shown. The key code and a bind id are
 * displayed, and clearing resets both. The flag is turned off and the subscriber removed in
 * onDestroy.
 */
package com.garrevex.icsterm.fragment;

import android.os.Bundle;
import android.text.TextUtils;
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

public class SetGeneralVoiceTalkFragment extends PreferenceFragmentCompat implements View.OnClickListener {
    Button btn_set_ptt;
    Button btn_set_ptt_clear;
    TextView tv_get_ptt_code;
    TextView tv_get_ptt_bind_confid;

    private swSystemConfigure sc;

    public SetGeneralVoiceTalkFragment() {
        sc = swSystemConfigure.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_set_general_voice_talk,container,false);
        btn_set_ptt = (Button)view.findViewById(R.id.btn_set_ptt);
        btn_set_ptt.setOnClickListener(this);
        btn_set_ptt_clear = (Button)view.findViewById(R.id.btn_set_ptt_clear);
        btn_set_ptt_clear.setOnClickListener(this);
        tv_get_ptt_code = (TextView)view.findViewById(R.id.tv_get_ptt_code);
        tv_get_ptt_bind_confid = (TextView)view.findViewById(R.id.tv_get_ptt_bind_confid);

        updatePTTState();

        return view;
    }


    /**
     * The bind id is read through geVoiceCallBindId. An empty or null id and a key of 0 each show
     * the placeholder.
     */
    private void updatePTTState(){
        int pk = sc.getVoiceCallKey();

        if(pk == 0){
            tv_get_ptt_code.setText("无");
        }else{
            tv_get_ptt_code.setText(pk +"");
        }

        String cid = sc.geVoiceCallBindId();
        if(TextUtils.isEmpty(cid)){
            tv_get_ptt_bind_confid.setText("无");
        }else{
            tv_get_ptt_bind_confid.setText(cid);
        }
    }



    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_set_ptt:{
                // The first press on an unselected button starts capture; the second stops it and
                // restores the start label.
                if (btn_set_ptt.isSelected()) {
                    sc.setVoiceCallKeyState(false);
                    btn_set_ptt.setText("开始采集");
                    btn_set_ptt.setSelected(false);
                } else {
                    btn_set_ptt.setText("结束采集");
                    sc.setVoiceCallKeyState(true);
                    btn_set_ptt.setSelected(true);
                }
                break;
            }
            case R.id.btn_set_ptt_clear:
                // Both values are reset so that both views fall back to the placeholder on the
                // refresh below.
                sc.setVoiceCallKey(0);
                sc.setVoiceCallBindId("");
                updatePTTState();
                break;
            default:
                break;
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Guards against double registration, which EventBus rejects, when onStart runs again.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusMessage e){
        // Other message types are ignored. The payload is unboxed from an Integer, so any other
        // object type throws here. The key is stored only if capture is on and
        // keycodeAvailableJudge accepts it.
        if(e.getType() == 101){
            int keyCode = (int)e.getObjectData();

            if(sc.getVoiceCallKeyState()){

                if(sc.keycodeAvailableJudge(keyCode) == false){
                    Toast.makeText(getActivity(),"此按键已被使用："+keyCode ,Toast.LENGTH_SHORT).show();
                    return;
                }
                sc.setVoiceCallKey(keyCode);

                Toast.makeText(getActivity(),"采集到按键事件："+keyCode ,Toast.LENGTH_SHORT).show();
                updatePTTState();
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Capture is forced off on destroy, since the toggle button that could turn it off is
        // gone.
        sc.setVoiceCallKeyState(false);
        if(EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }
}
