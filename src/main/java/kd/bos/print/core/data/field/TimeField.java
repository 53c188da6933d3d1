/*
 * Holds a time as text, together with an optional Integer realValue that copy carries over to the
 * new field. setValue skips the exact-String check, so null is also accepted.
 */
package kd.bos.print.core.data.field;

import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * 时间字段类，用于绑定时间字段
 *
 */
@SdkPublic
public class TimeField extends TextField {
    /**
     * Stays null until set; copy passes it through the setter.
     */
    private Integer realValue;


    public TimeField() {
    }

    public TimeField(String value) {
        super(value);
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }


    @Override
    public TimeField copy() {
        TimeField copy = (TimeField) super.copy();
        copy.setRealValue(this.realValue);
        return copy;
    }

    @Override
    public Class<?> getFieldType() {
        return String.class;
    }

    @ScriptDeprecated
    public Integer getRealValue() {
        return realValue;
    }

    @ScriptDeprecated
    public void setRealValue(Integer realValue) {
        this.realValue = realValue;
    }
}
