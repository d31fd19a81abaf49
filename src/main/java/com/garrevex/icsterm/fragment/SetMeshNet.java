/*
 * Settings screen for the mesh network's HTTP address. It shows the address held in
 * swSystemConfigure.mesh_net_ip and opens MapsActivity with that address as the url extra. On save
 * it checks the typed text, then writes it both to that field and to default SharedPreferences
 * under sw_mesh_net_ip.
 */
package com.garrevex.icsterm.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.garrevex.icsterm.MapsActivity;
import com.garrevex.icsterm.R;
import com.garrevex.icsterm.middleware.swSystemConfigure;

public class SetMeshNet extends PreferenceFragmentCompat implements View.OnClickListener {
    public static final String TAG = "SetMeshNet";

    EditText et_mesh_ip;
    Button btn_navigate;
    Button btn_save;

    private swSystemConfigure sc;

    public SetMeshNet() {
        sc = swSystemConfigure.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_set_mesh_net,container,false);

        et_mesh_ip = (EditText)view.findViewById(R.id.et_mesh_ip);
        btn_navigate = (Button)view.findViewById(R.id.btn_navigate);
        btn_save = (Button)view.findViewById(R.id.btn_save);
        // The text field has no case in onClick, so taps on it reach the default branch and do
        // nothing.
        et_mesh_ip.setOnClickListener(this);
        btn_navigate.setOnClickListener(this);
        btn_save.setOnClickListener(this);

        et_mesh_ip.setText(sc.mesh_net_ip);

        return view;
    }


    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_navigate:
                Intent intent = new Intent(getActivity(), MapsActivity.class);
                // Sends the saved address, not the field's text, so unsaved edits are not used.
                intent.putExtra("url", sc.mesh_net_ip );
                startActivity(intent);
                break;

            case R.id.btn_save:

                String str = et_mesh_ip.getText().toString().trim();
                if(str.isEmpty() || str.startsWith("http")==false || str.length()<=7){
                    Toast.makeText(getActivity(),"http地址配置不合法！" ,Toast.LENGTH_SHORT).show();
                    return;
                }
                // The in-memory field is updated first so the navigate button uses the new address
                // at once.
                sc.mesh_net_ip = str;

                // 保存mesh网络地址到配置中
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("sw_mesh_net_ip",str);
                // commit() writes synchronously before the success toast is shown.
                editor.commit();

                Toast.makeText(getActivity(),"保存成功！" ,Toast.LENGTH_SHORT).show();

                break;

            default:
                break;
        }
    }


    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
