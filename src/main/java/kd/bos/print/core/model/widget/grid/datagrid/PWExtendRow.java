package kd.bos.print.core.model.widget.grid.datagrid;

/**
 * An extend row (type 5) of a data grid.
 */
public class PWExtendRow extends AbstractPWDataGridRow {

    public PWExtendRow() {
    }

    public PWExtendRow(int size) {
        super(size);
    }

    @Override
    public int getRowType() {
        return 5;
    }
}
