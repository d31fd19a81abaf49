/*
 * Runs the same capture-and-clear flow as the push-to-talk screen, but for the video-record key.
 * The capture button toggles the video-record capture flag in swSystemConfigure. While that flag
 * is on, EventBus messages of type 102 supply a key code that is checked with
 * keycodeAvailableJudge, stored and displayed. Only a key code is kept, with no bind id, and
 * onDestroy resets the flag and unregisters.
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

public class SetGeneralVideoRecordFragment extends PreferenceFragmentCompat implements View.OnClickListener {
    Button btn_set_ptt;
    Button btn_set_ptt_clear;
    TextView tv_get_ptt_code;
    TextView tv_get_ptt_bind_confid;

    private swSystemConfigure sc;

    public SetGeneralVideoRecordFragment() {
        sc = swSystemConfigure.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_set_general_video_record,container,false);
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
     * 0 is the unset value and shows the placeholder text; any other code is shown as its decimal
     * number, e.g. 24 shows as 24.
     */
    private void updatePTTState(){
        int pk = sc.getVideoRecordKey();

        if(pk == 0){
            tv_get_ptt_code.setText("无");
        }else{
            tv_get_ptt_code.setText("" + pk);
        }
    }



    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_set_ptt:{
                // Selected state doubles as the capture toggle: pressing an unselected button
                // turns capture on, and pressing it again turns capture off.
                if (btn_set_ptt.isSelected()) {
                    sc.setVideoRecordKeyState(false);
                    btn_set_ptt.setText("开始采集");
                    btn_set_ptt.setSelected(false);
                } else {
                    btn_set_ptt.setText("结束采集");
                    sc.setVideoRecordKeyState(true);
                    btn_set_ptt.setSelected(true);
                }
                break;
            }
            case R.id.btn_set_ptt_clear:
                // Resetting to 0 makes updatePTTState show the placeholder.
                sc.setVideoRecordKey(0);
                updatePTTState();
                break;
            default:
                break;
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Checked first because EventBus rejects a second registration of the same subscriber when
        // onStart repeats.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusMessage e){
        // Type 102 is the only type handled here. Nothing changes while capture is off. A key code
        // that keycodeAvailableJudge rejects is toasted and dropped, so the previous key stays.
        if(e.getType() == 102){
            // Unboxing cast: the payload must be an Integer.
            int keyCode = (int)e.getObjectData();

            if(sc.getVideoRecordKeyState()){
                if(sc.keycodeAvailableJudge(keyCode) == false) {
                    Toast.makeText(getActivity(), "此按键已被使用：" + keyCode, Toast.LENGTH_SHORT).show();
                    return;
                }
                sc.setVideoRecordKey(keyCode);

                Toast.makeText(getActivity(),"采集到按键事件："+keyCode ,Toast.LENGTH_SHORT).show();
                updatePTTState();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the capture flag so it is not left on once the screen is destroyed, whatever the
        // button's last state was.
        sc.setVideoRecordKeyState(false);
        if(EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }
}
