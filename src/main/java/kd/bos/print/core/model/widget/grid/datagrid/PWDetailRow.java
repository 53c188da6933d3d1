/*
 * Describes the detail row of a data grid, reported as row type 2, which the grid will not delete.
 * It holds a repeat-per-page count, a not-blank flag, the field rows are merged by, the fields
 * summed when rows merge, and a map of merge-condition values. copy() also copies the merge field
 * settings.
 */
package kd.bos.print.core.model.widget.grid.datagrid;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.print.core.model.widget.IPrintWidget;

public class PWDetailRow extends AbstractPWDataGridRow {

    /**
     * Defaults to 0 until setRepeatAtPage() is called.
     */
    private int _repeatAtPage = 0;
    private boolean notBlankRow;

    /**
     * 合并节点字段
     */
    private String mergeByField;
    /**
     * 合并汇总字段
     */
    private List<String> mergeSummaryField;


    @Override
    public int getRowType() {
        // 2 is the same code that PWDataGrid.createRow maps to PWDetailRow.
        return 2;
    }

    public PWDetailRow() {
    }

    public PWDetailRow(int size) {
        super(size);
    }

    public void setRepeatAtPage(int times) {
        this._repeatAtPage = times;
    }

    public int getRepeatAtPage() {
        return this._repeatAtPage;
    }

    @Override
    public IPrintWidget copy() {
        // The summary field list is passed by reference, so the copy and the original share the
        // same list; mergeFieldInfo, notBlankRow and the repeat count are not set here.
        PWDetailRow newRow = (PWDetailRow) super.copy();
        newRow.setMergeByField(this.mergeByField);
        newRow.setMergeSummaryField(this.mergeSummaryField);
        return newRow;
    }

    public boolean isNotBlankRow() {
        return notBlankRow;
    }

    public void setNotBlankRow(boolean notBlankRow) {
        this.notBlankRow = notBlankRow;
    }

    /**
     * 合并条件的数据赋值
     */
    private Map<String, String> mergeFieldInfo = new HashMap<>(8);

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

    public Map<String, String> getMergeFieldInfo() {
        return mergeFieldInfo;
    }

    public void setMergeFieldInfo(Map<String, String> mergeFieldInfo) {
        this.mergeFieldInfo = mergeFieldInfo;
    }
}
