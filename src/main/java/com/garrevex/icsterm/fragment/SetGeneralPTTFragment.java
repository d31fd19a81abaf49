/*
 * Lets the user capture a hardware key for push-to-talk and clear it. The key code, a bind id and
 * a capture flag are all kept in the shared swSystemConfigure instance. The capture button flips
 * that flag. While the flag is on, EventBus messages of type 100 carry a key code that is checked,
 * stored and shown. onDestroy turns the flag off and drops the subscription.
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

public class SetGeneralPTTFragment extends PreferenceFragmentCompat implements View.OnClickListener {
    Button btn_set_ptt;
    Button btn_set_ptt_clear;
    TextView tv_get_ptt_code;
    TextView tv_get_ptt_bind_confid;

    private swSystemConfigure sc;

    public SetGeneralPTTFragment() {
        sc = swSystemConfigure.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_set_general_ptt,container,false);
        btn_set_ptt = (Button)view.findViewById(R.id.btn_set_ptt);
        btn_set_ptt.setOnClickListener(this);
        btn_set_ptt_clear = (Button)view.findViewById(R.id.btn_set_ptt_clear);
        btn_set_ptt_clear.setOnClickListener(this);
        tv_get_ptt_code = (TextView)view.findViewById(R.id.tv_get_ptt_code);
        tv_get_ptt_bind_confid = (TextView)view.findViewById(R.id.tv_get_ptt_bind_confid);

        // Fill both views from the stored values before any capture happens.
        updatePTTState();

        return view;
    }


    /**
     * A key of 0, or an empty or null bind id, shows the same placeholder, so after clearing both
     * views show it.
     */
    private void updatePTTState(){
        int pk = sc.getPTTKey();

        if(pk == 0){
            tv_get_ptt_code.setText("无");
        }else{
            tv_get_ptt_code.setText(pk +"");
        }

        String cid = sc.getPTTBindId();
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
                // The button's selected state is the toggle: a press on an unselected button
                // starts capture, and the next press stops it and restores the start label.
                if (btn_set_ptt.isSelected()) {
                    sc.setPttKeyState(false);
                    btn_set_ptt.setText("开始采集");
                    btn_set_ptt.setSelected(false);
                } else {
                    btn_set_ptt.setText("结束采集");
                    sc.setPttKeyState(true);
                    btn_set_ptt.setSelected(true);
                }
                break;
            }
            case R.id.btn_set_ptt_clear:
                // 0 is the value updatePTTState reads as unset.
                sc.setPTTKey(0);
                sc.setPTTBindId("");
                updatePTTState();
                break;
            default:
                break;
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws if a subscriber registers twice, and onStart can run again for the same
        // fragment.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusMessage e){
        // Main-thread delivery lets the toasts and views be touched. The payload must be an
        // Integer or the cast throws. A key that keycodeAvailableJudge rejects leaves the old one
        // in place.
        if(e.getType() == 100){
            int keyCode = (int)e.getObjectData();

            if(sc.getPttKeyState()){

                if(sc.keycodeAvailableJudge(keyCode) == false){
                    Toast.makeText(getActivity(),"此按键已被使用："+keyCode ,Toast.LENGTH_SHORT).show();
                    return;
                }
                sc.setPTTKey(keyCode);

                Toast.makeText(getActivity(),"采集到按键事件："+keyCode ,Toast.LENGTH_SHORT).show();
                updatePTTState();
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Capture is switched off here so the flag does not stay on once this screen is gone.
        sc.setPttKeyState(false);
        if(EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }
}
