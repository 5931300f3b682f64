package com.selrinix.tellygo.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date conversions. Display dates and picker millis are local time; server dates are UTC.
 */
public class DateTime {

    /**
     * Parses a date in local time (the pickers read the result with a local Calendar).
     */
    public static long getInMillies(String date, String format) throws ParseException {
        // Parsed in the device's time zone. Locale.ENGLISH keeps month and day names fixed
        // whatever the device language. A new formatter is made on each call because
        // SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(format, Locale.ENGLISH).parse(date).getTime();
    }

    public static String getFromMillies(long millies, String format) {
        // Formats in the device's time zone, the reverse of getInMillies.
        return new SimpleDateFormat(format, Locale.ENGLISH).format(new Date(millies));
    }

    public static String getFromMilliesInUTC(long millies, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
        // Same instant as getFromMillies, written as UTC.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(new Date(millies));
    }

    /**
     * Parses a server (UTC) date and formats it in local time.
     */
    public static String getDateFromUTC(String date, String fromFormat, String toFormat) throws ParseException {
        SimpleDateFormat utcFormat = new SimpleDateFormat(fromFormat, Locale.ENGLISH);
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date parsed = utcFormat.parse(date);
        return new SimpleDateFormat(toFormat, Locale.ENGLISH).format(parsed);
    }
}
