/*
 * A layout grid row whose cells, at construction and through addCell, come from the shared layout
 * grid factory.
 */
package kd.bos.print.core.model.designer.grid.layoutgrid;

import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.IGridsFactory;
import kd.bos.print.core.model.designer.grid.AbstractRow;

/**
 * 布局表格行
 */
public class LayoutGridRow extends AbstractRow {

    /**
     * Makes size cells at once, e.g. 3 for a three-column grid.
     */
    public LayoutGridRow(int size) {
        super(size);
    }

    @Override
    protected IGridsFactory getGridsFactory() {
        return LayoutGridFactory.getLayoutGridFactory();
    }
}
