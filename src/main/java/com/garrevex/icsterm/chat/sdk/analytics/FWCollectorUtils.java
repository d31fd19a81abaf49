package com.garrevex.icsterm.chat.sdk.analytics;

public class FWCollectorUtils {

	/** 850 gives "850ms", 61500 gives "1m1.500s", 2500 gives "2.500s". */
	public static String timeToString(long ms) {
		if (ms < 1000) {
			return ms + "ms";
		}
		long minutes = ms / 60000;
		long rest = ms % 60000;
		String seconds = (rest / 1000) + "." + String.format(java.util.Locale.US, "%03d", rest % 1000) + "s";
		return minutes > 0 ? minutes + "m" + seconds : seconds;
	}
}
