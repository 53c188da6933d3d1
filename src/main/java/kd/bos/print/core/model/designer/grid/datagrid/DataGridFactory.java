/*
 * One shared factory object makes a new DataGridCell or DataGridColumn on each call. Both data
 * grid row kinds return it from getGridsFactory, so the cells they create come from here.
 */
package kd.bos.print.core.model.designer.grid.datagrid;

import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.IGridsFactory;
import kd.bos.print.core.model.designer.grid.AbstractCell;
import kd.bos.print.core.model.designer.grid.AbstractColumn;

/**
 * Makes the cells and columns of a data grid.
 */
public class DataGridFactory implements IGridsFactory {

    /**
     * Holds no state, so one instance serves every data grid.
     */
    private static final DataGridFactory PRINT_FACTORY = new DataGridFactory();

    public static IGridsFactory getPrintDataGridFactory() {
        return PRINT_FACTORY;
    }

    @Override
    public AbstractCell createCell() {
        return new DataGridCell();
    }

    @Override
    public AbstractColumn createColumn() {
        return new DataGridColumn();
    }
}
