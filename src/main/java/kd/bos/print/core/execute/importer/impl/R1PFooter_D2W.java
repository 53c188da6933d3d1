/*
 * Builds a PWFooter from a header or footer band. Each child of the band goes through the
 * importer's translate, and the footer gets the widgets that come back, in the band's order.
 */
package kd.bos.print.core.execute.importer.impl;

import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.execute.importer.AR1PNode_D2W;
import kd.bos.print.core.model.designer.HeaderFooter;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.PWFooter;

/**
 * Imports a header or footer band into a PWFooter; the widget keeps the band's type ("Header" or
 * "Footer").
 */
public class R1PFooter_D2W extends AR1PNode_D2W {

    @Override
    protected IPrintWidget createWidget(IReportObject node) {
        return new PWFooter();
    }

    @Override
    protected void importSpecial(IReportObject design, IPrintWidget widget) {
        HeaderFooter band = (HeaderFooter) design;
        // The list is sized to the child count, but children the importer turns into null are
        // skipped. So three children with one null result give a list of two.
        List<AbstractPrintWidget> children = new ArrayList<>(band.getChildren().size());
        for (IReportObject child : band.getChildren()) {
            IPrintWidget childWidget = getImporter().translate(child);
            if (childWidget != null) {
                // The cast expects each translated child to be an AbstractPrintWidget; any other
                // IPrintWidget throws ClassCastException here.
                children.add((AbstractPrintWidget) childWidget);
            }
        }
        ((PWFooter) widget).setChildren(children);
    }
}
