/*
 * Prints a data grid row by row, with the every-page statistic rows repeated at the foot of each
 * page. execute sorts the template rows into title, detail and statistic lists and holds back the
 * height of the every-page statistic rows. It then feeds one iterator over the collection field
 * through iterateDetailRow. At each row, beforeExecuteRow decides whether the row still fits; if
 * not, it prints the statistic rows, breaks the page and reprints every-page titles. At the end,
 * execute prints the remaining statistic rows and then the once-only ones.
 */
package kd.bos.print.core.model.widget.runner.grid;

import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.data.PdIterator;
import kd.bos.print.core.data.R1PDataVisitor;
import kd.bos.print.core.data.field.CollectionField;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.PWidgetUtil;
import kd.bos.print.core.model.widget.grid.AbstractPWGrid;
import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.AbstractPWDataGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueStat;
import kd.bos.print.core.model.widget.runner.support.IWholeRowPageRunner;
import kd.bos.print.core.model.widget.runner.support.NotSupportWholeRowPageRunner;
import kd.bos.print.core.model.widget.runner.support.TitleStatEveryWholeRowPageRunner;

/**
 * 统计行打印在每页
 */
public class StatRowEveryPageRunner extends AbstractDataGridRunner {
    /**
     * Turned on after the detail rows end; it stops beforeExecuteRow from printing statistic rows
     * and makes executeStatRows empty its list.
     */
    private boolean isLastPage;
    /**
     * Title rows marked for every page, reprinted by executeTitleRows after each break.
     */
    private List<AbstractPWDataGridRow> titleRows = new ArrayList<>();
    /**
     * Count of title rows, used by cacheOutput as the cursor restart point, or 0 when titles
     * repeat.
     */
    private int startCursor = 0;
    /**
     * Every-page statistic rows; their height total is in statRowHeight.
     */
    private List<AbstractPWDataGridRow> statRows = new ArrayList<>();
    /**
     * Statistic rows printed only once, at the end of the grid.
     */
    private List<AbstractPWDataGridRow> lastStatRows = new ArrayList<>();
    /**
     * The detail row template; the last type-2 row found is kept.
     */
    private AbstractPWDataGridRow dataRow;
    /**
     * Total height of statRows, held back from the available height in execute.
     */
    private double statRowHeight;

    @Override
    public void execute(IWidgetExecuteHelper helper) {
        super.execute(helper);
        PWDataGrid outputGrid = getOutputWidget();
        if (outputGrid.isHide()) {
            return;
        }
        // 暂存标题行
        List<AbstractPWDataGridRow> tempTitleRows = new ArrayList<>();
        // 获取所有行
        int rowCount = outputGrid.getRowsCount();
        // Every row gets the grid context, then its type sorts it: 1 title, 2 detail, 3 statistic.
        for (int index = 0; index < rowCount; index++) {
            AbstractPWDataGridRow row = outputGrid.getRow(index);
            row.setContext(outputGrid.getContext());
            if (row.getRowType() == 1) {
                tempTitleRows.add(row);
                startCursor ++;
                if (row.isDisplayEveryPage()) {
                    titleRows.add(row);
                }
            } else if (row.getRowType() == 2) {
                dataRow = row;
            } else if (row.getRowType() == 3) {
                if (row.isDisplayEveryPage()) {
                    statRows.add(row);
                    statRowHeight += row.getHeight();
                } else {
                    lastStatRows.add(row);
                }
            }
        }
        // 标题行每页打印
        if (outputGrid.isTitleRowEveryPage()) {
            // Titles repeated on every page make the restart cursor 0.
            startCursor = 0;
        }
        // 可用高度剪去统计行
        int maxHeightToAdjust = outputGrid.getContext().getMaxHeightToAdjust();
        // Example: 400 available minus 24 of statistic rows leaves 376; executeStatRows restores
        // each row's share just before it prints.
        maxHeightToAdjust = (int) (maxHeightToAdjust - statRowHeight);
        outputGrid.getContext().setMaxHeightToAdjust(maxHeightToAdjust);
        // 未输出的临时标题行，优先输出
        for (AbstractPWDataGridRow row : tempTitleRows) {
            // Every title row prints on the first page, whether or not it repeats.
            executeTitleRow(outputGrid, row);
            outputGrid.addRowCursor();
        }
        // 明细行
        R1PDataVisitor dataVisitor = getDataVisitor();
        if (dataVisitor != null) {
            // 集合字段
            CollectionField entryField = dataVisitor.getCollectionField(outputGrid.getDatasource(), outputGrid.getKey());
            // The single iterator is stored in the context, so beforeExecuteRow can test whether
            // it sits on the last row.
            PdIterator iterator = entryField.iterator();
            outputGrid.getContext().setGridIterator(iterator);
            while (iterator.hasNext()) {
                //输出数据行
                iterateDetailRow(outputGrid, dataRow, iterator);
            }
        } else {
            // 文本域输出
            executeTitleRow(outputGrid, dataRow);
            outputGrid.addRowCursor();
        }
        // From here on, statistic rows print only through the calls below and are then cleared.
        isLastPage = true;
        // 处理末尾页剩余统计行
        outputGrid.addRowCursor();
        // Closes the final page with the every-page statistic rows.
        executeStatRows();
        // 末尾能放得下，就打印；放不下就换页,结束
        beforeExecuteRow(outputGrid);
        // Once-only statistic rows follow, on a new page if the check above broke it.
        executeLastStatRows();

        cacheOutput(outputGrid);
        endOutput(outputGrid);
    }

