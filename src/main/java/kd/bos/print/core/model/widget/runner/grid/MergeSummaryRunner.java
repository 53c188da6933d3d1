package kd.bos.print.core.model.widget.runner.grid;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.PdIterator;
import kd.bos.print.core.data.R1PDataVisitor;
import kd.bos.print.core.data.field.CollectionField;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.grid.datagrid.AbstractPWDataGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;
import kd.bos.print.core.model.widget.grid.datagrid.PWDetailRow;
import kd.bos.print.core.model.widget.runner.support.IWholeRowPageRunner;
import kd.bos.print.core.model.widget.runner.support.NotSupportWholeRowPageRunner;
import kd.bos.print.core.model.widget.runner.support.MergeSumWholeRowPageRunner;

/**
 * Data grid whose detail rows are merged and summed by the merge-by fields. Template rows print
 * in order; the detail row prints the entries group by group, and each flushed page merges the
 * cells of its groups. Title rows repeat on every page when the grid asks for it.
 */
public class MergeSummaryRunner extends AbstractMergeSummaryRunner {

    private List<AbstractPWDataGridRow> titleRows;

    @Override
    public void execute(IWidgetExecuteHelper helper) {
        super.execute(helper);
        PWDataGrid outputGrid = getOutputWidget();
        if (outputGrid.isHide()) {
            return;
        }
        titleRows = new ArrayList<>(4);
        DataGridRows.executeRows(outputGrid, this::executeMergeDetailRows, this::executeStatRow, (grid, row) -> {
            if (row.getRowType() == 1 && grid.isTitleRowEveryPage()) {
                titleRows.add(row);
            }
            executeTitleRow(grid, row);
        });
        isNeedhandMergeSummar = false;
        cacheOutput(outputGrid);
        endOutput(outputGrid);
    }

    /**
     * The entries are copied, grouped by the merge-by fields, and printed group by group.
     */
    private void executeMergeDetailRows(PWDataGrid outputGrid, AbstractPWDataGridRow dataRow) {
        R1PDataVisitor dataVisitor = getDataVisitor();
        if (dataVisitor == null) {
            executeTitleRow(outputGrid, dataRow);
            return;
        }
        CollectionField entryField = dataVisitor.getCollectionField(outputGrid.getDatasource(), outputGrid.getKey());
        Map<Object, List<DataRowSet>> dataRowSetEveryGroup = DataGridRows.mergeGroups(this, entryField, (PWDetailRow) dataRow);
        int groupSize = dataRowSetEveryGroup.size();
        int i = 1;
        for (Map.Entry<Object, List<DataRowSet>> entry : dataRowSetEveryGroup.entrySet()) {
            group = entry.getKey();
            PdIterator iterator = new CollectionField(entry.getValue()).iterator();
            outputGrid.getContext().setGridIterator(iterator);
            while (iterator.hasNext()) {
                iterateDetailRow(outputGrid, dataRow, iterator, i == groupSize);
            }
            i++;
        }
    }

    /**
     * The last group of a flushed page may go on on the next page: the summed text that does not
     * fit its merged cell is carried over to the group's next entry.
     */
    @Override
    protected void processMergeRemainText(AbstractPWDataGridRow currentRow, PWDataGrid dataGrid, List<Integer> mergeColIdxs, Set<Integer> sumIdxs) {
        if (isCacheOutput) {
            for (Integer sumColIdx : sumIdxs) {
                if (currentRow.getCell(sumColIdx) != null) {
                    mergeSumSplitPageTextProcess(currentRow, dataGrid, sumColIdx);
                }
            }
        }
        super.processMergeRemainText(currentRow, dataGrid, mergeColIdxs, sumIdxs);
    }

    @Override
    protected void executePagination(PWDataGrid outputGrid) {
        judgeTitleRowOut(outputGrid);
        super.executePagination(outputGrid);
        DataGridRows.repeatTitleRows(outputGrid, titleRows, this::executeTitleRow);
    }

    @Override
    public void cacheOutput(AbstractPrintWidget outputWidget) {
        super.cacheOutput(outputWidget);
        clearPageStat((PWDataGrid) outputWidget);
    }

    @Override
    public IWholeRowPageRunner createWholeRowPageRunner() {
        IWholeRowPageRunner wholeRowPageRunner = super.createWholeRowPageRunner();
        if (wholeRowPageRunner instanceof NotSupportWholeRowPageRunner) {
            return wholeRowPageRunner;
        }
        return new MergeSumWholeRowPageRunner(getOutputWidget());
    }
}
