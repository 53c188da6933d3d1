package kd.bos.print.core.model.widget.runner.support;

import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;

/**
 * Whole-row paging for grids with statistic rows on every page (and maybe repeated titles): title
 * and statistic rows do not count as data rows of the page.
 */
public class TitleStatEveryWholeRowPageRunner extends DefaultWholeRowPageRunner {

    public TitleStatEveryWholeRowPageRunner(PWDataGrid grid) {
        super(grid);
    }

    @Override
    protected boolean isRepeatedRow(AbstractPWGridRow outputRow) {
        return outputRow.getRowType() == 1 || outputRow.getRowType() == 3;
    }
}