    @Override
    protected void beforeExecuteRow(PWDataGrid outputGrid) {
        // Only a row taller than the height left triggers the break logic.
        if (needPagination(outputGrid)) {
            judgeTitleRowOut(outputGrid);
            // 整行分页
            if (outputGrid.isWholeGridPage()) {
                // Whole-grid paging breaks at once, with no statistic rows first.
                executePagination(outputGrid);
                return;
            }

            if(!isLastPage) {
                // 当前页有数据行输出（非空白页可汇总），才能打印统计行
                if (outputGrid.getContext().isDetailRowHasOutput()
                        && outputGrid.getCurrentRowType() == 2) {
                    PdIterator gridIterator;
                    // Reached only when the current page already holds detail output and the
                    // current row is a detail row; if the iterator is on its last row (e.g. 5
                    // rows, cursor 4) and statistics print with data, the height from
                    // PWidgetUtil.noPageSumStatRowsHeight is added to the space left.
                    if (outputGrid.isStatWithData() && (gridIterator = outputGrid.getContext().getGridIterator()) != null && gridIterator.rowSize() == gridIterator.cursor() + 1) {
                        int height = PWidgetUtil.noPageSumStatRowsHeight(outputGrid);
                        outputGrid.getContext().setMaxHeightToAdjust(outputGrid.getContext().getMaxHeightToAdjust() + height);
                    }
                    // 统计行输出
                    executeStatRows();
                }
            }
            // 当前行需要换页(离开父控件)
            executePagination(outputGrid);
        }
    }

    /**
     * 执行标题行
     */
    private void executeTitleRows() {
        if (titleRows == null || titleRows.size() < 1) {
            return;
        }
        for (AbstractPWDataGridRow row : titleRows) {
            executeTitleRow(getOutputWidget(), row);
            getOutputWidget().addRowCursor();
        }
    }

    /**
     * 执行统计行
     */
    private void executeStatRows() {
        if (statRows == null || statRows.size() < 1) {
            return;
        }
        PWDataGrid outputWidget = getOutputWidget();
        for (AbstractPWDataGridRow row : statRows) {
            int maxHeightToAdjust = outputWidget.getContext().getMaxHeightToAdjust();
            // Puts back the height held back for this row, so it fits where the page had been kept
            // short.
            maxHeightToAdjust += row.getHeight();
            outputWidget.getContext().setMaxHeightToAdjust(maxHeightToAdjust);
            outputWidget.setRowCursor(row.getRowIndex());
            // Statistic cells are filled through getStatVal after a cast to CellValueStat.
            executeRow(outputWidget, row, (ds, cellValueField) -> getStatVal(ds, (CellValueStat) cellValueField));
        }
        // 末页执行后清空统计行
        if (isLastPage) {
            // Cleared after the final print, so later calls return at once.
            statRows.clear();
        }
    }

    @Override
    protected boolean rowOverPage() {
        // Rows are never split across pages here.
        return Boolean.FALSE;
    }

    private void executeLastStatRows() {
        for (AbstractPWDataGridRow row : lastStatRows) {
            getOutputWidget().setRowCursor(row.getRowIndex());
            // Printed through the parent's executeStatRow at the row's template position, then the
            // cursor moves on.
            super.executeStatRow(getOutputWidget(), row);
            getOutputWidget().addRowCursor();
        }
    }

    @Override
    protected boolean needPagination(AbstractPWGrid outputGrid) {
        int maxAdjustHeight = outputGrid.getContext().getMaxHeightToAdjust();
        int rowCursor = outputGrid.getRowCursor();
        int rowsCount = outputGrid.getRowsCount();
        // No template row is left at this cursor, so no break is needed.
        if (rowCursor >= rowsCount) {
            return false;
        }
        AbstractPWGridRow row = outputGrid.getRow(rowCursor);
        int rowHeight = row.getHeight();
        // Example: 30 left and a row of 31 forces a break; a row of 30 fits.
        if (rowHeight > maxAdjustHeight) {
            return true;
        }
        return false;
    }

    @Override
    protected void executePagination(PWDataGrid outputGrid) {
        super.executePagination(outputGrid);
        // The skip flag drops the repeated titles for one break only and is then reset.
        if (outputGrid.isSkipTitleEvery()) {
            outputGrid.setSkipTitleEvery(false);
            return;
        }
        // 处理列头每页打印
        executeTitleRows();
    }

    @Override
    protected double getNeedReserveHeight() {
        // Reserve the every-page statistic height, cut to a whole number.
        return (int) this.statRowHeight;
    }

    @Override
    public void cacheOutput(AbstractPrintWidget outputWidget) {
        PWDataGrid grid = (PWDataGrid) outputWidget;
        super.cacheOutput(grid);
        // Output after caching starts past the once-printed titles; the per-page statistics are
        // then cleared.
        grid.getContext().setRowCursor(startCursor);
        // 清空当页统计数据
        clearPageStat(grid);
    }

    @Override
    public IWholeRowPageRunner createWholeRowPageRunner() {
        IWholeRowPageRunner wholeRowPageRunner = super.createWholeRowPageRunner();
        // An unsupported answer from the parent is passed on unchanged; otherwise titles and
        // statistics both repeat.
        if (wholeRowPageRunner instanceof NotSupportWholeRowPageRunner) {
            return wholeRowPageRunner;
        }
        return new TitleStatEveryWholeRowPageRunner(getOutputWidget());
    }
}
