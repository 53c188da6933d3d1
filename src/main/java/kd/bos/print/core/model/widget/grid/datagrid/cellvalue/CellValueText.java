/*
 * A fixed-text cell value of type 2. Its text is set once, in the constructor, and has no setter.
 */
package kd.bos.print.core.model.widget.grid.datagrid.cellvalue;

/**
 * A fixed text cell value.
 */
public class CellValueText extends ACellValue {

    private String value;

    public CellValueText(String value) {
        this.type = 2;
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
