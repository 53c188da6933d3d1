/*
 * Compiles date/time patterns into token lists and renders dates with them. getFormat keeps one
 * DateTimeFormat per pattern in a concurrent map, and the constructor's parse splits the pattern
 * into literal and field tokens and records the [DBNum1] and locale tags. format(Variant) turns
 * the value into a Date, then walks the tokens in order and appends each field from a Calendar in
 * the value's time zone. Month and weekday names come from the tag locale or English, while the
 * AM/PM marker falls back to the execution context's language. A format's fields are set only
 * while it is being constructed.
 */
package kd.bos.print.core.ctrl.common.digitalstyle;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.common.variant.Util;
import kd.bos.print.core.ctrl.common.variant.Variant;

/**
 * Date and time formats by pattern. A pattern uses the date letters of the template formats,
 * which mix Java and Excel conventions:
 * <ul>
 * <li>y year (yy two digits), M month (MMM short name, MMMM full name, MMMMM first letter),
 * d day (ddd/dddd weekday), H hour 0-23, h hour 1-12, m minute, s second, S millisecond,
 * E weekday, aaa/aaaa Chinese weekday ("一"/"星期一"), a or AM/PM the half-day marker;</li>
 * <li>[DBNum1] writes the numbers in Chinese numerals, [$-xx-YY] sets the locale of names;</li>
 * <li>\x, "text" and 'text' are literal; from the first ';' on (e.g. ";@") is ignored.</li>
 * </ul>
 * Letters without a meaning and all other characters are copied.
 */
public class Formats {

    /**
     * Nothing removes entries, so each distinct pattern stays compiled once it has been used.
     */
    private static final Map<String, DateTimeFormat> FORMATS = new ConcurrentHashMap<>(16);

    /**
     * Indexed by digit value, so CN_DIGITS[7] is the numeral for 7.
     */
    private static final char[] CN_DIGITS = { '〇', '一', '二', '三', '四', '五', '六', '七', '八', '九' };

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus Calendar.SUNDAY, so Sunday is index 0 and Saturday is
     * index 6.
     */
    private static final String[] CN_WEEKDAYS = { "日", "一", "二", "三", "四", "五", "六" };

    private Formats() {
    }

    /**
     * The format of a pattern; formats are compiled once and shared.
     */
    public static DateTimeFormat getFormat(String pattern) {
        // A null pattern shares the entry of "", which compiles to no tokens and formats every
        // date as "".
        return FORMATS.computeIfAbsent(pattern == null ? "" : pattern, DateTimeFormat::new);
    }

    private enum Kind {
        LITERAL, YEAR, MONTH, DAY, WEEKDAY, WEEKDAY_CN, HOUR24, HOUR12, MINUTE, SECOND, MILLI, AMPM
    }

    /**
     * count is the length of the run of the pattern letter ("yyyy" gives 4); text is set only for
     * LITERAL tokens.
     */
    private static final class Token {
        private final Kind kind;
        private final int count;
        private final String text;

        private Token(Kind kind, int count, String text) {
            this.kind = kind;
            this.count = count;
            this.text = text;
        }
    }

    /**
     * A compiled date/time pattern.
     */
    public static class DateTimeFormat {

        private final List<Token> tokens = new ArrayList<>();

        /** [DBNum1]: Chinese numerals. */
        private boolean chineseNum;

        /** Locale of a [$-xx-YY] tag, null when the pattern has none. */
        private Locale tagLocale;

        private DateTimeFormat(String pattern) {
            parse(pattern);
        }

