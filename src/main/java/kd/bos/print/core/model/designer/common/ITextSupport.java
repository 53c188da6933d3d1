/*
 * Declares the text display and number formatting settings that a print designer element exposes,
 * on top of the character-division settings it inherits. Implementers store flags for zero
 * handling, tail zeros, percentages, thousand separators, wrapping, precision, currency format and
 * formula data. The zero-show, red-negative, uppercase and stat-type members have defaults, so an
 * implementer may leave them out and still compile.
 */
package kd.bos.print.core.model.designer.common;

import java.util.List;

import kd.bos.print.core.ctrl.kdf.util.render.r1print.IDivideCharacterSupport;
import kd.bos.print.core.model.CurrencyFormat;
import kd.bos.print.core.model.UppercaseType;

/**
 * <pre>
 * 描述: 该接口定义了文本数据相关接口
 * </pre>
 */
public interface ITextSupport extends IDivideCharacterSupport {

    // 空行不显示
    boolean isIgnoreZero();

    void setIgnoreZero(boolean ignoreZero);

    // 零值显示（0隐藏；1显示）
    default String getZeroShow() {
        return "";
    }

    /**
     * The default setter discards its argument, so an implementer that overrides neither method
     * always reads back an empty string.
     */
    default void setZeroShow(String zeroShow) {
    }

    // 默认零值显示
    default String getDefZeroShow() {
        return "";
    }

    default void setDefZeroShow(String defZeroShow) {
    }

    // 小数尾部去零（true自动去除 false不去除）
    boolean isIgnoreTailZero();

    void setIgnoreTailZero(boolean ignoreTailZero);

    // 自适应高度
    boolean isAdjustHeight();

    void setAdjustHeight(boolean adjustHeight);

    // 文本自动折行规则
    void setLineWrapRule(int lineWrapRule);

    int getLineWrapRule();

    // 文本自动伸缩字符间距
    boolean isWordFlex();

    void setWordFlex(boolean wordFlex);

    // 百分比数值转换
    boolean isShowPercentage();

    void setShowPercentage(boolean showPercentage);

    // 千分位分割
    boolean isThousandSplit();

    void setThousandSplit(boolean thousandSplit);

    boolean isJiaoZheng();
    void setJiaoZheng(boolean jiaoZheng);

    // 格式化公式
    String getTextFormat();

    void setTextFormat(String textFormat);

    // 数据类型
    String getFormat();

    void setFormat(String format);

    // 格式化精度
    int getPrecision();

    void setPrecision(int precision);

    String getNativeType();

    void setNativeType(String nativeType);

    // 负数显示为红色
    default boolean isShowRedNegative() {
        return false;
    }

    default void setShowRedNegative(boolean showRedNegative) {
    }

    // 币别格式处理类
    CurrencyFormat getCurrencyFormat();

    void setCurrencyFormat(CurrencyFormat currencyFormat);

    // 大写
    default void setUppercaseType(String uppercaseType) {
    }

    default String getUppercaseType() {
        // Without an override, every implementer reports the no-uppercase value.
        return UppercaseType.NO_UPPER.getValue();
    }

    // 格式化公式元素list
    void setFormulaData(List<Object> formulaData);

    List<Object> getFormulaData();

    default String getStatType() {
        // Null by default, unlike the zero-show defaults, which return an empty string.
        return null;
    }

    default void setStatType(String statType) {
    }
}
