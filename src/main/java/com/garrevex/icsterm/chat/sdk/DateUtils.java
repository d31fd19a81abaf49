package com.garrevex.icsterm.chat.sdk;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	/** The current time in milliseconds, as text; callers use it as a message id. */
	public static String getTimestampStr() {
		return Long.toString(System.currentTimeMillis());
	}

	/**
	 * A short time for a list row: "HH:mm" today, "昨天 HH:mm" yesterday, "M月d日 HH:mm" this year,
	 * otherwise "yyyy年M月d日 HH:mm".
	 */
	public static String getTimestampString(Date date) {
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		long dayStart = today.getTimeInMillis();
		String pattern;
		if (date.getTime() >= dayStart) {
			pattern = "HH:mm";
		} else if (date.getTime() >= dayStart - 24L * 3600 * 1000) {
			pattern = "昨天 HH:mm";
		} else if (then.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
			pattern = "M月d日 HH:mm";
		} else {
			pattern = "yyyy年M月d日 HH:mm";
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}
}
