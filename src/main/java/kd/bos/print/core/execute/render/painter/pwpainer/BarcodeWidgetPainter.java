package kd.bos.print.core.execute.render.painter.pwpainer;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Map;

import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.MapField;
import kd.bos.print.core.model.widget.barcode.BarcodeUtils;
import kd.bos.print.core.model.widget.barcode.PWBarcode;

/**
 * Paints a linear (or other non-QR) barcode widget as vector bars inside its rectangle, from the
 * paint config the barcode runner left as output value.
 */
public class BarcodeWidgetPainter extends AbstractWidgetPainter<PWBarcode> {

    @Override
    public void paint(Graphics2D g) {
        PWBarcode barcode = getPaintObj();
        Field outputValue = barcode.getOutputValue();
        // no value, no barcode
        if (!(outputValue instanceof MapField)) {
            return;
        }
        Map config = (Map) ((MapField) outputValue).getValue();
        Rectangle rect = barcode.getRectangle();
        Graphics2D g2d = (Graphics2D) g.create();
        try {
            g2d.translate(lomToPixel(rect.x), lomToPixel(rect.y));
            BarcodeUtils.paintBarcode(g2d, Math.round(lomToPixel(rect.width)), Math.round(lomToPixel(rect.height)), config);
        } finally {
            g2d.dispose();
        }
    }
}
