package kd.bos.print.core.ctrl.print.xls.widget;

import java.awt.Image;

/**
 * A picture cell. Its value is the loaded image, if any; otherwise the image key is looked up in
 * the image share when the picture is written.
 */
public class XlsImageCell extends XlsCell {

    private String imageKey;
    private int scaleModel;
    private String imageType;

    public String getImageKey() {
        return imageKey;
    }

    public void setImageKey(String imageKey) {
        this.imageKey = imageKey;
    }

    public void setImage(Image image) {
        _value = image;
    }

    public int getScaleModel() {
        return scaleModel;
    }

    public void setScaleModel(int scaleModel) {
        this.scaleModel = scaleModel;
    }

    public String getImageType() {
        return imageType;
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }
}
