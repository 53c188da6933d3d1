/*
 * Prints a data grid whose detail rows are merged and summed by group, with the every-page
 * statistic rows repeated at the foot of each page. execute sorts the template rows by type into
 * title, detail and statistic lists and holds back the height of the every-page statistic rows. It
 * then runs each merged group through iterateDetailRow. Before each row, beforeExecuteRow checks
 * whether the row still fits; if not, it prints the every-page statistic rows, breaks the page and
 * reprints every-page titles through executePagination. The fields are filled by execute, so
 * execute must run before the paging hooks read them.
 */
package kd.bos.print.core.model.widget.runner.grid;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.PdIterator;
import kd.bos.print.core.data.R1PDataVisitor;
import kd.bos.print.core.data.field.CollectionField;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.PWidgetUtil;
import kd.bos.print.core.model.widget.grid.AbstractPWGrid;
import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.AbstractPWDataGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;
import kd.bos.print.core.model.widget.grid.datagrid.PWDetailRow;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueStat;
import kd.bos.print.core.model.widget.runner.support.IWholeRowPageRunner;
import kd.bos.print.core.model.widget.runner.support.MergeSumTitleStatEveryWholeRowPageRunner;
import kd.bos.print.core.model.widget.runner.support.MergeSumWholeRowPageRunner;
import kd.bos.print.core.model.widget.runner.support.NotSupportWholeRowPageRunner;

/**
 * 合并汇总-统计行打印在每页
 */
