package kd.bos.print.core.model.widget.grid.datagrid.context;

import java.util.HashMap;
import java.util.Map;

import kd.bos.print.core.data.PdIterator;
import kd.bos.print.core.model.widget.WidgetExecuteContext;

/**
 * Run-time state of one grid: the height left on the current page, the row cursor, the data
 * iterator, whole-row pagination, merge and group state.
 */
public class GridExecuteContext extends WidgetExecuteContext {

    private int rowCursor;
    /**
     * True while a row must move whole to the next page; rowType is the type of that row.
     */
    private boolean rowPagination;
    private int rowType;
    private PdIterator gridIterator;
    private boolean detailRowHasOutput;
    private boolean remainBlank;
    /**
     * Merge state by row id.
     */
    private Map mergeTypeMap = new HashMap<>();
    private Map<String, Object> groupValue;

    public int getRowCursor() {
        return rowCursor;
    }

    public void setRowCursor(int rowCursor) {
        this.rowCursor = rowCursor;
    }

    public boolean isRowPagination() {
        return rowPagination;
    }

    public void setRowPagination(boolean rowPagination) {
        this.rowPagination = rowPagination;
    }

    public int getRowType() {
        return rowType;
    }

    public void setRowType(int rowType) {
        this.rowType = rowType;
    }

    public PdIterator getGridIterator() {
        return gridIterator;
    }

    public void setGridIterator(PdIterator gridIterator) {
        this.gridIterator = gridIterator;
    }

    public boolean isDetailRowHasOutput() {
        return detailRowHasOutput;
    }

    public void setDetailRowHasOutput(boolean detailRowHasOutput) {
        this.detailRowHasOutput = detailRowHasOutput;
    }

    public boolean isRemainBlank() {
        return remainBlank;
    }

    public void setRemainBlank(boolean remainBlank) {
        this.remainBlank = remainBlank;
    }

    public Map getMergeTypeMap() {
        return mergeTypeMap;
    }

    public Map<String, Object> getGroupValue() {
        return groupValue;
    }

    public void setGroupValue(Map<String, Object> groupValue) {
        this.groupValue = groupValue;
    }
}
