/*
 * A detail row of the print data grid that builds its parts through the print data grid factory.
 * It stores merge printing settings: the field rows are merged by, the fields summed on merge, and
 * a map of multi-bound field info. Backward-forward is fixed off for this row type.
 */
package kd.bos.print.core.model.designer.grid.datagrid;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.IGridsFactory;
import kd.bos.print.core.model.designer.grid.AbstractRow;

/**
 * R1数据表格明细行类
 */
public class DataGridDetailRow extends AbstractRow implements IDataGridRow {

    public DataGridDetailRow(int size){
        super(size);
    }

    @Override
    protected IGridsFactory getGridsFactory() {
        return DataGridFactory.getPrintDataGridFactory();
    }

    @Override
    public boolean isBackwardForward() {
        // Always false, and the setter below ignores its argument, so this row can never be
        // switched to backward-forward.
        return false;
    }

    @Override
    public void setBackwardForward(boolean isBF) {
        return;
    }

    private String mergeByField;//合并打印依据字段
    private List<String> mergeSummaryField;//合并汇总字段
    //mergeFieldInfo 多绑定字段信息
    private Map<String,String> mergeFieldInfo=new HashMap<>(8);

    public String getMergeByField() {
        return mergeByField;
    }

    public void setMergeByField(String mergeByField) {
        this.mergeByField = mergeByField;
    }

    public List<String> getMergeSummaryField() {
        return mergeSummaryField;
    }

    public void setMergeSummaryField(List<String> mergeSummaryField) {
        this.mergeSummaryField = mergeSummaryField;
    }

    public Map<String,String> getMergeFieldInfo(){
        return this.mergeFieldInfo;
    }

    public void setMergeFieldInfo(Map<String,String> mergeFieldInfo){
        this.mergeFieldInfo = mergeFieldInfo;
    }

}
