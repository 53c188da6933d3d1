package kd.bos.print.core.model.widget.grid.datagrid.cellvalue;

/**
 * A cell value read from a field of the cell's data source.
 */
public class CellValueField extends ACellValue {

    private String field;

    public CellValueField() {
        this.type = 1;
    }

    public CellValueField(String field) {
        this();
        this.field = field;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }
}
