package com.valdaza.sdk;

import android.util.Log;

import com.sun.jna.Native;

/**
 * Native-side setup that INetClient.getInstance runs after the terminal service library has been
 * loaded. It runs on every getInstance call and does its work only the first time.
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
