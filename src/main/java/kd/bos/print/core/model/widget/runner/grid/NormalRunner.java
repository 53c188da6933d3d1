package kd.bos.print.core.model.widget.runner.grid;

import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.data.PdIterator;
import kd.bos.print.core.data.R1PDataVisitor;
import kd.bos.print.core.data.field.CollectionField;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.grid.datagrid.AbstractPWDataGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;

/**
 * Default data grid strategy: the template rows are output in their order. Title and other rows
 * print once, the detail row once per entry of the grid's collection, statistic rows once where
 * they stand. Rows that do not fit break the page through the inherited pagination.
 */
public class NormalRunner extends AbstractDataGridRunner {

    @Override
    public void execute(IWidgetExecuteHelper helper) {
        super.execute(helper);
        PWDataGrid outputGrid = getOutputWidget();
        if (outputGrid.isHide()) {
            return;
        }
        executeRows(outputGrid);
        cacheOutput(outputGrid);
        endOutput(outputGrid);
    }

    /**
     * Runs the template rows from the row cursor to the end.
     */
    protected void executeRows(PWDataGrid outputGrid) {
        DataGridRows.executeRows(outputGrid, this::executeDetailRows, this::executeStatRow, this::executeTitleRow);
    }

    /**
     * One detail row per entry; without a data source the row prints once as static text.
     */
    protected void executeDetailRows(PWDataGrid outputGrid, AbstractPWDataGridRow row) {
        R1PDataVisitor dataVisitor = getDataVisitor();
        if (dataVisitor == null) {
            executeTitleRow(outputGrid, row);
            return;
        }
        CollectionField entryField = dataVisitor.getCollectionField(outputGrid.getDatasource(), outputGrid.getKey());
        PdIterator iterator = entryField.iterator();
        outputGrid.getContext().setGridIterator(iterator);
        while (iterator.hasNext()) {
            iterateDetailRow(outputGrid, row, iterator);
        }
    }

    @Override
    public void cacheOutput(AbstractPrintWidget outputWidget) {
        super.cacheOutput(outputWidget);
        // page statistics restart with every flushed page
        clearPageStat((PWDataGrid) outputWidget);
    }
}
