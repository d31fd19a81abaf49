/*
 * Shows transfer-tuning preferences loaded from an XML resource and, while the screen is resumed,
 * passes changes to two of them to the shared swSystemConfigure instance. For each one the stored
 * string is parsed to an int, written to the matching cfg field, and the matching setter is called
 * to apply it.
 */
package com.garrevex.icsterm.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.garrevex.icsterm.R;
import com.garrevex.icsterm.middleware.swSystemConfigure;

public class SetTransferImproveFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.transfer_improve, rootKey);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        swSystemConfigure sc = swSystemConfigure.getInstance();
        switch (key) {
            case "set_lost_packet_recovery2":
                // The value is stored as a string, so a missing entry falls back to "0" and a
                // non-numeric one makes parseInt throw NumberFormatException.
                String strFec = sharedPreferences.getString(key, "0");
                sc.cfg_sw_fec_value = Integer.parseInt(strFec);
                sc.setFecValue();
                break;
            case "set_transfer_smooth2":
                String strSmooth = sharedPreferences.getString(key, "0");
                sc.cfg_sw_smooth_value = Integer.parseInt(strSmooth);
                sc.setSmoothValue();
                break;
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered only between onResume and onPause, so edits made while the
        // fragment is paused are not passed on.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }
}
