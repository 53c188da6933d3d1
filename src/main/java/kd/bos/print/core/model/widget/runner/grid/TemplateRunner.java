/*
 * Fills a data grid in batches from an entry collection and caches each batch without splitting it
 * into real pages. execute first runs the inherited execution. It then loops over the entries:
 * each pass emits the title rows, then fixedRowCount detail rows taken from the iterator and
 * padded with blank rows, then the statistics rows. At the end of each pass it caches the output
 * and resets the row cursor. When there is no data visitor or no entries, executeNoDataGrid
 * renders every template row through the title-row path. Two flags steer the visitors:
 * isEmptyEntry and isExecuteBlankRow.
 */
package kd.bos.print.core.model.widget.runner.grid;

import java.awt.Rectangle;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.data.PdIterator;
import kd.bos.print.core.data.R1PDataVisitor;
import kd.bos.print.core.data.field.CollectionField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.core.exception.PrintException;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.grid.AbstractPWGrid;
import kd.bos.print.core.model.widget.grid.AbstractPWGridCell;
import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.AbstractPWDataGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;
import kd.bos.print.core.model.widget.runner.support.IWholeRowPageRunner;
import kd.bos.print.core.model.widget.runner.support.NotSupportWholeRowPageRunner;

public class TemplateRunner extends AbstractDataGridRunner {

    /**
     * True only while executeBlankRow runs executeRow; isExecuteBlankRow and getFormulaValue read
     * it so blank rows get empty formula results.
     */
    private boolean isExecuteBlankRow;

    /**
     * Set by executeNoDataGrid and never reset here; while true, the title visitor returns
     * NullField for fields of the grid's own datasource.
     */
    private boolean isEmptyEntry=false;

    /**
     * Runs only the inherited execute; execute calls it before any row is filled.
     */
    public void executeRunner(IWidgetExecuteHelper helper) {
        super.execute(helper);
    }

    @Override
    public void execute(IWidgetExecuteHelper helper) {
        executeRunner(helper);
        PWDataGrid outputGrid = this.getOutputWidget();
        if (outputGrid.isHide()) {
            return;
        }

        // Each pass consumes at most fixedRowCount entries per detail row, so a value below one
        // would leave the iterator unconsumed and the while loop endless.
        int fixedRowCount = outputGrid.getFixedRowCount();
        if (fixedRowCount < 1) {
            throw new PrintException("-1", ResManager.loadKDString("数据表格中每页打印行数不可小于1，请检查。",
                    "TemplateRunner_1", "bos-print-core", new Object[0]));
        }
        int rowCount = outputGrid.getRowsCount();
        R1PDataVisitor dataVisitor = getDataVisitor();

        if (dataVisitor == null) {
            executeNoDataGrid(outputGrid, fixedRowCount, rowCount);
        } else {
            CollectionField entryField = dataVisitor
                    .getCollectionField(outputGrid.getDatasource(), outputGrid.getKey());
            PdIterator iterator = entryField.iterator();
            outputGrid.getContext().setGridIterator(iterator);
            boolean isFirstOutput = Boolean.TRUE;
            boolean hasDetailRow = hasDetailRow(outputGrid);
            if (!iterator.hasNext()) {
                executeNoDataGrid(outputGrid, fixedRowCount, rowCount);
            } else {
                // Example with one detail row, 25 entries and fixedRowCount 10: there are three
                // passes, and the third iterates 5 entries then emits 5 blank rows. Statistics
                // rows without the every-page flag print only in the third pass, once the iterator
                // is empty.
                while (iterator.hasNext()) {
                    for (int i = 0; i < rowCount; i++) {
                        AbstractPWDataGridRow row = outputGrid.getRow(i);
                        row.setContext(outputGrid.getContext());
                        // row types: 1 = title, 2 = detail, 3 = statistics
                        if (row.getRowType() == 1) {
                            // Title rows print on the first pass, or on every pass when flagged.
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
                            // An exhausted iterator marks the last batch, so statistics rows print
                            // there unless flagged for every page.
                            if (!iterator.hasNext() || !hasDetailRow || row.isDisplayEveryPage()) {
                                executeStatRow(outputGrid, row);
                            }
                        }
                        // The cursor advances after every template row of any type, keeping it in
                        // step with the row index that beforeExecuteRow reads.
                        outputGrid.addRowCursor();
                    }
                    isFirstOutput = Boolean.FALSE;
                    executePagination(outputGrid);
                    if (!hasDetailRow) {
                        break;
                    }
                    if (iterator.hasNext()) {
                        // Clears page statistics, advances the page index and restores the
                        // adjustable height to the full container height, but only when another
                        // batch follows.
                        statSet.clearPageStat();
                        outputGrid.setPageIndex(outputGrid.getPageIndex() + 1);
                        outputGrid.getContext()
                                .setMaxHeightToAdjust(outputGrid.getContext().getContainerHeight());
                    }
                }
            }
        }

        // endOutput also clears outputWidget after the inherited end step.
        this.endOutput(outputGrid);

    }

    /**
     * Without a detail row (type 2) the template never advances the iterator, so it is printed
     * once.
     */
    protected static boolean hasDetailRow(PWDataGrid outputGrid) {
        for (int i = 0; i < outputGrid.getRowsCount(); i++) {
            if (outputGrid.getRow(i).getRowType() == 2) {
                return true;
            }
        }
        return false;
    }

