package ru.alleno.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and time texts for logs.
 */
public class DateTimeUtils {

    /** Local date and time of millis, e.g. "2024-03-05 14:07:09". */
    public static String convertMillisToDateTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    /** Id of the device's time zone, e.g. "Europe/Moscow". */
    public static String GetCurrentTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * Current time in the zone timezone, formatted with a format that takes year, month, day,
     * hour, minute and second as ints, e.g. "%04d-%02d-%02d %02d-%02d-%02d".
     */
    public static String CurrentTimeInTimezone(String timezone, String format) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone(timezone));
        return String.format(Locale.US, format, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
                c.get(Calendar.SECOND));
    }
}
