package kd.bos.print.core.data.field;

import java.util.Date;

import kd.sdk.annotation.SdkPublic;

/**
 * 日期字段类，用于绑定日期字段；显示时按控件或字段的格式规则格式化
 *
 */
@SdkPublic
public class DateField extends Field<Date> {

    public DateField() {
    }

    public DateField(Date value) {
        super(value);
    }

    @Override
    public Class<?> getFieldType() {
        return Date.class;
    }

    /**
     * Any Date subtype (such as java.sql.Timestamp) is accepted, and so is null; the base
     * exact-class check would reject the subtypes.
     */
    @Override
    public void setValue(Date value) {
        this.value = value;
    }

    @Override
    public DateField copy() {
        return (DateField) super.copy();
    }
}
