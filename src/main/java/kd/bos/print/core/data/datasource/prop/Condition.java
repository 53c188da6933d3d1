/*
 * Tests one row of print data against one filter line. filter reads the row field's value, picks
 * the check set by compareType, and tests it against the first of values, the first two for a
 * range, or all of them for IN and collection matches. Values are matched as numbers, then dates,
 * then text, through compare, toDecimal and toDate. The bracket lists and logic are only stored
 * and handed back through getters; filter never reads them.
 */
package kd.bos.print.core.data.datasource.prop;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.field.CollectionField;
import kd.bos.print.core.data.field.Field;
import kd.sdk.annotation.SdkPublic;

/**
 * 过滤条件：一行过滤设置，含左右括号、字段、比较类型、比较值及与下一条件的逻辑关系。
 * filter 用比较类型把行中的字段值与比较值比较：文本、数字、日期范围、IN、集合包含。
 */
@SdkPublic
public class Condition {

    /**
     * Tried in this order with strict parsing. DateFormat.parse stops at the end of a match and
     * does not need the whole text, so the patterns with a time come first; otherwise a date-time
     * text would parse as its date alone.
     */
    private static final String[] DATE_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
            "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd"};

    private List<LogicTypes> leftBrackets;

    private List<LogicTypes> rightBrackets;

    private String field;

    private LogicTypes compareType;

    /**
     * Compare values: most checks read only the first one, FROM_TO the first two, and IN and
     * COLLECTION_CONTAIN all of them.
     */
    private List<Object> values;

    /**
     * Operator joining this condition to the next one.
     */
    private LogicTypes logic;

    public Condition(List<LogicTypes> leftBrackets, List<LogicTypes> rightBrackets, String field,
                     LogicTypes compareType, List<Object> values, LogicTypes logic) {
        // The lists are kept as passed, not copied, so later changes made by the caller show
        // through.
        this.leftBrackets = leftBrackets;
        this.rightBrackets = rightBrackets;
        this.field = field;
        this.compareType = compareType;
        this.values = values;
        this.logic = logic;
    }

    public String getField() {
        return field;
    }

    public List<LogicTypes> getLeftBrackets() {
        return leftBrackets;
    }

    public List<LogicTypes> getRightBrackets() {
        return rightBrackets;
    }

    public LogicTypes getLogic() {
        return logic;
    }

    /**
     * Tests one row's field against the values. A compare type that was not recognised sets no
     * condition, so the row passes. Text compares use the field's value as text, so a missing
     * field (NullField) counts as empty text.
     *
     * @param rowField 行中该条件字段的值
     * @return 是否满足条件
     */
    public boolean filter(Field rowField) {
        if (compareType == null) {
            return true;
        }
        // A null row field reads as a null value and so as empty text; with no values, the first
        // compare value is also null and reads as empty text.
        Object value = rowField == null ? null : rowField.getValue();
        String text = toText(value);
        Object first = values == null || values.isEmpty() ? null : values.get(0);
        String firstText = toText(first);
        switch (compareType) {
            case ISNULL:
                return isEmpty(value);
            case IS_NOTNULL:
                return !isEmpty(value);
            // Example: with no values, firstText is empty and every text contains it, so
            // STRING_CONTAIN passes each row and NOT_CONTAIN passes none.
            case STRING_CONTAIN:
                return text.contains(firstText);
            case NOT_CONTAIN:
                return !text.contains(firstText);
            case START_WITH:
                return text.startsWith(firstText);
            case END_WITH:
                return text.endsWith(firstText);
            // An empty value against an empty first value compares as two empty texts, so EQUAL
            // passes.
            case EQUAL:
                return compare(value, first) == 0;
            case NOT_EQUAL:
                return compare(value, first) != 0;
            // The ordering checks first need a non-empty value, so blank fields never pass them.
            case GREATER_THEN:
                return !isEmpty(value) && compare(value, first) > 0;
            case LESS_THEN:
                return !isEmpty(value) && compare(value, first) < 0;
            case GREATER_OR_EQUAL_THEN:
                return !isEmpty(value) && compare(value, first) >= 0;
            case LESS_OR_EQUAL_THEN:
                return !isEmpty(value) && compare(value, first) <= 0;
            case TODAY:
            case THIS_WEEK:
            case THIS_MONTH:
            case LAST_MONTH:
            case LAST_THREE_MONTH:
                // A value that cannot be read as a date fails the range.
                return inRange(toDate(value), compareType);
            case FROM_TO:
                return between(toDate(value));
            case IN:
                return in(value);
            case COLLECTION_CONTAIN:
                return collectionContains(value);
            // Brackets and logic operators land here and pass every row.
            default:
                return true;
        }
    }

    /**
     * Numbers compare by amount, dates by day (or by time when the value carries one), anything
     * else as text.
     */
    private int compare(Object value, Object target) {
        // Example: the value 10 (an Integer) against the text "9" compares 10 with 9 and is
        // greater, while as text "10" would sort before "9". A target that is not a number falls
        // through to the date and text checks.
        if (value instanceof Number) {
            BigDecimal targetNumber = toDecimal(target);
            if (targetNumber != null) {
                return new BigDecimal(value.toString()).compareTo(targetNumber);
            }
        }
        if (value instanceof Date) {
            Date targetDate = toDate(target);
            if (targetDate != null) {
                String text = toText(target);
                // A target written as date-only text has at most 10 characters. A Date target's
                // toString or a millisecond number is longer, so those compare to the millisecond.
                if (text.length() <= 10) {
                    // 比较值只有日期时按天比较
                    return startOfDay((Date) value).compareTo(startOfDay(targetDate));
                }
                return ((Date) value).compareTo(targetDate);
            }
        }
        // Strings, a Date against an unreadable target, and all other values compare as text,
        // case-sensitively.
        return toText(value).compareTo(toText(target));
    }

    /**
     * True when any value compares equal by compare's rules; null or empty values match nothing.
     */
    private boolean in(Object value) {
        if (values == null) {
            return false;
        }
        for (Object target : values) {
            if (compare(value, target) == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * A collection value (entry rows, a list, or comma-separated text) passes when any of its
     * items equals any of the values.
     */
    private boolean collectionContains(Object value) {
        if (values == null || value == null) {
            return false;
        }
        if (value instanceof Collection) {
            for (Object item : (Collection<?>) value) {
                if (item instanceof DataRowSet) {
                    // Each field of an entry row is tried, except nested collection fields.
                    for (String key : ((DataRowSet) item).getFieldKeys()) {
                        Field itemField = ((DataRowSet) item).getField(key);
                        if (itemField != null && !(itemField instanceof CollectionField) && in(itemField.getValue())) {
                            return true;
                        }
                    }
                } else if (in(item)) {
                    return true;
                }
            }
            return false;
        }
        // Example: the text "a, b" splits into "a" and " b", which are tried as "a" and "b".
        for (String item : toText(value).split(",")) {
            if (!item.isEmpty() && in(item.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both bounds must be present in values, but either may be unreadable: an unreadable from sets
     * no lower limit and an unreadable to sets no upper one. The from bound is inclusive.
     */
    private boolean between(Date date) {
        if (date == null || values == null || values.size() < 2) {
            return false;
        }
        Date from = toDate(values.get(0));
        Date to = toDate(values.get(1));
        if (from != null && date.before(from)) {
            return false;
        }
        if (to != null) {
            // 结束值只有日期时包含当天
            if (toText(values.get(1)).length() <= 10) {
                // Example: a to value of date-only text ends the range at the start of the next
                // day, so any time on that day is inside.
                to = addDays(startOfDay(to), 1);
                return date.before(to);
            }
            return !date.after(to);
        }
        return true;
    }

    /**
     * Checks the date against a half-open range [start, end) built from the start of today in the
     * default time zone.
     */
    private static boolean inRange(Date date, LogicTypes type) {
        if (date == null) {
            return false;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(startOfDay(new Date()));
        Date start;
        Date end;
        switch (type) {
            case TODAY:
                start = cal.getTime();
                end = addDays(start, 1);
                break;
            case THIS_WEEK:
                // 周一为一周的第一天
                int dayOfWeek = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7;
                cal.add(Calendar.DAY_OF_MONTH, -dayOfWeek);
                start = cal.getTime();
                end = addDays(start, 7);
                break;
            case THIS_MONTH:
                cal.set(Calendar.DAY_OF_MONTH, 1);
                start = cal.getTime();
                cal.add(Calendar.MONTH, 1);
                end = cal.getTime();
                break;
            case LAST_MONTH:
                // Last month runs from the first of the previous month up to, but not including,
                // the first of this month.
                cal.set(Calendar.DAY_OF_MONTH, 1);
                end = cal.getTime();
                cal.add(Calendar.MONTH, -1);
                start = cal.getTime();
                break;
            default:
                // 最近三个月：三个月前的今天至今天
                end = addDays(cal.getTime(), 1);
                cal.add(Calendar.MONTH, -3);
                start = cal.getTime();
                break;
        }
        return !date.before(start) && date.before(end);
    }

    /**
     * Null, an empty collection and whitespace-only text count as empty.
     */
    private static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        return toText(value).trim().isEmpty();
    }

    private static String toText(Object value) {
        return value == null ? "" : value.toString();
    }

    private static BigDecimal toDecimal(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value == null) {
            return null;
        }
        // The text is trimmed first. Anything that does not parse gives null, so compare falls
        // back to the date and text checks.
        try {
            return new BigDecimal(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Date toDate(Object value) {
        if (value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Number) {
            // A number reads as milliseconds since the epoch.
            return new Date(((Number) value).longValue());
        }
        String text = toText(value).trim();
        if (text.isEmpty()) {
            return null;
        }
        for (String pattern : DATE_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            // Strict mode rejects out-of-range fields, such as a 13th month, instead of rolling
            // them over.
            format.setLenient(false);
            try {
                return format.parse(text);
            } catch (ParseException e) {
                // 尝试下一种格式
            }
        }
        return null;
    }

    private static Date startOfDay(Date date) {
        // Uses the JVM's default time zone, as addDays and inRange do, so day limits follow that
        // zone.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    private static Date addDays(Date date, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Adds calendar days, so across a daylight-saving change one day may be 23 or 25 hours
        // long.
        cal.add(Calendar.DAY_OF_MONTH, days);
        return cal.getTime();
    }
}
