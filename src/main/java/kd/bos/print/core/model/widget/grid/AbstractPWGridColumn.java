/*
 * Holds a grid column's width, which the grid reads when it places cells along a row. copy() sets
 * the width on the object returned by the superclass copy.
 */
package kd.bos.print.core.model.widget.grid;

import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidget;

/**
 * A grid column; it carries the column width.
 */
public abstract class AbstractPWGridColumn extends AbstractPrintWidget {

    private int width;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public IPrintWidget copy() {
        AbstractPWGridColumn column = (AbstractPWGridColumn) super.copy();
        column.setWidth(width);
        return column;
    }
}
