/*
 * Encodes the config's text as a QR symbol with zxing and hands the bits to DataMatrixPainter's
 * module filler. Empty text, or an encode failure, paints nothing.
 */
package kd.bos.print.core.model.widget.barcode.painter;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.awt.Graphics;
import java.util.HashMap;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * Paints a QR code from a barcode config map ("barcode", "errorCorrectionLevel", "disableEci"),
 * square and centred in the box, without a quiet zone, like QRCodeUtils' images.
 */
public class QRPainter {

    private static final Log logger = LogFactory.getLog(QRPainter.class);

    public void paint(Graphics g, int width, int height, Map config) {
        String barcode = (String) config.get("barcode");
        if (barcode == null || barcode.isEmpty()) {
            return;
        }
        Map<EncodeHintType, Object> hints = new HashMap<>(4);
        // Only a value whose string form is exactly "true" turns off UTF-8; null gives "null" and
        // keeps it.
        if (!"true".equals(String.valueOf(config.get("disableEci")))) {
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        }
        hints.put(EncodeHintType.MARGIN, 0);
        Object level = config.get("errorCorrectionLevel");
        // A missing or empty level means L; any other string goes to the writer, and one it
        // rejects ends in the catch below.
        hints.put(EncodeHintType.ERROR_CORRECTION, level == null || level.toString().isEmpty() ? "L" : level.toString());
        BitMatrix matrix;
        try {
            // A size of 0 by 0 gets one pixel per module, so the matrix holds the bare modules.
            matrix = new MultiFormatWriter().encode(barcode, BarcodeFormat.QR_CODE, 0, 0, hints);
        } catch (WriterException | IllegalArgumentException e) {
            logger.warn("QR code encode fail: " + e.getMessage());
            return;
        }
        DataMatrixPainter.paintMatrix(g, matrix, width, height, true);
    }
}
