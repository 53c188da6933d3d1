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
        // a whole grid moved to a new page keeps its titles, they are not printed twice
        if (outputGrid.isSkipTitleEvery()) {
            outputGrid.setSkipTitleEvery(false);
            return;
        }
        executeTitleRows(outputGrid);
    }

    /**
     * Each title row runs at its own index; the caller's cursor is restored afterwards.
     */
    private void executeTitleRows(PWDataGrid outputGrid) {
        if (titleRows == null) {
            return;
        }
        for (AbstractPWDataGridRow row : titleRows) {
            int rowCursor = outputGrid.getRowCursor();
            outputGrid.setRowCursor(row.getRowIndex());
            executeTitleRow(outputGrid, row);
            outputGrid.setRowCursor(rowCursor);
        }
    }

    @Override
    public IWholeRowPageRunner createWholeRowPageRunner() {
        IWholeRowPageRunner wholeRowPageRunner = super.createWholeRowPageRunner();
        if (wholeRowPageRunner instanceof NotSupportWholeRowPageRunner) {
            return wholeRowPageRunner;
        }
        return new TitleEveryWholeRowPageRunner(getOutputWidget());
    }
}
