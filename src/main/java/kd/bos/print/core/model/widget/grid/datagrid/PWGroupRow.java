/*
 * A data grid group row of fixed type 4 that holds a GroupDesc. copy() passes the same GroupDesc
 * reference to the copy, so both rows share one descriptor object.
 */
package kd.bos.print.core.model.widget.grid.datagrid;

import kd.bos.print.core.model.widget.IPrintWidget;

/**
 * A group row (type 4) of a data grid, with the grouping it starts.
 */
public class PWGroupRow extends AbstractPWDataGridRow {

    private GroupDesc groupDesc;

    public PWGroupRow() {
    }

    public PWGroupRow(int size) {
        super(size);
    }

    @Override
    public int getRowType() {
        return 4;
    }

    public GroupDesc getGroupDesc() {
        return groupDesc;
    }

    public void setGroupDesc(GroupDesc groupDesc) {
        this.groupDesc = groupDesc;
    }

    @Override
    public IPrintWidget copy() {
        PWGroupRow row = (PWGroupRow) super.copy();
        row.setGroupDesc(groupDesc);
        return row;
    }
}
