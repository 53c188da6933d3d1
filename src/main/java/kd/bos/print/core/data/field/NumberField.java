/*
 * Base of number fields that can be totalled: subclasses add same-typed fields or plain numbers
 * into their value, reset it to zero, and compare with fields of their own type T.
 */
package kd.bos.print.core.data.field;

import kd.sdk.annotation.SdkPublic;

/**
 * 数字字段基类，可进行合计统计（add/addNum/setZero），并带有是否显示零值的标记
 *
 * @param <T> 具体的数字字段类型
 */
@SdkPublic
public abstract class NumberField<T extends Field<Number>> extends Field<Number> implements Comparable<T> {
    /**
     * 值为零时是否显示
     */
    private boolean showZero;

    public NumberField() {
    }

    public NumberField(Number value) {
        super(value);
    }

    @Override
    public Number getValue() {
        return super.getValue();
    }

    /**
     * 累加另一个同类字段的值
     *
     * @param field 字段
     */
    public abstract void add(T field);

    /**
     * 累加一个数值
     *
     * @param number 数值
     */
    public abstract void addNum(Number number);

    /**
     * 值置为零
     */
    public abstract void setZero();

    public boolean isShowZero() {
        return showZero;
    }

    public void setShowZero(boolean showZero) {
        this.showZero = showZero;
    }

    @Override
    public NumberField<T> copy() {
        // super.copy builds the new field, and showZero is set on it here so the copy keeps the
        // zero-display setting.
        NumberField<T> copy = (NumberField<T>) super.copy();
        copy.showZero = this.showZero;
        return copy;
    }
}
