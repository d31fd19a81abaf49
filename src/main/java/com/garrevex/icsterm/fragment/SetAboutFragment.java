/*
 * Shows the app's version and a fixed product type on an About screen, and starts an update check
 * when the check-update button is tapped. The preference hierarchy is left empty; the view comes
 * from a layout that onCreateView inflates instead.
 */
package com.garrevex.icsterm.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;

import com.garrevex.icsterm.R;
import com.garrevex.icsterm.middleware.UpdateManager;

public class SetAboutFragment extends PreferenceFragmentCompat implements View.OnClickListener {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_set_about, container, false);
        view.findViewById(R.id.btn_check_update).setOnClickListener(this);

        // 获取当前版本信息
        TextView tv_set_about_version = (TextView) view.findViewById(R.id.tv_set_about_version);
        TextView tv_set_about_type = (TextView) view.findViewById(R.id.tv_set_about_type);
        PackageManager pm = getActivity().getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(getActivity().getPackageName(), 0);
            // Formats as versionName(versionCode); for example, name 2.1 with code 21 shows
            // "2.1(21)". If the package lookup fails, both labels keep their layout text.
            tv_set_about_version.setText(pi.versionName + "(" + pi.versionCode + ")");
            tv_set_about_type.setText("SS3000–D–APPL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_check_update:
                // 检查更新及下载
                UpdateManager um = new UpdateManager(getActivity());
                um.checkUpdate(0);
                break;
        }
    }

}
