/*
 * Translates a barcode painter into a barcode cell node, copying the painter's barcode config so
 * the cell can paint it into a picture later.
 */
package kd.bos.print.core.ctrl.print.xls.translater;

import kd.bos.print.core.ctrl.print.xls.widget.IXlsNode;
import kd.bos.print.core.ctrl.print.xls.widget.XlsBarcodeCell;
import kd.bos.print.core.model.ui.component.BarcodeCell;
import kd.bos.print.core.model.ui.component.IPainter;

/**
 * Barcode painter to barcode cell, carrying the barcode config.
 */
public class BarcodeCell_V2X extends AR1PNode_V2X {

    @Override
    protected IXlsNode createXlsNode() {
        return new XlsBarcodeCell();
    }

    /**
     * The cast of painter holds because the exporter creates this translator only for BarcodeCell
     * painters.
     */
    @Override
    protected void exportSpecial(IPainter painter, IXlsNode xlsObj) {
        ((XlsBarcodeCell) xlsObj).setConfig(((BarcodeCell) painter).getConfig());
    }
}
