/*
 * Static helpers for date checks, plus formatting and parsing with SimpleDateFormat patterns in
 * the default locale. They also build the next calendar time for a given weekday and hour. The
 * pattern constants are meant to be passed as the format arguments. reformatStringDate parses with
 * one pattern through createDateWithText and formats with another through createTextWithDate.
 */
package pl.wm.mobilneapi.ui.helpers;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MDateHelper {

    public static final String MONTH_NAME = "MMMM";
    public static final String DOTTED_ONLY_DATE = "dd.MM.yyyy";
    public static final String DOTTED_ONLY_TIME = "HH:mm";
    public static final String API_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String API_ONLY_DATE = "yyyy-MM-dd";
    public static final String DOTTED_TIME_WITH_SECONDS = "HH:mm:ss";
    public static final String DAY_WITH_MONTH_NAME = "dd MMMM";

    public static boolean checkWhetherPromotionIsToday(final Date date) {
        return DateUtils.isToday(date.getTime());
    }

    public static boolean checkWhetherPromotionIsTomorow(final Date date) {
        final Calendar dateCalendar = Calendar.getInstance();
        final Calendar tomorow = Calendar.getInstance();

        dateCalendar.setTime(date);
        setZeroToTime(dateCalendar);

        // Adding one to the day of month relies on Calendar's lenient rollover, so January 31
        // becomes February 1. Both calendars are cut to midnight so that only the day is compared.
        tomorow.set(Calendar.DAY_OF_MONTH, tomorow.get(Calendar.DAY_OF_MONTH) + 1);
        setZeroToTime(tomorow);
        return dateCalendar.compareTo(tomorow) == 0;
    }

    public static Calendar setZeroToTime(final Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public static String createTextWithDate(final String textWithFormat, final Date date) {
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(textWithFormat, Locale.getDefault());
        return simpleDateFormat.format(date);
    }

    public static String reformatStringDate(final String textFormatFrom, final String textFormatTo, final String dateFrom) {
        final Calendar calendar = createDateWithText(textFormatFrom, dateFrom);
        return createTextWithDate(textFormatTo, calendar.getTime());
    }

    public static Calendar createDateWithText(final String textWithFormat, final String date) {
        // Starts from now, so if parsing fails the error is logged and the current time is
        // returned instead of the parsed date.
        final Calendar cal = Calendar.getInstance();
        final SimpleDateFormat sdf = new SimpleDateFormat(textWithFormat, Locale.getDefault());
        try {
            cal.setTime(sdf.parse(date));
        } catch (final ParseException e) {
            e.printStackTrace();
        }
        return cal;
    }

    public static Calendar getCalendarFor(final int hour, final int mins, final int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, mins);
        calendar.set(Calendar.SECOND, 0);
        final Calendar calendarNow = Calendar.getInstance();
        // Maps a day index where 0 is Monday and 6 is Sunday to Calendar constants: day 0 gives 2
        // (MONDAY), and day 6 gives 1 (SUNDAY).
        final int weekDay = day == 6 ? 1 : day + 2;//mapowanie dnia
        calendar.set(Calendar.DAY_OF_WEEK, weekDay);
        // If the slot is now or already past in this week, it moves one week ahead. For example,
        // asking on a Wednesday for Monday at 8:00 yields the next Monday.
        if (calendar.compareTo(calendarNow) <= 0) {
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 7);
        }
        return calendar;
    }
}
