package kd.bos.print.core.data.field;

import kd.sdk.annotation.SdkPublic;

/**
 * 文本字段类，用于绑定文本类型字段
 *
 */
@SdkPublic
public class TextField extends Field<String> {

    /**
     * The value stays null; Field.copy creates instances through this constructor.
     */
    public TextField() {
    }

    public TextField(String value) {
        super(value);
    }

    @Override
    public Class<?> getFieldType() {
        return String.class;
    }

    /**
     * A null text is stored as is, so widgets without output text can still be wrapped.
     */
    @Override
    public void setValue(String value) {
        if (value == null) {
            this.value = null;
            return;
        }
        super.setValue(value);
    }

    @Override
    public TextField copy() {
        return (TextField) super.copy();
    }
}
