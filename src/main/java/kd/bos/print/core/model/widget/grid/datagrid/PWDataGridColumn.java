package kd.bos.print.core.model.widget.grid.datagrid;

import kd.bos.print.core.model.widget.grid.AbstractPWGridColumn;

/**
 * A data grid column.
 */
public class PWDataGridColumn extends AbstractPWGridColumn {
}
