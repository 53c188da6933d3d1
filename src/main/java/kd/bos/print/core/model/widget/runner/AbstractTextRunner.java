package kd.bos.print.core.model.widget.runner;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.entity.format.NumberFormatObject;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.core.model.widget.AbstractPrintWidget;

/**
 * Base of text runners: the shared part of value formatting and the number formatter.
 *
 * @param <T> 输出控件类型
 */
public abstract class AbstractTextRunner<T extends AbstractPrintWidget> extends AbstractRunner<T> {

    /**
     * A missing field or value becomes the shared NullField; anything else is returned as it is
     * for the subclass to format.
     */
    public Field formatOutputValue(Field outputValue) {
        if (outputValue == null || outputValue.getValue() == null) {
            return NullField.get();
        }
        return outputValue;
    }

    /**
     * Numbers, and text that parses as a number, as BigDecimal; anything else is zero.
     */
    protected BigDecimal toBigDecimal(Object value) {
        if (value == null) {
            return BigDecimal.ZERO;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        String str = value.toString().trim();
        if (str.isEmpty()) {
            return BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(str);
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Writes the number with the format's decimal point, digit grouping (when used) and negative
     * format. A scale of -1 keeps the number's own scale; ignoreTailZero drops trailing zeros of
     * the fraction. The negative format is "-" (leading minus), "()" (parentheses) or any other
     * prefix.
     */
    protected String formatNumber(BigDecimal value, NumberFormatObject format, boolean ignoreTailZero, int scale) {
        BigDecimal number = value == null ? BigDecimal.ZERO : value;
        if (scale >= 0) {
            number = number.setScale(scale, RoundingMode.HALF_UP);
        }
        if (ignoreTailZero && number.scale() > 0) {
            number = number.stripTrailingZeros();
            if (number.scale() < 0) {
                number = number.setScale(0);
            }
        }
        boolean negative = number.signum() < 0;
        String plain = number.abs().toPlainString();
        String intPart = plain;
        String fraction = "";
        int point = plain.indexOf('.');
        if (point >= 0) {
            intPart = plain.substring(0, point);
            fraction = plain.substring(point + 1);
        }
        StringBuilder builder = new StringBuilder();
        if (format.isGroupingUsed()) {
            builder.append(group(intPart, format.getNumGroupFormat(), format.getNumSeparator()));
        } else {
            builder.append(intPart);
        }
        if (!fraction.isEmpty()) {
            builder.append(format.getDecimalPoint()).append(fraction);
        }
        if (!negative) {
            return builder.toString();
        }
        String negativeFormat = format.getNegativeFormat();
        if (negativeFormat == null || negativeFormat.isEmpty() || "-".equals(negativeFormat)) {
            return builder.insert(0, '-').toString();
        }
        if (negativeFormat.startsWith("(")) {
            return builder.insert(0, '(').append(')').toString();
        }
        return builder.insert(0, negativeFormat).toString();
    }

    /**
     * Groups the integer digits by the group format, read from the right: "###,###" gives groups
     * of three, "##,##,###" a first group of three and then groups of two.
     */
    private String group(String digits, String groupFormat, char separator) {
        int primary = 3;
        int secondary = 3;
        if (groupFormat != null && groupFormat.indexOf(',') >= 0) {
            String[] parts = groupFormat.split(",");
            primary = parts[parts.length - 1].length();
            secondary = parts.length > 2 ? parts[parts.length - 2].length() : primary;
        }
        if (primary <= 0 || digits.length() <= primary) {
            return digits;
        }
        StringBuilder builder = new StringBuilder();
        int end = digits.length();
        int size = primary;
        while (end > 0) {
            int start = Math.max(0, end - size);
            builder.insert(0, digits.substring(start, end));
            if (start > 0) {
                builder.insert(0, separator);
            }
            end = start;
            size = secondary > 0 ? secondary : primary;
        }
        return builder.toString();
    }
}
