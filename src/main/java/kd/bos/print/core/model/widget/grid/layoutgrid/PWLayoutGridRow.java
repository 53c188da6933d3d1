package kd.bos.print.core.model.widget.grid.layoutgrid;

import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;

/**
 * A layout grid row of layout grid cells; it keeps the type it was created with.
 */
public class PWLayoutGridRow extends AbstractPWGridRow {

    private int rowType;

    public PWLayoutGridRow() {
    }

    /**
     * A row of size new, empty cells.
     */
    public PWLayoutGridRow(int size, int type) {
        this.rowType = type;
        for (int i = 0; i < size; i++) {
            addCell(new PWLayoutGridCell());
        }
    }

    @Override
    public int getRowType() {
        return rowType;
    }

    @Override
    public PWLayoutGridCell getCell(int index) {
        return (PWLayoutGridCell) super.getCell(index);
    }

    void insertCell(int index, PWLayoutGridCell cell) {
        cells.add(index, cell);
    }

    @Override
    public IPrintWidget copy() {
        PWLayoutGridRow row = (PWLayoutGridRow) super.copy();
        row.rowType = this.rowType;
        return row;
    }
}