        /**
         * Formats the variant's date. A text value is read as a date, date-time or time first.
         * A null value gives ""; a value that is not a date is returned as its text.
         */
        public FormatResult format(Variant variant) {
            Object value = variant == null ? null : variant.getValue();
            if (value == null) {
                return new FormatResult("");
            }
            // The same zone is used to parse a text value and to read the calendar fields, so a
            // parsed text keeps its wall-clock time.
            TimeZone timeZone = variant.getTimeZone() != null ? variant.getTimeZone() : TimeZone.getDefault();
            Date date = null;
            if (value instanceof Date) {
                date = (Date) value;
            } else if (value instanceof Calendar) {
                date = ((Calendar) value).getTime();
            } else if (value instanceof String) {
                date = Util.stringToDate((String) value, timeZone);
            }
            // Values of other types, such as numbers, and text that matches none of the date
            // patterns end up here.
            if (date == null) {
                return new FormatResult(value.toString());
            }
            return new FormatResult(format(date, timeZone));
        }

        private String format(Date date, TimeZone timeZone) {
            Locale contextLocale = getContextLocale();
            // With no tag, names are always English even under a Chinese context language, but the
            // AM/PM marker follows the context.
            Locale nameLocale = tagLocale != null ? tagLocale : Locale.ENGLISH;
            Locale markLocale = tagLocale != null ? tagLocale : contextLocale;
            Calendar cal = Calendar.getInstance(timeZone);
            cal.setTime(date);
            StringBuilder sb = new StringBuilder();
            for (Token token : tokens) {
                switch (token.kind) {
                    case LITERAL:
                        sb.append(token.text);
                        break;
                    case YEAR:
                        appendYear(sb, cal.get(Calendar.YEAR), token.count);
                        break;
                    case MONTH:
                        appendMonth(sb, cal.get(Calendar.MONTH), token.count, nameLocale);
                        break;
                    case DAY:
                        appendNumber(sb, cal.get(Calendar.DAY_OF_MONTH), token.count);
                        break;
                    case WEEKDAY: {
                        DateFormatSymbols symbols = DateFormatSymbols.getInstance(nameLocale);
                        // Four or more letters give the full name, otherwise the short one;
                        // addToken raises E and EE to 3, so they give the short name.
                        String[] names = token.count >= 4 ? symbols.getWeekdays() : symbols.getShortWeekdays();
                        sb.append(names[cal.get(Calendar.DAY_OF_WEEK)]);
                        break;
                    }
                    case WEEKDAY_CN:
                        if (token.count >= 4) {
                            sb.append("星期");
                        }
                        // DAY_OF_WEEK runs 1..7 and SUNDAY is 1, so the index runs 0..6.
                        sb.append(CN_WEEKDAYS[cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY]);
                        break;
                    case HOUR24:
                        appendNumber(sb, cal.get(Calendar.HOUR_OF_DAY), token.count);
                        break;
                    case HOUR12: {
                        int hour = cal.get(Calendar.HOUR);
                        // Calendar.HOUR runs 0-11, so midnight and noon are shown as 12.
                        appendNumber(sb, hour == 0 ? 12 : hour, token.count);
                        break;
                    }
                    case MINUTE:
                        appendNumber(sb, cal.get(Calendar.MINUTE), token.count);
                        break;
                    case SECOND:
                        appendNumber(sb, cal.get(Calendar.SECOND), token.count);
                        break;
                    case MILLI:
                        // Milliseconds are padded to the full letter count, uncapped and never in
                        // Chinese numerals: "SSS" with 5 ms gives "005".
                        sb.append(pad(cal.get(Calendar.MILLISECOND), token.count));
                        break;
                    case AMPM:
                        sb.append(DateFormatSymbols.getInstance(markLocale).getAmPmStrings()[cal.get(Calendar.AM_PM)]);
                        break;
                    default:
                        break;
                }
            }
            return sb.toString();
        }

        private void appendYear(StringBuilder sb, int year, int count) {
            // "yy" keeps the last two digits (2024 gives "24"); any other count pads without
            // cutting, so "y" still gives "2024".
            String text = count == 2 ? pad(year % 100, 2) : pad(year, count);
            if (chineseNum) {
                // A year is read digit by digit: 2024 gives 二〇二四.
                for (int i = 0; i < text.length(); i++) {
                    char c = text.charAt(i);
                    sb.append(c >= '0' && c <= '9' ? CN_DIGITS[c - '0'] : c);
                }
            } else {
                sb.append(text);
            }
        }

