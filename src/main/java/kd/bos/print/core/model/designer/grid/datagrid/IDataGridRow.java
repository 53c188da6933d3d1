package kd.bos.print.core.model.designer.grid.datagrid;

/**
 * Marks the rows of a data grid: normal (title or statistics), detail and group rows.
 */
public interface IDataGridRow {
}
