package kd.bos.print.core.model.widget.grid.datagrid.cellvalue;

import java.io.Serializable;

/**
 * Where a grid cell's text comes from; the type tells the kinds apart (1 field, 2 text, 3
 * statistic).
 */
public abstract class ACellValue implements Serializable {

    protected int type;

    public int getCellType() {
        return type;
    }
}
