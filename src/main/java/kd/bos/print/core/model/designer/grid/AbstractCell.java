/*
 * Holds the design-time settings of one grid cell: its data binding, text formatting options,
 * hyperlink settings and any child elements placed inside it. Most members simply store and return
 * a field, but a few add behaviour. The divide model and the children list are created the first
 * time they are asked for. The zero-show code falls back to the ignoreZero flag. The uppercase
 * type is kept inside the currency format object rather than in a field of its own. Inset queries
 * take the left and top padding from the element's style and pass the rectangle through
 * Util.lom2Pixel.
 */
package kd.bos.print.core.model.designer.grid;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.core.ctrl.kdf.util.render.r1print.DivideModel;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.util.Util;
import kd.bos.print.core.model.CurrencyFormat;
import kd.bos.print.core.model.IBindFieldSupport;
import kd.bos.print.core.model.designer.common.AbstractElement;
import kd.bos.print.core.model.designer.common.IAnchorSupport;
import kd.bos.print.core.model.designer.common.IContainer;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.designer.common.ITextSupport;

/**
 * <pre>
 * 描述: 抽象单元格类，描述单元格的设置信息
 * </pre>
 */
public abstract class AbstractCell extends AbstractElement implements
        IBindFieldSupport, ITextSupport, IContainer, IAnchorSupport {
    private String datasource; // 绑定数据集ID
    private String bindField; // 绑定字段标识

    private boolean isAdjustHeight; // 是否自适应高度
    /**
     * Starts at -1, not 0, and the getter returns it unchanged until a setter call replaces it.
     */
    private int divideCharNums = -1; // 每个文字分割单元的字符个数
    private DivideModel divideModel; // 是否自动分割

    private boolean ignoreZero; // 空行不显示
    private String zeroShow; // 零值显示（0隐藏；1显示）
    private String defZeroShow; // 默认零值显示
    private boolean ignoreTailZero; // 小数尾部去零（true自动去除 false不去除）
    private String textFormat; // 格式化公式
    private boolean showPercentage; // 百分比数值转换
    private boolean thousandSplit; // 千分位分割
    private boolean jiaoZheng; // 数据精度是否校正
    private String format; // 数据类型
    private int precision; // 格式化精度
    private String nativeType;
    private boolean showRedNegative; // 负数显示为红色

    /**
     * Also holds the uppercase type, since this class has no field of its own for it.
     */
    private CurrencyFormat _currencyFormat; //币别格式处理类

    /**
     * Stays null until getChildren, addChild or removeChild is first called.
     */
    private ArrayList children; // 绑定控件集合

    private int lineWrapRule;    //文本自动折行规则
    private boolean wordFlex;    //文本自动伸缩字符间距

    private boolean anchor; //超链接
    private String linkUrl; //指定URL
    private String linkFiled; //绑定分析链接
    private String linkDs; //url数据集
    private String linkDsType;// url数据集类型
    private String statType; //数据选取类型

    @Override
    public String getDatasource() {
        return datasource;
    }

    @Override
    public void setDatasource(String datasource) {
        this.datasource = datasource;
    }

    @Override
    public String getBindField() {
        return bindField;
    }

    @Override
    public void setBindField(String bindField) {
        this.bindField = bindField;
    }

    @Override
    public int getDivideCharNums() {
        return divideCharNums;
    }

    @Override
    public void setDivideCharNums(int divideCharNums) {
        this.divideCharNums = divideCharNums;
    }

    @Override
    public DivideModel getDivideModel() {
        // Creates a default model on first access, so callers never receive null here unless null
        // was set and then read before another get.
        if (this.divideModel == null) {
            this.divideModel = new DivideModel();
        }
        return this.divideModel;
    }

    @Override
    public void setDivideModel(DivideModel model) {
        this.divideModel = model;
    }

    @Override
    public boolean isIgnoreZero() {
        return ignoreZero;
    }

    @Override
    public void setIgnoreZero(boolean ignoreZero) {
        this.ignoreZero = ignoreZero;
    }

    @Override
    public String getZeroShow() {
        if (StringUtils.isBlank(this.zeroShow)) {
            // When zeroShow is blank, a true ignoreZero yields "0" and a false one yields "1". So
            // with no explicit value stored, the boolean flag still decides the code.
            return this.ignoreZero == true ? "0" : "1";
        }
        return zeroShow;
    }

    @Override
    public void setZeroShow(String zeroShow) {
        this.zeroShow = zeroShow;
    }

    @Override
    public String getDefZeroShow() {
        if (StringUtils.isBlank(this.defZeroShow)) {
            // A null or whitespace-only value comes back as an empty string, so callers need not
            // check for null.
            return "";
        }
        return this.defZeroShow;
    }

    @Override
    public void setDefZeroShow(String defZeroShow) {
        this.defZeroShow = defZeroShow;
    }

    @Override
    public boolean isIgnoreTailZero() {
        return ignoreTailZero;
    }

    @Override
    public void setIgnoreTailZero(boolean ignoreTailZero) {
        this.ignoreTailZero = ignoreTailZero;
    }

    @Override
    public boolean isAdjustHeight() {
        return isAdjustHeight;
    }

    @Override
    public void setAdjustHeight(boolean adjustHeight) {
        isAdjustHeight = adjustHeight;
    }

    @Override
    public boolean isShowPercentage() {
        return showPercentage;
    }

    @Override
    public void setShowPercentage(boolean showPercentage) {
        this.showPercentage = showPercentage;
    }

    @Override
    public boolean isThousandSplit() {
        return thousandSplit;
    }

    @Override
    public void setThousandSplit(boolean thousandSplit) {
        this.thousandSplit = thousandSplit;
    }

    @Override
    public String getTextFormat() {
        return textFormat;
    }

    @Override
    public void setTextFormat(String textFormat) {
        this.textFormat = textFormat;
    }

    @Override
    public String getFormat() {
        return format;
    }

    @Override
    public void setFormat(String format) {
        this.format = format;
    }

    @Override
    public int getPrecision() {
        return precision;
    }

    @Override
    public void setPrecision(int precision) {
        this.precision = precision;
    }

    @Override
    public String getNativeType() {
        return nativeType;
    }

    @Override
    public void setNativeType(String nativeType) {
        this.nativeType = nativeType;
    }

    @Override
    public boolean isShowRedNegative() {
        return showRedNegative;
    }

    @Override
    public void setShowRedNegative(boolean showRedNegative) {
        this.showRedNegative = showRedNegative;
    }

    @Override
    public CurrencyFormat getCurrencyFormat() {
        return _currencyFormat;
    }

    @Override
    public void setCurrencyFormat(CurrencyFormat _currencyFormat) {
        this._currencyFormat = _currencyFormat;
    }

    @Override
    public void addChild(IReportObject child) {
        // Goes through getChildren, so the first add creates the list.
        getChildren().add(child);
    }

    @Override
    public boolean isCanAddChild(Point ptAtThis) {
        // Accepts a child at any point, whatever the argument.
        return true;
    }

    @Override
    public void removeChild(IReportObject child) {
        getChildren().remove(child);
    }

    @Override
    public List getChildren() {
        if (children == null) {
            children = new ArrayList<AbstractElement>();
        }
        return children;
    }

    @Override
    public int getChildrenCount() {
        // Reports 0 without creating the list, unlike getChildren.
        if (children == null) {
            return 0;
        }
        return children.size();
    }

    @Override
    public int getInsetsXLom() {
        // Left padding from the style, or 0 when the element has no style.
        Style style = getStyle();
        if (style != null) {
            return style.getPadding().getLeft();
        } else {
            return 0;
        }
    }

    @Override
    public int getInsetsYLom() {
        Style style = getStyle();
        if (style != null) {
            return style.getPadding().getTop();
        } else {
            return 0;
        }
    }

    @Override
    public int getInsetsWidthLom() {
        // Width and height insets are fixed at zero, so the rectangle built from these methods has
        // only an offset.
        return 0;
    }

    @Override
    public int getInsetsHeightLom() {
        return 0;
    }

    @Override
    public Rectangle getInsetRect(String layoutParm) {
        // The layoutParm argument is not used. The rectangle is built from the padding offsets and
        // zero size, then passed through Util.lom2Pixel before it is returned.
        Rectangle rect = new Rectangle(getInsetsXLom(), getInsetsYLom(),
                getInsetsWidthLom(), getInsetsHeightLom());
        Util.lom2Pixel(rect);
        return rect;
    }

    @Override
    public void setUppercaseType(String uppercaseType) {
        // With no currency format set, the value is silently dropped. Call setCurrencyFormat
        // first, or a later getUppercaseType returns the default.
        if (_currencyFormat != null) {
            _currencyFormat.setUppercaseType(uppercaseType);
        }
    }

    @Override
    public String getUppercaseType() {
        if (_currencyFormat != null) {
            return _currencyFormat.getUppercaseType();
        }
        // Falls back to the interface default, the no-uppercase value.
        return ITextSupport.super.getUppercaseType();
    }

    @Override
    public int getLineWrapRule() {
        return lineWrapRule;
    }

    @Override
    public void setLineWrapRule(int lineWrapRule) {
        this.lineWrapRule = lineWrapRule;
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
     * Writes the same field that getLinkFiled reads.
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

    @Override
    public String getStatType() {
        return statType;
    }

    @Override
    public void setStatType(String statType) {
        this.statType = statType;
    }
}
