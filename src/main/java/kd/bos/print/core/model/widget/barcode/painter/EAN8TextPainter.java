package kd.bos.print.core.model.widget.barcode.painter;

/**
 * EAN-8 text: four digits under each half, between the long guard bars. The bar zone starts with
 * a 7-module quiet zone, so the left digits start at module 10 and the right ones at 43.
 */
public class EAN8TextPainter extends BaseTextPainter {

    @Override
    public void doPaint(BarcodeContext barcodeContext) {
        String text = barcodeContext.getText();
        paintUpcEanText(barcodeContext, null, new int[] {10, 43},
                new String[] {text.substring(0, 4), text.substring(4)}, 28, null, 0);
    }
}
