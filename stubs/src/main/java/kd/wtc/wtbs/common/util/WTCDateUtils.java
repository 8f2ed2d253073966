// Stand-in for the attendance base app's date helpers.
package kd.wtc.wtbs.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class WTCDateUtils {

    /** The start of today. */
    public static Date getDayBegin() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /** The end date of what has no end: 2999-12-31. */
    public static Date getMaxEndDate() {
        return str2Date("2999-12-31", null);
    }

    /** The date moved by amount units of a Calendar field (Calendar.DATE, Calendar.MONTH, ...). */
    public static Date add(Date date, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }

    public static Date addDays(Date date, int days) {
        return add(date, Calendar.DATE, days);
    }

    /** The first day of the date's year. */
    public static Date getBeginDayOfYear(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(calendar.get(Calendar.YEAR), Calendar.JANUARY, 1, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /** The last day of the date's year. */
    public static Date getEndDayOfYear(Date date) {
        return addDays(add(getBeginDayOfYear(date), Calendar.YEAR, 1), -1);
    }

    public static String date2Str(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /** The earliest date a record may have: 1900-01-01. */
    public static Date getMinEndDate() {
        return str2Date("1900-01-01", null);
    }

    /** The earlier of two dates. */
    public static Date getMinDate(Date a, Date b) {
        return a.compareTo(b) <= 0 ? a : b;
    }

    /** Parses text in the pattern, yyyy-MM-dd when the pattern is null; null when it can't be parsed. */
    public static Date str2Date(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern == null ? "yyyy-MM-dd" : pattern).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
