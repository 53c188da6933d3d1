package kd.bos.print.core.model.designer.grid.layoutgrid;

import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.IGridsFactory;
import kd.bos.print.core.model.designer.grid.AbstractGrid;

/**
 * 布局表格：a fixed grid of cells, each a text or a container of elements; it is not repeated
 * over data rows.
 */
public class LayoutGrid extends AbstractGrid {

    // 是否自动调整行高
    private boolean autoAdjustHeight;

    public LayoutGrid() {
        super();
        this.setPrint(true);
    }

    @Override
    public String getType() {
        return "LayoutGrid";
    }

    @Override
    protected IGridsFactory getGridsFactory() {
        return LayoutGridFactory.getLayoutGridFactory();
    }

    public boolean isAutoAdjustHeight() {
        return autoAdjustHeight;
    }

    public void setAutoAdjustHeight(boolean autoAdjustHeight) {
        this.autoAdjustHeight = autoAdjustHeight;
    }
}
