package kd.bos.print.core.execute.render.painter.pwpainer;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.List;

import kd.bos.print.core.model.widget.grid.AbstractPWGrid;
import kd.bos.print.core.model.widget.grid.AbstractPWGridCell;
import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.model.widget.grid.MergeType;

/**
 * Paints the output rows of a grid (data, layout or card grid) from the grid's top-left corner.
 * Cells sit at their column's position; a merged cell covers its whole block and the cells it
 * merges are not drawn. Widgets held in a cell are drawn inside the cell.
 */
@SuppressWarnings("rawtypes")
public class GridPainter extends AbstractWidgetPainter<AbstractPWGrid> {

    @Override
    public void paint(Graphics2D g) {
        AbstractPWGrid grid = getPaintObj();
        Rectangle gridRect = grid.getRectangle();
        List outputRows = grid.getOutputRows();
        int columnCount = grid.getColumnCount();
        int y = gridRect.y;
        for (Object rowObj : outputRows) {
            AbstractPWGridRow row = (AbstractPWGridRow) rowObj;
            int x = gridRect.x;
            for (int j = 0; j < row.getCellCount(); j++) {
                AbstractPWGridCell cell = row.getCell(j);
                int columnWidth;
                if (j < columnCount) {
                    columnWidth = grid.getColumn(j).getWidth();
                } else {
                    columnWidth = cell == null ? 0 : cell.getRectangle().width;
                }
                if (cell != null && cell.getMergeType() != MergeType.BeMerged) {
                    Rectangle cellRect;
                    if (cell.getMergeType() == MergeType.Merged) {
                        cellRect = new Rectangle(x, y, cell.getRectangle().width, cell.getRectangle().height);
                    } else {
                        cellRect = new Rectangle(x, y, columnWidth, row.getHeight());
                    }
                    paintText(g, cell, cellRect);
                    if (cell.hasChildren()) {
                        paintChildren(g, cell.getChildren(), x, y);
                    }
                }
                x += columnWidth;
            }
            y += row.getHeight();
        }
    }
}
