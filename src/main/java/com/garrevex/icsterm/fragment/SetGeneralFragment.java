/*
 * Builds the general settings screen entirely from the set_general preference XML, passing rootKey
 * through so a nested screen can be shown.
 */
package com.garrevex.icsterm.fragment;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.garrevex.icsterm.R;

public class SetGeneralFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.set_general, rootKey);
    }

}
