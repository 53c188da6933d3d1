/*
 * Prints a data grid's rows. Detail rows take cell values from a PdIterator, and stat rows take
 * them from the stat set or the data helper. Each row goes through executeRow with a lambda that
 * maps a data source and field to a Field. A plugin proxy, when present, can cancel a row before
 * output. Row numbers and statistics are counted once per record, even when the row's leftover
 * content is printed again. After each detail row, iterateDetailRow advances the iterator unless
 * the record must be printed again.
 */
package kd.bos.print.core.model.widget.runner.grid;

import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.data.PdIterator;
import kd.bos.print.core.data.R1PDataVisitor;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidgetContainer;
import kd.bos.print.core.model.widget.PWidgetUtil;
import kd.bos.print.core.model.widget.grid.AbstractPWGridCell;
import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.AbstractPWDataGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueStat;
import kd.bos.print.core.model.widget.grid.datagrid.context.GridExecuteContext;
import kd.bos.print.core.model.widget.runner.stat.GridStatSet;
import kd.bos.print.core.plugin.PrintPluginProxy;
import kd.bos.print.core.plugin.event.BeforeOutputRowEvent;

public class AbstractDataGridRunner
        extends AbstractGridRunner<PWDataGrid> {

    @Override
    public void execute(IWidgetExecuteHelper helper) {
        super.execute(helper);
    }

    /**
     * Passes executeRemainRow as false, so this first output of a record counts toward row numbers
     * and statistics.
     */
    protected void executeDetailRow(PWDataGrid outputGrid, AbstractPWDataGridRow row, PdIterator iterator) {
        executeDetailRow(outputGrid, row, iterator, false);
    }

    /**
     * 输出明细行
     *
     * @param outputGrid
     * @param row
     * @param iterator
     * @param executeRemainRow
     */
    protected void executeDetailRow(PWDataGrid outputGrid, AbstractPWDataGridRow row, PdIterator iterator, boolean executeRemainRow) {
        ////明细行输出前的插件事件
        PrintPluginProxy pluginProxy = ExecuteContext.get().getPluginProxy();
        // With no proxy, the row is always output. A cancelled event returns before any cell,
        // counter or statistic is touched.
        if (pluginProxy != null) {
            BeforeOutputRowEvent evt = new BeforeOutputRowEvent(row, iterator);
            evt.setGrid(outputGrid);
            pluginProxy.fireBeforeOutputRow(evt);
            if (evt.isCancleOutput()) {
                return;
            }
        }

        String gridds = outputGrid.getDatasource();

        // A field from the grid's own data source is read from the current record. A source with a
        // null field is a constant group key, and the part after its last dot names the record
        // field, so "a.b.qty" reads "qty". Any other source goes through the data helper, which
        // gets the iterator as context.
        executeRow(outputGrid, row, (ds, field) -> {
            if (StringUtils.equals(gridds, ds)) {
                Field fieldValue = iterator.getField(field.getField());
                return fieldValue;
            } else if (!StringUtils.equals(gridds, ds) && field == null) {
                //常量分组字段
                String[] keys = ds.split("\\.");
                // A source with no dot gives a single-element split, so valueKey is the whole
                // source.
                String valueKey = "";
                if (keys.length > 0) {
                    valueKey = keys[keys.length - 1];
                }
                return iterator.getField(valueKey);
            } else {
                Field fieldValue = helper.getDataHelper().getFieldValue(ds, field.getField(), iterator);
                return fieldValue;
            }
        });

        // 卡片式布局整行分页时 暂时整行输出不可见 生成分页后判断是否需要该行 再输出
        if (isOpenWholeRowPage() && outputGrid.getContext().isRowPagination()) {
            return;
        }
        outputGrid.getContext().setDetailRowHasOutput(true);
        // Remaining-content passes print the same record again, so only the first pass increments
        // the counters and accumulates statistics.
        if (!executeRemainRow) {
            detailRowNumber++;
            detailGroupRowNumber++;
            doStat(iterator);
        }
        // Recurses with executeRemainRow true until the row reports no remaining content.
        if (row.isRemainContent()) {
            executeDetailRow(outputGrid, row, iterator, true);
        }
    }

    protected void executeStatRow(PWDataGrid outputGrid, AbstractPWDataGridRow row) {
        ////汇总行输出前的插件事件
        PrintPluginProxy pluginProxy = ExecuteContext.get().getPluginProxy();
        if (pluginProxy != null) {
            BeforeOutputRowEvent evt = new BeforeOutputRowEvent(row, helper.getDataHelper());
            evt.setGrid(outputGrid);
            pluginProxy.fireBeforeOutputRow(evt);
            if (evt.isCancleOutput()) {
                return;
            }
        }

        // Every stat cell is cast to CellValueStat, so a stat row must hold only such cells.
        executeRow(outputGrid, row, (ds, field) -> getStatVal(ds, (CellValueStat) field));

        // Leftover content recurses in the same way, with no counters to protect.
        if (row.isRemainContent()) {
            executeStatRow(outputGrid, row);
        }
    }

    protected Field getStatVal(String ds, CellValueStat cellField) {
        String gridds = getOutputWidget().getDatasource();
        // Type 7 stays blank while the grid iterator is missing or not yet exhausted. For example,
        // cursor 3 of rowSize 5 gives "", and the value appears once cursor reaches 5.
        if (cellField.getStatType() == 7) {
            PdIterator pdIterator = getOutputWidget().getContext().getGridIterator();
            if (pdIterator == null) {
                return new TextField("");
            }
            if (pdIterator.cursor() < pdIterator.rowSize()) {
                return new TextField("");
            }
        }

        // Type 18 stays blank while groupRowCursor is -1.
        if (groupRowCursor == -1 && cellField.getStatType() == 18) {
            return new TextField("");
        }

        // A non-zero stat type on the grid's own source is read from the accumulated statistics.
        // Anything else is read from the data helper without an iterator.
        if (StringUtils.equals(gridds, ds) && cellField.getStatType() != 0) {
            return getStatFieldValue(helper, cellField, gridds);
        } else {
            return helper.getDataHelper().getFieldValue(ds, cellField.getField());
        }
    }

    protected R1PDataVisitor getDataVisitor() {
        PWDataGrid outputGrid = getOutputWidget();
        String datasource = outputGrid.getDatasource();

        // Returns null when the grid has no data source, so callers must check.
        if (StringUtils.isBlank(datasource)) {
            return null;
        }

        IWidgetExecuteHelper.IDataHelper dataHelper = helper.getDataHelper();
        R1PDataVisitor dataVisitor = dataHelper.getDataVisitor(datasource);
        return dataVisitor;
    }


    @Override
    public void cacheOutput(AbstractPrintWidget outputWidget) {
        PWDataGrid outputGrid = (PWDataGrid) outputWidget;
        GridExecuteContext context = outputGrid.getContext();
        // Skips caching when only title rows (type 1) were output and a detail row has already
        // been output, so a bare header is not cached.
        if (isOnlyTitleRow(outputGrid) && context.isDetailRowHasOutput()) {
            return;
        }
        super.cacheOutput(outputWidget);
    }

    protected final void clearPageStat(PWDataGrid grid) {
        GridExecuteContext context;
        PdIterator gridIterator;
        // Page statistics are reset only while records remain; after the last record they are
        // kept.
        if ((context = grid.getContext()) != null
                && (gridIterator = context.getGridIterator()) != null
                && gridIterator.hasNext()) {
            statSet.clearPageStat();
        }
    }

    // 是否仅有标题行 （只有表头行被输出到缓存）
    protected boolean isOnlyTitleRow(PWDataGrid outputGrid) {
        List<AbstractPWDataGridRow> outputRows = outputGrid.getOutputRows();
        boolean onlyTitleRow = true;
        // An empty row list leaves the flag true and counts as title-only.
        for (AbstractPWDataGridRow row : outputRows) {
            if (1 != row.getRowType()) {
                onlyTitleRow = false;
                break;
            }
        }
        return onlyTitleRow;
    }


    @Override
    public void executeChildren(IPrintWidgetContainer cell, List<IPrintWidget> children) {
        PdIterator gridIterator;
        // Only in a row of type 2, with an iterator present, are child widgets bound to the
        // current record before the superclass prints them.
        if (getOutputWidget().getCurrentRowType() == 2
                && (gridIterator = getOutputWidget().getContext().getGridIterator()) != null) {
            childrenWidgetBindField(getOutputWidget().getDatasource(), gridIterator, (AbstractPWGridCell) cell, children);
        }
        super.executeChildren(cell, children);
    }

    protected void iteratorNext(PdIterator iterator, AbstractPWGridRow row, boolean wholeRowPage) {
        // Under whole-row paging, a row that has content left or that caused pagination keeps the
        // iterator on its record and clears the temporary whole-row flag, so the record is printed
        // again.
        if (wholeRowPage) {
            // 打开了整行分页但是还没输出当前行发生了分页后 赋值临时整行分页标识
            if (row.isRemainContent() || getOutputWidget().getContext().isRowPagination()) {
                getOutputWidget().setTempWholeRowPage(false);
            } else {
                iterator.next();
            }
        } else {
            // Without whole-row paging, the iterator advances only after all content of the row is
            // printed.
            if (!row.isRemainContent()) {
                iterator.next();
            }
        }
    }

    protected void iterateDetailRow(PWDataGrid outputGrid, AbstractPWDataGridRow row, PdIterator iterator) {
        iterateDetailRow(outputGrid, row, iterator, true);
    }

    protected void iterateDetailRow(PWDataGrid outputGrid, AbstractPWDataGridRow row, PdIterator iterator, boolean statWithData) {
        outputGrid.setRowCursor(row.getRowIndex());
        // On the last record (cursor equals rowSize - 1), the available height is reduced by the
        // stat rows' height while deciding pagination. For example, 500 minus 40 gives 460, so the
        // last detail row moves to a new page when the stat rows could not follow it.
        if (statWithData && outputGrid.isStatWithData() && iterator.cursor() == iterator.rowSize() - 1) {
            outputGrid.setWholeRowPage(true);
            int height = PWidgetUtil.noPageSumStatRowsHeight(outputGrid);
            outputGrid.getContext().setMaxHeightToAdjust(outputGrid.getContext().getMaxHeightToAdjust() - height);
            boolean pagination = needPagination(outputGrid);
            executeDetailRow(outputGrid, row, iterator);
            // The height is restored only when no pagination was needed.
            if (!pagination) {
                outputGrid.getContext().setMaxHeightToAdjust(outputGrid.getContext().getMaxHeightToAdjust() + height);
            }
        } else {
            executeDetailRow(outputGrid, row, iterator);
        }
        // Advances the iterator only after output, so a cancelled row still moves on.
        iteratorNext(iterator, row, isOpenWholeRowPage());
    }

    @Override
    public GridStatSet getStatSet() {
        return statSet;
    }
}
