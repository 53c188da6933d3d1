package kd.bos.print.core.execute.importer.impl;

import kd.bos.print.core.execute.importer.AR1PNode_D2W;
import kd.bos.print.core.model.designer.IR1Page;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.PWPage;

/**
 * Imports a design page into a PWPage holding the widgets of its elements, header and footer
 * bands included, in design order.
 */
public class R1PPage_D2W extends AR1PNode_D2W {

    @Override
    protected IPrintWidget createWidget(IReportObject node) {
        return new PWPage();
    }

    @Override
    protected void importSpecial(IReportObject design, IPrintWidget widget) {
        IR1Page page = (IR1Page) design;
        PWPage pwPage = (PWPage) widget;
        for (IReportObject child : page.getChildren()) {
            IPrintWidget childWidget = getImporter().translate(child);
            if (childWidget == null) {
                continue;
            }
            pwPage.addChildNoHide((AbstractPrintWidget) childWidget);
        }
    }
}
