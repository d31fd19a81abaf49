package com.garrevex.icsterm.chat.sdk.util;

import com.garrevex.icsterm.tools.utils.LogFile;

/**
 * The chat SDK's log: writes through the app's LogFile; debug lines only while debugMode is on.
 */
public class EMLog {

	public static boolean debugMode = false;

	public static void d(String tag, String msg) {
		if (debugMode) {
			LogFile.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		LogFile.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		LogFile.e(tag, msg);
	}
}
