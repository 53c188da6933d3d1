package kd.bos.print.core.ctrl.common.variant;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Conversions of variant values.
 */
public class Util {

    /**
     * Accepted date, date-time and time texts, tried in order; each must match the whole text.
     * The last one is Date.toString().
     */
    private static final String[] DATE_PATTERNS = { "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd HH:mm", "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd",
            "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM/dd", "yyyy.MM.dd HH:mm:ss", "yyyy.MM.dd",
            "yyyy年MM月dd日 HH:mm:ss", "yyyy年MM月dd日 HH:mm", "yyyy年MM月dd日", "yyyyMMddHHmmss", "yyyyMMdd",
            "HH:mm:ss.SSS", "HH:mm:ss", "HH:mm", "EEE MMM dd HH:mm:ss zzz yyyy" };

    private Util() {
    }

    /**
     * Parses a date, date-time or time text in the server's time zone. A time alone falls on
     * 1970-01-01. Returns null for null, blank or unrecognised text.
     */
    public static Date stringToDate(String text) {
        return stringToDate(text, null);
    }

    /**
     * Parses as stringToDate(String), reading the wall-clock time in timeZone (null for the
     * server's zone).
     */
    public static Date stringToDate(String text, TimeZone timeZone) {
        if (text == null) {
            return null;
        }
        String str = text.trim();
        if (str.isEmpty()) {
            return null;
        }
        for (String pattern : DATE_PATTERNS) {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
            sdf.setLenient(false);
            if (timeZone != null) {
                sdf.setTimeZone(timeZone);
            }
            ParsePosition pos = new ParsePosition(0);
            Date date = sdf.parse(str, pos);
            if (date != null && pos.getIndex() == str.length()) {
                return date;
            }
        }
        return null;
    }
}
