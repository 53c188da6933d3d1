package kd.bos.print.core.model.widget.runner.grid;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.field.CollectionField;
import kd.bos.print.core.model.widget.grid.datagrid.AbstractPWDataGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;
import kd.bos.print.core.model.widget.grid.datagrid.PWDetailRow;

/**
 * Row walks shared by the data grid strategies that print the template rows in their order.
 */
final class DataGridRows {

    /**
     * What a strategy does with one template row.
     */
    interface RowStep {
        void execute(PWDataGrid outputGrid, AbstractPWDataGridRow row);
    }

    private DataGridRows() {
    }

    /**
     * Runs the template rows from the row cursor to the end: detail rows (type 2) through detail,
     * statistic rows (type 3) through stat, all others through title.
     */
    static void executeRows(PWDataGrid outputGrid, RowStep detail, RowStep stat, RowStep title) {
        int rowCount = outputGrid.getRowsCount();
        while (outputGrid.getRowCursor() < rowCount) {
            AbstractPWDataGridRow row = outputGrid.getRow(outputGrid.getRowCursor());
            row.setContext(outputGrid.getContext());
            if (row.getRowType() == 2) {
                detail.execute(outputGrid, row);
            } else if (row.getRowType() == 3) {
                stat.execute(outputGrid, row);
            } else {
                title.execute(outputGrid, row);
            }
            // the cursor goes back to the template row, which the detail iteration moved
            outputGrid.setRowCursor(row.getRowIndex());
            outputGrid.addRowCursor();
        }
    }

    /**
     * Prints the title rows again after a page break, each at its own index; the caller's cursor
     * is restored afterwards. A whole grid moved to a new page keeps its titles, they are not
     * printed twice.
     */
    static void repeatTitleRows(PWDataGrid outputGrid, List<AbstractPWDataGridRow> titleRows, RowStep title) {
        if (outputGrid.isSkipTitleEvery()) {
            outputGrid.setSkipTitleEvery(false);
            return;
        }
        if (titleRows == null) {
            return;
        }
        for (AbstractPWDataGridRow row : titleRows) {
            int rowCursor = outputGrid.getRowCursor();
            outputGrid.setRowCursor(row.getRowIndex());
            title.execute(outputGrid, row);
            outputGrid.setRowCursor(rowCursor);
        }
    }

    /**
     * Copies the entries and groups the copies by the detail row's merge-by fields.
     */
    static Map<Object, List<DataRowSet>> mergeGroups(AbstractMergeSummaryRunner runner, CollectionField entryField,
                                                     PWDetailRow detailRow) {
        List<DataRowSet> groupRowSets = new ArrayList<>(entryField.getValue().size());
        for (DataRowSet drs : entryField.getValue()) {
            groupRowSets.add(drs.deepCopy());
        }
        return runner.packageMergeData(new CollectionField(groupRowSets), detailRow);
    }
}
