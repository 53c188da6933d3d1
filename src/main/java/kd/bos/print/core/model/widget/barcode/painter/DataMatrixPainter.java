package kd.bos.print.core.model.widget.barcode.painter;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;

import java.awt.Color;
import java.awt.Graphics;
import java.util.HashMap;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * Paints the matrix symbologies DATA_MATRIX and PDF_417 from a barcode config map ("barcode",
 * "barcodeType", "dmSize", "shape", "errorCorrectionLevel"). Data Matrix keeps square modules and
 * is centred; PDF417 rows are stretched over the whole box.
 */
public class DataMatrixPainter {

    private static final Log logger = LogFactory.getLog(DataMatrixPainter.class);

    public void paint(Graphics g, int width, int height, Map config) {
        String barcode = (String) config.get("barcode");
        if (barcode == null || barcode.isEmpty()) {
            return;
        }
        boolean pdf417 = "PDF_417".equals(config.get("barcodeType"));
        Map<EncodeHintType, Object> hints = new HashMap<>(4);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 0);
        BitMatrix matrix;
        try {
            if (pdf417) {
                // PDF417 takes an error correction level 0-8 only; the QR letters leave it to the writer
                Object level = config.get("errorCorrectionLevel");
                if (level != null && level.toString().matches("[0-8]")) {
                    hints.put(EncodeHintType.ERROR_CORRECTION, level.toString());
                }
                matrix = new MultiFormatWriter().encode(barcode, BarcodeFormat.PDF_417, 0, 0, hints);
            } else {
                Object shape = config.get("shape");
                if (shape != null) {
                    for (SymbolShapeHint hint : SymbolShapeHint.values()) {
                        if (hint.name().equalsIgnoreCase(shape.toString())) {
                            hints.put(EncodeHintType.DATA_MATRIX_SHAPE, hint);
                        }
                    }
                }
                // dmSize 0 is automatic; otherwise the symbol has at least that many modules a side
                Object dmSize = config.get("dmSize");
                if (dmSize instanceof Number && ((Number) dmSize).intValue() > 0) {
                    int size = ((Number) dmSize).intValue();
                    hints.put(EncodeHintType.MIN_SIZE, new com.google.zxing.Dimension(size, size));
                }
                matrix = new MultiFormatWriter().encode(barcode, BarcodeFormat.DATA_MATRIX, 0, 0, hints);
            }
        } catch (WriterException | IllegalArgumentException e) {
            logger.warn("matrix barcode encode fail: " + e.getMessage());
            return;
        }
        paintMatrix(g, matrix, width, height, !pdf417);
    }

    /**
     * Fills the set modules of matrix into a width x height box. Module edges are rounded to whole
     * pixels, so neighbouring modules meet without seams. With square modules the symbol is
     * centred in the box.
     */
    static void paintMatrix(Graphics g, BitMatrix matrix, int width, int height, boolean square) {
        int cols = matrix.getWidth();
        int rows = matrix.getHeight();
        double cw = (double) width / cols;
        double ch = (double) height / rows;
        if (square) {
            cw = Math.min(cw, ch);
            ch = cw;
        }
        double ox = (width - cw * cols) / 2;
        double oy = (height - ch * rows) / 2;
        g.setColor(Color.BLACK);
        for (int y = 0; y < rows; y++) {
            int y0 = (int) Math.round(oy + y * ch);
            int y1 = (int) Math.round(oy + (y + 1) * ch);
            for (int x = 0; x < cols; x++) {
                if (matrix.get(x, y)) {
                    int x0 = (int) Math.round(ox + x * cw);
                    int x1 = (int) Math.round(ox + (x + 1) * cw);
                    g.fillRect(x0, y0, x1 - x0, y1 - y0);
                }
            }
        }
    }
}
