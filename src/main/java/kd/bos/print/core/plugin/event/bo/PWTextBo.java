/*
 * Wraps a PWText print widget so event plugins can read and change its data binding, output text
 * and display formatting, with each method passing straight through to the wrapped widget. Enum
 * arguments are turned into the plain values the widget stores: text format and negative type
 * become their type strings, uppercase type becomes its value, and the line wrap rule becomes its
 * ordinal, which getLineWrapRuleEum maps back through LineWrapRule.getRule. isNullBo reports
 * whether a widget was supplied; every other method dereferences it, so on a null-wrapped instance
 * they throw NullPointerException.
 */
package kd.bos.print.core.plugin.event.bo;

import kd.bos.print.core.execute.render.common.linewrap.param.LineWrapRule;
import kd.bos.print.core.model.CurrencyFormat;
import kd.bos.print.core.model.UppercaseType;
import kd.bos.print.core.model.widget.PWText;
import kd.bos.print.core.model.widget.StyleKey;
import kd.bos.print.core.plugin.event.bo.propenum.NegativeTypeEnum;
import kd.bos.print.core.plugin.event.bo.propenum.TextFormatEnum;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class PWTextBo implements IPrintEventBo {
    /**
     * Wrapped widget; may be null when the constructor was given null, which isNullBo reports.
     */
    private PWText text;

    @ScriptDeprecated
    public PWTextBo(PWText text) {
        this.text = text;
    }

    /**
     * 文本部件绑定的数据源
     * @return
     */
    public String getDatasource() {
        return text.getDatasource();
    }

    /**
     * 文本部件绑定的字段
     * @return
     */
    public String getBindField() {
        return text.getBindField();
    }

    /**
     * 文本部件的输出值
     * @return
     */
    public String getOutputText() {
        return text.getOutputText();
    }

    /**
     * 设置文本部件的输出值
     * @param text
     */
    public void setOutputText(String text) {
        this.text.setOutputText(text);
    }

    /**
     * 设置单元格值
     * @param dataSource
     * @param field
     */
    public void setCellValue(String dataSource, String field) {
        text.setDatasource(dataSource);
        text.setBindField(field);
    }

    /**
     * 设置打印文本的样式
     * @param styleKey
     * @param value
     */
    public void setStyle(StyleKey styleKey, Object value) {
        // The StyleKey is reduced to its key string, so the style is stored as a generic widget
        // property under that key and the value's type is not checked here.
        text.setProperty(styleKey.getKey(), value);
    }

    /**
     * 设置文本类型
     * @param textFormatEnum
     */
    public void setTextFormat(TextFormatEnum textFormatEnum) {
        // A null format falls back to NORMAL, whose type string is "Text", instead of clearing the
        // format.
        if (textFormatEnum == null) {
            text.setTextFormat(TextFormatEnum.NORMAL.getType());
            return;
        }
        text.setTextFormat(textFormatEnum.getType());
    }

    /**
     * 获取文本类型
     * @return
     */
    public String getTextFormat() {
        return text.getTextFormat();
    }

    /**
     * 获取负数显示方式
     * @return
     */
    public String getNegativeType() {
        return text.getNegativeType();
    }

    /**
     * 设置负数显示方式
     * @param negativeType NORMAL 正常显示 -1；BRACKET 括号显示 (1)；ADD +1
     */
    public void setNegativeType(NegativeTypeEnum negativeType) {
        // Same null fallback as setTextFormat: NORMAL, whose stored type string is "-".
        if (negativeType == null) {
            negativeType = NegativeTypeEnum.NORMAL;
        }
        text.setNegativeType(negativeType.getType());
    }

    /**
     * 设置负数是否通过红色显示
     * @param showRedNegative
     */
    public void setShowRedNegative(boolean showRedNegative) {
        text.setShowRedNegative(showRedNegative);
    }

    /**
     * 获取负数是否通过红色显示
     * @return
     */
    public boolean isShowRedNegative() {
        return text.isShowRedNegative();
    }

    /**
     * 获取文本精度
     * @return
     */
    public int getPrecision() {
        return text.getPrecision();
    }

    /**
     * 设置文本精度
     * @param precision
     */
    public void setPrecision(int precision) {
        text.setPrecision(precision);
    }

    /**
     * 获取文本格式
     * @return
     */
    public String getFormat() {
        return text.getFormat();
    }

    /**
     * 设置文本格式
     * @param format
     */
    public void setFormat(String format) {
        text.setFormat(format);
    }

    /**
     * 是否显示百分比
     * @return
     */
    public boolean isShowPercentage() {
        return text.isShowPercentage();
    }

    /**
     * 设置百分比显示
     * @param showPercentage
     */
    public void setShowPercentage(boolean showPercentage) {
        text.setShowPercentage(showPercentage);
    }

    /**
     * 获取货币格式
     * @return
     */
    public CurrencyFormat getCurrencyFormat() {
        return text.getCurrencyFormat();
    }

    /**
     * 设置货币格式
     * @param currencyFormat
     */
    public void setCurrencyFormat(CurrencyFormat currencyFormat) {
        text.setCurrencyFormat(currencyFormat);
    }

    /**
     * 获取大写金额类型
     * @return
     */
    public String getUppercaseType() {
        return text.getUppercaseType();
    }

    /**
     * 设置大写金额类型
     * @param uppercaseType
     */
    public void setUppercaseType(UppercaseType uppercaseType) {
        // Unlike the format and negative-type setters there is no null fallback here, so a null
        // uppercaseType throws NullPointerException.
        text.setUppercaseType(uppercaseType.getValue());
    }

    /**
     * 获取换行规则
     * @return
     */
    public LineWrapRule getLineWrapRuleEum() {
        // The widget keeps the rule as an int, so getRule turns it back into the enum; the round
        // trip with setLineWrapRule holds only while getRule reads that int as an ordinal.
        return LineWrapRule.getRule(text.getLineWrapRule());
    }

    /**
     * 设置换行规则
     * @param lineWrapRule
     */
    public void setLineWrapRule(LineWrapRule lineWrapRule) {
        // Stores the ordinal, so reordering LineWrapRule constants changes what stored values
        // mean; a null rule throws NullPointerException.
        text.setLineWrapRule(lineWrapRule.ordinal());
    }

    /**
     * 是否忽略末尾的0
     * @return
     */
    public boolean isIgnoreTailZero() {
        return text.isIgnoreTailZero();
    }

    /**
     * 设置是否忽略末尾的0
     * @param ignoreTailZero
     */
    public void setIgnoreTailZero(boolean ignoreTailZero) {
        text.setIgnoreTailZero(ignoreTailZero);
    }

    /**
     * 是否忽略零值
     * @return
     */
    public boolean isIgnoreZero() {
        return text.isIgnoreZero();
    }

    /**
     * 设置是否忽略零值
     * @param ignoreZero
     */
    public void setIgnoreZero(boolean ignoreZero) {
        text.setIgnoreZero(ignoreZero);
    }

    @Override
    public boolean isNullBo() {
        return this.text == null;
    }

    public String getKey() {
        // Returns an empty string instead of null so callers can compare or join keys without a
        // null check; the widget's getKey is called twice.
        return text.getKey() == null ? "" : text.getKey();
    }

}
