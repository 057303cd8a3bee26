/*
 * Turns millisecond times into text and text into Dates with a given pattern, using the US locale
 * and the default time zone, and builds a new formatter on each call so none is shared between
 * threads.
 */
package com.renrania.onehundred.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats and parses dates in the default time zone.
 */
public class DateUtils {
    public static String formatDate(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }

    /**
     * Returns null when the text does not fit the pattern.
     */
    public static Date parseDate(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
