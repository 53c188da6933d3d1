package kd.bos.print.core.model.widget.barcode.painter;

/**
 * GS1-128 text: the element strings with their application identifiers in brackets, for example
 * "(01)09501101530003(10)AB12", centred under the bars.
 */
public class EAN128TextPainter extends BaseLineTextPainter {

    @Override
    public void doPaint(BarcodeContext barcodeContext) {
        paintText(barcodeContext, EAN128Utils.buildHumanReadableMsg(barcodeContext.getText()));
    }
}
