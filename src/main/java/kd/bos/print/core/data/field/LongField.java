/*
 * Long field that totals by adding other LongFields or numbers into its own value, and orders by
 * that value.
 */
package kd.bos.print.core.data.field;

import java.math.BigDecimal;
import java.math.BigInteger;

import kd.sdk.annotation.SdkPublic;

/**
 * 长整数字段类，用于绑定Long类型字段
 *
 */
@SdkPublic
public class LongField extends NumberField<LongField> {

    public LongField() {
        // Starts at 0 rather than null, so add and addNum can unbox the value at once.
        this(0L);
    }

    public LongField(Long value) {
        super(value);
    }

    @Override
    public Class<?> getFieldType() {
        return Long.class;
    }

    @Override
    public Long getValue() {
        return (Long) super.getValue();
    }

    @Override
    public void add(LongField field) {
        // Adds in long arithmetic: a sum past Long.MAX_VALUE wraps to a negative number without an
        // error.
        this.value = getValue() + field.getValue();
    }

    /**
     * Decimal parts are dropped toward zero; number types not listed leave the value unchanged.
     */
    @Override
    public void addNum(Number number) {
        if (number instanceof Integer || number instanceof Long || number instanceof BigInteger
                || number instanceof BigDecimal || number instanceof Double) {
            // Example: a value of 5 plus -2.9 gives 5 - 2 = 3.
            this.value = getValue() + number.longValue();
        }
    }

    @Override
    public void setZero() {
        this.value = 0L;
    }

    @Override
    public int compareTo(LongField field) {
        // Orders by value; a null value on either side throws a NullPointerException.
        return this.getValue().compareTo(field.getValue());
    }

    @Override
    public LongField copy() {
        return (LongField) super.copy();
    }
}
