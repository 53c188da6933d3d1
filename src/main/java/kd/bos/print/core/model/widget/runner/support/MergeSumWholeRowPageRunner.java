package kd.bos.print.core.model.widget.runner.support;

import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;
import kd.bos.print.core.model.widget.grid.datagrid.PWDetailRow;

/**
 * Whole-row paging for merge-summary grids. Rows of a merged group are printed one data row at a
 * time, so only detail rows count as data on the page; repeated titles do not.
 */
public class MergeSumWholeRowPageRunner extends DefaultWholeRowPageRunner {

    public MergeSumWholeRowPageRunner(PWDataGrid grid) {
        super(grid);
    }

    @Override
    protected boolean isRepeatedRow(AbstractPWGridRow outputRow) {
        return !(outputRow instanceof PWDetailRow);
    }
}
