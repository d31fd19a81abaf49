package com.valdaza.sdk;

import android.util.Log;

import com.sun.jna.Native;

/**
 * Run by INetClient.getInstance after the terminal service library has been loaded. There is
 * nothing to set up here: the first call only logs the JNA version and its protected mode.
 */
public class NativeSupport {
    private static boolean sInited = false;

    public static synchronized void Init() {
        if (sInited) return;
        sInited = true;
        // TerminalService sets jna.protected before JNA is loaded; report whether it took effect.
        Log.i("NativeSupport", "jna " + Native.VERSION + ", protected=" + Native.isProtected());
    }
}
