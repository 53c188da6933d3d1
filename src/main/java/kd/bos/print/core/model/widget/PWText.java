/*
 * Holds the print model of a text widget. This covers number formatting options (precision,
 * negative style, thousands separator, percentage, currency, uppercase), formula data, hyperlink
 * settings, rotation, and line-wrap and flex layout values. copy() builds on super.copy() and
 * moves most of these settings to the new widget; it does not set textHeight, isRichtext,
 * isRemainContent or formulaStatType, so the copy keeps what super.copy() produced for them.
 * beforePaintProcess() runs before painting, and for a 90 or 270 degree rotation it swaps the
 * rectangle's width and height in place around the same centre.
 */
package kd.bos.print.core.model.widget;

import java.util.List;

import kd.bos.print.core.ctrl.reportone.r1.print.common.IAdjustHeightRenderSupport;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.model.CurrencyFormat;
import kd.bos.print.core.model.designer.common.IAnchorSupport;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.ACellValue;

public class PWText extends AbstractPrintWidgetText implements IAdjustHeightSupport, IAdjustHeightRenderSupport, IAnchorSupport, IFxSupport
{
    private String textFormat;
    private String negativeType;
    private boolean showRedNegative;
    private int precision;
    private String format;
    private boolean thousandSplit;
    private boolean jiaoZheng;
    private boolean showPercentage;
    private CurrencyFormat _currencyFormat;
    private String uppercaseType;
    private List<Object> formulaData;
    private float textHeight;
    private boolean anchor;
    private String linkUrl;
    private String linkFiled;
    private String linkDs;
    private String linkDsType;
    private int formulaStatType = 0;//公式统计类型
    private int rotate;
    //数字公式格式化标识
    private boolean needFormat = true;
    //公式统计，原字段值
    private Field oriField;
    private boolean isRemainContent;
    /**
     * Transient, so Java serialization skips it; copy() hands the same ACellValue instance to the
     * copy.
     */
    protected transient ACellValue cellValue;

    private boolean isRichtext;//是否文本富文本
    // 文本换行规则
    protected int lineWrapRule;

    // 文本弹性宽度偏移
    protected float[] flexOffset;
    protected boolean wordFlex;

    @Override
    public IPrintWidget copy()
    {
        IPrintWidget widget = super.copy();
        // The cast holds only if super.copy() returns a PWText; otherwise ClassCastException is
        // thrown.
        PWText pwText = (PWText) widget;
        pwText.setAdjustHeight(isAdjustHeight());
        pwText.setTextFormat(this.textFormat);
        pwText.setNegativeType(this.negativeType);
        pwText.setShowRedNegative(this.showRedNegative);
        pwText.setPrecision(this.precision);
        pwText.setThousandSplit(this.thousandSplit);
        pwText.setFormat(this.format);
        pwText.setPageIndex(this.getPageIndex());
        pwText.setShowPercentage(this.isShowPercentage());
        pwText.setCurrencyFormat(this.getCurrencyFormat());
        // The setters store the references they get, so the copy shares this same formula List,
        // and below the same flexOffset array, ACellValue and oriField; changing one of them in
        // place affects both widgets.
        pwText.setFormulaData(this.getFormulaData());
        pwText.setUppercaseType(this.getUppercaseType());
        pwText.setLineWrapRule(this.getLineWrapRule());
        pwText.setFlexOffset(this.getFlexOffset());
        pwText.setWordFlex(this.isWordFlex());
        pwText.setAnchor(this.isAnchor());
        pwText.setLinkUrl(this.getLinkUrl());
        pwText.setLinkDs(this.getLinkDs());
        pwText.setLinkDsType(this.getLinkDsType());
        // The getter is spelled getLinkFiled while the setter is setLinkField; both read and write
        // the same linkFiled field.
        pwText.setLinkField(this.getLinkFiled());
        pwText.setNeedFormat(this.isNeedFormat());
        pwText.setJiaoZheng(this.isJiaoZheng());
        pwText.setCellValue(this.getCellValue());
        pwText.setOriField(this.getOriField());
        pwText.setRotate(this.getRotate());
        return widget;
    }

    @Override
    public void beforePaintProcess() {
        // Only exactly 90 or 270 triggers the swap; 0, 180 or any other value leaves the rectangle
        // alone. Each call swaps again, so a second call turns width and height back.
        if (getRotate() == 90 || getRotate() == 270) {
            inverseTextRect();
        }
    }

