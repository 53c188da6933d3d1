package kd.bos.print.core.model.widget.runner.util;

import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.model.designer.grid.MergeBlock;
import kd.bos.print.core.model.widget.grid.AbstractPWGrid;
import kd.bos.print.core.model.widget.grid.AbstractPWGridCell;
import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.model.widget.grid.MergeType;

/**
 * Helpers for merged cells of grids cut by page breaks.
 */
public class MergeUtils {

    private MergeUtils() {
    }

    /**
     * A covered cell in the left column of a vertical merge block may become the block's anchor
     * when the rows above it were printed on the previous page.
     */
    public static boolean canChangeMergeType(AbstractPWGridCell cell, int col) {
        MergeBlock block;
        return cell.getMergeType() == MergeType.BeMerged && (block = cell.getMergeBlock()) != null
                && block.isVerticalMerge() && block.getLeft() == col;
    }

    /**
     * Height the next output row adds to a merged cell: the row's height when it lies inside the
     * block below its top row, otherwise 0.
     */
    public static int getMergeAddHeight(AbstractPWGrid designGrid, AbstractPWGridRow nextRow, MergeBlock block) {
        if (nextRow == null || block == null) {
            return 0;
        }
        int rowIndex = nextRow.getRowIndex();
        if (rowIndex > block.getTop() && rowIndex <= block.getBottom() && rowIndex < designGrid.getRowsCount()) {
            return nextRow.getHeight();
        }
        return 0;
    }

    /**
     * A merged cell cut by the page end is closed with the bottom border of the block's bottom
     * left design cell.
     */
    public static void adjustMergeCellStyle(AbstractPWGrid designGrid, AbstractPWGridCell cell) {
        MergeBlock block = cell.getMergeBlock();
        if (block == null || block.getBottom() >= designGrid.getRowsCount()) {
            return;
        }
        AbstractPWGridRow bottomRow = designGrid.getRow(block.getBottom());
        AbstractPWGridCell bottomCell;
        if (bottomRow == null || block.getLeft() >= bottomRow.getCellCount()
                || (bottomCell = bottomRow.getCell(block.getLeft())) == null) {
            return;
        }
        Style bottomStyle = bottomCell.getStyle();
        StyleAttributes sa = cell.getStyle().getNewAttribute();
        sa.setBorderLineStyle(Styles.Position.BOTTOM, bottomStyle.getBorderLineStyle(Styles.Position.BOTTOM));
        sa.setBorderColor(Styles.Position.BOTTOM, bottomStyle.getBorderColor(Styles.Position.BOTTOM));
        cell.setStyle(Styles.getStyle(sa));
    }
}
