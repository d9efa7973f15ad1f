package com.vallenor.library.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import static android.text.format.DateUtils.FORMAT_ABBREV_ALL;
import static android.text.format.DateUtils.FORMAT_SHOW_DATE;
import static android.text.format.DateUtils.FORMAT_SHOW_TIME;
import static android.text.format.DateUtils.FORMAT_SHOW_WEEKDAY;
import static android.text.format.DateUtils.FORMAT_SHOW_YEAR;

/** Date texts in the device's locale and 12/24-hour setting, and day arithmetic in its time zone. */
public final class DateUtils {

    /**
     * Weekday, date and year, all abbreviated. The year is shown even for the current year.
     */
    private static final int EVENT_DATE = FORMAT_SHOW_WEEKDAY | FORMAT_SHOW_DATE | FORMAT_SHOW_YEAR | FORMAT_ABBREV_ALL;

    private DateUtils() {
    }

    /** e.g. "Tue, Mar 5, 2024". */
    public static String formatEventStartShortDate(Context context, Date date) {
        return format(context, date, EVENT_DATE);
    }

    /** e.g. "Tue, Mar 5, 2024, 10:30 AM". */
    public static String formatEventStartShortDateTime(Context context, Date date) {
        return format(context, date, EVENT_DATE | FORMAT_SHOW_TIME);
    }

    /**
     * Same flags as the start date.
     */
    public static String formatEventEndShortDate(Context context, Date date) {
        return format(context, date, EVENT_DATE);
    }

    /**
     * Same flags as the start date and time.
     */
    public static String formatEventEndShortDateTime(Context context, Date date) {
        return format(context, date, EVENT_DATE | FORMAT_SHOW_TIME);
    }

    /** The time of day only, e.g. "10:30 AM". */
    public static String formatShortTime(Context context, Date date) {
        return date == null ? "" : DateFormat.getTimeFormat(context).format(date);
    }

    /** e.g. "Mar 5, 2024"; a null date gives "". */
    public static String formatMediumDate(Context context, Date date) {
        return date == null ? "" : DateFormat.getMediumDateFormat(context).format(date);
    }

    /** e.g. "Mar 5, 2024 10:30 AM". */
    public static String formatMediumDateTime(Context context, Date date) {
        // The date and the time joined with a space.
        return date == null ? "" : formatMediumDate(context, date) + " " + formatShortTime(context, date);
    }

    /** e.g. "3/5/24 10:30 AM". */
    public static String formatShortDateTime(Context context, Date date) {
        // The locale's numeric short date, then the time in the device's 12/24-hour setting.
        return date == null ? "" : DateFormat.getDateFormat(context).format(date) + " " + formatShortTime(context, date);
    }

    /** Month and day, e.g. "March 5", of a java.time date (LocalDate, ZonedDateTime...). */
    public static String formatMonthDay(Context context, TemporalAccessor date) {
        if (date == null) {
            return "";
        }
        Locale locale = Locale.getDefault();
        // The locale's best pattern for month name and day, e.g. "MMMM d" in US English. The
        // accessor must have month and day fields; an Instant fails to format.
        return DateTimeFormatter.ofPattern(DateFormat.getBestDateTimePattern(locale, "MMMMd"), locale).format(date);
    }

    /** e.g. "5 minutes ago, 10:30 AM", or the date for times over a week away. */
    public static String formatRelativeDateTime(Context context, Date date) {
        if (date == null) {
            return "";
        }
        // Minute resolution. Times more than a week away show the date instead of a relative
        // phrase. Flags 0 means the default style.
        return android.text.format.DateUtils.getRelativeDateTimeString(context, date.getTime(),
                android.text.format.DateUtils.MINUTE_IN_MILLIS, android.text.format.DateUtils.WEEK_IN_MILLIS, 0).toString();
    }

    /** Epoch seconds of the local midnight that starts the date's day: equal for times on the same day. */
    public static long getDatePartInSeconds(Date date) {
        // Uses the device's default time zone. In UTC+2, a local 01:30 maps to 22:00 UTC of the
        // previous UTC day.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Exact division, since the milliseconds were zeroed.
        return c.getTimeInMillis() / 1000;
    }

    /** Epoch seconds of the local midnight that starts the day after the date's. */
    public static long getNextDayPartInSeconds(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Adds a calendar day rather than 86400 seconds: on a daylight-saving change the next
        // midnight is 23 or 25 hours later.
        c.add(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis() / 1000;
    }

    public static Date toDate(ZonedDateTime dateTime) {
        // The same instant with the zone dropped.
        return Date.from(dateTime.toInstant());
    }

    private static String format(Context context, Date date, int flags) {
        return date == null ? "" : android.text.format.DateUtils.formatDateTime(context, date.getTime(), flags);
    }
}
