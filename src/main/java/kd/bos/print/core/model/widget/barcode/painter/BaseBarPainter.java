package kd.bos.print.core.model.widget.barcode.painter;

import org.jbarcode.encode.BarSet;

/**
 * Draws the bars of an encoded barcode into the bar zone of the context. Each subclass reads the
 * bar set elements in its own way and measures them in narrow bar widths.
 */
public abstract class BaseBarPainter {

    /**
     * The width of all bar sets, in narrow bar widths.
     */
    public abstract double getUnits(BarSet[] barSets);

    /**
     * Paints the context's bar sets from barZoneStartX, barWidth per narrow unit, over the bar zone
     * height.
     */
    public abstract void paint(BarcodeContext barcodeContext);
}
