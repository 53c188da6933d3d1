package kd.bos.print.core.model.designer.grid.layoutgrid;

import kd.bos.print.core.model.designer.grid.AbstractColumn;

/**
 * 布局表格列
 */
public class LayoutGridColumn extends AbstractColumn {
}