    // 旋转90/270度时交换宽高，并保持中心点不变
    private void inverseTextRect() {
        // All four values are read before anything changes, because setRect below overwrites them
        // on the same rectangle object.
        double rectX = this.getRectangle().getX(), rectY = this.getRectangle().getY(),
                rectW = this.getRectangle().getWidth(), rectH = this.getRectangle().getHeight();
        double inverseX, inverseY;
        // The origin moves by half the width/height difference so the centre stays put. Example:
        // x=10, y=20, w=40, h=100 gives a difference of 30, then x=-20, y=50, w=100, h=40; the
        // centre is (30,70) before and after.
        if (rectW < rectH) {
            inverseX = rectX - (rectH - rectW)/2;
            inverseY = rectY + (rectH - rectW)/2;
        } else {
            inverseX = rectX + (rectW - rectH)/2;
            inverseY = rectY - (rectW - rectH)/2;
        }
        this.getRectangle().setRect(inverseX, inverseY, rectH, rectW);
    }

    public String getTextFormat() {
        return textFormat;
    }

    public void setTextFormat(String textFormat) {
        this.textFormat = textFormat;
    }

    public String getNegativeType()
    {
        return this.negativeType;
    }

    public void setNegativeType(String value)
    {
        this.negativeType = value;
    }

    public boolean isShowRedNegative()
    {
        return this.showRedNegative;
    }

    public void setShowRedNegative(boolean val)
    {
        this.showRedNegative = val;
    }

    public int getPrecision()
    {
        return this.precision;
    }

    public void setPrecision(int value)
    {
        this.precision = value;
    }

    public String getFormat()
    {
        return this.format;
    }

    public void setFormat(String value)
    {
        this.format = value;
    }

	@Override
	public void setRemainContent(boolean isRemain) {
		this.isRemainContent = isRemain;
	}

	@Override
	public boolean isRemainContent() {
		return this.isRemainContent;
	}

	/**
	 * Adjust-height rendering is on exactly when isAdjustHeight() is true.
	 */
	@Override
	public boolean isUseAdjustHeightRender() {
		return this.isAdjustHeight();
	}

	public boolean isThousandSplit()
	{
		return this.thousandSplit;
	}

	public void setThousandSplit(boolean thousandSplit)
	{
		this.thousandSplit = thousandSplit;
	}

	public boolean isShowPercentage()
	{
		return this.showPercentage;
	}

	public void setShowPercentage(boolean showPercentage)
	{
		this.showPercentage = showPercentage;
	}

	public CurrencyFormat getCurrencyFormat()
	{
		return this._currencyFormat;
	}

	public void setCurrencyFormat(CurrencyFormat _currencyFormat)
	{
		this._currencyFormat = _currencyFormat;
	}

	public boolean isRichtext() {
		return isRichtext;
	}

	public void setRichtext(boolean isRichtext) {
		this.isRichtext = isRichtext;
	}

	@Override
	public List<Object> getFormulaData() {
		return formulaData;
	}

	@Override
	public void setFormulaData(List<Object> formulaData) {
		this.formulaData = formulaData;
	}

	public float getTextHeight() {
		return textHeight;
	}

	public void setTextHeight(float textHeight) {
		this.textHeight = textHeight;
	}

	public String getUppercaseType() {
		return uppercaseType;
	}

	public void setUppercaseType(String uppercaseType) {
		this.uppercaseType = uppercaseType;
	}

	@Override
	public int getLineWrapRule() {
		return lineWrapRule;
	}

	public void setLineWrapRule(int lineWrapRule) {
		this.lineWrapRule = lineWrapRule;
	}

	public float[] getFlexOffset() {
		return flexOffset;
	}

	public void setFlexOffset(float[] flexOffset) {
		this.flexOffset = flexOffset;
	}

	public boolean isWordFlex() {
		return wordFlex;
	}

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

	public boolean isNeedFormat() {
		return needFormat;
	}

	public void setNeedFormat(boolean needFormat) {
		this.needFormat = needFormat;
	}

	public boolean isJiaoZheng() {
		return jiaoZheng;
	}

	public void setJiaoZheng(boolean jiaoZheng) {
		this.jiaoZheng = jiaoZheng;
	}

    public ACellValue getCellValue() {
        return cellValue;
    }

    public void setCellValue(ACellValue cellValue) {
        this.cellValue = cellValue;
    }

	public Field getOriField() {
		return oriField;
	}

	public void setOriField(Field oriField) {
		this.oriField = oriField;
	}

	public int getFormulaStatType() {
        return formulaStatType;
    }

    public void setFormulaStatType(int formulaStatType) {
        this.formulaStatType = formulaStatType;
    }

    public int getRotate() {
        return rotate;
    }

    /**
     * Only 90 and 270 change the layout, through beforePaintProcess; copy() carries the value
     * over.
     */
    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

}
