/*
 * Holds a BigDecimal amount together with the precision, scale, symbol and code used when it is
 * printed. It can hide a zero value, sum other fields and numbers into itself, and compare
 * numerically. copy carries all four extra attributes over.
 */
package kd.bos.print.core.data.field;

import java.math.BigDecimal;

import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * 高精度数字字段类，用于绑定BigDecimal类型字段，如金额等
 *
 */
@SdkPublic
public class DecimalField extends NumberField<DecimalField> {
    /**
     * 字段精度
     */
    private int precision;
    /**
     * 字段显示精度
     */
    private int scale;
    /**
     * 字段符号
     */
    private String symbol;
    /**
     * 字段编码
     */
    private String code;

    public DecimalField() {
        this(BigDecimal.ZERO);
    }

    /**
     * The value must be a non-null BigDecimal of exactly that class, and scale starts from it: new
     * BigDecimal("12.30") gives scale 2, and the no-arg constructor gives scale 0.
     */
    public DecimalField(BigDecimal value) {
        super(value);
        scale = value.scale();
    }

    @Override
    public Object getShowValue() {
        if (displayVal != null) { // 优先判断进行展示替代
            return displayVal;
        }
        // compareTo ignores scale, so 0.00 also counts as zero and shows as an empty string when
        // zero display is off.
        if (!isShowZero() && BigDecimal.ZERO.compareTo(getValue()) == 0) {
            return "";
        }
        return value;
    }

    @Override
    public BigDecimal getValue() {
        return (BigDecimal) super.getValue();
    }

    @Override
    public Class<?> getFieldType() {
        return BigDecimal.class;
    }

    @ScriptDeprecated
    public int getPrecision() {
        return precision;
    }

    @ScriptDeprecated
    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public void add(DecimalField field) {
        this.value = getValue().add(field.getValue());
    }

    /**
     * Doubles go through BigDecimal.valueOf, which uses the double's shortest decimal text, so 0.1
     * adds exactly 0.1. Other Number types such as Float are ignored. The scale field is not
     * updated by any add.
     */
    @Override
    public void addNum(Number number) {
        if (number instanceof BigDecimal) {
            this.value = getValue().add((BigDecimal) number);
        } else if (number instanceof Integer) {
            this.value = getValue().add(BigDecimal.valueOf(number.intValue()));
        } else if (number instanceof Long) {
            this.value = getValue().add(BigDecimal.valueOf(number.longValue()));
        } else if (number instanceof Double) {
            this.value = getValue().add(BigDecimal.valueOf(number.doubleValue()));
        }
    }

    @Override
    public void setZero() {
        this.value = BigDecimal.ZERO;
    }

    @Override
    public int compareTo(DecimalField field) {
        return this.getValue().compareTo(field.getValue());
    }

    @Override
    public DecimalField copy() {
        DecimalField copy = (DecimalField) super.copy();
        copy.code = this.code;
        copy.precision = this.precision;
        copy.scale = this.scale;
        copy.symbol = this.symbol;
        return copy;
    }
}
