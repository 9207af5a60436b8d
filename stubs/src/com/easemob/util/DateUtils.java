// Stand-in for the Easemob chat SDK (no registry serves it): the time label of chat messages.
package com.easemob.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
	/** 两条消息相隔不到这么久就不再显示时间 */
	private static final long CLOSE_ENOUGH_MILLIS = 60 * 1000;

	/** 今天 "HH:mm"，昨天 "昨天 HH:mm"，今年 "M月d日 HH:mm"，更早 "yyyy年M月d日 HH:mm" */
	public static String getTimestampString(Date date) {
		Calendar time = Calendar.getInstance();
		time.setTime(date);
		Calendar today = Calendar.getInstance();
		String pattern;
		if (sameDay(time, today)) {
			pattern = "HH:mm";
		} else {
			Calendar yesterday = Calendar.getInstance();
			yesterday.add(Calendar.DAY_OF_YEAR, -1);
			if (sameDay(time, yesterday)) {
				pattern = "昨天 HH:mm";
			} else if (time.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
				pattern = "M月d日 HH:mm";
			} else {
				pattern = "yyyy年M月d日 HH:mm";
			}
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	public static boolean isCloseEnough(long time1, long time2) {
		return Math.abs(time1 - time2) < CLOSE_ENOUGH_MILLIS;
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}
}
