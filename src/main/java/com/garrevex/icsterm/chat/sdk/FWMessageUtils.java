package com.garrevex.icsterm.chat.sdk;

public class FWMessageUtils {

	private static long lastId = 0;

	/**
	 * A decimal millisecond timestamp, one higher than the last one when two are asked for in the
	 * same millisecond: callers parse it as a long and read it as the send time.
	 */
	public static synchronized String getUniqueMessageId() {
		long id = System.currentTimeMillis();
		if (id <= lastId) {
			id = lastId + 1;
		}
		lastId = id;
		return Long.toString(id);
	}
}
