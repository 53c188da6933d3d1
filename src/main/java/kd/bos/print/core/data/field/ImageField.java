/*
 * Text field whose value is an image key or url, with optional picture bytes kept beside it.
 */
package kd.bos.print.core.data.field;

import kd.sdk.annotation.SdkPublic;

/**
 * 图片字段类，值为图片的key或url，可同时携带图片字节（如签名图片）
 *
 */
@SdkPublic
public class ImageField extends TextField {
    /**
     * 图片字节，取不到图片key对应的图片时使用
     */
    private byte[] imageByte;

    public ImageField() {
    }

    public ImageField(String value) {
        super(value);
    }

    public ImageField(String value, byte[] imageByte) {
        super(value);
        this.imageByte = imageByte;
    }

    public byte[] getImageByte() {
        return imageByte;
    }

    /**
     * The bytes are shared with the copy, not duplicated.
     */
    @Override
    public ImageField copy() {
        // The copy from super.copy starts without bytes, so they are set here.
        ImageField copy = (ImageField) super.copy();
        copy.imageByte = this.imageByte;
        return copy;
    }
}
