/*
 * Formats and parses dates with a new SimpleDateFormat in each call, using the default locale and
 * time zone. Patterns can therefore differ per call, and no formatter is shared between threads.
 */
package com.melmemex.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DataFormatUtil {
    public static final String DEFAULT_PATTERN = "yyyy-MM-dd";

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String format(Date date) {
        return format(date, DEFAULT_PATTERN);
    }

    public static String format(long millis, String pattern) {
        return format(new Date(millis), pattern);
    }

    /**
     * seconds is a unix time in seconds, as the server sends it.
     */
    public static String formatUnixTime(long seconds, String pattern) {
        // The long literal keeps the product in long arithmetic; 90 seconds becomes 90000 ms.
        return format(seconds * 1000L, pattern);
    }

    /**
     * Null when the text does not parse.
     */
    public static Date toDate(String text, String pattern) {
        try {
            // parse reads from the start of the text and ignores trailing characters; text whose
            // start doesn't match the pattern returns null.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
