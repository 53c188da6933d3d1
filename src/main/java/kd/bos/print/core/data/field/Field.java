/*
 * Serves as the base for every printable field. It holds a typed value and the presentation
 * settings used when printing: an optional display text, a masking flag, a format, a time zone and
 * Arabic shaping. getShowValue, and toString through it, prefer the display text over the raw
 * value. copy rebuilds a field of the same runtime class by reflection, and subclasses extend it
 * to carry their own attributes.
 */
package kd.bos.print.core.data.field;

import java.io.Serializable;
import java.util.TimeZone;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.print.core.exception.FieldIllegalException;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * 字段基类，不同实现类代表不同类型字段，如文本字段、数字字段 其中包含字段值、展示值、脱敏、格式规则等
 *
 */
@SdkPublic
public abstract class Field<T> implements Serializable {
    /**
     * 字段值
     */
    protected T value;
    /**
     * 展示值
     */
    protected String displayVal;
    /**
     * 是否进行脱敏 默认false
     */
    protected boolean desensitive;
    /**
     * 字段格式：文本、数字、日期格式等
     */
    protected String format;

    /**
     * 字段时区，默认为空
     */
    private TimeZone timeZone = null;

    /**
     * 启用阿语连体字
     */
    private boolean arabicShaped;

    public boolean isArabicShaped() {
        return arabicShaped;
    }

    @ScriptDeprecated
    public void setArabicShaped(boolean arabicShaped) {
        this.arabicShaped = arabicShaped;
    }

    /**
     * 是否脱敏
     *
     * @return 是否脱敏
     */
    public boolean isDesensitive() {
        return desensitive;
    }

    /**
     * 设置是否脱敏
     *
     * @param desensitive 是否脱敏
     */
    public void setDesensitive(boolean desensitive) {
        this.desensitive = desensitive;
    }

    public Field() {
    }

    /**
     * This constructor calls the overridable setValue. Subclasses whose type is an interface or
     * Object override setValue, or construction would reject their values.
     */
    public Field(T value) {
        setValue(value);
    }

    /**
     * 获取字段类型
     *
     * @return 字段类型
     */
    public abstract Class<?> getFieldType();

    /**
     * 获取字段值
     *
     * @return 字段值
     */
    public T getValue() {
        return value;
    }

    /**
     * 是否展示展示值
     *
     * @return true 使用展示值 false 使用实际值
     */
    @ScriptDeprecated
    public boolean showDisplayVal() {
        return displayVal != null;
    }

    /**
     * 获取此字段在界面上显示的值
     *
     * @return 界面上显示的值
     */
    public Object getShowValue() {
        if (displayVal != null) { // 优先判断进行展示替代
            return displayVal;
        }
        return value;
    }

    /**
     * 设置字段值
     *
     * @param value 字段值
     */
    public void setValue(T value) {
        if (value.getClass() == this.getFieldType()) {
            this.value = (T) value;
            return;
        }
        throw new FieldIllegalException(
            ResManager.loadKDString("数据类型不符合。", "Field_0", "bos-print-core", new Object[0]));
    }

    /**
     * 获取字段展示值
     *
     * @return 字段展示值
     */
    @ScriptDeprecated
    public String getDisplayVal() {
        return displayVal;
    }

    /**
     * 设置字段展示值
     *
     * @param displayVal 字段展示值
     */
    @ScriptDeprecated
    public void setDisplayVal(String displayVal) {
        this.displayVal = displayVal;
    }

    /**
     * 获取格式规则
     *
     * @return 格式规则
     */
    @ScriptDeprecated
    public String getFormat() {
        return format;
    }

    /**
     * 设置格式规则
     *
     * @param format 格式规则
     */
    @ScriptDeprecated
    public void setFormat(String format) {
        this.format = format;
    }

    /**
     * 获取字段时区
     *
     * @return 字段时区
     */
    @ScriptDeprecated
    public TimeZone getTimeZone() {
        return timeZone;
    }


    /**
     * 设置字段时区
     *
     * @param timeZone 字段时区
     */
    @ScriptDeprecated
    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    @Override
    public String toString() {
        Object showValue;
        if ((showValue = getShowValue()) != null) {
            return showValue.toString();
        }
        // Falls back to the default Object text only when there is no show value.
        return super.toString();
    }

    /**
     * 拷贝函数，子类可覆写以拷贝自身属性
     *
     * @return 新copy的字段
     */
    public Field<T> copy() {
        // The subclass needs an accessible no-arg constructor. Any failure, including a rejected
        // value in setValue, is rethrown as KDBizException carrying only the message.
        Field<T> newField = null;
        try {
            newField = (Field<T>) getClass().newInstance();
            // The value reference is shared, not cloned, and going through the setters lets
            // subclass overrides such as NullField's apply to the copy.
            newField.setValue(value);
            newField.setDisplayVal(displayVal);
            newField.setDesensitive(desensitive);
            newField.setFormat(format);
            newField.setTimeZone(timeZone);
            newField.setArabicShaped(arabicShaped);
            return newField;
        } catch (Exception e) {
            throw new KDBizException(e.getMessage());
        }
    }
}
