/*
 * Holds the Excel display settings of one exported text cell and builds them from a PWText widget.
 * getXlsCellProp is the entry point. It returns a shared default whose text format is "Text" when
 * template formatting is off, when the widget is not text, or when the value is desensitised.
 * Otherwise it copies the widget's text format and source field, then fills precision, negative,
 * thousand-separator, percentage, currency and zero-value settings by format kind. setPrecision
 * and the two zero-format helpers write into the prop being built, and a failed precision lookup
 * also falls back to the default.
 */
package kd.bos.print.core.ctrl.print.xls.output;

import java.math.BigDecimal;
import java.util.Objects;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.core.ctrl.reportone.r1.print.common.currency.CurrencyFormatManager;
import kd.bos.print.core.data.field.DecimalField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.model.CurrencyFormat;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.PWText;

/**
 * description: Excel单元格属性
 *
 */
public class XlsCellProp {
    /**
     * One instance is returned to every caller that gets the default, so calling setters on it
     * would change it for all of them.
     */
    private static final XlsCellProp DEF_PROP;
    static {
        XlsCellProp xlsCellProp = new XlsCellProp();
        xlsCellProp.setTextFormat("Text");
        DEF_PROP = xlsCellProp;
    }

    public static XlsCellProp getDefProp() {
        return DEF_PROP;
    }

    /**
     * For example, Number with a precision set copies precision, percentage, negative type, red
     * negatives and thousands flag. If a zero format was produced, the prop returns at once;
     * otherwise the later format checks do not match and the same prop is returned at the end.
     */
    public static XlsCellProp getXlsCellProp(boolean templateFormat, IPrintWidget node) {
        if (!templateFormat) {
            return getDefProp();
        }
        if (node instanceof PWText) {
            PWText pwText = (PWText) node;
            final XlsCellProp prop = new XlsCellProp();
            final String textFormat = pwText.getTextFormat();
            prop.setTextFormat(textFormat);
            final Field outputValue = pwText.getOutputValue();
            // The widget's output value takes priority as the source field; the original field is
            // used only when there is no output value.
            if (outputValue != null) {
                if (outputValue.isDesensitive()) {
                    // 脱敏时，忽略一切字段相关模式
                    return getDefProp();
                }
                prop.setOriField(outputValue);
            } else {
                prop.setOriField(pwText.getOriField());
            }
            if ("Text".equals(textFormat)) {
                // 文本
                return prop;
            }
            if ("Number".equals(textFormat)) {
                // 数字
                if (!setPrecision(pwText, prop)) {
                    return getDefProp();
                }
                prop.setShowPercentage(pwText.isShowPercentage());
                prop.setNegativeType(pwText.getNegativeType());
                prop.setShowRedNegative(pwText.isShowRedNegative());
                prop.setThousandSplit(pwText.isThousandSplit());
                setNumberZeroF(pwText, prop);
                if (StringUtils.isNotBlank(prop.getZeroFormat())) {
                    return prop;
                }
            }
            if ("Amount".equals(textFormat)) {
                // Amounts get number formatting only when the uppercase type is "1"; any other
                // uppercase type turns the cell into Text, and the prop is then returned by the
                // final return.
                if ("1".equals(pwText.getUppercaseType())) {
                    // 金额
                    if (!setPrecision(pwText, prop)) {
                        return getDefProp();
                    }
                    prop.setShowPercentage(pwText.isShowPercentage());
                    prop.setCurrencyFormat(pwText.getCurrencyFormat());
                    prop.setNegativeType(pwText.getNegativeType());
                    prop.setShowRedNegative(pwText.isShowRedNegative());
                    prop.setThousandSplit(pwText.isThousandSplit());
                    setAmountZeroF(pwText, prop);
                    if (StringUtils.isNotBlank(prop.getZeroFormat())) {
                        return prop;
                    }
                } else {
                    prop.setTextFormat("Text");
                }
            }
            if ("Date".equals(textFormat)) {
                // 日期，仅处理显示格式
                prop.setFormat(pwText.getFormat());
            }
            if ("Time".equals(textFormat)) {
                prop.setFormat(pwText.getFormat());
            }
            // Anchor cells are exported as plain text.
            if ("Anchor".equals(textFormat)) {
                prop.setTextFormat("Text");
            }
            return prop;
        }
        return getDefProp();

    }

    /**
     * An explicit precision wins unless trailing zeros are ignored; otherwise the scale comes from
     * the field, so 12.500 gives 3, or 1 once trailing zeros are stripped. Returns false only when
     * the field is not a DecimalField and its value cannot be converted; a null field also ends
     * here, because the exception is caught.
     */
    private static boolean setPrecision(PWText pwText, XlsCellProp prop) {
        if ((-1 != pwText.getPrecision()) && !pwText.isIgnoreTailZero()) {
            // 设置的具体的精度，直接按该精度改；
            prop.setPrecision(pwText.getPrecision());
        } else {
            final Field oriField = prop.getOriField();
            if (oriField instanceof DecimalField) {
                final DecimalField decimalField = (DecimalField) oriField;
                final int scale = decimalField.getScale();
                if (!pwText.isIgnoreTailZero()) {
                    prop.setPrecision(scale);
                } else {
                    prop.setPrecision(decimalField.getValue().stripTrailingZeros().scale());
                }
                return true;
            }
            BigDecimal bigDecimal;
            try {
                bigDecimal = XlsHelper.toBigDecimal(oriField.getValue());
            } catch (Exception e) {
                return false;
            }
            if (!pwText.isIgnoreTailZero()) {
                prop.setPrecision(bigDecimal.scale());
            } else {
                prop.setPrecision(bigDecimal.stripTrailingZeros().scale());
            }
        }
        return true;
    }

