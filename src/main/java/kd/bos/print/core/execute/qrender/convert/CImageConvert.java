/*
 * Converts a picture widget into a CImage that carries the box, border, scale type, image key,
 * optional inline image data and "h;v" alignment. Output values that are neither text nor image
 * yield null.
 */
package kd.bos.print.core.execute.qrender.convert;

import java.util.Base64;

import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.ImageField;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.execute.qrender.CImage;
import kd.bos.print.core.model.widget.PWPicture;
import kd.bos.print.core.model.widget.StyleAccess;

public class CImageConvert extends CRenderConvert<PWPicture, CImage> {

    public CImageConvert(CPageConvert pageConvert) {
        super(pageConvert);
    }

    @Override
    protected CImage createCRender() {
        return new CImage();
    }

    @Override
    public CImage parseFormWidget(PWPicture widget) {
        CImage cImage = createCRender();
        super.fillBaseProperty(widget, cImage);
        Style style = StyleAccess.getStyle(widget);
        cImage.setBorder(parseBorder(style));
        cImage.setScale(widget.getScaleType());


        Field field = widget.getOutputValue();
        // A plain text value is treated as an image key by wrapping it in an ImageField.
        if ((field instanceof TextField) && !(field instanceof ImageField)) {
            field = new ImageField(((TextField) field).getValue());
        }
        if (!(field instanceof ImageField)) {
            return null;
        }

        ImageField outputValue = (ImageField) field;
        String imageKey = outputValue.getValue();
        // The key is always stored. Bytes are embedded as Base64 only when non-empty, so an empty
        // array leaves img unset.
        byte[] imageByte = outputValue.getImageByte();
        cImage.setImgK(imageKey);
        if (imageByte != null && imageByte.length > 0) {
            String data = Base64.getEncoder().encodeToString(imageByte);
            cImage.setImg(data);
        }

        StringBuilder builder = new StringBuilder();
        builder.append(style.getHorizontalAlign().getValue())
                .append(";")
                .append(style.getVerticalAlign().getValue());
        cImage.setAlign(builder.toString());


        return cImage;
    }
}
