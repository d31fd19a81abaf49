/*
 * Lets the user choose the video source (front, back or network camera) and edit the network
 * camera's address, login and channel. The shared swSystemConfigure singleton holds the current
 * values, and onCreateView reads them into the radio buttons and text fields. Each change writes
 * back to the singleton, saves the same value in the default SharedPreferences under a key that
 * matches the field name, and then calls setDefaultCamera so the new choice takes effect. The
 * network-camera fields are visible only while the network source is selected.
 */
package com.garrevex.icsterm.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.garrevex.icsterm.R;
import com.garrevex.icsterm.middleware.swSystemConfigure;

public class SetCameraFragment extends PreferenceFragmentCompat implements View.OnClickListener {

    LinearLayout ll_netcap_camera;
    RadioButton rb_camera_front;
    RadioButton rb_camera_back;
    RadioButton rb_camera_net;
    Button btn_apply;

    EditText et_netcap_url;
    EditText et_netcap_username;
    EditText et_netcap_pwd;
    EditText et_netcap_channel;

    /**
     * Singleton shared with the rest of the app, so any other reader of it sees values written
     * here at once.
     */
    private swSystemConfigure sc = swSystemConfigure.getInstance();
    private String TAG = "SetCameraFragment";

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_set_camera, container, false);
        ll_netcap_camera = (LinearLayout) view.findViewById(R.id.ll_netcap_camera);
        rb_camera_front = (RadioButton) view.findViewById(R.id.rb_camera_front);
        rb_camera_back = (RadioButton) view.findViewById(R.id.rb_camera_back);
        rb_camera_net = (RadioButton) view.findViewById(R.id.rb_camera_net);
        btn_apply = (Button) view.findViewById(R.id.btn_apply);

        rb_camera_front.setOnClickListener(this);
        rb_camera_back.setOnClickListener(this);
        rb_camera_net.setOnClickListener(this);
        btn_apply.setOnClickListener(this);

        et_netcap_url = (EditText) view.findViewById(R.id.et_netcap_url);
        et_netcap_username = (EditText) view.findViewById(R.id.et_netcap_username);
        et_netcap_pwd = (EditText) view.findViewById(R.id.et_netcap_pwd);
        et_netcap_channel = (EditText) view.findViewById(R.id.et_netcap_channel);

        String sw_video_camera = sc.sw_video_camera;
        // A switch on a String throws NullPointerException if sw_video_camera is null. Any value
        // other than the three cases checks no button and leaves the network panel at its layout
        // visibility.
        switch (sw_video_camera) {
            case "set_video_camera_front":
                rb_camera_front.setChecked(true);
                ll_netcap_camera.setVisibility(View.GONE);
                break;
            case "set_video_camera_back":
                rb_camera_back.setChecked(true);
                ll_netcap_camera.setVisibility(View.GONE);
                break;
            case "set_video_camera_net":
                rb_camera_net.setChecked(true);
                ll_netcap_camera.setVisibility(View.VISIBLE);
                break;
        }
        et_netcap_url.setText(sc.sw_netcap_url);
        et_netcap_username.setText(sc.sw_netcap_username);
        et_netcap_pwd.setText(sc.sw_netcap_pwd);
        // Prefixing "" turns the int channel into text; for example, 0 becomes "0".
        et_netcap_channel.setText("" + sc.sw_netcap_channel);
        // Switches the field to numeric input for the channel number.
        et_netcap_channel.setInputType(InputType.TYPE_CLASS_NUMBER);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_camera_front:
            case R.id.rb_camera_back:
            case R.id.rb_camera_net:
                // 切换摄像头
                String camera_type = "set_video_camera_front";
                if (v.getId() == R.id.rb_camera_front) {
                    ll_netcap_camera.setVisibility(View.GONE);
                    camera_type = "set_video_camera_front";
                    Toast.makeText(getActivity(), "已切换至前置摄像头！", Toast.LENGTH_SHORT).show();
                } else if (v.getId() == R.id.rb_camera_back) {
                    ll_netcap_camera.setVisibility(View.GONE);
                    camera_type = "set_video_camera_back";
                    Toast.makeText(getActivity(), "已切换至后置摄像头！", Toast.LENGTH_SHORT).show();
                } else if (v.getId() == R.id.rb_camera_net) {
                    ll_netcap_camera.setVisibility(View.VISIBLE);
                    camera_type = "set_video_camera_net";
                    // Checks the saved singleton values, not the text fields, so input that has
                    // not been saved still triggers the prompt. The source is switched to the
                    // network camera in either case.
                    if (sc.sw_netcap_url.isEmpty() || sc.sw_netcap_username.isEmpty()) {
                        Toast.makeText(getActivity(), "请先配置网采内容！", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "已切换至网采摄像头！", Toast.LENGTH_SHORT).show();
                    }

                }
                sc.sw_video_camera = camera_type;
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("sw_video_camera", camera_type);
                // commit writes to storage synchronously on this thread before setDefaultCamera is
                // called.
                editor.commit();
                sc.setDefaultCamera();
                break;
            case R.id.btn_apply:
                // 保存网采配置
                String devURL = et_netcap_url.getText().toString().trim();
                String user = et_netcap_username.getText().toString().trim();
                String pwd = et_netcap_pwd.getText().toString().trim();
                String channel = et_netcap_channel.getText().toString().trim();

                // All four fields are required after trimming; for example, a channel of "  "
                // counts as empty and nothing is saved.
                if (TextUtils.isEmpty(devURL) || TextUtils.isEmpty(user) || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(channel)) {
                    Toast.makeText(getActivity(), "内容项不可为空！", Toast.LENGTH_SHORT).show();
                    return;
                }

                // -1 stays in place when parsing fails, for example for a value too large for an
                // int, so the range check below rejects it.
                int iChannel = -1;
                try {
                    iChannel = Integer.parseInt(channel);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // Accepts 0 to 65535 inclusive; for example, "554" passes while "70000" is
                // rejected and nothing is stored.
                if (iChannel < 0 || iChannel > 65535) {
                    Toast.makeText(getActivity(), "通道号输入不合法！", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Updates the singleton first, then saves all four values in one commit, so both
                // hold the same settings when setDefaultCamera runs.
                sc.sw_netcap_url = devURL;
                sc.sw_netcap_username = user;
                sc.sw_netcap_pwd = pwd;
                sc.sw_netcap_channel = iChannel;
                SharedPreferences sharedPreferences2 = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
                SharedPreferences.Editor editor2 = sharedPreferences2.edit();
                editor2.putString("sw_netcap_url", sc.sw_netcap_url);
                editor2.putString("sw_netcap_username", sc.sw_netcap_username);
                editor2.putString("sw_netcap_pwd", sc.sw_netcap_pwd);
                editor2.putInt("sw_netcap_channel", sc.sw_netcap_channel);
                editor2.commit();
                Toast.makeText(getActivity(), "保存成功！", Toast.LENGTH_SHORT).show();
                sc.setDefaultCamera();
                break;
            default:
                break;
        }
    }

}
