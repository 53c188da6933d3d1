/*
 * Keeps a layout grid's rows and columns in step. A new row gets one cell per existing column, a
 * new column gives every row a cell at the same index, and rows are renumbered after each row
 * insert.
 */
package kd.bos.print.core.model.widget.grid.layoutgrid;

import kd.bos.print.core.model.widget.grid.AbstractPWGrid;
import kd.bos.print.core.model.widget.runner.IRunner;
import kd.bos.print.core.model.widget.runner.grid.LayoutGridRunner;

/**
 * A free layout grid: fixed rows and columns whose cells show text or hold widgets. Columns are
 * kept in step with every row's cells.
 */
public class PWLayoutGrid extends AbstractPWGrid<PWLayoutGridRow, PWLayoutGridColumn> {

    @Override
    protected PWLayoutGridRow createRow(int type, int index) {
        // The row constructor gives its cells no row index; resetRowIndex below sets the index on
        // the row and on its cells.
        PWLayoutGridRow row = new PWLayoutGridRow(columns.size(), type);
        rows.add(index, row);
        // Inserting at index shifts every later row, so all rows are renumbered to match their new
        // positions.
        resetRowIndex();
        return row;
    }

    @Override
    public PWLayoutGridColumn addColumn() {
        PWLayoutGridColumn column = new PWLayoutGridColumn();
        columns.add(column);
        for (PWLayoutGridRow row : rows) {
            PWLayoutGridCell cell = new PWLayoutGridCell();
            // The new cell takes its row's index here, since resetRowIndex runs only when rows
            // change.
            cell.setRowIndex(row.getRowIndex());
            row.addCell(cell);
        }
        return column;
    }

    @Override
    public PWLayoutGridColumn insertColumn(int columnIndex) {
        PWLayoutGridColumn column = new PWLayoutGridColumn();
        columns.add(columnIndex, column);
        for (PWLayoutGridRow row : rows) {
            PWLayoutGridCell cell = new PWLayoutGridCell();
            cell.setRowIndex(row.getRowIndex());
            // Inserting at columnIndex keeps each row's cells aligned with the columns, so cell i
            // sits under column i.
            row.insertCell(columnIndex, cell);
        }
        return column;
    }

    @Override
    protected IRunner createRunner() {
        return new LayoutGridRunner();
    }
}
