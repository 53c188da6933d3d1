/*
 * Stores a text field for auxiliary data together with several string arrays. The arrays hold
 * property names and the name, number, full-name, long-number, custom-attribute and display values
 * of those properties. The shown code only stores and returns each array and never reads them
 * together with the text value. copy builds on the TextField copy and then attaches the same
 * arrays.
 */
package kd.bos.print.core.data.field;

import kd.sdk.annotation.SdkPublic;

/**
 * 辅助字段类，目前用于绑定辅助资料
 *
 */
@SdkPublic
public class FlexField extends TextField {
    /**
     * 绑定属性集合
     */
    private String[] propNames;
    /**
     * 属性名称值数组
     */
    private String[] nameValues;
    /**
     * 属性编码值数组
     */
    private String[] numberValues;
    /**
     * 属性全名值数组
     */
    private String[] fullNameValues;
    /**
     * 属性长编码值数组
     */
    private String[] longNumberValues;
    /**
     * 属性个性化值数组
     */
    private String[] customAttributeValues;
    /**
     * 自定义拼接值数组
     */
    private String[] displayValues;

    /**
     * Needed by the reflective Field.copy, which creates the new instance through a no-arg
     * constructor before copying attributes.
     */
    public FlexField() {
    }

    public FlexField(String value) {
        super(value);
    }


    public String[] getPropNames() {
        return propNames;
    }

    public void setPropNames(String[] propNames) {
        this.propNames = propNames;
    }

    public String[] getNameValues() {
        return nameValues;
    }

    public void setNameValues(String[] nameValues) {
        this.nameValues = nameValues;
    }

    public String[] getNumberValues() {
        return numberValues;
    }

    public void setNumberValues(String[] numberValues) {
        this.numberValues = numberValues;
    }

    public String[] getFullNameValues() {
        return fullNameValues;
    }

    public void setFullNameValues(String[] fullNameValues) {
        this.fullNameValues = fullNameValues;
    }

    public String[] getLongNumberValues() {
        return longNumberValues;
    }

    public void setLongNumberValues(String[] longNumberValues) {
        this.longNumberValues = longNumberValues;
    }

    public String[] getCustomAttributeValues() {
        return customAttributeValues;
    }

    public void setCustomAttributeValues(String[] customAttributeValues) {
        this.customAttributeValues = customAttributeValues;
    }

    public String[] getDisplayValues() {
        return displayValues;
    }

    public void setDisplayValues(String[] displayValues) {
        this.displayValues = displayValues;
    }

    /**
     * The arrays are shared, not cloned, so changing an element through the copy also changes the
     * original, and the reverse.
     */
    @Override
    public FlexField copy() {
        FlexField copy = (FlexField) super.copy();
        copy.propNames = this.propNames;
        copy.nameValues = this.nameValues;
        copy.numberValues = this.numberValues;
        copy.fullNameValues = this.fullNameValues;
        copy.longNumberValues = this.longNumberValues;
        copy.customAttributeValues = this.customAttributeValues;
        copy.displayValues = this.displayValues;
        return copy;
    }
}
