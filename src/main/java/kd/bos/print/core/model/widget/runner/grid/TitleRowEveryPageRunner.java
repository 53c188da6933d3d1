/*
 * Prints a normal grid whose leading title rows repeat on every page. executeRows first collects
 * those rows into titleRows and then runs the inherited row order. Each page break then flushes
 * the page and outputs the collected titles at the top of the next one. titleRows is filled by
 * executeRows and read by executePagination, so pagination relies on executeRows having run first.
 */
package kd.bos.print.core.model.widget.runner.grid;

import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.model.widget.grid.datagrid.AbstractPWDataGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;
import kd.bos.print.core.model.widget.runner.support.IWholeRowPageRunner;
import kd.bos.print.core.model.widget.runner.support.NotSupportWholeRowPageRunner;
import kd.bos.print.core.model.widget.runner.support.TitleEveryWholeRowPageRunner;

/**
 * Normal grid whose title rows (those above the first detail row) are printed again at the top of
 * every new page.
 */
public class TitleRowEveryPageRunner extends NormalRunner {

    private List<AbstractPWDataGridRow> titleRows;

    @Override
    protected void executeRows(PWDataGrid outputGrid) {
        // Collection stops at the first type-2 row. Type-3 rows above it are skipped, and nothing
        // after the detail row is repeated.
        titleRows = new ArrayList<>(4);
        for (int i = 0; i < outputGrid.getRowsCount(); i++) {
            AbstractPWDataGridRow row = outputGrid.getRow(i);
            if (row.getRowType() == 2) {
                break;
            }
            if (row.getRowType() == 1) {
                titleRows.add(row);
            }
        }
        super.executeRows(outputGrid);
    }

    @Override
    protected void executePagination(PWDataGrid outputGrid) {
        judgeTitleRowOut(outputGrid);
        super.executePagination(outputGrid);
        DataGridRows.repeatTitleRows(outputGrid, titleRows, this::executeTitleRow);
    }

    @Override
    public IWholeRowPageRunner createWholeRowPageRunner() {
        // The inherited not-supported runner is kept. Otherwise a TitleEveryWholeRowPageRunner is
        // built on the output grid.
        IWholeRowPageRunner wholeRowPageRunner = super.createWholeRowPageRunner();
        if (wholeRowPageRunner instanceof NotSupportWholeRowPageRunner) {
            return wholeRowPageRunner;
        }
        return new TitleEveryWholeRowPageRunner(getOutputWidget());
    }
}
