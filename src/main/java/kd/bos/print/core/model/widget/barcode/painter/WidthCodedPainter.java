package kd.bos.print.core.model.widget.barcode.painter;

import java.awt.Color;

import org.jbarcode.encode.BarSet;

/**
 * Paints symbologies coded by module: each element is one module of barWidth, dark when true.
 * Adjacent dark modules are filled as one bar, so no seams show between them.
 */
public class WidthCodedPainter extends BaseBarPainter {

    @Override
    public double getUnits(BarSet[] barSets) {
        int units = 0;
        for (BarSet barSet : barSets) {
            units += barSet.length();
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
        g.setColor(Color.BLACK);
        int run = 0;
        for (BarSet barSet : barcodeContext.getBarSets()) {
            for (int i = 0; i < barSet.length(); i++) {
                if (barSet.get(i)) {
                    run++;
                } else {
                    if (run > 0) {
                        g.fillRect(x - run * barWidth, y, run * barWidth, height);
                        run = 0;
                    }
                }
                x += barWidth;
            }
        }
        if (run > 0) {
            g.fillRect(x - run * barWidth, y, run * barWidth, height);
        }
    }
}
