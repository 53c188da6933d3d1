package kd.bos.print.core.model.designer.grid.datagrid;

import kd.bos.print.core.model.designer.grid.AbstractColumn;

/**
 * 数据表格列
 */
public class DataGridColumn extends AbstractColumn {
}
