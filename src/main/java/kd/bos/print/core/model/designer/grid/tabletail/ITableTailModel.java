package kd.bos.print.core.model.designer.grid.tabletail;

/**
 * A design grid that can carry a table tail.
 */
public interface ITableTailModel {

    TableTail getTableTail();

    void setTableTail(TableTail tableTail);
}
