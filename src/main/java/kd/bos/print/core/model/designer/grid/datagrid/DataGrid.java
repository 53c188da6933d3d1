/*
 * A printable data grid model that keeps its paging and output settings, its datasource name and
 * type, nested sub grids and a table tail. getFeatHeight predicts the grid's height by walking
 * every row through addRowHeight. Each row's predicted height is multiplied by the number of times
 * the inherited getRowDrawingTimes says that row is drawn. Rows and cells come from the print data
 * grid factory given by getGridsFactory. Most other members are plain settings that layout code
 * reads back. The sub grid list exists only after the first addSubDataGrid call.
 */
package kd.bos.print.core.model.designer.grid.datagrid;

import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.IGridsFactory;
import kd.bos.print.core.model.IDatasourceSupport;
import kd.bos.print.core.model.designer.grid.AbstractGrid;
import kd.bos.print.core.model.designer.grid.AbstractRow;
import kd.bos.print.core.model.designer.grid.tabletail.ITableTailModel;
import kd.bos.print.core.model.designer.grid.tabletail.TableTail;

/**
 * 打印格子类，实现对表格格子的高度预测功能
 */
public class DataGrid extends AbstractGrid implements IDatasourceSupport, ITableTailModel {
	

    /** 是否为嵌套格子 */
    private boolean isSubGridField = false;

	/** 分页时数据格子是否固定行数 */
	private boolean fixedRowAtPage;

	/** 分页数据格子固定行数 */
	private int fixedRowCount;

	/** 是否自动调整高度 */
	private boolean autoAdjustHeight;

    /** 数据分页时是否每页输出普通行 */
    private boolean normalRowEveryPage;

    /** 数据分页时是否每页输出汇总行*/
    private boolean statRowEveryPage;

    /** 数据源 */
    private String datasource;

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

	public boolean isAutoAdjustHeight() {
		return autoAdjustHeight;
	}

	public void setAutoAdjustHeight(boolean autoAdjustHeight) {
		this.autoAdjustHeight = autoAdjustHeight;
	}

    public boolean isSubGrid(){
        return isSubGridField;
    }

    /**
     * The setter and isSubGrid both work on isSubGridField, even though the accessor names drop
     * the "Field" suffix.
     */
    public void setSubGrid(boolean isSubGrid){
        this.isSubGridField = isSubGrid;
    } 

	public DataGrid() {
		super();
		// Every new grid starts marked for printing, so callers must turn this off explicitly to
		// exclude it.
		this.setPrint(true);
	}

    @Override
    public String getType() {
        // The fixed key "DataGrid" is the type tag that identifies this model kind.
        return "DataGrid";
    }

    /**
     * 得到格子的高度(Lom)
     */
    @Override
    public int getHeightLom() {
        return super.getHeightLom();
    }

    /**
     * 返回格子的特殊高度(预测高度),该高度通常和实际绘制高度存在一定的偏差
     * */
    @Override
    public int getFeatHeight(){
    	// Covers the half-open range from 0 to getRowsCount(), so a grid with no rows predicts 0.
    	return addRowHeight(0,this.getRowsCount());
    }

    /**
     * 计算行段格子的高度(可能绘制的高度，并非实际绘制高度)
     */
    private int addRowHeight(int fromIdx, int toIdx){
		// Sums over rows fromIdx up to but not including toIdx, and both must be valid row indexes
		// because getRow(i) is used directly. For example, rows with predicted heights 100 and 50
		// drawn 1 and 3 times give 100*1 + 50*3 = 250. The result is only an estimate, because it
		// is built from each row's getFeatHeight and not from drawn sizes.
		int h = 0;
    	for (int i = fromIdx; i < toIdx; i ++){
    		AbstractRow row = this.getRow(i);
    		h += row.getFeatHeight() * this.getRowDrawingTimes(row);
    	}
    	return h;
    }
    @Override
    protected IGridsFactory getGridsFactory() {
        // Sharing the factory with DataGridDetailRow keeps rows and cells created for this grid of
        // the print data grid kind.
        return DataGridFactory.getPrintDataGridFactory();
    }

    /** 是否在分页时每页输出普通行*/
    public boolean isNormalRowEveryPage(){
        return this.normalRowEveryPage;
    }

    /**设置是否在分页时每页输出普通行*/
    public void setNormalRowEveryPage(boolean normalRowEveryPage){
        this.normalRowEveryPage = normalRowEveryPage;
    }

    /**是否在分页时每页输出汇总行*/
    public boolean isStatRowEveryPage(){
        return this.statRowEveryPage;
    }

    /**设置是否在分页时每页输出汇总行*/
    public void setStatRowEveryPage(boolean statRowEveryPage){
        this.statRowEveryPage = statRowEveryPage;
    }

    /** 设置数据源*/
    @Override
    public void setDatasource(String ds){
        this.datasource = ds;
    }

    /** 获取数据源*/
    @Override
    public String getDatasource() {
        return this.datasource;
    }

    /**
     * Null until addSubDataGrid is first called, so getSubDataGrids returns null for a grid
     * without sub grids and callers must check for it. The getter hands out the live list, not a
     * copy.
     */
    private List<DataGrid> subDataGrids;

    public List<DataGrid> getSubDataGrids() {
        return subDataGrids;
    }

    public void addSubDataGrid(DataGrid subDataGrid){
        // The list is created on demand. Duplicates and null entries are added as given, with no
        // check.
        if (subDataGrids == null){
            this.subDataGrids = new ArrayList<>();
        }
        subDataGrids.add(subDataGrid);
    }

    private String subGridDirection;
    /** 嵌套格子的布局方式*/
    public String getSubGridDirection(){
        return subGridDirection;
    }
    /** 设置嵌套格子的布局方式 */
    public void setSubGridDirection(String subGridDirection){
        this.subGridDirection = subGridDirection;
    }

    private TableTail tableTail;
    @Override
    public TableTail getTableTail() {
        return this.tableTail;
    }

    @Override
    public void setTableTail(TableTail tableTail) {
        this.tableTail = tableTail;
    }

    private boolean statWithData;

    public boolean isStatWithData() {
        return statWithData;
    }

    public void setStatWithData(boolean statWithData) {
        this.statWithData = statWithData;
    }

    private boolean hideEmptyMove;

    public boolean isHideEmptyMove() {
        return hideEmptyMove;
    }

    public void setHideEmptyMove(boolean hideEmptyMove) {
        this.hideEmptyMove = hideEmptyMove;
    }

    private boolean mergePrint;

    public boolean isMergePrint() {
        return mergePrint;
    }

    public void setMergePrint(boolean mergePrint) {
        this.mergePrint = mergePrint;
    }

    private String dsType;

    public String getDsType(){
        return dsType;
    }
    public void setDsType(String dsType){
        this.dsType = dsType;
    }
}
