/*
 * Date formatting and day checks built on java.text formats and Calendar arithmetic. Formatting
 * picks one of three fixed patterns by a mode constant, and the tomorrow check and the weekly
 * alarm time both rely on Calendar's lenient field setting to roll over month and week boundaries.
 */
package pl.wm.coreguide.helper;

import android.text.format.DateUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SoDateHelper {

	/**
	 * SHOW_ALL equals SHOW_HOUR combined with SHOW_DAY, but getDate matches exact values only, so
	 * any other combination gives an empty string.
	 */
	public static final int SHOW_HOUR = 0x01;
	public static final int SHOW_DAY = 0x02;
	public static final int SHOW_ALL = 0x03;

	/**
	 * The static formats take the default locale and time zone that are in effect when the class
	 * loads.
	 */
	protected static final DateFormat FORMAT_DATE = new SimpleDateFormat("dd.MM.yyyy");
	protected static final DateFormat FORMAT_HOUR = new SimpleDateFormat("HH:mm:ss");
	protected static final DateFormat FORMAT_FULL = new SimpleDateFormat("HH:mm:ss dd.MM.yyyy");

	/**
	 * A null date or an unknown mode returns "", never null.
	 */
	public static String getDate(Date date, int show) {

		if (date == null) {
			return "";
		}

		String format = "";
		switch (show) {

			case SHOW_DAY:
				format = FORMAT_DATE.format(date);
				break;

			case SHOW_HOUR:
				format = FORMAT_HOUR.format(date);
				break;

			case SHOW_ALL:
				format = FORMAT_FULL.format(date);
				break;

			default:
				format = "";
				break;
		}

		return format;
	}

	public static boolean isToday(Date date) {
		return checkWhetherPromotionIsToday(date);
	}

	public static boolean checkWhetherPromotionIsToday(Date date) {
		return DateUtils.isToday(date.getTime());
	}

	public static boolean isTomorrow(Date date) {
		return checkWhetherPromotionIsTomorow(date);
	}

	/**
	 * Both calendars have their time of day cleared so that only the dates are compared;
	 * setZeroToTime changes the calendar passed in as well as returning it.
	 */
	public static boolean checkWhetherPromotionIsTomorow(Date date) {
		Calendar dateCalendar = Calendar.getInstance();
		Calendar tomorow = Calendar.getInstance();
		dateCalendar.setTime(date);

		dateCalendar = setZeroToTime(dateCalendar);

		// Calendar is lenient by default, so adding 1 to the 31st of January rolls over to the 1st
		// of February.
		tomorow.set(Calendar.DATE, tomorow.get(Calendar.DATE) + 1);
		tomorow = setZeroToTime(tomorow);

		return (dateCalendar.compareTo(tomorow) == 0);
	}

	public static Calendar setZeroToTime(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}


	/**
	 * The pattern is given straight to SimpleDateFormat, so literal words in it must be quoted or
	 * they are read as date fields.
	 */
	public static String createTextWithDate(String textWithFormat, Date date) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(textWithFormat);
		return simpleDateFormat.format(date);
	}

	/**
	 * day runs from 0 for Monday to 6 for Sunday. The time is set on today, moved to that weekday
	 * within the current week, and pushed a week ahead when it is not later than now, so the
	 * result is the next occurrence.
	 */
	public static Calendar getCalendarFor(int hour, int mins, int day) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, mins);
		calendar.set(Calendar.SECOND, 0);

		Calendar calendarNow = Calendar.getInstance();

		// Calendar counts SUNDAY as 1 and MONDAY as 2, so day + 2 maps 0 to 5 onto Monday to
		// Saturday, and 6 is handled separately as Sunday; for example day 2 gives 4, which is
		// Wednesday.
		calendar.set(Calendar.DAY_OF_WEEK, day == 6 ?
				Calendar.SUNDAY : (day + 2));

		if (calendar.compareTo(calendarNow) <= 0) {
			calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 7);
		}

		return calendar;
	}
}
