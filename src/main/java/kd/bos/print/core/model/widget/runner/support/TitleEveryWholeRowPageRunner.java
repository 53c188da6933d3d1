package kd.bos.print.core.model.widget.runner.support;

import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;

/**
 * Whole-row paging for grids whose title rows repeat on every page: a page holding only the
 * repeated titles counts as having no data rows.
 */
public class TitleEveryWholeRowPageRunner extends DefaultWholeRowPageRunner {

    public TitleEveryWholeRowPageRunner(PWDataGrid grid) {
        super(grid);
    }

    @Override
    protected boolean isRepeatedRow(AbstractPWGridRow outputRow) {
        return outputRow.getRowType() == 1;
    }
}
