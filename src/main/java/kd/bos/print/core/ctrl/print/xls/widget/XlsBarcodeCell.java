package kd.bos.print.core.ctrl.print.xls.widget;

import java.awt.geom.Rectangle2D;
import java.util.Map;

/**
 * A barcode or QR code cell: the barcode config map, painted into a picture the size of the cell.
 */
public class XlsBarcodeCell extends XlsCell {

    private Map config;

    public Map getConfig() {
        return config;
    }

    public void setConfig(Map config) {
        this.config = config;
    }

    /**
     * The area the barcode is painted in: the cell's size, from its top left corner.
     */
    public Rectangle2D.Float getPainBounds() {
        return new Rectangle2D.Float(0, 0, getWidth(), getHeight());
    }
}
