package kd.bos.print.core.execute.importer.impl;

import kd.bos.print.core.execute.importer.AR1PNode_D2W;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.designer.grid.tabletail.TableTail;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.grid.tabletail.PWTableTail;

/**
 * Imports a table tail into a PWTableTail holding the widgets of its elements; the tail keeps the
 * id of the grid it follows.
 */
public class R1PTableTail_D2W extends AR1PNode_D2W {

    @Override
    protected IPrintWidget createWidget(IReportObject node) {
        return new PWTableTail();
    }

    @Override
    protected void importSpecial(IReportObject design, IPrintWidget widget) {
        TableTail tableTail = (TableTail) design;
        PWTableTail widgetTail = (PWTableTail) widget;
        widgetTail.setParentGridId(tableTail.getParentGridId());
        for (IReportObject child : tableTail.getChildren()) {
            IPrintWidget childWidget = getImporter().translate(child);
            if (childWidget != null) {
                widgetTail.addChild((AbstractPrintWidget) childWidget);
            }
        }
    }
}
