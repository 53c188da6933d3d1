/*
 * Exposes a print grid to plugin code, answering layout questions (column and row counts, row
 * kinds, data source) and handing out row, column and cell wrappers. getRow, getCell, getRowCell
 * and getColCell index the designed rows, while getOutputRows and getOutputCell index the rows
 * produced by output, so the same index can point to different rows in the two methods. Each
 * wrapper is created fresh on every call and refers to the grid's own row, column or cell, so
 * edits made through a wrapper change the grid itself. Methods specific to data grids return null
 * or -1 when the grid is not a PWDataGrid.
 */
package kd.bos.print.core.plugin.event.bo;

import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.data.PdIterator;
import kd.bos.print.core.model.widget.grid.AbstractPWGrid;
import kd.bos.print.core.model.widget.grid.AbstractPWGridCell;
import kd.bos.print.core.model.widget.grid.AbstractPWGridColumn;
import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;
import kd.bos.print.core.model.widget.grid.datagrid.PWDetailRow;
import kd.bos.print.core.model.widget.grid.datagrid.context.GridExecuteContext;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class PWGridBo implements IPrintEventBo {
    private AbstractPWGrid grid;

    @ScriptDeprecated
    public PWGridBo(AbstractPWGrid grid) {
        this.grid = grid;
    }

    /**
     * 获取列数
     *
     * @return 组件列数
     */
    public int getColumnCount() {
        return grid.getColumnCount();
    }

    /**
     * 获取行数
     *
     * @return 组件行数
     */
    public int getRowCount() {
        return grid.getRowsCount();
    }

    /**
     * 获取输出后的行数
     *
     * @return 输出后的行数
     */
    public int getOutputRowCount() {
        return grid.getOutputRows().size();
    }

    /**
     * 获取数据迭代的游标
     *
     * @return 存在执行上下文和数据迭代器时返回游标，否则为0
     */
    public int gridIterCursor() {
        // A missing execution context or a missing iterator both give 0, so 0 can mean "not
        // iterating" as well as cursor position 0.
        GridExecuteContext context = grid.getContext();
        if (context == null) {
            return 0;
        }
        PdIterator gridIterator = context.getGridIterator();
        if (gridIterator == null) {
            return 0;
        }
        return gridIterator.cursor();
    }

    /**
     * 获取页码
     *
     * @return 当前页码
     */
    public int getPageIndex() {
        // Returns -1 when no grid is wrapped, matching the rule in
        // BeforeOutputWidgetEvent.getPageIndex.
        if (grid == null) {
            return -1;
        }
        return grid.getPageIndex();
    }

    /**
     * 当前组件是否为数据表格
     *
     * @return true-是数据表格 false-值表格
     */
    public boolean isDataGrid() {
        return grid instanceof PWDataGrid;
    }

    /**
     * 根据当前组件，获取数据源
     *
     * @return 数据源,{@link PWGridCellBo#getDatasource}，非数据表格时为null
     */
    public String getDataSource() {
        if (isDataGrid()) {
            PWDataGrid pwDataGrid = (PWDataGrid) grid;
            return pwDataGrid.getDatasource();
        }
        return null;
    }

    /**
     * 获取数据行索引,仅当组件为数据表格时返回，获取值将根据设计器排版返回
     *
     * @return 数据行索引
     */
    public int getDataRowIndex() {
        // Returns the index of the first detail row in design order. For example, with a title row
        // at 0 and a detail row at 1 the result is 1. The result is -1 for a value grid or when
        // the grid has no detail row.
        if (!isDataGrid()) {
            return -1;
        }
        int rowsCount = grid.getRowsCount();
        for (int i = 0; i < rowsCount; i++) {
            if (grid.getRow(i) instanceof PWDetailRow) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 获取表格行业务对象
     */
    public PWGridRowBo getRow(int rowIndex) {
        // Returns null instead of a wrapper when no row is found at that index.
        AbstractPWGridRow row = grid.getRow(rowIndex);
        if (row == null) {
            return null;
        }
        return new PWGridRowBo(row);
    }

    /**
     * 获取数据表格列业务对象
     */
    public PWGridColumnBo getColumn(int colIndex) {
        AbstractPWGridColumn column = grid.getColumn(colIndex);
        if (column == null) {
            return null;
        }
        return new PWGridColumnBo(column);
    }

    /**
     * 通过坐标获取单元格
     */
    public PWGridCellBo getCell(int rowIndex, int cellIndex) {
        // A missing cell gives null here, unlike getRowCell, which wraps missing cells.
        AbstractPWGridRow row = grid.getRow(rowIndex);
        AbstractPWGridCell cell = row.getCell(cellIndex);
        if (cell == null) {
            return null;
        }
        PWGridCellBo pwGridCellBo = new PWGridCellBo(cell);
        return pwGridCellBo;
    }

    /**
     * 获取指定行的所有单元格,空单元格的isNullBo为true
     */
    public List<PWGridCellBo> getRowCell(int rowIndex) {
        // Always returns exactly columnCount wrappers; positions without a cell still get a
        // wrapper whose isNullBo() is true.
        AbstractPWGridRow row = grid.getRow(rowIndex);
        int columnCount = grid.getColumnCount();
        List<PWGridCellBo> list = new ArrayList<>(columnCount);
        for (int i = 0; i < columnCount; i++) {
            list.add(new PWGridCellBo(row.getCell(i)));
        }
        return list;
    }

    /**
     * 获取指定列的所有单元格,遇到空单元格时抛出IndexOutOfBoundsException
     */
    public List<PWGridCellBo> getColCell(int colIndex) {
        // Walks every designed row for the given column and throws IndexOutOfBoundsException at
        // the first row without that cell. The message reports the column index and the grid's
        // column count.
        int rowsCount = grid.getRowsCount();
        List<PWGridCellBo> list = new ArrayList<>(rowsCount);
        for (int i = 0; i < rowsCount; i++) {
            AbstractPWGridCell cell = grid.getRow(i).getCell(colIndex);
            if (cell == null) {
                throw new IndexOutOfBoundsException(String.format("colIndex=%s,size=%s", colIndex, grid.getColumnCount()));
            }
            list.add(new PWGridCellBo(cell));
        }
        return list;
    }

    /**
     * 获取输出后的表格行业务对象
     */
    public List<PWGridRowBo> getOutputRows() {
        // Wraps each output row in order into a new list, so adding to or removing from the
        // returned list does not change the grid.
        List<AbstractPWGridRow> outputRows = grid.getOutputRows();
        List<PWGridRowBo> pwGridRowBos = new ArrayList<>(outputRows.size());
        for (AbstractPWGridRow row : outputRows) {
            pwGridRowBos.add(new PWGridRowBo(row));
        }
        return pwGridRowBos;
    }

    /**
     * 通过坐标获取输出后的单元格
     */
    public PWGridCellBo getOutputCell(int rowIndex, int cellIndex) {
        List<AbstractPWGridRow> outputRows = grid.getOutputRows();
        // rowIndex indexes the output row list, so an out-of-range value throws from List.get;
        // only a missing cell yields null.
        AbstractPWGridCell cell = outputRows.get(rowIndex).getCell(cellIndex);
        if (cell == null) {
            return null;
        }
        PWGridCellBo pwGridCellBo = new PWGridCellBo(cell);
        return pwGridCellBo;
    }

    @Override
    public boolean isNullBo() {
        return grid == null;
    }

    /**
     * 获取组件标识
     */
    public String getKey() {
        // A null key is returned as an empty string, so callers can compare keys without a null
        // check.
        return (grid.getKey() == null) ? "" : grid.getKey();
    }
}
