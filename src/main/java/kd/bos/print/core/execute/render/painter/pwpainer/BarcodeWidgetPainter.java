package kd.bos.print.core.execute.render.painter.pwpainer;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Map;

import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.MapField;
import kd.bos.print.core.model.widget.barcode.BarcodeUtils;
import kd.bos.print.core.model.widget.barcode.PWBarcode;

/**
 * Paints a linear (or other non-QR) barcode widget as vector bars inside its rectangle, turned by
 * its rotation, from the paint config the barcode runner left as output value.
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
        Map config = ((MapField) outputValue).getValue();
        Rectangle rect = barcode.getRectangle();
        Graphics2D g2d = (Graphics2D) g.create();
        try {
            g2d.translate(lomToPixel(rect.x), lomToPixel(rect.y));
            int width = Math.round(lomToPixel(rect.width));
            int height = Math.round(lomToPixel(rect.height));
            Object rotate = config.get("rotate");
            if (rotate != null) {
                // turned about the box centre, as the client turns it; a quarter turn swaps width and height
                g2d.rotate(Math.toRadians((Integer) rotate), width / 2.0, height / 2.0);
                if ((Integer) rotate == 90 || (Integer) rotate == 270) {
                    g2d.translate((width - height) / 2.0, (height - width) / 2.0);
                    int swap = width;
                    width = height;
                    height = swap;
                }
            }
            BarcodeUtils.paintBarcode(g2d, width, height, config);
        } finally {
            g2d.dispose();
        }
    }
}
