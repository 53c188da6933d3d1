/*
 * Settings of a barcode print element. It holds the symbology, which defaults to code128, and a
 * zoom strategy taken from the ZOOM_ constants. It also holds sizing for two-dimensional codes
 * (module width, shape, error correction, dmSize) and one-dimensional codes (bar height, font
 * size), plus DPI, rotation, prefix and suffix, and the sample text with a flag for showing it. It
 * has no logic beyond accessors. Every field starts from the default given in its declaration, and
 * getType reports the element as "Barcode".
 */
package kd.bos.print.core.model.designer;

import kd.bos.print.core.model.designer.common.AbstractR1PrintObjectWidthData;

public class BarcodeObject extends AbstractR1PrintObjectWidthData {

    /**
     * Symbology name, default "code128".
     */
    private String barcodeType="code128";//条码类型

    /***
     * 固定大小缩放0
     */
    public static final int ZOOM_NONE = 0;

    /**
     * 等比缩放3
     */
    public static final int ZOOM_SCALE = 3;

    /**
     * 默认无缩放策略
     */
    private int scale = ZOOM_NONE;


    /**
     * 二维码专用属性，放大倍率
     */
    private double modelWidth = 0d;


    /**
     * 一维码专用属性，条码高度
     */
    private double barHeight = 0d;

    /**
     * 打印精度，单位DPI，默认150
     */
    private int dpi = 150;


    /**
     * 二维码不规则形状配置
     */
    private String shape = null;


    /**
     * 预览的条码值
     */
    private String sampleTxt = "12345678";

    /**
     * 是否显示示例值
     */
    private boolean showSample = true;


    /**
     * 是否取消编码ECI
     */
    private boolean disableEci = false;

    /**
     * 条码值前缀
     */
    private String prefix = "";

    /**
     * 条码值后缀
     */
    private String suffix = "";

    /**
     * 二维码容错率配置
     */
    private String errorCorrection = "L";

    /**
     * 一维码字体大小
     */
    private int barCodeFontSize = 10;

    /**
     * 旋转角度
     */
    private int rotate = 0;
    /**
     * 码数
     */
    private int dmSize = 0;

    /**
     * 字体
     */
    private String fontName;

    /**
     * 图元字体设置 已提供默认值
     */
    private Float fontSize = 11f;
    /**
     * Starts false and is read through isShowText and setShowText.
     */
    private boolean isShowText = false;

    public int getDmSize() {
        return dmSize;
    }

    public void setDmSize(int dmSize) {
        this.dmSize = dmSize;
    }

    public boolean isShowSample() {
        return showSample;
    }

    public void setShowSample(boolean showSample) {
        this.showSample = showSample;
    }

    public boolean isShowText() {
        return isShowText;
    }

    public void setShowText(boolean value) {
        this.isShowText = value;
    }

    public String getSampleTxt() {
        return sampleTxt;
    }

    public void setSampleTxt(String sampleTxt) {
        this.sampleTxt = sampleTxt;
    }

    public String getShape() {
        return shape;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }

    /**
     * Starts at 0 until set.
     */
    public double getModelWidth() {
        return modelWidth;
    }

    public void setModelWidth(double modelWidth) {
        this.modelWidth = modelWidth;
    }

    public double getBarHeight() {
        return barHeight;
    }

    /**
     * Starts at 0 until set.
     */
    public void setBarHeight(double barHeight) {
        this.barHeight = barHeight;
    }

    public int getDpi() {
        return dpi;
    }

    /**
     * Starts at 150.
     */
    public void setDpi(int dpi) {
        this.dpi = dpi;
    }

    public String getBarcodeType() {
        return barcodeType;
    }

    public void setBarcodeType(String barcodeType) {
        this.barcodeType = barcodeType;
    }

    public String getPrefix() {
        return prefix;
    }

    /**
     * Starts as an empty string, not null, and so does the suffix.
     */
    public void setPrefix(String value) {
        this.prefix = value;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String value) {
        this.suffix = value;
    }

    /**
     * Expected to hold ZOOM_NONE or ZOOM_SCALE, but the setter accepts any int.
     */
    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }


    /**
     * Fixed element type identifier.
     */
    public String getType() {
        return "Barcode";
    }


    public String getErrorCorrection() {
        return errorCorrection;
    }

    /**
     * Starts at "L", the lowest level of the standard QR error-correction scale L/M/Q/H.
     */
    public void setErrorCorrection(String errorCorrection) {
        this.errorCorrection = errorCorrection;
    }


    public int getBarCodeFontSize() {
        return barCodeFontSize;
    }

    public void setBarCodeFontSize(int barCodeFontSize) {
        this.barCodeFontSize = barCodeFontSize;
    }

    public int getRotate() {
        return rotate;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    /**
     * A boxed Float that starts at 11 and can be set to null.
     */
    public Float getFontSize() {
        return fontSize;
    }

    public void setFontSize(Float fontSize) {
        this.fontSize = fontSize;
    }

    public boolean isDisableEci() {
        return disableEci;
    }

    public void setDisableEci(boolean disableEci) {
        this.disableEci = disableEci;
    }

}
