package kd.bos.print.core.model.widget.runner.grid.subGrid;

import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.data.PdIterator;
import kd.bos.print.core.data.field.CollectionField;
import kd.bos.print.core.model.widget.grid.AbstractPWGridCell;
import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.AbstractPWDataGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;
import kd.bos.print.core.model.widget.runner.grid.AbstractDataGridRunner;

/**
 * Sub-grid printed below each detail row of its parent grid. execute only prepares the runner;
 * executeSubGrid runs the sub-grid's rows for the parent row's collection and moves the rows it
 * outputs into the parent grid as sub rows, so they page together with the parent's rows. A page
 * break flushes the parent grid.
 */
public class VSubGridRunner extends AbstractDataGridRunner {

    private PWDataGrid parentGrid;

    /**
     * Whether the sub-grid's columns are wider in total than the parent's.
     */
    public boolean isSubGWGreaterThanParentGW(PWDataGrid parent, PWDataGrid sub) {
        return getGridWidth(sub) > getGridWidth(parent);
    }

    private int getGridWidth(PWDataGrid grid) {
        int width = 0;
        for (int i = 0; i < grid.getColumnCount(); i++) {
            width += grid.getColumn(i).getWidth();
        }
        return width;
    }

    /**
     * Outputs titles once, one detail row per entry of rows and the statistic rows, starting with
     * the height the parent row left on the page.
     */
    public void executeSubGrid(PWDataGrid parent, AbstractPWGridRow designRow, int maxHeightToAdjust, CollectionField rows, AbstractPWGridRow outputRow) {
        this.parentGrid = parent;
        PWDataGrid subGrid = getOutputWidget();
        subGrid.setPageIndex(parent.getPageIndex());
        subGrid.getContext().setMaxHeightToAdjust(maxHeightToAdjust);
        PdIterator iterator = rows.iterator();
        subGrid.getContext().setGridIterator(iterator);
        int rowCount = subGrid.getRowsCount();
        for (int i = 0; i < rowCount; i++) {
            AbstractPWDataGridRow row = subGrid.getRow(i);
            row.setContext(subGrid.getContext());
            subGrid.setRowCursor(i);
            if (row.getRowType() == 2) {
                while (iterator.hasNext()) {
                    iterateDetailRow(subGrid, row, iterator, false);
                }
            } else if (row.getRowType() == 3) {
                executeStatRow(subGrid, row);
            } else {
                executeTitleRow(subGrid, row);
            }
        }
        moveRowsToParent(subGrid);
        // the parent goes on below the sub-grid
        parent.getContext().setMaxHeightToAdjust(subGrid.getContext().getMaxHeightToAdjust());
    }

    /**
     * The sub-grid's output rows become sub rows of the parent grid.
     */
    private void moveRowsToParent(PWDataGrid subGrid) {
        List<AbstractPWDataGridRow> outputRows = new ArrayList<>(subGrid.getOutputRows());
        subGrid.getOutputRows().clear();
        for (AbstractPWDataGridRow row : outputRows) {
            row.setSubRow(true);
            for (int i = 0; i < row.getCellCount(); i++) {
                AbstractPWGridCell cell = row.getCell(i);
                if (cell != null) {
                    cell.setSubCell(true);
                }
            }
            parentGrid.outputRow(row);
        }
    }

    /**
     * A break inside the sub-grid flushes the parent grid with the sub rows so far and starts both
     * grids on the next page.
     */
    @Override
    protected void executePagination(PWDataGrid outputGrid) {
        if (parentGrid == null) {
            super.executePagination(outputGrid);
            return;
        }
        moveRowsToParent(outputGrid);
        // the page break is the parent's, on the parent runner's page context
        setRelativeContext(parentGrid.getRunner().getRelativeContext());
        super.executePagination(parentGrid);
        outputGrid.setPageIndex(parentGrid.getPageIndex());
        outputGrid.getContext().setMaxHeightToAdjust(parentGrid.getContext().getMaxHeightToAdjust());
    }
}
