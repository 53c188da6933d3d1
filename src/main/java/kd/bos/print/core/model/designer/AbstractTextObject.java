/*
 * Abstract base for text-like print elements. It holds display options for numbers, including zero
 * and trailing-zero handling, percentage, thousand separators, precision and red negatives, plus
 * line wrapping, segment splitting, anchor links and an optional CurrencyFormat. Most members are
 * plain accessors for the ITextSupport, ICurrencySupport and IAnchorSupport interfaces. The
 * uppercase type is the exception: it is delegated to the CurrencyFormat when one is attached, and
 * otherwise falls back to the interface default. getDivideModel creates its model on first use,
 * and the zero-display getters give derived defaults when their fields are blank.
 */
package kd.bos.print.core.model.designer;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.core.ctrl.kdf.util.render.r1print.DivideModel;
import kd.bos.print.core.ctrl.kdf.util.render.r1print.ICurrencySupport;
import kd.bos.print.core.model.CurrencyFormat;
import kd.bos.print.core.model.designer.common.AbstractR1PrintObjectWidthData;
import kd.bos.print.core.model.designer.common.IAnchorSupport;
import kd.bos.print.core.model.designer.common.ITextSupport;

public abstract class AbstractTextObject extends AbstractR1PrintObjectWidthData
        implements ITextSupport,ICurrencySupport, IAnchorSupport {
    /**
     * 是否自动调整行高以完全显示数据
     */
    private boolean isAdjustHeight;
    /**
     * 分段时每一段最多个字符
     */
    private int divideCharNums = -1;
    /**
     * Created on first use in getDivideModel. Setting it to null only makes the next get create a
     * new model.
     */
    private DivideModel divideModel;
    /**
     * 值为0的时候不显示
     */
    private boolean ignoreZero;

    /**
     * 数值为0时显示值
     */
    private String zeroShow;

    /**
     * 值为空的显示值
     */
    private String defZeroShow;
    /**
     * 去掉末尾的零
     */
    private boolean ignoreTailZero;

    /**
     * 文本格式
     */
    private String textFormat;

    /**
     * 记录是否按百分比展示
     */
    private boolean showPercentage;

    /**
     * 是否要千分位分割数字
     */
    private boolean thousandSplit;

    /**
     * 是否要校正展示大小
     */
    private boolean jiaoZheng;

    /**
     * 字段格式
     */
    private String format;

    /**
     * 精度
     */
    private int precision;

    /**
     * 本份字段对应的原始类型
     */
    private String nativeType;

    /**
     * 是否以红色展示负数
     */
    private boolean showRedNegative;

    /**
     * When null, reads of the uppercase type fall back to the interface default and writes are
     * dropped.
     */
    private CurrencyFormat _currencyFormat;

    /**
     * 大写类型
     */
    private String uppercaseType;

    /**
     * Reads come from the attached currency format, so two text objects sharing one format also
     * share this value.
     */
    public String getUppercaseType() {
		if(_currencyFormat!=null)
			return _currencyFormat.getUppercaseType();
        return ITextSupport.super.getUppercaseType();
    }

    /**
     * With no currency format attached this call has no effect. Attach a CurrencyFormat first for
     * the value to be kept.
     */
    public void setUppercaseType(String uppercaseType) {
    	if(_currencyFormat!=null)
			_currencyFormat.setUppercaseType(uppercaseType);
    }

    /**
     * 换行规则
     */
    private int lineWrapRule;

    /**
     * 是否支持刚性排版
     */
    private boolean wordFlex;

    /**
     * 支持锚点
     */
    private boolean anchor;
    /**
     * Anchor link settings served through IAnchorSupport: link target, field, dataset and dataset
     * type.
     */
    private String linkUrl;
    private String linkFiled;
    private String linkDs;//可以跳转的DataSet
    private String linkDsType;


    /**
     * Default -1.
     */
    public int getDivideCharNums() {
        return divideCharNums;
    }

    public void setDivideCharNums(int divideCharNums) {
        this.divideCharNums = divideCharNums;
    }

    /**
     * Never returns null, because a missing model is created and kept here.
     */
    public DivideModel getDivideModel() {
        if (divideModel == null) {
            divideModel = new DivideModel();
        }
        return divideModel;
    }

    public void setDivideModel(DivideModel model) {
        this.divideModel = model;
    }

    public boolean isIgnoreZero() {
        return ignoreZero;
    }

    public void setIgnoreZero(boolean ignoreZero) {
        this.ignoreZero = ignoreZero;
    }

    /**
     * When blank, the result comes from ignoreZero: "0" if zeros are ignored, "1" if not. A value
     * that is not blank is returned as set.
     */
    public String getZeroShow() {
        if (StringUtils.isBlank(zeroShow)) {
            return ignoreZero ? "0" : "1";
        }
        return zeroShow;
    }

    public void setZeroShow(String zeroShow) {
        this.zeroShow = zeroShow;
    }

    /**
     * Null, empty or whitespace-only values are returned as "", so callers never get null.
     */
    public String getDefZeroShow() {
        if (StringUtils.isBlank(defZeroShow)) {
            return "";
        }
        return defZeroShow;
    }

    public void setDefZeroShow(String defZeroShow) {
        this.defZeroShow = defZeroShow;
    }

    public boolean isIgnoreTailZero() {
        return ignoreTailZero;
    }

    public void setIgnoreTailZero(boolean ignoreTailZero) {
        this.ignoreTailZero = ignoreTailZero;
    }

    public boolean isAdjustHeight() {
        return isAdjustHeight;
    }

    public void setAdjustHeight(boolean adjustHeight) {
        isAdjustHeight = adjustHeight;
    }

    public boolean isShowPercentage() {
        return showPercentage;
    }

    public void setShowPercentage(boolean showPercentage) {
        this.showPercentage = showPercentage;
    }

    public boolean isThousandSplit() {
        return thousandSplit;
    }

    public void setThousandSplit(boolean thousandSplit) {
        this.thousandSplit = thousandSplit;
    }

    public String getTextFormat() {
        return textFormat;
    }

    public void setTextFormat(String textFormat) {
        this.textFormat = textFormat;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    /**
     * Default 0 until set.
     */
    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public String getNativeType() {
        return nativeType;
    }

    public void setNativeType(String nativeType) {
        this.nativeType = nativeType;
    }

    public boolean isShowRedNegative() {
        return showRedNegative;
    }

    public void setShowRedNegative(boolean showRedNegative) {
        this.showRedNegative = showRedNegative;
    }

	/**
	 * May return null when no currency format has been attached.
	 */
	public CurrencyFormat getCurrencyFormat() {
		return _currencyFormat;
	}

	public void setCurrencyFormat(CurrencyFormat _currencyFormat) {
		this._currencyFormat = _currencyFormat;
	}


    public void setLineWrapRule(int rule) {
        this.lineWrapRule = rule;
    }

    /**
     * Default 0 until set.
     */
    public int getLineWrapRule() {
        return this.lineWrapRule;
    }

    @Override
    public boolean isWordFlex() {
        return wordFlex;
    }

    @Override
    public void setWordFlex(boolean wordFlex) {
        this.wordFlex = wordFlex;
    }

    @Override
    public boolean isAnchor() {
        return anchor;
    }

    @Override
    public void setAnchor(boolean anchor) {
        this.anchor = anchor;
    }

    @Override
    public String getLinkUrl() {
        return linkUrl;
    }

    @Override
    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    @Override
    public String getLinkFiled() {
        return linkFiled;
    }

    /**
     * The setter is spelled setLinkField but writes the field that getLinkFiled reads.
     */
    @Override
    public void setLinkField(String linkFiled) {
        this.linkFiled = linkFiled;
    }

    @Override
    public String getLinkDs() {
        return linkDs;
    }

    @Override
    public void setLinkDs(String linkDs) {
        this.linkDs = linkDs;
    }

    @Override
    public String getLinkDsType() {
        return linkDsType;
    }

    @Override
    public void setLinkDsType(String linkDsType) {
        this.linkDsType = linkDsType;
    }

    @Override
    public boolean isJiaoZheng() {
        return jiaoZheng;
    }

    @Override
    public void setJiaoZheng(boolean jiaoZheng) {
        this.jiaoZheng = jiaoZheng;
    }
}
