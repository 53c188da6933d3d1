package kd.bos.print.core.ctrl.reportone.r1.print.common;

import java.awt.Dimension;
import java.io.Serializable;

/**
 * Paper setup of a template (a JavaBean, copied with BeanUtils): paper size and margins in lom
 * (0.1 mm), orientation, paper economy, dynamic paper and the background image. The custom width
 * and height are the paper as laid out, orientation already applied.
 */
public class R1PrintInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String PORTRAIT = "PORTRAIT";

    private String paperName;
    private String orientation = PORTRAIT;
    private int customWidth;
    private int customHeight;
    private int marginTop;
    private int marginBottom;
    private int marginLeft;
    private int marginRight;
    private boolean horEconomizePaper;
    private boolean verEconomizePaper;
    private boolean dynamicPaper;
    private boolean showBgImage;
    private String bgImageUrl;

    public R1PrintInfo() {
    }

    public String getPaperName() {
        return paperName;
    }

    public void setPaperName(String paperName) {
        this.paperName = paperName;
    }

    /**
     * PORTRAIT or LANDSCAPE.
     */
    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public int getCustomWidth() {
        return customWidth;
    }

    public void setCustomWidth(int customWidth) {
        this.customWidth = customWidth;
    }

    public int getCustomHeight() {
        return customHeight;
    }

    public void setCustomHeight(int customHeight) {
        this.customHeight = customHeight;
    }

    /**
     * Sets the paper width and height in lom.
     */
    public void setCustomPaper(int width, int height) {
        this.customWidth = width;
        this.customHeight = height;
    }

    /**
     * Sets the paper height, given in thousandths of a millimetre, keeping the width.
     */
    public void setPaperHeight(int height) {
        this.customHeight = height / 100;
    }

    /**
     * The paper size in lom.
     */
    public Dimension getPaperSize() {
        return new Dimension(customWidth, customHeight);
    }

    /**
     * The paper size less the margins, in lom.
     */
    public Dimension getPrintableAreaSize() {
        return new Dimension(customWidth - marginLeft - marginRight, customHeight - marginTop - marginBottom);
    }

    public int getMarginTop() {
        return marginTop;
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    public void setMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }

    public int getMarginRight() {
        return marginRight;
    }

    public void setMarginRight(int marginRight) {
        this.marginRight = marginRight;
    }

    /**
     * Pages are cut to the used width.
     */
    public boolean isHorEconomizePaper() {
        return horEconomizePaper;
    }

    public void setHorEconomizePaper(boolean horEconomizePaper) {
        this.horEconomizePaper = horEconomizePaper;
    }

    /**
     * Pages are cut to the used height.
     */
    public boolean isVerEconomizePaper() {
        return verEconomizePaper;
    }

    public void setVerEconomizePaper(boolean verEconomizePaper) {
        this.verEconomizePaper = verEconomizePaper;
    }

    /**
     * Continuous paper whose height follows the content.
     */
    public boolean isDynamicPaper() {
        return dynamicPaper;
    }

    public void setDynamicPaper(boolean dynamicPaper) {
        this.dynamicPaper = dynamicPaper;
    }

    public boolean isShowBgImage() {
        return showBgImage;
    }

    public void setShowBgImage(boolean showBgImage) {
        this.showBgImage = showBgImage;
    }

    public String getBgImageUrl() {
        return bgImageUrl;
    }

    public void setBgImageUrl(String bgImageUrl) {
        this.bgImageUrl = bgImageUrl;
    }
}