    private void executeNoDataGrid(PWDataGrid outputGrid, int fixedRowCount, int rowCount) {
        isEmptyEntry = true;
        for (int i = 0; i < rowCount; i++) {
            AbstractPWDataGridRow row = outputGrid.getRow(i);
            row.setContext(outputGrid.getContext());
            // Detail rows are repeated fixedRowCount times through the title path. The counters
            // advance as if real rows were printed, so numbering matches a filled page.
            if ((row.getRowType() == 2)) {
                for (int loop = 0; loop < fixedRowCount; loop++) {
                    executeTitleRow(outputGrid, row);
                    detailRowNumber++;
                    detailGroupRowNumber++;
                }
            } else {
                executeTitleRow(outputGrid, row);
            }
            outputGrid.addRowCursor();
        }
        executePagination(outputGrid);
    }

    @Override
    protected GridDataVisitor getTitleRowGridDataVisitor() {
        // Fields of the grid's own datasource become NullField when the entry is empty, while
        // other datasources, such as header fields, are still read through the data helper.
        return (ds, field) -> { //单据头标题行数据获取方式重写
            PWDataGrid outputWidget = (PWDataGrid) getOutputWidget();
            if (String.valueOf(outputWidget.getDatasource()).equals(ds) && isEmptyEntry) {
                return NullField.get();
            }
            Field fieldValue = helper.getDataHelper().getFieldValue(ds, field.getField());
            return fieldValue;
        };
    }

    private void executeBlankRow(PWDataGrid outputGrid, AbstractPWGridRow row) {
        this.isExecuteBlankRow = true;
        // Every field resolves to NullField, and the flag is raised only for this one call.
        executeRow(outputGrid, row, (ds, field) -> NullField.get());
        this.isExecuteBlankRow = false;
        detailRowNumber++;
        detailGroupRowNumber++;
    }

    @Override
    protected boolean isExecuteBlankRow() {
        return this.isExecuteBlankRow;
    }

    @Override
    protected String getFormulaValue(List<Object> formulaData,
                                     AbstractPrintWidget outputGrid,
                                     AbstractPrintWidget outputCell,
                                     IWidgetExecuteHelper helper,
                                     GridDataVisitor visitor) {
        // Blank padding rows return an empty string instead of evaluating the formula against null
        // fields.
        if (isExecuteBlankRow) {
            return "";
        }
        return super.getFormulaValue(formulaData, outputGrid, outputCell, helper, visitor);
    }

    @Override
    public void endOutput(AbstractPrintWidget outputWidget) {
        super.endOutput(outputWidget);
        this.outputWidget = null;
    }

    /**
     * 此处无需入口循环外判断单元格对否变高，所以重写为false
     */
    @Override
    protected boolean isAdjuestHeightRow(AbstractPWGridRow outputRow) {
        return false;
    }

    @Override
    public void recordPosition(AbstractPWGrid grid) {
        // 累加每行的高度作为新的坐标值
        List<AbstractPWGridRow> outputRows = ((AbstractPWGrid) this.outputWidget).getOutputRows();
        // The grid height is the sum of the first-cell heights of the output rows, and rows
        // without a cell 0 are skipped; rows with heights 20, 20 and 30 give 70.
        double gridHeight = 0;
        AbstractPWGridCell cell;
        for (AbstractPWGridRow row : outputRows) {
            if ((cell = row.getCell(0)) == null) {
                continue;
            }
            gridHeight += cell.getRectangle().getHeight();
        }

        Rectangle rectangle = grid.getRectangle();
        // Keeps x, y and width, and replaces only the height with the summed value.
        rectangle.setRect(rectangle.getX(), rectangle.getY(), rectangle.getWidth(), gridHeight);

        if (this.outputWidget.isCanvasWidget()) {
            // 根据在总容器中的计算的高度不断增加的高度，需要重新累加容器的高度
            getRelativeContext().recordPosition(grid);
        }
    }

    @Override
    public void beginOutput(AbstractPrintWidget outputWidget) {
        // Only canvas widgets fire the init event and record their relative position here.
        if (outputWidget.isCanvasWidget()) {
            fireBeforeInitWedget(outputWidget);
            // 生命周期开始调用，此处设置画布固定位置的组件的相对位置
            getRelativeContext().recordPosition(outputWidget);
        }
    }

    @Override
    protected void beforeExecuteRow(PWDataGrid outputGrid) {
        // 行高大于当前容器高度，将无法继续输出，直接报错
        int maxAdjustHeight = outputGrid.getContext().getMaxHeightToAdjust();
        int rowCursor = outputGrid.getRowCursor();
        int rowHeight = outputGrid.getRow(rowCursor).getHeight();
        // A template row taller than the remaining adjustable height can never fit, so execution
        // stops with an error instead of looping.
        if (maxAdjustHeight < rowHeight) {
            throw new PrintException("0", ResManager.loadKDString("打印执行过程中遇到异常，异常原因：模板设计不合理，请检查数据表格设计时，是否超出画布。",
                    "TemplateRunner_0", "bos-print-core", new Object[0]), 1);
        }
    }

    @Override
    protected void executePagination(PWDataGrid outputGrid) {
        // 分批不分页，打印先不分页
        cacheOutput(outputGrid);
        // 缓存了输出的结果，但是输出的结果恢复为原来的状态，所以需要下标复原
        outputGrid.getContext().setRowCursor(0);
    }

    @Override
    public IWholeRowPageRunner createWholeRowPageRunner() {
        // Always returns a NotSupportWholeRowPageRunner: the inherited one if it already is one,
        // otherwise a new instance.
        IWholeRowPageRunner wholeRowPageRunner = super.createWholeRowPageRunner();
        if (wholeRowPageRunner instanceof NotSupportWholeRowPageRunner) {
            return wholeRowPageRunner;
        }
        return new NotSupportWholeRowPageRunner();
    }
}