public class MergeSummaryStatRowRunner extends AbstractMergeSummaryRunner {
    /**
     * Set once all detail rows are out; from then on beforeExecuteRow no longer prints statistic
     * rows before a break, and executeStatRows empties statRows after printing.
     */
    private boolean isLastPage;
    /**
     * Title rows (type 1) flagged to show on every page; executeTitleRows reprints them after each
     * page break.
     */
    private List<AbstractPWDataGridRow> titleRows = new ArrayList<>();
    /**
     * Statistic rows (type 3) flagged for every page; their total height is kept in statRowHeight
     * and held back from each page.
     */
    private List<AbstractPWDataGridRow> statRows = new ArrayList<>();
    /**
     * Statistic rows not flagged for every page; executeLastStatRows prints them once at the very
     * end, after the every-page ones.
     */
    private List<AbstractPWDataGridRow> lastStatRows = new ArrayList<>();
    /**
     * The detail row template (type 2); if the grid has several, the last one found in the loop is
     * kept.
     */
    private AbstractPWDataGridRow dataRow;
    /**
     * Sum of the heights of statRows, e.g. rows of 12 and 18 give 30, which execute subtracts from
     * the available height.
     */
    private double statRowHeight;
    /**
     * Number of title rows; cacheOutput puts the context row cursor back to this value, or to 0
     * when titles print on every page.
     */
    private int startCursor = 0;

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
        // Each row gets the grid's context before it is sorted, so later height and cursor work on
        // every row shares that one context.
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
            // When titles repeat on every page, the cursor restart must include them, so
            // startCursor goes back to 0.
            startCursor = 0;
        }
        // 可用高度剪去统计行
        int maxHeightToAdjust = outputGrid.getContext().getMaxHeightToAdjust();
        // Example: 500 available and statRowHeight 30 leave 470 for titles and detail rows, so the
        // statistic rows always have room; executeStatRows adds each row's height back just before
        // printing it.
        maxHeightToAdjust = (int) (maxHeightToAdjust - statRowHeight);
        outputGrid.getContext().setMaxHeightToAdjust(maxHeightToAdjust);
        // 未输出的临时标题行，优先输出
        for (AbstractPWDataGridRow row : tempTitleRows) {
            // All title rows go onto the first page, including those not repeated on later pages.
            executeTitleRow(outputGrid, row);
            outputGrid.addRowCursor();
        }
        // 明细行
        R1PDataVisitor dataVisitor = getDataVisitor();
        // Without a data visitor there is nothing to iterate, so the else branch prints the detail
        // row once as static text.
        if (dataVisitor != null) {
            // 集合字段
            CollectionField entryField = dataVisitor.getCollectionField(outputGrid.getDatasource(), outputGrid.getKey());
            // 按照分组进行汇总统计
            List<DataRowSet> groupRowSets = new ArrayList<>(entryField.getValue().size());
            // 数据集深拷贝OR赋值逻辑，影响打印值
            for (DataRowSet drs : entryField.getValue()) {
                // Grouping works on deep copies rather than on the row sets held by the collection
                // field.
                groupRowSets.add(drs.deepCopy());
            }
            // packageMergeData groups the copied rows for the detail row; the map's iteration
            // order is the order in which the groups print.
            Map<Object, List<DataRowSet>> dataRowSetEveryGroup = packageMergeData(new CollectionField(groupRowSets), (PWDetailRow)dataRow);
            Set<Map.Entry<Object, List<DataRowSet>>> entries = dataRowSetEveryGroup.entrySet();
            Iterator<Map.Entry<Object, List<DataRowSet>>> it = entries.iterator();
            // 分组总数
            int groupSize = dataRowSetEveryGroup.size();
            int i = 1;
            while (it.hasNext()) {
                Map.Entry<Object, List<DataRowSet>> next = it.next();
                // group is an inherited field, and it is set before the group's rows are iterated.
                group = next.getKey();
                List<DataRowSet> dataRowSetList = next.getValue();
                PdIterator<?> iterator = null;
                // A fresh iterator per group is stored in the context, so the last-row test in
                // beforeExecuteRow (rowSize equal to cursor + 1) refers to the current group only.
                iterator = new CollectionField(dataRowSetList).iterator();
                outputGrid.getContext().setGridIterator(iterator);
                // The last argument to iterateDetailRow is true only for the final group: with 3
                // groups, i runs from 1 to 3 and only i == 3 passes true.
                while (iterator != null && iterator.hasNext()) {
                    //输出数据行
                    iterateDetailRow(outputGrid, dataRow, iterator, i == groupSize);
                }
                i ++;
            }
        } else {
            // 文本域输出
            executeTitleRow(outputGrid, dataRow);
            outputGrid.addRowCursor();
        }
        // Setting the last-page flag first makes the following executeStatRows clear statRows and
        // stops beforeExecuteRow from printing them a second time.
        isLastPage = true;
        // 处理末尾页剩余统计行
        outputGrid.addRowCursor();
        // The every-page statistic rows close the final page; their held-back height is restored
        // row by row inside executeStatRows.
        executeStatRows();
        // 末尾能放得下，就打印；放不下就换页,结束
        beforeExecuteRow(outputGrid);
        // The page-break check just above decides whether these once-only statistic rows start on
        // a new page.
        executeLastStatRows();

        isNeedhandMergeSummar = false;
        // cacheOutput also moves the context cursor back to startCursor and clears the per-page
        // statistics.
        cacheOutput(outputGrid);
        endOutput(outputGrid);
    }

    @Override
    protected void beforeExecuteRow(PWDataGrid outputGrid) {
        // needPagination is true only when the row at the cursor is taller than the height left.
        if (needPagination(outputGrid)) {
            judgeTitleRowOut(outputGrid);
            // 整行分页
            if (outputGrid.isWholeGridPage()) {
                // With whole-grid paging the page breaks at once, with no statistic rows printed
                // first.
                executePagination(outputGrid);
                return;
            }

            // After the last detail row, execute prints the statistic rows itself, so they are
            // skipped here.
            if(!isLastPage) {
                // 当前行为数据行时，才能打印统计行
                if (outputGrid.getCurrentRowType() == 2) {
                    PdIterator gridIterator;
                    // When statistics print with data and the iterator is on its last row (e.g. 10
                    // rows, cursor 9), the height from PWidgetUtil.noPageSumStatRowsHeight is
                    // added to the available height before the statistic rows print.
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
            // Each title row moves the cursor on by one, so the rows printed after a page break
            // follow the repeated titles.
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
            // Gives back the height held back in execute for this row before printing it, e.g. 0
            // left and a row of 18 gives 18.
            maxHeightToAdjust += row.getHeight();
            outputWidget.getContext().setMaxHeightToAdjust(maxHeightToAdjust);
            getOutputWidget().setRowCursor(row.getRowIndex());
            // Each cell value field is cast to CellValueStat and filled through getStatVal.
            executeRow(outputWidget, row, (ds, cellValueField) -> getStatVal(ds, (CellValueStat) cellValueField));
        }
        // 末页执行后清空统计行
        if (isLastPage) {
            // Emptied after the final print, so any later call returns at once.
            statRows.clear();
        }
    }

    @Override
    protected boolean rowOverPage() {
        // This runner never splits a row across pages.
        return Boolean.FALSE;
    }

    private void executeLastStatRows() {
        for (AbstractPWDataGridRow row : lastStatRows) {
            // Each once-only statistic row prints at its template position through the parent's
            // executeStatRow, then the cursor moves past it.
            getOutputWidget().setRowCursor(row.getRowIndex());
            super.executeStatRow(getOutputWidget(), row);
            getOutputWidget().addRowCursor();
        }
    }

    @Override
    protected boolean needPagination(AbstractPWGrid outputGrid) {
        int maxAdjustHeight = outputGrid.getContext().getMaxHeightToAdjust();
        int rowCursor = outputGrid.getRowCursor();
        int rowsCount = outputGrid.getRowsCount();
        // A cursor past the last template row means nothing is left to place, so there is no
        // break.
        if (rowCursor >= rowsCount) {
            return false;
        }
        AbstractPWGridRow row = outputGrid.getRow(rowCursor);
        int rowHeight = row.getHeight();
        // Example: with 40 left, a row of 45 returns true; a row of 40 fits and returns false.
        if (rowHeight > maxAdjustHeight) {
            return true;
        }
        return false;
    }

    @Override
    protected void executePagination(PWDataGrid outputGrid) {
        super.executePagination(outputGrid);
        // A pending skip flag suppresses the repeated titles for this one break only, then it is
        // reset.
        if (outputGrid.isSkipTitleEvery()) {
            outputGrid.setSkipTitleEvery(false);
            return;
        }
        // 处理列头每页打印
        executeTitleRows();
    }

    @Override
    protected double getNeedReserveHeight() {
        // The height to reserve is the every-page statistic rows' total, cut to a whole number.
        return (int) this.statRowHeight;
    }

    @Override
    public void cacheOutput(AbstractPrintWidget outputWidget) {
        PWDataGrid grid = (PWDataGrid) outputWidget;
        super.cacheOutput(grid);
        // The next output starts after the title rows printed once, or at 0 when titles repeat on
        // every page.
        grid.getContext().setRowCursor(startCursor);
        // 清空当页统计数据
        clearPageStat(grid);
    }

    @Override
    public IWholeRowPageRunner createWholeRowPageRunner() {
        IWholeRowPageRunner wholeRowPageRunner = super.createWholeRowPageRunner();
        // When the parent reports that whole-row paging is not supported, that answer is kept.
        if (wholeRowPageRunner instanceof NotSupportWholeRowPageRunner) {
            return wholeRowPageRunner;
        }
        // Grids with titles on every page get the runner that also repeats titles; the others get
        // the plain merge-summary one.
        if (getOutputWidget().isTitleRowEveryPage()) {
            return new MergeSumTitleStatEveryWholeRowPageRunner(getOutputWidget());
        }
        return new MergeSumWholeRowPageRunner(getOutputWidget());
    }
}
