/*
 * Computes throughput per second from a millisecond duration, and elapsed milliseconds since a
 * timestamp, never less than 1.
 */
package com.garrevex.icsterm.chat.sdk.util;

public class PerfUtils {
	public static int getSpeed(long size, long time) {
		int speed = 0;
		// Dividing by time / 1000f turns milliseconds into seconds: size 2048 over 500 ms gives
		// 4096. A time of 0 gives Infinity, which the int cast turns into Integer.MAX_VALUE.
		speed = (int) ((float) size / (time / 1000f));
		return speed;
	}

	public static int getTimeSpendSecond(long prev_time) {
		int time = (int) (System.currentTimeMillis() - prev_time);
		// Forcing 0 to 1 keeps the result usable as a divisor, such as the time argument of
		// getSpeed.
		if (time == 0)
			time = 1;
		return time;
	}

}
