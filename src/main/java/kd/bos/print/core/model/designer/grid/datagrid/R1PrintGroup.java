/*
 * A data grid group created from an "according" value that adds two print flags. One is whether a
 * change of group splits the page, and the other is autoOffset. Both start as false.
 */
package kd.bos.print.core.model.designer.grid.datagrid;

import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.group.R1DataGridGroup;

public class R1PrintGroup extends R1DataGridGroup {

    public R1PrintGroup(String according){
        super(according);
    }

    /** 打印时是否通过分组拆分控制分页*/
    private boolean _isDividePageWhenDifferGroup = false;

    public boolean isDividePageWhenDifferGroup() {
        return _isDividePageWhenDifferGroup;
    }

    public void setDividePageWhenDifferGroup(boolean dividePageWhenDifferGroup) {
        _isDividePageWhenDifferGroup = dividePageWhenDifferGroup;
    }

    private boolean autoOffset;

    public boolean isAutoOffset() {
        return autoOffset;
    }

    public void setAutoOffset(boolean autoOffset) {
        this.autoOffset = autoOffset;
    }
}
