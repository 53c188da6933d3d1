package kd.bos.print.core.model.widget.grid.datagrid;

import kd.bos.print.core.model.widget.IPrintWidget;

/**
 * A title row (type 1) or statistics row (type 3) of a data grid.
 */
public class PWNormalRow extends AbstractPWDataGridRow {

    private int rowType;

    public PWNormalRow() {
    }

    public PWNormalRow(int size, int type) {
        super(size);
        this.rowType = type;
    }

    @Override
    public int getRowType() {
        return rowType;
    }

    @Override
    public IPrintWidget copy() {
        PWNormalRow row = (PWNormalRow) super.copy();
        row.rowType = this.rowType;
        return row;
    }
}
