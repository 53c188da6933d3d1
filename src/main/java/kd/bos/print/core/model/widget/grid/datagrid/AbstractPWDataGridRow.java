package kd.bos.print.core.model.widget.grid.datagrid;

import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.context.GridExecuteContext;

/**
 * A data grid row of data grid cells. It also says whether it prints on every page, whether it
 * was merged with the rows around it, and which grid context it runs in.
 */
public abstract class AbstractPWDataGridRow extends AbstractPWGridRow {

    private boolean displayEveryPage;
    private boolean merged;

    public AbstractPWDataGridRow() {
    }

    /**
     * A row of size new, empty cells.
     */
    public AbstractPWDataGridRow(int size) {
        for (int i = 0; i < size; i++) {
            addCell();
        }
    }

    @Override
    public PWDataGridCell getCell(int index) {
        return (PWDataGridCell) super.getCell(index);
    }

    /**
     * Appends a new, empty cell.
     */
    public PWDataGridCell addCell() {
        PWDataGridCell cell = new PWDataGridCell();
        cell.setRowIndex(getRowIndex());
        addCell(cell);
        return cell;
    }

    /**
     * Inserts a new, empty cell at the column index.
     */
    public PWDataGridCell insertCell(int index) {
        PWDataGridCell cell = new PWDataGridCell();
        cell.setRowIndex(getRowIndex());
        cells.add(index, cell);
        return cell;
    }

    public boolean isDisplayEveryPage() {
        return displayEveryPage;
    }

    public void setDisplayEveryPage(boolean displayEveryPage) {
        this.displayEveryPage = displayEveryPage;
    }

    public boolean getMerged() {
        return merged;
    }

    public void setMerged(boolean merged) {
        this.merged = merged;
    }

    /**
     * The row runs in its grid's context, which getContext() then gives back.
     */
    public void setContext(GridExecuteContext context) {
        this._executeContext = context;
    }

    @Override
    public IPrintWidget copy() {
        AbstractPWDataGridRow row = (AbstractPWDataGridRow) super.copy();
        row.setDisplayEveryPage(displayEveryPage);
        return row;
    }
}
