/*
 * Date field for values with a time; it inherits DateField's storage, which takes any Date subtype
 * or null.
 */
package kd.bos.print.core.data.field;

import java.util.Date;

import kd.sdk.annotation.SdkPublic;

/**
 * 日期时间字段类，用于绑定带时间的日期字段
 *
 */
@SdkPublic
public class DateTimeField extends DateField {

    public DateTimeField() {
    }

    public DateTimeField(Date value) {
        super(value);
    }

    @Override
    public DateTimeField copy() {
        return (DateTimeField) super.copy();
    }
}
