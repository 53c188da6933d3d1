package kd.bos.print.core.execute.importer.impl;

import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.designer.grid.cardgrid.CardGrid;
import kd.bos.print.core.model.designer.grid.tabletail.TableTail;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.grid.cardgrid.PWCardGrid;
import kd.bos.print.core.model.widget.grid.tabletail.PWTableTail;

/**
 * Imports a designer CardGrid into a PWCardGrid: the layout part as a layout grid, then the data
 * source, the card paging settings and the table tail.
 */
public class R1PCardGrid_D2W extends R1PLayoutGrid_D2W {

    @Override
    protected IPrintWidget createWidget(IReportObject node) {
        return new PWCardGrid();
    }

    @Override
    protected void importSpecial(IReportObject design, IPrintWidget widget) {
        super.importSpecial(design, widget);
        CardGrid designGrid = (CardGrid) design;
        PWCardGrid widgetGrid = (PWCardGrid) widget;
        widgetGrid.setDatasource(designGrid.getDatasource());
        widgetGrid.setPagePrint(designGrid.isPagePrint());
        widgetGrid.setSpacing(designGrid.getSpacing());
        widgetGrid.setPagePrintN(designGrid.getPagePrintN());
        TableTail tableTail = designGrid.getTableTail();
        if (tableTail != null) {
            widgetGrid.setTableTail((PWTableTail) getImporter().translate(tableTail));
        }
    }
}
