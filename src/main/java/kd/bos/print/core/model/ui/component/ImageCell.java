/*
 * A picture painter that keeps the loaded image, the key to load it, a scale and an image type.
 * Each is a plain field, null or 0 until set, and none is filled from another here.
 */
package kd.bos.print.core.model.ui.component;

import java.awt.Image;

/**
 * A picture painter: the loaded image and/or the key to load it from the image share.
 */
public class ImageCell extends AbstractPainter {

    /**
     * Can stay null while only the key is set.
     */
    private Image image;
    private String imageKey;
    private int scale;
    private String imageType;

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public String getImageKey() {
        return imageKey;
    }

    public void setImageKey(String imageKey) {
        this.imageKey = imageKey;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public String getImageType() {
        return imageType;
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }
}
