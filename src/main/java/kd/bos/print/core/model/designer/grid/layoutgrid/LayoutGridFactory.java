/*
 * One shared factory object makes a new LayoutGridCell or LayoutGridColumn on each call.
 * LayoutGrid and LayoutGridRow return it from getGridsFactory for their new columns and cells.
 */
package kd.bos.print.core.model.designer.grid.layoutgrid;

import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.IGridsFactory;
import kd.bos.print.core.model.designer.grid.AbstractCell;
import kd.bos.print.core.model.designer.grid.AbstractColumn;

/**
 * Makes the cells and columns of a layout grid.
 */
public class LayoutGridFactory implements IGridsFactory {

    /**
     * Holds no state, so one instance is shared by every layout grid.
     */
    private static final LayoutGridFactory FACTORY = new LayoutGridFactory();

    public static IGridsFactory getLayoutGridFactory() {
        return FACTORY;
    }

    @Override
    public AbstractCell createCell() {
        return new LayoutGridCell();
    }

    @Override
    public AbstractColumn createColumn() {
        return new LayoutGridColumn();
    }
}
