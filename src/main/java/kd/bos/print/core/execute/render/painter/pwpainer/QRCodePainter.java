/*
 * Renders a barcode widget as a square image inside its rectangle, with the smaller rectangle
 * dimension as the side. The code is generated as PNG through QRCodeUtils from the widget's config
 * map. The result is cached in the shared image cache by error correction level, ECI setting, size
 * and text, then centered along the longer axis and drawn with addImage.
 */
package kd.bos.print.core.execute.render.painter.pwpainer;

import com.google.zxing.BarcodeFormat;
import com.lowagie.text.Image;
import com.lowagie.text.pdf.PdfTemplate;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.data.field.MapField;
import kd.bos.print.core.model.widget.barcode.PWBarcode;
import kd.bos.print.core.model.widget.barcode.QRCodeUtils;

public class QRCodePainter extends BaseImagePainter<PWBarcode> {
    private Log log = LogFactory.getLog(PicturePainter.class);

    @Override
    public void paint(Graphics g, PdfTemplate pdfTemplate) {

        PWBarcode pwBarcode = getPaintObj();

        // The output value is cast to a MapField holding the generation settings; that map is
        // modified in place with format, size and the ECI flag before generation.
        MapField mapField = (MapField) pwBarcode.getOutputValue();
        Map config = (Map) mapField.getValue();

        Rectangle rectangle = pwBarcode.getRectangle();
        int w = rectangle.width;
        int h = rectangle.height;
        // isWidth is true when the width is the smaller side, which then becomes the square's
        // side.
        boolean isWidth = w < h;
        long imageWH = isWidth ? w : h;

        config.put("suffix", "png");
        config.put("width", imageWH);
        config.put("height", imageWH);

        //没有指定的话，这里要增加该参数
        if (pwBarcode.getBarcodeObject().isDisableEci()) {
            config.put("disableEci", true);
        }

        BarcodeFormat format = Enum.valueOf(BarcodeFormat.class, config.get("barcodeType").toString());
        String barText = (String) config.get("barcode");
        // The key combines error correction level, ECI setting, side length and barcode text, so the
        // same barcode at the same size is generated once and then reused.
        String cacheKey = "QRCode-" + config.get("errorCorrectionLevel") + "-" + config.get("disableEci") + "-"
                + imageWH + "-" + barText;
        Image image = (Image)getPaintContext().getShareResource().getImageShare().getImageFromCache(cacheKey);

        if (image == null) {
            // A generation failure logs a warning and draws nothing; try-with-resources closes the
            // stream.
            try (ByteArrayOutputStream os = new ByteArrayOutputStream()) {
                QRCodeUtils.generateBarcodePicture(os, format, config);
                image = Image.getInstance(os.toByteArray());
                getPaintContext().getShareResource().getImageShare().cacheImage(cacheKey, image);
            } catch (Exception e1) {
                log.warn("生成二维码失败", e1);
                return;
            }
        }
        float x = rectangle.x;
        float y = rectangle.y;

        if (isWidth) {
            // The gap is halved in integer arithmetic before the float cast, so an odd gap loses
            // its half unit. Example: 200x300 gives side 200 and y grows by 50.
            y += (float)((h - imageWH) / 2);
        } else {
            x += (float)((w - imageWH) / 2);
        }
        addImage(pdfTemplate, image, imageWH, imageWH, x, y);
    }


}
