/*
 * Holds a value of any type. setValue skips the exact-class check, so it accepts any object,
 * including null.
 */
package kd.bos.print.core.data.field;

import kd.sdk.annotation.ScriptDeprecated;

/**
 * 对象字段类，用于绑定Object类型字段，扩展类型字段
 *
 */
@ScriptDeprecated
public class ObjectField extends Field<Object> {
    public ObjectField() {
        super();
    }

    public ObjectField(Object value) {
        super(value);
    }

    @Override
    public void setValue(Object value) {
        this.value  = value;
    }

    @Override
    public Class<?> getFieldType() {
        return Object.class;
    }

    @Override
    public ObjectField copy() {
        return (ObjectField) super.copy();
    }
}
