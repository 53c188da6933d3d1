package kd.bos.print.core.model.designer.grid;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.IGridsFactory;
import kd.bos.print.core.model.designer.common.AbstractElement;

/**
 * A design grid: columns, rows of cells, merge blocks and the paging settings the importers copy
 * to the output grid. Sizes are in lom.
 */
public abstract class AbstractGrid extends AbstractElement {

    private List<AbstractColumn> columns = new ArrayList<>();
    private List<AbstractRow> rows = new ArrayList<>();
    /**
     * Keyed "top_left" of each block.
     */
    private Map<String, MergeBlock> mergeBlocks = new LinkedHashMap<>();

    private boolean print;
    // 表格边框类型
    private int borderType;
    // 整行分页
    private boolean wholeRowPage;
    // 整表分页
    private boolean wholeGridPage;
    // 不补空行
    private boolean notBlankRow;

    public AbstractGrid() {
    }

    protected abstract IGridsFactory getGridsFactory();

    public int getColumnsCount() {
        return columns.size();
    }

    public AbstractColumn getColumn(int index) {
        return columns.get(index);
    }

    /**
     * Appends a column of the grid's kind, and a cell for it to every row already added.
     */
    public AbstractColumn addColumn() {
        AbstractColumn column = getGridsFactory().createColumn();
        columns.add(column);
        for (AbstractRow row : rows) {
            row.addCell();
        }
        return column;
    }

    public int getRowsCount() {
        return rows.size();
    }

    public AbstractRow getRow(int index) {
        return rows.get(index);
    }

    /**
     * Appends the row; it should have one cell per column.
     */
    public void addRow(AbstractRow row) {
        rows.add(row);
    }

    /**
     * How many times the row is drawn; every design row is drawn once.
     */
    public int getRowDrawingTimes(AbstractRow row) {
        return 1;
    }

    /**
     * The sum of the row heights.
     */
    public int getHeightLom() {
        int h = 0;
        for (AbstractRow row : rows) {
            h += row.getHeightLom();
        }
        return h;
    }

    /**
     * Predicted height: the sum of the predicted row heights.
     */
    public int getFeatHeight() {
        int h = 0;
        for (AbstractRow row : rows) {
            h += row.getFeatHeight() * getRowDrawingTimes(row);
        }
        return h;
    }

    /**
     * The live map, keyed "top_left".
     */
    public Map<String, MergeBlock> getMergeBlocks() {
        return mergeBlocks;
    }

    /**
     * Adds the block under its key "top_left"; a block at the same corner is replaced.
     */
    public void addMergeBlock(MergeBlock block) {
        mergeBlocks.put(block.getTop() + "_" + block.getLeft(), block);
    }

    public void setPrint(boolean print) {
        this.print = print;
    }

    public int getBorderType() {
        return borderType;
    }

    public void setBorderType(int borderType) {
        this.borderType = borderType;
    }

    public boolean isWholeRowPage() {
        return wholeRowPage;
    }

    public void setWholeRowPage(boolean wholeRowPage) {
        this.wholeRowPage = wholeRowPage;
    }

    public boolean isWholeGridPage() {
        return wholeGridPage;
    }

    public void setWholeGridPage(boolean wholeGridPage) {
        this.wholeGridPage = wholeGridPage;
    }

    public boolean isNotBlankRow() {
        return notBlankRow;
    }

    public void setNotBlankRow(boolean notBlankRow) {
        this.notBlankRow = notBlankRow;
    }
}
