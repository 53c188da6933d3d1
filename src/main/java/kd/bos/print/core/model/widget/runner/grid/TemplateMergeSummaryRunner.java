/*
 * Runs a template grid in batches that repeat until the merged entries run out. execute checks
 * fixedRowCount and builds one iterator over the merged groups with createMergeIterator. Each pass
 * over the template rows outputs one batch, and executePagination caches that batch and sets the
 * row cursor back to 0. Between batches, page statistics, the page index and the height budget are
 * reset. Two flags are shared with the overridden hooks: isExecuteBlankRow makes formulas print
 * empty, and isEmptyEntry makes title-row fields of the grid's own data source print empty.
 */
package kd.bos.print.core.model.widget.runner.grid;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.PdIterator;
import kd.bos.print.core.data.R1PDataVisitor;
import kd.bos.print.core.data.field.CollectionField;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.core.exception.PrintException;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.AbstractPWDataGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;
import kd.bos.print.core.model.widget.grid.datagrid.PWDetailRow;
import kd.bos.print.core.model.widget.runner.support.IWholeRowPageRunner;
import kd.bos.print.core.model.widget.runner.support.NotSupportWholeRowPageRunner;

/**
 * Fixed-rows-per-page template with merge summary: the entries are grouped by the merge-by fields
 * and printed group after group in batches of fixedRowCount detail rows, padded with blank rows.
 * Each batch is cached as one page, where the cells of its groups are merged.
 */
public class TemplateMergeSummaryRunner extends AbstractMergeSummaryRunner {

    /**
     * True only while a padding row runs.
     */
    private boolean isExecuteBlankRow;
    /**
     * True when the grid has no entries: fields of the grid's own data source print empty.
     */
    private boolean isEmptyEntry;

    @Override
    public void execute(IWidgetExecuteHelper helper) {
        super.execute(helper);
        PWDataGrid outputGrid = getOutputWidget();
        if (outputGrid.isHide()) {
            return;
        }
        // With zero, a batch would consume no entry, so the while loop over the iterator would
        // never end.
        int fixedRowCount = outputGrid.getFixedRowCount();
        if (fixedRowCount < 1) {
            throw new PrintException("-1", ResManager.loadKDString("数据表格中每页打印行数不可小于1，请检查。",
                    "TemplateRunner_1", "bos-print-core", new Object[0]));
        }
        int rowCount = outputGrid.getRowsCount();
        PdIterator iterator = createMergeIterator(outputGrid);
        // With no entries, one empty page is printed. Each template row runs once, except a type-2
        // row, which runs fixedRowCount times as static text. With fixedRowCount 5, that gives
        // five empty detail rows.
        if (iterator == null || !iterator.hasNext()) {
            isEmptyEntry = true;
            for (int i = 0; i < rowCount; i++) {
                AbstractPWDataGridRow row = outputGrid.getRow(i);
                row.setContext(outputGrid.getContext());
                int times = row.getRowType() == 2 ? fixedRowCount : 1;
                for (int loop = 0; loop < times; loop++) {
                    executeTitleRow(outputGrid, row);
                }
                // The cursor must point at the row being run, because beforeExecuteRow reads the
                // height of the row at the cursor.
                outputGrid.addRowCursor();
            }
            executePagination(outputGrid);
        } else {
            outputGrid.getContext().setGridIterator(iterator);
            boolean isFirstOutput = true;
            // Each pass is one page. For example, 12 entries with fixedRowCount 5 give batches of
            // 5, 5, and 2 entries plus 3 blank rows, so three cached pages.
            while (iterator.hasNext()) {
                for (int i = 0; i < rowCount; i++) {
                    AbstractPWDataGridRow row = outputGrid.getRow(i);
                    row.setContext(outputGrid.getContext());
                    if (row.getRowType() == 1) {
                        if (isFirstOutput || row.isDisplayEveryPage()) {
                            executeTitleRow(outputGrid, row);
                        }
                    } else if (row.getRowType() == 2) {
                        for (int loop = 0; loop < fixedRowCount; loop++) {
                            if (iterator.hasNext()) {
                                iterateDetailRow(outputGrid, row, iterator);
                            } else {
                                executeBlankRow(outputGrid, row);
                            }
                        }
                    } else if (row.getRowType() == 3) {
                        // This is checked after the rows above it in this pass. For a stat row
                        // placed below the detail row, it is true only in the final batch, unless
                        // the row displays on every page.
                        if (!iterator.hasNext() || row.isDisplayEveryPage()) {
                            executeStatRow(outputGrid, row);
                        }
                    }
                    outputGrid.addRowCursor();
                }
                isFirstOutput = false;
                executePagination(outputGrid);
                // These resets run only when another batch follows, so the last cached batch is
                // followed directly by endOutput.
                if (iterator.hasNext()) {
                    statSet.clearPageStat();
                    outputGrid.setPageIndex(outputGrid.getPageIndex() + 1);
                    outputGrid.getContext().setMaxHeightToAdjust(outputGrid.getContext().getContainerHeight());
                }
            }
        }
        isNeedhandMergeSummar = false;
        this.endOutput(outputGrid);
    }

