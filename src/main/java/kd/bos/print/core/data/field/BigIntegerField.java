/*
 * Holds a BigInteger value that defaults to zero, supports summing with another field or with a
 * plain Number, and compares by numeric value.
 */
package kd.bos.print.core.data.field;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.jetbrains.annotations.NotNull;

/**
 * BigInteger字段类，用于绑定BigInteger类型字段
 *
 */
public class BigIntegerField extends NumberField<BigIntegerField> {
    public BigIntegerField() {
        this(BigInteger.ZERO);
    }

    public BigIntegerField(BigInteger value) {
        super(value);
    }

    @Override
    public Class<?> getFieldType() {
        return BigInteger.class;
    }

    @Override
    public BigInteger getValue() {
        return (BigInteger) super.getValue();
    }

    @Override
    public void add(BigIntegerField field) {
        this.value = getValue().add(field.getValue());
    }

    /**
     * A BigDecimal is truncated toward zero before adding, so value 5 plus 2.7 gives 7. Number
     * types other than BigDecimal, Integer and Long leave the value unchanged.
     */
    @Override
    public void addNum(Number number) {
        if (number instanceof BigDecimal) {
            this.value = getValue().add(((BigDecimal) number).toBigInteger());
        } else if (number instanceof Integer) {
            this.value = getValue().add(BigInteger.valueOf(number.intValue()));
        } else if (number instanceof Long) {
            this.value = getValue().add(BigInteger.valueOf(number.longValue()));
        }
    }

    @Override
    public void setZero() {
        this.value = BigInteger.ZERO;
    }

    @Override
    public int compareTo(@NotNull BigIntegerField field) {
        return this.getValue().compareTo(field.getValue());
    }

    @Override
    public BigIntegerField copy() {
        return (BigIntegerField) super.copy();
    }
}
