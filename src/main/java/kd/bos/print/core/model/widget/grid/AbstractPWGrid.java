package kd.bos.print.core.model.widget.grid;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.print.core.model.designer.grid.MergeBlock;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;
import kd.bos.print.core.model.widget.grid.datagrid.context.GridExecuteContext;
import kd.bos.print.core.model.widget.runner.IRunner;
import kd.bos.print.core.model.widget.runner.grid.DataGridRunner;

/**
 * Base of output grids. The design rows and columns, and the merge blocks keyed "top_left",
 * describe the template; the output rows are the rows produced for the page being filled. The row
 * cursor lives in the GridExecuteContext, so resetting it through getContext() moves the grid back
 * to a row. copy() gives a grid with its own copies of the rows, cells, columns and merge blocks
 * and no output rows.
 *
 * @param <R> row type
 * @param <C> column type
 */
public abstract class AbstractPWGrid<R extends AbstractPWGridRow, C extends AbstractPWGridColumn> extends AbstractPrintWidget {

    protected List<R> rows = new ArrayList<>();
    protected List<C> columns = new ArrayList<>();
    protected List<R> outputRows = new ArrayList<>();
    protected Map<String, MergeBlock> mergeBlocks = new HashMap<>();

    private int gridBorderType;
    private boolean notBlankRow;
    private boolean wholeGridPage;
    private boolean wholeRowPage;
    private boolean tempWholeRowPage;
    private boolean skipTitleEvery;

    /**
     * Creates a row of the given type, inserts it at index and renumbers the rows.
     */
    protected abstract R createRow(int type, int index);

    public abstract C addColumn();

    public abstract C insertColumn(int columnIndex);

    public R addRow(int type) {
        return createRow(type, rows.size());
    }

    public R insertRow(int type, int index) {
        return createRow(type, index);
    }

    public void delRow(int rowIndex) {
        rows.remove(rowIndex);
        resetRowIndex();
    }

    /**
     * Removes the column and the cell each row holds at that position.
     */
    public void delColumn(int columnIndex) {
        columns.remove(columnIndex);
        for (R row : rows) {
            if (columnIndex < row.cells.size()) {
                row.cells.remove(columnIndex);
            }
        }
    }

    /**
     * Numbers the rows, and their cells, by their position in the grid.
     */
    public void resetRowIndex() {
        for (int i = 0; i < rows.size(); i++) {
            R row = rows.get(i);
            row.setRowIndex(i);
            for (AbstractPWGridCell cell : row.cells) {
                if (cell != null) {
                    cell.setRowIndex(i);
                }
            }
        }
    }

    public int getRowsCount() {
        return rows.size();
    }

    public R getRow(int index) {
        return rows.get(index);
    }

    public int getColumnCount() {
        return columns.size();
    }

    public C getColumn(int index) {
        return columns.get(index);
    }

    public List<R> getOutputRows() {
        return outputRows;
    }

    public R getOutputRow(int index) {
        return outputRows.get(index);
    }

    public void outputRow(R row) {
        outputRows.add(row);
    }

    /**
     * Lays the output cells out along the columns: each cell starts where the columns before it
     * end. Cells past the grid's columns, such as those of a side sub grid, follow on by their own
     * widths.
     */
    public void columnsOutput() {
        for (R row : outputRows) {
            int x = 0;
            for (int i = 0; i < row.getCellCount(); i++) {
                AbstractPWGridCell cell = row.getCell(i);
                int width = getCellWidth(row, cell, i);
                if (cell != null) {
                    cell.getRectangle().x = x;
                }
                x += width;
            }
        }
    }

    /**
     * Visits the output cells as they are placed on the page, the grid's top-left corner at
     * (x0, y0): each cell at its column's position, a merged cell over its whole block, the cells
     * it covers (BeMerged) skipped, a cell taller than its row (merge summary) at its own height.
     * Cells past the grid's columns follow on by their own widths.
     */
    public void walkOutputCells(int x0, int y0, CellVisitor visitor) {
        int y = y0;
        for (R row : outputRows) {
            int x = x0;
            for (int j = 0; j < row.getCellCount(); j++) {
                AbstractPWGridCell cell = row.getCell(j);
                int columnWidth = getCellWidth(row, cell, j);
                if (cell != null && cell.getMergeType() != MergeType.BeMerged) {
                    Rectangle cellRect;
                    if (cell.getMergeType() == MergeType.Merged) {
                        cellRect = new Rectangle(x, y, cell.getRectangle().width, cell.getRectangle().height);
                    } else {
                        cellRect = new Rectangle(x, y, columnWidth, Math.max(row.getHeight(), cell.getRectangle().height));
                    }
                    visitor.visitCell(cell, cellRect);
                }
                x += columnWidth;
            }
            visitor.endRow(row, y);
            y += row.getHeight();
        }
    }

