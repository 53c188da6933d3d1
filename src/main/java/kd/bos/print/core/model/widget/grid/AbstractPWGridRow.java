package kd.bos.print.core.model.widget.grid;

import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidget;

/**
 * A grid row: its cells by column, its height and whether it adjusts to its content. A design row
 * also keeps the carry-over state of a row split across pages (remain content and the height
 * still to print). copy() gives a row with the same settings and no cells, ready to be filled
 * with output cells.
 */
public abstract class AbstractPWGridRow extends AbstractPrintWidget {

    /**
     * Cells by column index; an entry may be null where a merge removed the cell.
     */
    protected List<AbstractPWGridCell> cells = new ArrayList<>();
    private int height;
    private boolean adjustHeight;
    private int rowIndex;
    private boolean remainContent;
    private int reaminHeight;
    private boolean subRow;
    private boolean blankRow;

    public abstract int getRowType();

    /**
     * The cell at the column index, or null past the row's last cell (a row that got no sub grid
     * cells).
     */
    public AbstractPWGridCell getCell(int index) {
        return index < cells.size() ? cells.get(index) : null;
    }

    public void setCell(int index, AbstractPWGridCell cell) {
        cells.set(index, cell);
    }

    public void addCell(AbstractPWGridCell cell) {
        cells.add(cell);
    }

    public int getCellCount() {
        return cells.size();
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isAdjustHeight() {
        return adjustHeight;
    }

    public void setAdjustHeight(boolean adjustHeight) {
        this.adjustHeight = adjustHeight;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    /**
     * True while part of this row's content still waits for the next page.
     */
    public boolean isRemainContent() {
        return remainContent;
    }

    public void setRemainContent(boolean remainContent) {
        this.remainContent = remainContent;
    }

    public int getReaminHeight() {
        return reaminHeight;
    }

    public void setReaminHeight(int reaminHeight) {
        this.reaminHeight = reaminHeight;
    }

    /**
     * True for a row that belongs to a sub grid printed with its parent.
     */
    public boolean isSubRow() {
        return subRow;
    }

    public void setSubRow(boolean subRow) {
        this.subRow = subRow;
    }

    public boolean isBlankRow() {
        return blankRow;
    }

    public void setBlankRow(boolean blankRow) {
        this.blankRow = blankRow;
    }

    @Override
    public IPrintWidget copy() {
        AbstractPWGridRow row = (AbstractPWGridRow) super.copy();
        row.setHeight(height);
        row.setAdjustHeight(adjustHeight);
        row.setRowIndex(rowIndex);
        row.setSubRow(subRow);
        return row;
    }
}
