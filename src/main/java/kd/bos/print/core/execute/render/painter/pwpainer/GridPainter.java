package kd.bos.print.core.execute.render.painter.pwpainer;

import java.awt.Graphics2D;
import java.awt.Rectangle;

import kd.bos.print.core.model.widget.grid.AbstractPWGrid;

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
        grid.walkOutputCells(gridRect.x, gridRect.y, (cell, cellRect) -> {
            paintText(g, cell, cellRect);
            if (cell.hasChildren()) {
                paintChildren(g, cell.getChildren(), cellRect.x, cellRect.y);
            }
        });
    }
}
