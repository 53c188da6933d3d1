package kd.bos.print.core.model.widget.barcode.painter;

import java.awt.Color;

import org.jbarcode.encode.BarSet;

/**
 * Paints height-coded symbologies (POSTNET): each element is one bar of barWidth followed by a
 * space of the same width. Bars stand on a common base line; a true bar is full height, a false
 * one 40% of it. With text shown, the base line is raised above the text band.
 */
public class HeightCodedPainter extends BaseBarPainter {

    @Override
    public double getUnits(BarSet[] barSets) {
        int bars = 0;
        for (BarSet barSet : barSets) {
            bars += barSet.length();
        }
        // no space after the last bar
        return bars * 2 - 1;
    }

    @Override
    public void paint(BarcodeContext barcodeContext) {
        GraphicsForBarcode g = barcodeContext.getGraphics();
        double barWidth = barcodeContext.getBarWidth();
        double top = barcodeContext.getBarZoneStartY();
        double height = barcodeContext.getBarZoneHeight();
        // the text painters take at most 35% of the height at the bottom
        double fullHeight = barcodeContext.isShowText() ? height * 0.65 : height;
        double x = barcodeContext.getBarZoneStartX();
        g.setColor(Color.BLACK);
        for (BarSet barSet : barcodeContext.getBarSets()) {
            for (int i = 0; i < barSet.length(); i++) {
                double h = barSet.get(i) ? fullHeight : fullHeight * 0.4;
                g.fillRect(x, top + fullHeight - h, barWidth, h);
                x += barWidth * 2;
            }
        }
    }
}
