/*
 * Holds a text value plus a map from locale key to the text in that language. copy shares the same
 * map with the original.
 */
package kd.bos.print.core.data.field;

import java.util.Map;

import kd.sdk.annotation.SdkPublic;

/**
 * 多语言字段类，提供字段各语言版本的值
 *
 */
@SdkPublic
public class MultiLangField extends TextField {
    /**
     * {locale: lang} 即 {zh_TW: 中文繁體}
     */
    private Map<String, String> localeMap;

    /**
     * Leaves localeMap null; the reflective copy relies on this constructor and then sets the map.
     */
    public MultiLangField() {
        super();
    }

    public MultiLangField(String value, Map<String, String> localeMap) {
        super(value);
        this.localeMap = localeMap;
    }

    /**
     * 获取多语言字段Map
     *
     * @return 多语言字段Map
     */
    public Map<String, String> getLocaleMap() {
        return localeMap;
    }

    @Override
    public MultiLangField copy() {
        MultiLangField copy = (MultiLangField) super.copy();
        copy.localeMap = this.localeMap;
        return copy;
    }
}
