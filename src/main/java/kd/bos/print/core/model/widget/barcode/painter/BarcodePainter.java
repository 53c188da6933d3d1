package kd.bos.print.core.model.widget.barcode.painter;

import org.jbarcode.encode.BarSet;
import org.jbarcode.encode.BarcodeEncoder;
import org.jbarcode.encode.CodabarEncoder;
import org.jbarcode.encode.InvalidAtributeException;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * Paints a linear barcode: the encoder turns the value into bar sets, the bar painter draws them
 * centred in the context's width, and the text painter draws the readable text over the bottom.
 */
public class BarcodePainter {

    private static final Log logger = LogFactory.getLog(BarcodePainter.class);

    private BarcodeEncoder encoder;
    private BaseBarPainter barPainter;
    private BaseTextPainter textPainter;

    public BarcodePainter(BarcodeEncoder encoder, BaseBarPainter barPainter, BaseTextPainter textPainter) {
        this.encoder = encoder;
        this.barPainter = barPainter;
        this.textPainter = textPainter;
    }

    /**
     * A value the symbology cannot take is logged and nothing is painted. With autoMatch (scale)
     * the bars are stretched over the whole width; otherwise a narrow bar is a whole number of
     * device pixels, when at least one fits, so all bars of a width come out alike.
     */
    public void paint(BarcodeContext barcodeContext) {
        String code = barcodeContext.getBarCode();
        // a sample field shows as "{field}" on the designer canvas; the braces are not encoded
        if (barcodeContext.isShowSample() && code != null) {
            code = code.replace("{", "").replace("}", "");
        }
        if (StringUtils.isEmpty(code)) {
            return;
        }
        BarSet[] barSets;
        String text = code;
        try {
            barSets = encoder.encode(code, barcodeContext.isChecksumDigits());
            if (barcodeContext.isChecksumDigits() && barcodeContext.isShowChecksumDigits()) {
                // Codabar encodes the check character before the stop character of a framed value
                int end = encoder instanceof CodabarEncoder && code.toUpperCase().matches("[A-D].*[A-D]")
                        ? code.length() - 1 : code.length();
                text = code.substring(0, end) + encoder.computeCheckSum(code) + code.substring(end);
            }
        } catch (InvalidAtributeException e) {
            logger.warn("barcode " + barcodeContext.getBarcodeType() + " can not encode " + code + ": " + e.getMessage());
            return;
        }
        barcodeContext.setBarSets(barSets);
        barcodeContext.setText(text);

        double width = barcodeContext.getWidth();
        double units = barPainter.getUnits(barSets);
        double barWidth = width / units;
        // whole pixels of the device, which may be scaled against the given width
        double deviceScale = barcodeContext.getGraphics().getDeviceScaleX();
        if (!barcodeContext.isScale() && barWidth * deviceScale >= 1) {
            barWidth = Math.floor(barWidth * deviceScale) / deviceScale;
        }
        double barZoneWidth = barWidth * units;
        barcodeContext.setBarWidth(barWidth);
        barcodeContext.setBarZoneWidth(barZoneWidth);
        barcodeContext.setBarZoneHeight(barcodeContext.getHeight());
        barcodeContext.setBarZoneStartX((width - barZoneWidth) / 2);
        barcodeContext.setBarZoneStartY(0);

        barPainter.paint(barcodeContext);
        if (barcodeContext.isShowText()) {
            textPainter.doPaint(barcodeContext);
        }
    }
}