        private void appendMonth(StringBuilder sb, int month, int count, Locale nameLocale) {
            // "M" and "MM" are numeric; Calendar months are 0-based, hence the +1 (January is 0
            // and prints as 1).
            if (count <= 2) {
                appendNumber(sb, month + 1, count);
                return;
            }
            DateFormatSymbols symbols = DateFormatSymbols.getInstance(nameLocale);
            if (count == 3) {
                sb.append(symbols.getShortMonths()[month]);
            } else if (count == 4) {
                sb.append(symbols.getMonths()[month]);
            } else {
                // Five or more letters give the first letter of the full name, for example "J" for
                // January in English.
                String name = symbols.getMonths()[month];
                sb.append(name.isEmpty() ? name : name.substring(0, 1));
            }
        }

        private void appendNumber(StringBuilder sb, int number, int count) {
            if (chineseNum) {
                sb.append(toChineseNumber(number));
            } else {
                // The width is capped at 2, so "HHH" at 9 o'clock gives "09"; with Chinese
                // numerals the count is ignored and 16 gives 十六.
                sb.append(pad(number, Math.min(count, 2)));
            }
        }

        private void parse(String pattern) {
            StringBuilder literal = new StringBuilder();
            int len = pattern.length();
            int i = 0;
            while (i < len) {
                char c = pattern.charAt(i);
                // A ';' reached here ends the pattern; quoted, escaped or bracketed semicolons
                // were already consumed as text or a tag.
                if (c == ';') {
                    break;
                }
                if (c == '[') {
                    int end = pattern.indexOf(']', i);
                    // A '[' without a closing ']' falls through and is copied as a literal
                    // character.
                    if (end > i) {
                        readTag(pattern.substring(i + 1, end));
                        i = end + 1;
                        continue;
                    }
                }
                // A trailing backslash has nothing to escape and is copied as a literal.
                if (c == '\\' && i + 1 < len) {
                    literal.append(pattern.charAt(i + 1));
                    i += 2;
                    continue;
                }
                if (c == '"') {
                    int end = pattern.indexOf('"', i + 1);
                    // An unclosed double quote makes the rest of the pattern literal.
                    end = end < 0 ? len : end;
                    literal.append(pattern, i + 1, end);
                    i = end + 1;
                    continue;
                }
                if (c == '\'') {
                    i = readQuoted(pattern, i, literal);
                    continue;
                }
                // This is checked before single letters, because "am/pm" would otherwise parse as
                // a marker 'a', a minute 'm', a literal '/' and so on.
                if (pattern.regionMatches(true, i, "AM/PM", 0, 5)) {
                    addToken(literal, Kind.AMPM, 1);
                    i += 5;
                    continue;
                }
                Kind kind = kindOf(c);
                if (kind == null) {
                    literal.append(c);
                    i++;
                    continue;
                }
                int count = 1;
                // Only identical characters form a run, so "yY" gives two year tokens of count 1.
                while (i + count < len && pattern.charAt(i + count) == c) {
                    count++;
                }
                // ddd/dddd become weekdays and aaa/aaaa Chinese weekdays, while d/dd stay days and
                // a/aa stay AM/PM markers.
                if (c == 'd' && count >= 3) {
                    kind = Kind.WEEKDAY;
                } else if (c == 'a' && count >= 3) {
                    kind = Kind.WEEKDAY_CN;
                }
                addToken(literal, kind, count);
                i += count;
            }
            flushLiteral(literal);
        }

        /**
         * Java quoting: '' is one quote, 'text' is literal text.
         */
        private int readQuoted(String pattern, int start, StringBuilder literal) {
            int len = pattern.length();
            if (start + 1 < len && pattern.charAt(start + 1) == '\'') {
                literal.append('\'');
                return start + 2;
            }
            int i = start + 1;
            while (i < len) {
                char c = pattern.charAt(i);
                if (c == '\'') {
                    if (i + 1 < len && pattern.charAt(i + 1) == '\'') {
                        literal.append('\'');
                        i += 2;
                        continue;
                    }
                    // The closing quote is skipped; an unterminated quote takes the text up to the
                    // end.
                    return i + 1;
                }
                literal.append(c);
                i++;
            }
            return i;
        }

