package com.garrevex.icsterm;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;


import stubs.server.StandInServers;

/**
 * The way into the settings screen for the settings, mesh and web-map job tests: the web API stand-ins run on
 * loopback at the port of the setting set_update_port, user 1001 logs in through the login screen
 * (stubs/server-data.txt) and taps the settings entry of the main screen. Then it plays the user on the
 * preference pages and their dialogs.
 */
final class SettingsFlow {
    static final int OSS_PORT = 18080;

    private SettingsFlow() {
    }

    static SettingsActivity open(AppDriver d) throws Exception {
        StandInServers.start(OSS_PORT);
        PreferenceManager.getDefaultSharedPreferences(d.app).edit().putString("set_update_port", "" + OSS_PORT).commit();
        MainActivity main = (MainActivity) d.mainScreen("1001");
        main.findViewById(R.id.btn_main_settings).performClick();
        return (SettingsActivity) d.follow();
    }

    /** Ends the app and frees the stand-ins' ports for other test runs on the machine. */
    static void close(AppDriver d) {
        d.quit();
        d.close();
        StandInServers.stop();
    }

    /** The page shown in the settings screen. */
    static Fragment page(SettingsActivity s) {
        return s.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    /** Taps the preference with this key on the page shown; returns the page shown then. */
    static Fragment tap(AppDriver d, SettingsActivity s, String key) {
        Preference p = ((PreferenceFragmentCompat) page(s)).findPreference(key);
        p.performClick();
        d.idle();
        return page(s);
    }

    /** Taps a list preference and picks the entry with this value in its dialog. */
    static void choose(AppDriver d, SettingsActivity s, String key, String value) {
        androidx.preference.ListPreference p = ((PreferenceFragmentCompat) page(s)).findPreference(key);
        int index = p.findIndexOfValue(value);
        ListView list = ((AlertDialog) dialogOf(d, s, key)).getListView();
        list.performItemClick(null, index, list.getItemIdAtPosition(index));
        d.idle();
    }

    /** Taps a text preference, types the text in its dialog and presses OK. */
    static void enter(AppDriver d, SettingsActivity s, String key, String text) {
        AlertDialog dialog = (AlertDialog) dialogOf(d, s, key);
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        d.idle();
    }

    /** Taps the preference and returns the dialog it opens. */
    private static Dialog dialogOf(AppDriver d, SettingsActivity s, String key) {
        tap(d, s, key);
        return ((DialogFragment) s.getSupportFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG")).getDialog();
    }
}
