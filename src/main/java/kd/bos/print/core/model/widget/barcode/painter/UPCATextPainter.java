package kd.bos.print.core.model.widget.barcode.painter;

/**
 * UPC-A text: the number system digit left of the symbol, five digits under each half and the
 * check digit right of it. The outer digits' bars stay long like the guards. The bar zone starts
 * with a 10-module quiet zone, so the halves start at modules 20 and 60 and the symbol ends at 105.
 */
public class UPCATextPainter extends BaseTextPainter {

    @Override
    public void doPaint(BarcodeContext barcodeContext) {
        String text = barcodeContext.getText();
        paintUpcEanText(barcodeContext, text.substring(0, 1), new int[] {20, 60},
                new String[] {text.substring(1, 6), text.substring(6, 11)}, 35, text.substring(11), 106);
    }
}
