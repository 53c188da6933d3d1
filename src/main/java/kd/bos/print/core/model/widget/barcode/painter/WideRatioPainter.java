/*
 * Measures and draws a wide/narrow barcode. getUnits totals the width in narrow units by the same
 * rule that paint uses to advance x, so a total of n units spans n times barWidth when painted.
 */
package kd.bos.print.core.model.widget.barcode.painter;

import java.awt.Color;

import org.jbarcode.encode.BarSet;

/**
 * Paints wide/narrow symbologies: elements alternate bar and space, starting with a bar, and a
 * true element is RATIO times as wide as a narrow one.
 */
public class WideRatioPainter extends BaseBarPainter {

    private static final double RATIO = 3.0;

    @Override
    public double getUnits(BarSet[] barSets) {
        double units = 0;
        for (BarSet barSet : barSets) {
            for (int i = 0; i < barSet.length(); i++) {
                // Example: the elements true, false, false count 3 + 1 + 1 = 5 units.
                units += barSet.get(i) ? RATIO : 1;
            }
        }
        return units;
    }

    @Override
    public void paint(BarcodeContext barcodeContext) {
        GraphicsForBarcode g = barcodeContext.getGraphics();
        double barWidth = barcodeContext.getBarWidth();
        double y = barcodeContext.getBarZoneStartY();
        double height = barcodeContext.getBarZoneHeight();
        double x = barcodeContext.getBarZoneStartX();
        // One colour set before the loop covers every bar; spaces are left unpainted.
        g.setColor(Color.BLACK);
        for (BarSet barSet : barcodeContext.getBarSets()) {
            for (int i = 0; i < barSet.length(); i++) {
                double w = barSet.get(i) ? barWidth * RATIO : barWidth;
                // Parity restarts with each BarSet, so element 0 of each set is drawn as a bar.
                // Odd elements are spaces and only advance x.
                if (i % 2 == 0) {
                    g.fillRect(x, y, w, height);
                }
                x += w;
            }
        }
    }
}
