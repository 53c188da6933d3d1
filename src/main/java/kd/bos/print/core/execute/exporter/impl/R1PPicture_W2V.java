/*
 * Exports picture widgets as image cells. exporting can first resize the widget's rectangle to fit
 * the image's proportions, then hands off to the parent export. exportSpecial copies scale and
 * image type onto the cell and loads the image from the widget's output value. loadImage accepts
 * raw bytes, a JDBC Blob, or a URL string, and returns null when it cannot read any of them.
 */
package kd.bos.print.core.execute.exporter.impl;

import java.awt.Image;
import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.SQLException;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ctrl.common.util.StringUtil;
import kd.bos.print.core.ctrl.kdf.util.style.StyleUtil;
import kd.bos.print.core.ctrl.reportone.r1.print.common.ImageUtil;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.ImageField;
import kd.bos.print.core.execute.exporter.AR1PNode_W2V;
import kd.bos.print.core.model.ui.component.IPainter;
import kd.bos.print.core.model.ui.component.ImageCell;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.PWPicture;

/**
 * R1P图片单元W2V
 *
 */
public class R1PPicture_W2V extends AR1PNode_W2V {
    /**
     * 日志
     */
    private static final Log log = LogFactory.getLog(R1PPicture_W2V.class);

    /**
     * Every picture widget gets an ImageCell.
     */
    @Override
    protected IPainter createViewt(IPrintWidget node) {
        return new ImageCell();
    }

    @Override
    public IPainter exporting() {
        PWPicture widgetPicture = (PWPicture) getNode();
        Field outputValue = widgetPicture.getOutputValue();
        // Non-image values, or image fields with an empty value, skip resizing entirely.
        if (!(outputValue instanceof ImageField) || StringUtil.isEmptyString(((ImageField) outputValue).getValue())) {
            return super.exporting();
        }
        byte[] imageByte = ((ImageField) outputValue).getImageByte();

        if (widgetPicture.isAdjustHeight()) {
            // Fetches the bytes from the field's value as a URL when they are not already loaded.
            // The fetched bytes are used only for sizing here and are not stored on the field.
            if (imageByte == null) {
                String value = ((ImageField) outputValue).getValue();
                imageByte = ImageUtil.getImageByUrl(value);
            }

            if (imageByte != null) {
                Image file = ImageUtil.makeImage(imageByte);
                Rectangle rectangle = widgetPicture.getRectangle();
                // Pixel dimensions are converted to lom units first, so they are in the same units
                // as the rectangle before being fitted into it. Index 0 of the result is the new
                // width and index 1 the new height.
                Number[] size = ImageUtil.calcImageSize(StyleUtil.pixelToLom(file.getWidth(null)),
                        StyleUtil.pixelToLom(file.getHeight(null)), rectangle.width, rectangle.height);
                // Keeps the widget's position and replaces only its width and height.
                widgetPicture.setRectangle(new Rectangle(
                        rectangle.x, rectangle.y, size[0].intValue(), size[1].intValue()));
            }
        }
        return super.exporting();
    }

    @Override
    protected void exportSpecial(IPrintWidget widget, IPainter view) {
        PWPicture widgetPicture = (PWPicture) widget;
        ImageCell imageCell = (ImageCell) view;
        imageCell.setScale(widgetPicture.getScaleType());
        imageCell.setImageType(widgetPicture.getImageType());
        Field outputValue = widgetPicture.getOutputValue();
        // A null value leaves the cell with scale and type set but no image.
        if (outputValue == null)
            return;
        if (outputValue instanceof ImageField) {
            // The image key is set even when no bytes are loaded, in which case the cell gets no
            // image here.
            imageCell.setImageKey(((ImageField) outputValue).getValue());
            byte[] imageByte = ((ImageField) outputValue).getImageByte();
            if (imageByte != null) {
                imageCell.setImage(loadImage(imageByte));
            }
        } else {
            // Non-image fields are loaded from their raw value, such as bytes, a Blob or a URL
            // string.
            imageCell.setImage(loadImage(outputValue.getValue()));
        }
    }

    /**
     * 加载图像
     * 不支持ImageField类型的值
     *
     * @param value 图像数据、Blob或图片地址
     * @return 图像，无法加载时为null
     */
    public static Image loadImage(Object value) {
        if (value != null) {
            byte[] imageData = null;
            if (value instanceof byte[]) {
                imageData = (byte[]) value;
            } else if (value instanceof Blob) {
                imageData = blobToBytes((Blob) value);
            } else if (value instanceof String
                    && StringUtils.isNotBlank(value)) {
                imageData = ImageUtil.getImageByUrl((String) value);
            }
            if (imageData != null) {
                return ImageUtil.makeImage(imageData);
            }
        }
        return null;
    }

    /**
     * blob转换成byte
     *
     * @param blobObject blob
     * @return 字节数组，读取失败时为空数组
     */
    private static byte[] blobToBytes(Blob blobObject) {
        try {
            try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                try (InputStream in = blobObject.getBinaryStream()) {
                    if (in != null) {
                        // Copies the stream in 1024-byte chunks, so large blobs are not read in
                        // one call.
                        byte[] buff = new byte[1024];
                        int readed = 0;
                        while ((readed = in.read(buff, 0, buff.length)) != -1) {
                            baos.write(buff, 0, readed);
                        }
                        // A null stream skips this return and falls through to the empty array.
                        return baos.toByteArray();
                    }
                }
            }
        } catch (SQLException e) {
            // Read failures are logged and not thrown, so the caller sees an empty array.
            log.error(e);
        } catch (IOException e) {
            log.error(e);
        }
        return new byte[0];
    }
}