    /**
     * Width of the output cell at a column index: the column's width, the sub grid's for a sub row,
     * or past the grid's columns the cell's own width.
     */
    private int getCellWidth(R row, AbstractPWGridCell cell, int index) {
        AbstractPWGrid<?, ?> grid = row.isSubRow() ? ((PWDataGrid) this).getSubDataGrids().get(0) : this;
        if (index < grid.columns.size()) {
            return grid.columns.get(index).getWidth();
        }
        return cell == null ? 0 : cell.getRectangle().width;
    }

    /**
     * Receives the cells of {@link #walkOutputCells}, and the end of each row with the row's top.
     */
    public interface CellVisitor {

        void visitCell(AbstractPWGridCell cell, Rectangle cellRect);

        default void endRow(AbstractPWGridRow row, int y) {
        }
    }

    public Map<String, MergeBlock> getMergeBlocks() {
        return mergeBlocks;
    }

    @Override
    public GridExecuteContext getContext() {
        if (_executeContext == null) {
            _executeContext = new GridExecuteContext();
        }
        return (GridExecuteContext) _executeContext;
    }

    public int getRowCursor() {
        return getContext().getRowCursor();
    }

    public void setRowCursor(int rowCursor) {
        getContext().setRowCursor(rowCursor);
    }

    public void addRowCursor() {
        getContext().setRowCursor(getContext().getRowCursor() + 1);
    }

    /**
     * The design row under the row cursor, or null once the cursor is past the last row.
     */
    public R getCurrentRow() {
        int cursor = getRowCursor();
        if (cursor < 0 || cursor >= rows.size()) {
            return null;
        }
        return rows.get(cursor);
    }

    /**
     * Type of the row under the cursor, 0 when there is none.
     */
    public int getCurrentRowType() {
        R row = getCurrentRow();
        return row == null ? 0 : row.getRowType();
    }

    public void setGridBorderType(int gridBorderType) {
        this.gridBorderType = gridBorderType;
    }

    public boolean isNotBlankRow() {
        return notBlankRow;
    }

    public void setNotBlankRow(boolean notBlankRow) {
        this.notBlankRow = notBlankRow;
    }

    public boolean isWholeGridPage() {
        return wholeGridPage;
    }

    public void setWholeGridPage(boolean wholeGridPage) {
        this.wholeGridPage = wholeGridPage;
    }

    public boolean isWholeRowPage() {
        return wholeRowPage;
    }

    public void setWholeRowPage(boolean wholeRowPage) {
        this.wholeRowPage = wholeRowPage;
    }

    public boolean isTempWholeRowPage() {
        return tempWholeRowPage;
    }

    public void setTempWholeRowPage(boolean tempWholeRowPage) {
        this.tempWholeRowPage = tempWholeRowPage;
    }

    public boolean isSkipTitleEvery() {
        return skipTitleEvery;
    }

    public void setSkipTitleEvery(boolean skipTitleEvery) {
        this.skipTitleEvery = skipTitleEvery;
    }

    /**
     * Data grids run through the data grid runner; other grids override this.
     */
    @Override
    protected IRunner createRunner() {
        if (this instanceof PWDataGrid) {
            return new DataGridRunner();
        }
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public IPrintWidget copy() {
        AbstractPWGrid<R, C> grid = (AbstractPWGrid<R, C>) super.copy();
        grid.setGridBorderType(gridBorderType);
        grid.setNotBlankRow(notBlankRow);
        grid.setWholeGridPage(wholeGridPage);
        grid.setWholeRowPage(wholeRowPage);
        grid.setTempWholeRowPage(tempWholeRowPage);
        grid.setSkipTitleEvery(skipTitleEvery);
        for (C column : columns) {
            grid.columns.add((C) column.copy());
        }
        // Each block is cloned once; cells that shared a block share its clone.
        Map<MergeBlock, MergeBlock> blockCopies = new IdentityHashMap<>();
        for (Map.Entry<String, MergeBlock> entry : mergeBlocks.entrySet()) {
            grid.mergeBlocks.put(entry.getKey(), copyBlock(blockCopies, entry.getValue()));
        }
        for (R row : rows) {
            R rowCopy = (R) row.copy();
            for (AbstractPWGridCell cell : row.cells) {
                AbstractPWGridCell cellCopy = null;
                if (cell != null) {
                    cellCopy = (AbstractPWGridCell) cell.deepCopy();
                    cellCopy.setMergeBlock(copyBlock(blockCopies, cell.getMergeBlock()));
                }
                rowCopy.cells.add(cellCopy);
            }
            grid.rows.add(rowCopy);
        }
        return grid;
    }

    private static MergeBlock copyBlock(Map<MergeBlock, MergeBlock> blockCopies, MergeBlock block) {
        if (block == null) {
            return null;
        }
        MergeBlock copy = blockCopies.get(block);
        if (copy == null) {
            copy = (MergeBlock) block.clone();
            blockCopies.put(block, copy);
        }
        return copy;
    }
}
