/*
 * Carries the drawing target, the encoded bars, the geometry and the text options that a barcode
 * text painter reads. It is a plain mutable holder with no checks, so each value stays exactly as
 * the caller set it. The painters in this package take the graphics, text, sizes, bar zone and
 * font fields from it and draw straight onto its graphics.
 */
package kd.bos.print.core.model.widget.barcode.painter;

import org.jbarcode.encode.BarSet;

public class BarcodeContext {

    private GraphicsForBarcode g;
    private String barcodeType;
    private String text;      //要展示的文字
    private String barCode;      //条码内容
    private BarSet[] barSets;    //条码条子

    private double width;    //条码的宽度
    private double height;    //条码的高度
    /**
     * Painters also multiply the font size by this value, so it acts as the scale factor for the
     * text as well as for the bars.
     */
    private double barWidth;   //条子的宽度，每两个条子的距离也为barWidth
    /**
     * The bar zone is the box the bars occupy. EAN13TextPainter shifts its origin by barZoneStartX
     * and lays out its digits within the zone's width and height. AdjustBaseLineTextPainter
     * spreads short text over 80 percent of barZoneWidth.
     */
    private double barZoneStartX;
    private double barZoneStartY;
    private double barZoneWidth;
    private double barZoneHeight;
    private double barPaddingX;//每个条子的间距

    private boolean scale;
    /**
     * These display options default to on, while scale defaults to false.
     */
    private boolean checksumDigits = true;
    private boolean showChecksumDigits = true;
    private boolean showText = true;
    //是否展示示例字段，在设计态画布显示{条码}，把“{”“}”去掉显示条码之。
    private boolean isShowSampleField = false;
    private String fontName;     //展示字体的名称
    /**
     * The integer size is kept alongside fontSizeF. EAN13TextPainter uses it, capped at 11, when
     * no font name is set, and uses fontSizeF otherwise. The two fields are not kept in step, so
     * setting one leaves the other unchanged.
     */
    private int fontSize = 10;
    private float fontSizeF = 10f;  // 字体大小字体可以分数（9.5号等常用号数中存在分数）

    /**
     * The graphics object is shared by reference. Painters set its font, colour and translation,
     * so any state a painter leaves behind is seen by whoever draws next.
     */
    public GraphicsForBarcode getGraphics() {
        return g;
    }

    public void setGraphics(GraphicsForBarcode g) {
        this.g = g;
    }

    public String getBarcodeType() {
        return barcodeType;
    }

    public void setBarcodeType(String barcodeType) {
        this.barcodeType = barcodeType;
    }

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public BarSet[] getBarSets() {
        return barSets;
    }

    public void setBarSets(BarSet[] barSets) {
        this.barSets = barSets;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public double getBarWidth() {
        return barWidth;
    }

    public void setBarWidth(double barWidth) {
        this.barWidth = barWidth;
    }

    public double getBarZoneStartX() {
        return barZoneStartX;
    }

    public void setBarZoneStartX(double barZoneStartX) {
        this.barZoneStartX = barZoneStartX;
    }

    public double getBarZoneStartY() {
        return barZoneStartY;
    }

    public void setBarZoneStartY(double barZoneStartY) {
        this.barZoneStartY = barZoneStartY;
    }

    public double getBarZoneWidth() {
        return barZoneWidth;
    }

    public void setBarZoneWidth(double barZoneWidth) {
        this.barZoneWidth = barZoneWidth;
    }

    public double getBarZoneHeight() {
        return barZoneHeight;
    }

    public void setBarZoneHeight(double barZoneHeight) {
        this.barZoneHeight = barZoneHeight;
    }

    public double getBarPaddingX() {
        return barPaddingX;
    }

    public void setBarPaddingX(double barPadding) {
        this.barPaddingX = barPadding;
    }

    public boolean isScale() {
        return scale;
    }

    public void setScale(boolean scale) {
        this.scale = scale;
    }

    public boolean isChecksumDigits() {
        return checksumDigits;
    }

    public void setChecksumDigits(boolean checksumDigits) {
        this.checksumDigits = checksumDigits;
    }

    public boolean isShowChecksumDigits() {
        return showChecksumDigits;
    }

    public void setShowChecksumDigits(boolean showChecksumDigits) {
        this.showChecksumDigits = showChecksumDigits;
    }

    public boolean isShowText() {
        return showText;
    }

    public void setShowText(boolean showText) {
        this.showText = showText;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isShowSample() {
        return isShowSampleField;
    }

    public void setShowSample(boolean isShowSample) {
        this.isShowSampleField = isShowSample;
    }

    /**
     * Superseded by getFontSizeF, which can carry fractional sizes.
     */
    @Deprecated
    public int getFontSize() {
        return fontSize;
    }

    @Deprecated
    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public float getFontSizeF() {
        return fontSizeF;
    }

    public void setFontSizeF(float fontSizeF) {
        this.fontSizeF = fontSizeF;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }
}
