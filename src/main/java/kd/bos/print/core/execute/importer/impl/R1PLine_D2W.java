/*
 * Builds a PWLine from a designer line, and the direction is the only setting it copies.
 */
package kd.bos.print.core.execute.importer.impl;

import kd.bos.print.core.execute.importer.AR1PNode_D2W;
import kd.bos.print.core.model.designer.LineObject;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.PWLine;

/**
 * Imports a designer LineObject into a PWLine.
 */
public class R1PLine_D2W extends AR1PNode_D2W {

    @Override
    protected IPrintWidget createWidget(IReportObject node) {
        return new PWLine();
    }

    /**
     * Both casts throw ClassCastException unless the node is a LineObject and the widget a PWLine.
     */
    @Override
    protected void importSpecial(IReportObject design, IPrintWidget widget) {
        ((PWLine) widget).setDirection(((LineObject) design).getDirection());
    }
}
