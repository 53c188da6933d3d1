/*
 * A data grid row that carries its group definition, which stays null until setGroup. Its cells
 * come from the shared data grid factory.
 */
package kd.bos.print.core.model.designer.grid.datagrid;

import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.IGridsFactory;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.group.R1DataGridGroup;
import kd.bos.print.core.model.designer.grid.AbstractRow;

/**
 * 数据表格分组行：printed where the group value changes. The importer reads the group as an
 * R1PrintGroup.
 */
public class DataGridGroupRow extends AbstractRow implements IDataGridRow {

    private R1DataGridGroup group;

    public DataGridGroupRow(int size) {
        super(size);
    }

    /**
     * AbstractRow's constructor calls this before this row's own fields are set, so it must return
     * only the static factory and never instance state.
     */
    @Override
    protected IGridsFactory getGridsFactory() {
        return DataGridFactory.getPrintDataGridFactory();
    }

    public R1DataGridGroup getGroup() {
        return group;
    }

    public void setGroup(R1DataGridGroup group) {
        this.group = group;
    }
}