    /**
     * zeroShow "1" with output "0" keeps a visible zero at the current precision, followed by a
     * percent sign or a space-width padding ("_ "). zeroShow "0" with blank output hides zeros
     * through the Excel condition [=0]"". zeroShow "2" applies only when the output equals the
     * widget's default zero text and shows that text for zero, so "-" gives [=0]"-". Other cases
     * leave zeroFormat null and getXlsCellProp falls through to its final return.
     */
    private static void setNumberZeroF(PWText pwText, XlsCellProp prop) {
        final String outputText = pwText.getOutputText();
        final String zeroShow = pwText.getZeroShow();
        if ("1".equals(zeroShow) && "0".equals(outputText)) {
            // 选择显示，且为0字符
            final String precision = StyleCacheHelper.getPrecision(prop.getPrecision());
            if (pwText.isShowPercentage()) {
                prop.setZeroFormat(precision + "%");
            } else {
                prop.setZeroFormat(precision + "_ ");
            }
        } else if ("0".equals(zeroShow) && StringUtils.isBlank(outputText)) {
            // 不显示，且为空字符
            prop.setZeroFormat("[=0]\"\"");
        } else if ("2".equals(zeroShow) && StringUtils.equals(pwText.getDefZeroShow(), outputText) /* 自定义值与默认值一致则替换 */) {
            // 自定义
            if (StringUtils.isBlank(outputText)) {
                prop.setZeroFormat("[=0]\"\"");
            } else {
                prop.setZeroFormat("[=0]\"" + outputText + "\"");
            }
        }
    }

    /**
     * Uses the same rules as setNumberZeroF, except that the visible-zero case starts from the
     * amount format StyleCacheHelper builds from this prop. It is called after the other amount
     * settings, so the builder sees them filled in.
     */
    private static void setAmountZeroF(PWText pwText, XlsCellProp prop) {
        final String outputText = pwText.getOutputText();
        final String zeroShow = pwText.getZeroShow();
        if ("1".equals(zeroShow) && "0".equals(outputText)) {
            // 选择显示，且为0字符
            final StringBuilder builder = StyleCacheHelper.genAmountFormat(prop, CurrencyFormatManager.shareInstance());
            final String precision = StyleCacheHelper.getPrecision(prop.getPrecision());
            if (pwText.isShowPercentage()) {
                prop.setZeroFormat(builder.append(precision).append("%").toString());
            } else {
                prop.setZeroFormat(builder.append(precision).append("_ ").toString());
            }
        } else if ("0".equals(zeroShow) && StringUtils.isBlank(outputText)) {
            // 不显示，且为空字符
            prop.setZeroFormat("[=0]\"\"");
        } else if ("2".equals(zeroShow) && StringUtils.equals(pwText.getDefZeroShow(), outputText) /* 自定义值与默认值一致则替换 */) {
            // 自定义
            if (StringUtils.isBlank(outputText)) {
                prop.setZeroFormat("[=0]\"\"");
            } else {
                prop.setZeroFormat("[=0]\"" + outputText + "\"");
            }
        }
    }

    /**
     * 原始字段
     */
    private Field oriField;

    /**
     * 文本模式
     */
    private String textFormat;

    /**
     * 负数类型
     */
    private String negativeType;

    /**
     * 是否显示负数红色
     */
    private boolean showRedNegative;

    /**
     * 精度
     */
    private int precision;

    /**
     * 日期，时间等类型格式
     */
    private String format;

    /**
     * 千分位
     */
    private boolean thousandSplit;

    /**
     * 是否显示百分比
     */
    private boolean showPercentage;

    /**
     * 货币格式
     */
    private CurrencyFormat currencyFormat;

    /**
     * 0值显示格式化模板
     */
    private String zeroFormat;

    public Field getOriField() {
        return oriField;
    }

    public void setOriField(Field oriField) {
        this.oriField = oriField;
    }

    public String getTextFormat() {
        return textFormat;
    }

    public void setTextFormat(String textFormat) {
        this.textFormat = textFormat;
    }

    public String getNegativeType() {
        return negativeType;
    }

    public void setNegativeType(String negativeType) {
        this.negativeType = negativeType;
    }

    public boolean isShowRedNegative() {
        return showRedNegative;
    }

    public void setShowRedNegative(boolean showRedNegative) {
        this.showRedNegative = showRedNegative;
    }

    public int getPrecision() {
        return precision;
    }

    /**
     * Negative values are ignored and the earlier precision is kept, so neither -1 nor a negative
     * stripped scale is ever stored.
     */
    public void setPrecision(int precision) {
        if (precision < 0) {
            return;
        }
        this.precision = precision;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public boolean isThousandSplit() {
        return thousandSplit;
    }

    public void setThousandSplit(boolean thousandSplit) {
        this.thousandSplit = thousandSplit;
    }

    public boolean isShowPercentage() {
        return showPercentage;
    }

    public void setShowPercentage(boolean showPercentage) {
        this.showPercentage = showPercentage;
    }

    public CurrencyFormat getCurrencyFormat() {
        return currencyFormat;
    }

    public void setCurrencyFormat(CurrencyFormat currencyFormat) {
        this.currencyFormat = currencyFormat;
    }

    public String getZeroFormat() {
        return zeroFormat;
    }

    public void setZeroFormat(String zeroFormat) {
        this.zeroFormat = zeroFormat;
    }

    /**
     * Hashes the display settings but not oriField, so props that differ only in their source
     * field hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(this.textFormat, this.negativeType, this.showRedNegative, this.precision, this.format,
            this.thousandSplit, this.showPercentage, this.currencyFormat, this.zeroFormat);
    }
}