        private void readTag(String tag) {
            if ("DBNum1".equalsIgnoreCase(tag)) {
                chineseNum = true;
            } else if (tag.startsWith("$-")) {
                String lang = tag.substring(2);
                // Only a letter language with optional subtags is accepted, so "$-zh-CN" gives
                // zh-CN; a tag of digits alone fails the check and leaves tagLocale null.
                if (lang.matches("[A-Za-z]{2,3}(-[A-Za-z0-9]+)*")) {
                    tagLocale = Locale.forLanguageTag(lang);
                }
            }
        }

        private Kind kindOf(char c) {
            switch (c) {
                case 'y':
                case 'Y':
                    return Kind.YEAR;
                case 'M':
                    return Kind.MONTH;
                case 'd':
                case 'D':
                    return Kind.DAY;
                case 'E':
                    return Kind.WEEKDAY;
                case 'H':
                    return Kind.HOUR24;
                case 'h':
                    return Kind.HOUR12;
                case 'm':
                    return Kind.MINUTE;
                case 's':
                    return Kind.SECOND;
                case 'S':
                    return Kind.MILLI;
                case 'a':
                    return Kind.AMPM;
                default:
                    return null;
            }
        }

        private void addToken(StringBuilder literal, Kind kind, int count) {
            // The pending literal is flushed first so that text written before a field stays in
            // front of it in the token list.
            flushLiteral(literal);
            // E..EEE is the short weekday name and EEEE the full one, as ddd and dddd.
            if (kind == Kind.WEEKDAY && count < 3) {
                count = 3;
            }
            tokens.add(new Token(kind, count, null));
        }

        private void flushLiteral(StringBuilder literal) {
            if (literal.length() > 0) {
                tokens.add(new Token(Kind.LITERAL, 0, literal.toString()));
                literal.setLength(0);
            }
        }
    }

    /**
     * The execution language as a locale, e.g. "zh_CN" gives zh-CN.
     */
    private static Locale getContextLocale() {
        String lang = ExecuteContext.get().getLang();
        if (lang == null || lang.isEmpty()) {
            return Locale.getDefault();
        }
        // A value such as "zh_CN" becomes the tag "zh-CN", since forLanguageTag only understands
        // hyphens.
        return Locale.forLanguageTag(lang.replace('_', '-'));
    }

    /**
     * Pads with zeros on the left and never cuts: pad(5, 3) gives "005" and pad(2024, 2) gives
     * "2024".
     */
    private static String pad(int number, int width) {
        String text = String.valueOf(number);
        StringBuilder sb = new StringBuilder(width);
        for (int i = text.length(); i < width; i++) {
            sb.append('0');
        }
        return sb.append(text).toString();
    }

    /**
     * Reads 0..99 the Chinese way: 0 〇, 5 五, 10 十, 16 十六, 21 二十一. Larger numbers are
     * written digit by digit.
     */
    private static String toChineseNumber(int number) {
        if (number < 10) {
            return String.valueOf(CN_DIGITS[number]);
        }
        if (number < 100) {
            int tens = number / 10;
            int ones = number % 10;
            StringBuilder sb = new StringBuilder();
            // Tens of 1 drop the leading numeral, so 16 gives 十六 while 20 gives 二十 and 21 gives
            // 二十一.
            if (tens > 1) {
                sb.append(CN_DIGITS[tens]);
            }
            sb.append('十');
            if (ones > 0) {
                sb.append(CN_DIGITS[ones]);
            }
            return sb.toString();
        }
        String text = String.valueOf(number);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            sb.append(CN_DIGITS[text.charAt(i) - '0']);
        }
        return sb.toString();
    }
}
