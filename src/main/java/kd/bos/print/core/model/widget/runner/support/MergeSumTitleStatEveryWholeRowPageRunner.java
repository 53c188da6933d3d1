package kd.bos.print.core.model.widget.runner.support;

import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;

/**
 * Whole-row paging for merge-summary grids whose titles and statistic rows repeat on every page;
 * blank detail rows do not count as data either.
 */
public class MergeSumTitleStatEveryWholeRowPageRunner extends MergeSumWholeRowPageRunner {

    public MergeSumTitleStatEveryWholeRowPageRunner(PWDataGrid grid) {
        super(grid);
    }

    @Override
    protected boolean isRepeatedRow(AbstractPWGridRow outputRow) {
        return super.isRepeatedRow(outputRow) || outputRow.isBlankRow();
    }
}
