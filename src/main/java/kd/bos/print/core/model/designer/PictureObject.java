/*
 * Settings of a picture print element: zoom strategy, image type, compression scale, image
 * expression, link flag, and the raw image bytes together with the Image decoded from them.
 * setImageContent keeps the bytes and the decoded image in step, so getImage only changes when the
 * content is set again. getIdPrefix, getTypePrompt and getType give fixed identifiers and a
 * localized label.
 */
package kd.bos.print.core.model.designer;

import java.awt.Image;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.print.core.ctrl.reportone.r1.print.common.ImageUtil;
import kd.bos.print.core.model.designer.common.AbstractR1PrintObjectWidthData;

public class PictureObject extends AbstractR1PrintObjectWidthData {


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
     * 图片内容格式
     */
    private String imageType;

    /**
     * 压缩比例
     */
    private float compScale;

    /**
     * 图片表达式
     */
    private String imageExpression;

    /**
     * 图片内容，字节数组
     */
    private byte[] imageContent;

    /**
     * 由图片内容生成的图片
     */
    private Image img = null;

    /**
     * 是否链接到字段
     */
    private boolean isLinkedField = false;

    /**
     * Fixed prefix "picture".
     */
    public String getIdPrefix() {
        return "picture";
    }

    public String getTypePrompt() {
        // Localized label loaded through ResManager with key PictureObject_0 from the
        // bos-print-core resources.
        return ResManager.loadKDString("图片", "PictureObject_0", "bos-print-core");
    }


    public String getImageExpression() {
        return imageExpression;
    }

    public float getCompScale() {
        return compScale;
    }

    public void setCompScale(float compScale) {
        this.compScale = compScale;
    }

    public String getImageType() {
        return imageType;
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }

    public void setImageExpression(String imageExpression) {
        this.imageExpression = imageExpression;
    }

    public byte[] getImageContent() {
        return imageContent;
    }

    public void setImageContent(byte[] imageBytes) {
        // The array reference is stored as given. Decoding happens right away, so changing the
        // array later changes the stored bytes but not the Image already built. Null clears both.
        this.imageContent = imageBytes;

        if (this.imageContent == null) {
            this.img = null;
        } else {
            this.img = ImageUtil.makeImage(this.imageContent);
        }
    }

    public Image getImage() {
        // Only set by setImageContent, so it stays null until content is given.
        return this.img;
    }

    public boolean isLinked() {
        return this.isLinkedField;
    }

    public void setLinked(boolean isLinked) {
        // Starts false until set.
        this.isLinkedField = isLinked;
    }

    public int getScale() {
        return this.scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public String getType() {
        return "Picture";
    }
}
