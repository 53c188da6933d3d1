package kd.bos.print.core.execute.exporter.impl;

import kd.bos.print.core.execute.exporter.AR1PNode_W2V;
import kd.bos.print.core.model.widget.AbstractPrintWidgetText;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.PWLine;
import kd.bos.print.core.model.widget.PWPicture;
import kd.bos.print.core.model.widget.barcode.PWBarcode;

/**
 * Picks the node exporter for a leaf widget: text, picture, barcode or line.
 */
public class W2VNodeFactory {

    private W2VNodeFactory() {
    }

    /**
     * A new node exporter for the widget, or null for a widget that is not a leaf of these kinds.
     */
    public static AR1PNode_W2V createNode(IPrintWidget widget) {
        if (widget instanceof PWPicture) {
            return new R1PPicture_W2V();
        } else if (widget instanceof PWBarcode) {
            return new R1PBarcode_W2V();
        } else if (widget instanceof PWLine) {
            return new R1PLine_W2V();
        } else if (widget instanceof AbstractPrintWidgetText) {
            return new StringNode_W2V();
        }
        return null;
    }
}
