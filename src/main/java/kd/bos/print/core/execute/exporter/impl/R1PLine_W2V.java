/*
 * The exporter base calls createViewt to get a new LineCell and sets its id and style, then
 * exportSpecial hands the cell the whole line widget.
 */
package kd.bos.print.core.execute.exporter.impl;

import kd.bos.print.core.execute.exporter.AR1PNode_W2V;
import kd.bos.print.core.model.ui.component.IPainter;
import kd.bos.print.core.model.ui.component.LineCell;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.PWLine;

/**
 * Line widget to line painter.
 */
class R1PLine_W2V extends AR1PNode_W2V {

    @Override
    protected IPainter createViewt(IPrintWidget node) {
        return new LineCell();
    }

    /**
     * The casts hold because the node factory picks this exporter only for PWLine widgets.
     */
    @Override
    protected void exportSpecial(IPrintWidget widget, IPainter view) {
        ((LineCell) view).setLine((PWLine) widget);
    }
}
