/*
 * Holds a Map value of any implementation. setValue skips the exact-class check, because a
 * concrete map such as HashMap never equals Map.class; as a result null is accepted too.
 */
package kd.bos.print.core.data.field;

import java.util.Map;

import kd.sdk.annotation.ScriptDeprecated;

/**
 * Map字段类，用于绑定Map类型字段，扩展字段
 *
 */
@ScriptDeprecated
public class MapField extends Field<Map> {
    public MapField() {
        super();
    }

    public MapField(Map value) {
        super(value);
    }

    @Override
    public Class<?> getFieldType() {
        return Map.class;
    }
    @Override
    public void setValue(Map value) {
        this.value = value;
    }

    @Override
    public MapField copy() {
        return (MapField) super.copy();
    }
}
