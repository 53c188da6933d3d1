/*
 * A data grid row with a stat flag, false by default. Its size cells are made at construction
 * through the shared data grid factory.
 */
package kd.bos.print.core.model.designer.grid.datagrid;

import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.IGridsFactory;
import kd.bos.print.core.model.designer.grid.AbstractRow;

/**
 * 数据表格普通行：a title row, or with the stat flag a statistics row (totals).
 */
public class DataGridNormalRow extends AbstractRow implements IDataGridRow {

    /**
     * False until setStatRow(true); while false the row counts as a title row.
     */
    private boolean statRow;

    public DataGridNormalRow(int size) {
        super(size);
    }

    @Override
    protected IGridsFactory getGridsFactory() {
        return DataGridFactory.getPrintDataGridFactory();
    }

    public boolean isStatRow() {
        return statRow;
    }

    public void setStatRow(boolean statRow) {
        this.statRow = statRow;
    }
}
