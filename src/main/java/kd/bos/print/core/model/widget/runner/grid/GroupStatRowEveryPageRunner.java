/*
 * Prints a data grid with group subtotals in which some stat rows repeat on every page. A scan of
 * the template rows sorts them by type. The heights of the every-page stat rows are held back from
 * each page's usable height. The entries are sorted, iterated through the detail row and then
 * restored. Before a page break, and once more at the end, the every-page stat rows are printed
 * into the reserved space, with their height given back first.
 */
package kd.bos.print.core.model.widget.runner.grid;

import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.PdIterator;
import kd.bos.print.core.data.R1PDataVisitor;
import kd.bos.print.core.data.field.CollectionField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.grid.AbstractPWGrid;
import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.AbstractPWDataGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.GroupDesc;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;
import kd.bos.print.core.model.widget.grid.datagrid.PWGroupRow;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueStat;

public class GroupStatRowEveryPageRunner extends GroupRunner {
    /**
     * Stat rows flagged to display on every page, in template order. executeAllStatRows prints
     * them at page breaks, at group page splits and at the end.
     */
    private final List<AbstractPWDataGridRow> statRows = new ArrayList<>(4);
    /**
     * Stat rows not shown on every page. executeGroupStatRows prints each of them once after the
     * entries, at its own template index.
     */
    private List<AbstractPWDataGridRow> groupStatRows = new ArrayList<>(4);

    /**
     * Sum of the heights of statRows. It is subtracted from the usable height at the start and on
     * each new page to keep room for those rows.
     */
    private double statRowHeight;

    @Override
    protected void executeRunner() {
        PWDataGrid outputGrid = this.getOutputWidget();
        if(outputGrid.isHide())
            return;

        boolean titleRowEveryPage = outputGrid.isTitleRowEveryPage();
        AbstractPWDataGridRow dataRow = null;

        int rowCount = outputGrid.getRowsCount();

        this.getRelativeContext().setOutputGridActualY(outputGrid.getRectangle().getY());
        for(int i = 0; i < rowCount; i++) {
            AbstractPWDataGridRow row = outputGrid.getRow(i);
            row.setContext(outputGrid.getContext());
            // Type 1 rows are handled as titles, type 2 as the detail row, type 3 as stat rows,
            // and type 4 marks the group row position.
            if(row.getRowType() == 1) {
                if(titleRowEveryPage) {
                    if(this.titleRows == null) {
                        this.titleRows = new ArrayList<>();
                    }
                    // Every-page titles are only collected here, and executeTitleRows prints them
                    // together after the scan.
                    this.titleRows.add(row);
                } else {
                    executeTitleRow(outputGrid, row);
                    outputGrid.addRowCursor();
                }
            } else if(row.getRowType() == 2) {
                // If the template has several type 2 rows, the last one found is the one iterated.
                dataRow = row;
            } else if(row.getRowType() == 3) {
                if(row.isDisplayEveryPage()) {
                    this.statRows.add(row);
                    this.statRowHeight += row.getHeight();
                } else {
                    this.groupStatRows.add(row);
                }
            } else if(row.getRowType() == 4) {
                this.groupRowCursor = i;
            }
        }

        int maxHeightToAdjust = outputGrid.getContext().getMaxHeightToAdjust();
        // Reserves the every-page stat height on the first page. For example, 500 available and
        // 40.5 of stat rows leaves 459 after the int truncation.
        maxHeightToAdjust = (int) (maxHeightToAdjust - statRowHeight);
        outputGrid.getContext().setMaxHeightToAdjust(maxHeightToAdjust);

        if(titleRowEveryPage) {
            executeTitleRows();
        }

        R1PDataVisitor dataVisitor = this.getDataVisitor();
        if(dataVisitor == null) {
            // Without a data visitor, the detail row is printed once in the same way as a title
            // row, with no iteration.
            executeTitleRow(outputGrid, dataRow);
            outputGrid.addRowCursor();
        } else {
            if (dataRow != null) {
                CollectionField entryField = dataVisitor.getCollectionField(outputGrid.getDatasource(), outputGrid.getKey());
                // Keeps the unsorted entries so they can be put back once the iteration ends.
                List<DataRowSet> ori = entryField.getValue();
                entryField.setValue(getEntryFieldValueAfterSort(outputGrid, entryField));
                PdIterator iterator = entryField.iterator();
                outputGrid.getContext().setGridIterator(iterator);
                while (iterator.hasNext()) {
                    // Each pass rewinds the cursor to the detail row's template index, so every
                    // entry is laid out from that row's position.
                    outputGrid.setRowCursor(dataRow.getRowIndex());
                    this.iterateDetailRow(outputGrid, dataRow, iterator);
                }
                outputGrid.addRowCursor();
                entryField.setValue(ori);
            }
        }

        // Stat rows that are not every-page are printed first, then the every-page stat rows are
        // printed one final time.
        executeGroupStatRows();
        this.executeAllStatRows();

        this.isEndGroup = true;
        this.cacheOutput(outputGrid);
        this.endOutput(outputGrid);
    }

