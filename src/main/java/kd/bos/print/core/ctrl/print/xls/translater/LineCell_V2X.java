/*
 * Translates a line painter into a line node that holds the painter's line widget, later drawn on
 * the sheet as a shape.
 */
package kd.bos.print.core.ctrl.print.xls.translater;

import kd.bos.print.core.ctrl.print.xls.widget.IXlsNode;
import kd.bos.print.core.ctrl.print.xls.widget.XlsLine;
import kd.bos.print.core.model.ui.component.IPainter;
import kd.bos.print.core.model.ui.component.LineCell;

/**
 * Line painter to line cell, holding the line widget.
 */
public class LineCell_V2X extends AR1PNode_V2X {

    @Override
    protected IXlsNode createXlsNode() {
        return new XlsLine();
    }

    /**
     * The cast of painter holds because the exporter creates this translator only for LineCell
     * painters.
     */
    @Override
    protected void exportSpecial(IPainter painter, IXlsNode xlsObj) {
        ((XlsLine) xlsObj).setLine(((LineCell) painter).getLine());
    }
}
