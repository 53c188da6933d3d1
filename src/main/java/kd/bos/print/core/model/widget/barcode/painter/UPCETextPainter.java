package kd.bos.print.core.model.widget.barcode.painter;

/**
 * UPC-E text: the number system digit left of the symbol, the six digits under it and the check
 * digit right of it. The bar zone starts with a 10-module quiet zone, so the digits start at module
 * 13 and the symbol ends at 61.
 */
public class UPCETextPainter extends BaseTextPainter {

    @Override
    public void doPaint(BarcodeContext barcodeContext) {
        String text = barcodeContext.getText();
        paintUpcEanText(barcodeContext, text.substring(0, 1), new int[] {13},
                new String[] {text.substring(1, 7)}, 42, text.substring(7), 62);
    }
}