    private void executeGroupStatRows() {
        for(AbstractPWDataGridRow row : this.groupStatRows) {
            // Places the cursor at the row's template index before printing, then steps past it.
            this.getOutputWidget().setRowCursor(row.getRowIndex());
            super.executeStatRow(this.getOutputWidget(), row);
            this.getOutputWidget().addRowCursor();
        }
    }

    @Override
    protected Field getGroupStatVal(String ds, CellValueStat cellField) {
        // Group stat cells are resolved through the same getStatVal lookup as the other stat
        // cells.
        return super.getStatVal(ds, cellField);
    }

    @Override
    protected void beforeExecuteRow(PWDataGrid outputGrid) {
        if(this.needPagination(outputGrid)) {
            judgeTitleRowOut(outputGrid);

            // With whole-grid paging, the page breaks without printing the every-page stat rows
            // first. Otherwise they are printed only after a non-title row once detail output has
            // started.
            if (outputGrid.isWholeGridPage()) {
                executePagination(outputGrid);
            } else {
                if (outputGrid.getContext().isDetailRowHasOutput() && outputGrid.getCurrentRowType() != 1) {// 明细行之前输出过内容，则计算小计
                    this.executeAllStatRows();
                }
                executePagination(outputGrid);

            }
        }
    }

    @Override
    protected boolean needPagination(AbstractPWGrid outputGrid) {
        // A break is needed only when the row at the cursor is taller than the height left. For
        // example, 30 left and a row 40 high gives true, while 40 left gives false. A cursor past
        // the last row never breaks.
        int maxAdjustHeight = outputGrid.getContext().getMaxHeightToAdjust();

        int rowCursor = outputGrid.getRowCursor();
        int rowsCount = outputGrid.getRowsCount();
        if(rowCursor >= rowsCount)
            return false;

        AbstractPWGridRow row = outputGrid.getRow(rowCursor);
        int rowHeight = row.getHeight();
        if(rowHeight > maxAdjustHeight) {
            return true;
        }

        return false;
    }

    @Override
    public void cacheOutput(AbstractPrintWidget outputWidget) {
        PWDataGrid grid = (PWDataGrid) outputWidget;
        super.cacheOutput(grid);
        // Clearing after caching means the next batch of output starts from an empty row list.
        grid.getOutputRows().clear();
    }

    @Override
    protected boolean rowOverPage() {
        return this.getOutputWidget().getCurrentRowType() != 2;
    }

    @Override
    protected void executePagination(PWDataGrid outputGrid) {
        super.executePagination(outputGrid);
    }

    @Override
    protected double getNeedReserveHeight() {
        // The reserved height is truncated before it is returned, so 40.5 yields 40.0.
        return (int) statRowHeight;
    }

    @Override
    protected int executeStatRow(PWDataGrid outputGrid) {
        // Uses the group row at groupRowCursor, which the template scan set to the type 4 row's
        // index.
        PWGroupRow groupRow = (PWGroupRow) outputGrid.getRow(this.groupRowCursor);
        GroupDesc groupDesc = groupRow.getGroupDesc();
        // When groups split pages, the every-page stat rows are printed right after the group
        // subtotal. The cursor returned by the subtotal is still passed back.
        if(groupDesc.isDividePageWhenDifferent()) {
            int groupStatRowCursor = super.executeStatRow(outputGrid);
            this.executeAllStatRows();
            return groupStatRowCursor;
        } else {
            return super.executeStatRow(outputGrid);
        }
    }

    private void executeAllStatRows() {
        // Nothing is printed while the context's remain-blank flag is set.
        if(this.getOutputWidget().getContext().isRemainBlank())
            return;

        PWDataGrid outputWidget = this.getOutputWidget();
        for(AbstractPWDataGridRow row : this.statRows) {
            int maxHeightToAdjust = outputWidget.getContext().getMaxHeightToAdjust();
            // Gives back this row's reserved height so that it fits into the space held for it.
            maxHeightToAdjust = (maxHeightToAdjust+row.getHeight());
            outputWidget.getContext().setMaxHeightToAdjust(maxHeightToAdjust);

            // The cursor is saved and restored around each row, so detail output continues from
            // where it stood.
            int originRowIndex = outputWidget.getRowCursor();
            outputWidget.setRowCursor(row.getRowIndex());
            executeRow(outputWidget, row, (ds, field) -> getStatVal(ds, (CellValueStat) field));
            outputWidget.setRowCursor(originRowIndex);
        }
    }

    @Override
    protected void calMaxHeightToAdjust(PWDataGrid outputGrid) {
        super.calMaxHeightToAdjust(outputGrid);

        // After the base computes a new page's usable height, the every-page stat height is held
        // back again, just as on the first page.
        outputGrid.getContext().setMaxHeightToAdjust((int)(outputGrid.getContext().getMaxHeightToAdjust()- this.statRowHeight));
    }
}
