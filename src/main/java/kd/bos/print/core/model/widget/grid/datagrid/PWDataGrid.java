/*
 * Models a grid that prints detail data, with rows typed by number and columns kept in step with
 * every row's cells. Row creation maps a type code to a row class and inserts the row at a given
 * position, and detail rows cannot be deleted. Page-layout options, an optional table tail, and
 * sub grids are stored here. getRectangle() grows the grid's bounds once to include its sub grids.
 * The execute context is created lazily and shared through the inherited field.
 */
package kd.bos.print.core.model.widget.grid.datagrid;

import java.awt.Rectangle;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.core.exception.PrintException;
import kd.bos.print.core.model.IDatasourceSupport;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.grid.AbstractPWGrid;
import kd.bos.print.core.model.widget.grid.datagrid.context.GridExecuteContext;
import kd.bos.print.core.model.widget.grid.tabletail.ITableTailSupport;
import kd.bos.print.core.model.widget.grid.tabletail.PWTableTail;

/**
 * 输出控件，明细数据表格。
 */
public class PWDataGrid extends AbstractPWGrid<AbstractPWDataGridRow, PWDataGridColumn>
        implements IDatasourceSupport, ITableTailSupport {
    private static final Log log = LogFactory.getLog(PWDataGrid.class);

    /**
     * A public property key that is not used anywhere in this class.
     */
    public static final String ExtProp_SinkToBottom = "sinkToBottom";

    private String ds;

    private boolean fixedRowAtPage;
    private int fixedRowCount;
    private boolean titleRowEveryPage;
    private boolean statRowEveryPage;

    /**
     * May be null; getRectangle() treats both null and an empty list as having no sub grids.
     */
    private List<PWDataGrid> subDataGrids;
    private PWTableTail tableTail;

    private String subGridDirection; // 输出子表更新，用于判断在什么方向输出下一个子表

    private String subGridDs; // 子表对应的明细名称

    // 是否主从表格字段
    private boolean isSubGridField = false;
    // 子表尺寸是否已计入本表格区域
    private boolean calculatedSub = false;

    /**
     * 统计是否包含数据行
     */
    private boolean statWithData;

    /**
     * 隐藏空行时是否自动上移
     */
    private boolean hideEmptyMove;

    /**
     * 数据分组类型
     */
    private String dsType;

    public PWDataGrid() {
    }

    @Override
    public AbstractPWDataGridRow addRow(int type) {
        // Passing rows.size() as the index appends the new row after all existing rows.
        return createRow(type, rows.size());
    }

    @Override
    public void delRow(int rowIndex) {
        // Only PWDetailRow (type 2) is refused with a PrintException; every other row type is
        // removed by the superclass.
        AbstractPWDataGridRow gridRow = rows.get(rowIndex);
        if (gridRow instanceof PWDetailRow) {
            throw new PrintException("-1", "DataGridRow not support to deleted");
        }
        super.delRow(rowIndex);
    }

    @Override
    protected AbstractPWDataGridRow createRow(int type, int rowIndex) {
        // Types 1 and 3 both give a PWNormalRow that keeps the type it was given, 4 gives a group
        // row, 2 a detail row and 5 an extend row. Any other code throws before the rows list is
        // changed. Each row is sized to the current column count.
        AbstractPWDataGridRow row;
        if (type == 1 || type == 3) {
            row = new PWNormalRow(columns.size(), type);
        } else if (type == 4) {
            row = new PWGroupRow(columns.size());
        } else if (type == 2) {
            row = new PWDetailRow(columns.size());
        } else if (type == 5) {
            row = new PWExtendRow(columns.size());
        } else {
            throw new IllegalArgumentException("Type error.");
        }
        // Inserting at rowIndex shifts the later rows down; resetRowIndex() runs after each insert
        // and before the row is returned.
        rows.add(rowIndex, row);
        this.resetRowIndex();
        return row;
    }

    @Override
    public PWDataGridColumn addColumn() {
        PWDataGridColumn col = new PWDataGridColumn();
        // Adds one cell to every row so that each row's cell count keeps matching the number of
        // columns.
        columns.add(col);
        int c = this.getRowsCount();
        for (int i = 0; i < c; i++) {
            this.getRow(i).addCell();
        }
        return col;
    }

    @Override
    public PWDataGridColumn insertColumn(int columnIndex) {
        PWDataGridColumn col = new PWDataGridColumn();
        // Does the same at columnIndex: each row gets a cell inserted at that position.
        columns.add(columnIndex, col);
        int c = this.getRowsCount();
        for (int i = 0; i < c; i++) {
            this.getRow(i).insertCell(columnIndex);
        }
        return col;
    }

    @Override
    public IPrintWidget copy() {
        // Beyond the superclass copy, only these settings are set here; calculatedSub is carried
        // over so that a copy of a grid that has already been expanded does not add its sub grid
        // sizes a second time.
        PWDataGrid outputGrid = (PWDataGrid) super.copy();
        outputGrid.setDatasource(this.getDatasource());
        outputGrid.setFixedRowCount(this.getFixedRowCount());
        outputGrid.setFixedRowAtPage(this.isFixedRowAtPage());
        outputGrid.setTitleRowEveryPage(this.isTitleRowEveryPage());
        outputGrid.setNotBlankRow(this.isNotBlankRow());
        outputGrid.calculatedSub = this.calculatedSub;
        return outputGrid;
    }

    @Override
    public GridExecuteContext getContext() {
        return getGridExecuteContext();
    }

    private GridExecuteContext getGridExecuteContext() {
        // Created on first use and stored in the inherited field; the cast expects any context
        // already stored there to be a GridExecuteContext.
        if (_executeContext == null) {
            _executeContext = new GridExecuteContext();
        }
        return (GridExecuteContext) _executeContext;
    }

    public boolean isFixedRowAtPage() {
        return fixedRowAtPage;
    }

    public void setFixedRowAtPage(boolean fixedRowAtPage) {
        this.fixedRowAtPage = fixedRowAtPage;
    }

    public int getFixedRowCount() {
        return fixedRowCount;
    }

    public void setFixedRowCount(int fixedRowCount) {
        this.fixedRowCount = fixedRowCount;
    }

    public boolean isTitleRowEveryPage() {
        return titleRowEveryPage;
    }

    public void setTitleRowEveryPage(boolean titleRowEveryPage) {
        this.titleRowEveryPage = titleRowEveryPage;
    }

    public boolean isStatRowEveryPage() {
        return statRowEveryPage;
    }

    public void setStatRowEveryPage(boolean statRowEveryPage) {
        this.statRowEveryPage = statRowEveryPage;
    }

    @Override
    public void setDatasource(String ds) {
        this.ds = ds;
    }

    @Override
    public String getDatasource() {
        return this.ds;
    }

    public List<PWDataGrid> getSubDataGrids() {
        return subDataGrids;
    }

    public void setSubDataGrids(List<PWDataGrid> subDataGrids) {
        this.subDataGrids = subDataGrids;
    }

    public String getSubGridDirection() {
        return subGridDirection;
    }

    public void setSubGridDirection(String subGridDirection) {
        this.subGridDirection = subGridDirection;
    }

    public boolean isSubGrid() {
        return isSubGridField;
    }

    public void setSubGrid(boolean isSubGrid) {
        this.isSubGridField = isSubGrid;
    }

    @Override
    public PWTableTail getTableTail() {
        return tableTail;
    }

    @Override
    public void setTableTail(PWTableTail tableTail) {
        this.tableTail = tableTail;
    }

    public boolean isStatWithData() {
        return statWithData;
    }

    public void setStatWithData(boolean statWithData) {
        this.statWithData = statWithData;
    }

    public boolean isHideEmptyMove() {
        return hideEmptyMove;
    }

    public void setHideEmptyMove(boolean hideEmptyMove) {
        this.hideEmptyMove = hideEmptyMove;
    }

    @Override
    public Rectangle getRectangle() {
        // Once calculatedSub is set, the superclass rectangle is returned without adding the sub
        // grids again.
        Rectangle rectangle = super.getRectangle();
        if (calculatedSub) {
            return rectangle;
        }
        List<PWDataGrid> subDataGrids = getSubDataGrids();
        if (!CollectionUtils.isEmpty(subDataGrids)) {
            // The flag is set before the loop and only when sub grids exist, so a grid without sub
            // grids checks again on every call.
            calculatedSub = true;
        } else {
            return rectangle;
        }
        // 同一列的子表向下累加高度，其余子表向右累加宽度
        int width = rectangle.width;
        int height = rectangle.height;
        for (PWDataGrid subGrid : subDataGrids) {
            Rectangle subRectangle = subGrid.getRectangle();
            // A sub grid starting at the same x stacks below and adds its height. Any other sub
            // grid sits to the right, adding its width and raising the height to the taller of the
            // two. For example, a base of 100x50 with a sub grid at the same x of height 30 gives
            // 100x80, and then a sub grid 60 wide and 40 high elsewhere gives 160x80.
            if (subRectangle.x == rectangle.x) {
                height += subRectangle.height;
            } else {
                width += subRectangle.width;
                height = Math.max(subRectangle.height, height);
            }
        }
        rectangle.setRect(rectangle.x, rectangle.y, width, height);
        return rectangle;
    }

    public String getSubGridDs() {
        return subGridDs;
    }

    public void setSubGridDs(String subGridDs) {
        this.subGridDs = subGridDs;
    }

    public String getDsType() {
        return dsType;
    }

    public void setDsType(String dsType) {
        this.dsType = dsType;
    }
}
