package kd.bos.print.core.model.widget.runner.util;

import java.util.List;

import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.core.model.widget.grid.AbstractPWGrid;
import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.AbstractPWDataGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;
import kd.bos.print.core.model.widget.grid.datagrid.context.GridExecuteContext;

/**
 * Helpers for data grids with sub-grids.
 */
public class SubGridUtils {

    private SubGridUtils() {
    }

    public static boolean isHaveSubGrid(AbstractPWGrid grid) {
        return grid instanceof PWDataGrid && !CollectionUtils.isEmpty(((PWDataGrid) grid).getSubDataGrids());
    }

    /**
     * Whether the grid's sub-grid is printed below the parent rows.
     */
    public static boolean checkVSubGrid(PWDataGrid grid) {
        return isHaveSubGrid(grid) && "bottom".equals(grid.getSubDataGrids().get(0).getSubGridDirection());
    }

    /**
     * A blank parent row is only kept for the sub-grid below it; when the sub-grid has no rows the
     * row is taken back out of the output and its height given back to the page.
     */
    public static void dealBlankRow(PWDataGrid grid, AbstractPWGridRow outputRow) {
        if (outputRow == null || !outputRow.isBlankRow()) {
            return;
        }
        List<AbstractPWDataGridRow> outputRows = grid.getOutputRows();
        if (outputRows.remove(outputRow)) {
            GridExecuteContext context = grid.getContext();
            context.setMaxHeightToAdjust(context.getMaxHeightToAdjust() + outputRow.getHeight());
        }
    }
}