    /**
     * One iterator over the merged groups, group after group; null without a data source.
     */
    private PdIterator createMergeIterator(PWDataGrid outputGrid) {
        R1PDataVisitor dataVisitor = getDataVisitor();
        if (dataVisitor == null) {
            return null;
        }
        PWDetailRow detailRow = null;
        // The loop does not break, so when there are several detail rows the last one in the
        // template decides the grouping.
        for (int i = 0; i < outputGrid.getRowsCount(); i++) {
            if (outputGrid.getRow(i) instanceof PWDetailRow) {
                detailRow = (PWDetailRow) outputGrid.getRow(i);
            }
        }
        CollectionField entryField = dataVisitor.getCollectionField(outputGrid.getDatasource(), outputGrid.getKey());
        if (detailRow == null) {
            return entryField.iterator();
        }
        // The groups are flattened in the map's iteration order, so the rows of one group stay
        // adjacent and a batch boundary can fall inside a group.
        List<DataRowSet> merged = new ArrayList<>(entryField.getValue().size());
        for (List<DataRowSet> groupRows : DataGridRows.mergeGroups(this, entryField, detailRow).values()) {
            merged.addAll(groupRows);
        }
        return new CollectionField(merged).iterator();
    }

    private void executeBlankRow(PWDataGrid outputGrid, AbstractPWGridRow row) {
        // The flag is set only around executeRow, so only padding rows get empty formula values.
        // Every field in a padding row reads as NullField.
        this.isExecuteBlankRow = true;
        executeRow(outputGrid, row, (ds, field) -> NullField.get());
        this.isExecuteBlankRow = false;
        // Padding rows still advance both row counters.
        detailRowNumber++;
        detailGroupRowNumber++;
    }

    @Override
    protected boolean isExecuteBlankRow() {
        return this.isExecuteBlankRow;
    }

    @Override
    protected String getFormulaValue(List<Object> formulaData, AbstractPrintWidget outputGrid,
                                     AbstractPrintWidget outputCell, IWidgetExecuteHelper helper, GridDataVisitor visitor) {
        if (isExecuteBlankRow) {
            return "";
        }
        return super.getFormulaValue(formulaData, outputGrid, outputCell, helper, visitor);
    }

    @Override
    protected GridDataVisitor getTitleRowGridDataVisitor() {
        return (ds, field) -> {
            // Fields of other data sources still resolve through the data helper, even on an empty
            // grid. String.valueOf turns a null data source into the text "null" before comparing.
            if (field == null || (isEmptyEntry && String.valueOf(getOutputWidget().getDatasource()).equals(ds))) {
                return NullField.get();
            }
            return helper.getDataHelper().getFieldValue(ds, field.getField());
        };
    }

    /**
     * Rows keep their design height in a template.
     */
    @Override
    protected boolean isAdjuestHeightRow(AbstractPWGridRow outputRow) {
        return false;
    }

    /**
     * A template row taller than the height left can never fit.
     */
    @Override
    protected void beforeExecuteRow(PWDataGrid outputGrid) {
        // Row heights are never adjusted here, so a row taller than the height left cannot move
        // and fails instead. For example, 30 left and a row height of 40 throws.
        int maxAdjustHeight = outputGrid.getContext().getMaxHeightToAdjust();
        int rowHeight = outputGrid.getRow(outputGrid.getRowCursor()).getHeight();
        if (maxAdjustHeight < rowHeight) {
            throw new PrintException("0", ResManager.loadKDString("打印执行过程中遇到异常，异常原因：模板设计不合理，请检查数据表格设计时，是否超出画布。",
                    "TemplateRunner_0", "bos-print-core", new Object[0]), 1);
        }
    }

    /**
     * A batch is cached as it is, and the cursor goes back to the first template row.
     */
    @Override
    protected void executePagination(PWDataGrid outputGrid) {
        // This runs after every batch and after the empty page, so each batch always starts again
        // from the first template row.
        cacheOutput(outputGrid);
        outputGrid.getContext().setRowCursor(0);
    }

    /**
     * Batches are never split, so rows do not move whole to the next page.
     */
    @Override
    public IWholeRowPageRunner createWholeRowPageRunner() {
        return new NotSupportWholeRowPageRunner();
    }
}
