/*
 * Integer field that totals by adding other IntegerFields or numbers into its own value, and
 * orders by that value.
 */
package kd.bos.print.core.data.field;

import java.math.BigDecimal;
import java.math.BigInteger;

import kd.sdk.annotation.SdkPublic;

/**
 * 整数字段类，用于绑定Integer类型字段，如分录序号
 *
 */
@SdkPublic
public class IntegerField extends NumberField<IntegerField> {

    public IntegerField() {
        // Starts at 0 rather than null, so add and addNum can unbox the value at once.
        this(0);
    }

    public IntegerField(Integer value) {
        super(value);
    }

    @Override
    public Class<?> getFieldType() {
        return Integer.class;
    }

    @Override
    public Integer getValue() {
        return (Integer) super.getValue();
    }

    @Override
    public void add(IntegerField field) {
        // Adds in int arithmetic: a sum past Integer.MAX_VALUE wraps to a negative number without
        // an error.
        this.value = getValue() + field.getValue();
    }

    /**
     * Decimal parts are dropped toward zero; number types not listed leave the value unchanged.
     */
    @Override
    public void addNum(Number number) {
        if (number instanceof Integer || number instanceof Long || number instanceof BigInteger
                || number instanceof BigDecimal || number instanceof Double) {
            // Example: a value of 5 plus 2.9 gives 5 + 2 = 7.
            this.value = getValue() + number.intValue();
        }
    }

    @Override
    public void setZero() {
        this.value = 0;
    }

    @Override
    public int compareTo(IntegerField field) {
        // Orders by value; a null value on either side throws a NullPointerException.
        return this.getValue().compareTo(field.getValue());
    }

    @Override
    public IntegerField copy() {
        return (IntegerField) super.copy();
    }
}
