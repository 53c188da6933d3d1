/*
 * Turns a design-time DataGrid into a runtime PWDataGrid print widget by copying grid flags,
 * columns, rows, cells, merge blocks, sub grids and the table tail. When whole-grid paging is on
 * and the first sub grid points "right", its columns and rows are joined into the main widget side
 * by side; otherwise design rows are copied one to one and sub grids become separate child
 * widgets. Each cell gets a value object: a statistic, a bound field or plain text. When the
 * execute context lists the grid's datasource for merged printing, bindings to the form's main
 * datasource are moved to the grid datasource under prefixed field names, and detail-row merge
 * settings and group fields are renamed to match. Columns are added before rows are built because
 * padding and merge spans read the widget's column count, and rows must exist before merge blocks
 * mark their cells.
 */
package kd.bos.print.core.execute.importer.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.common.util.StringUtil;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.group.R1DataGridGroup;
import kd.bos.print.core.data.datasource.DsType;
import kd.bos.print.core.execute.importer.AR1PNode_D2W;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.designer.grid.AbstractColumn;
import kd.bos.print.core.model.designer.grid.AbstractRow;
import kd.bos.print.core.model.designer.grid.MergeBlock;
import kd.bos.print.core.model.designer.grid.datagrid.DataGrid;
import kd.bos.print.core.model.designer.grid.datagrid.DataGridCell;
import kd.bos.print.core.model.designer.grid.datagrid.DataGridDetailRow;
import kd.bos.print.core.model.designer.grid.datagrid.DataGridGroupRow;
import kd.bos.print.core.model.designer.grid.datagrid.DataGridNormalRow;
import kd.bos.print.core.model.designer.grid.datagrid.R1PrintGroup;
import kd.bos.print.core.model.designer.grid.tabletail.TableTail;
import kd.bos.print.core.model.widget.AbstractPrintWidgetField;
import kd.bos.print.core.model.widget.IFxSupport;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.grid.AbstractPWGridCell;
import kd.bos.print.core.model.widget.grid.MergeType;
import kd.bos.print.core.model.widget.grid.datagrid.AbstractPWDataGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.GroupDesc;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGridCell;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGridColumn;
import kd.bos.print.core.model.widget.grid.datagrid.PWDetailRow;
import kd.bos.print.core.model.widget.grid.datagrid.PWGroupRow;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.ACellValue;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueField;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueStat;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueText;
import kd.bos.print.core.model.widget.grid.tabletail.PWTableTail;

public class R1PDataGrid_D2W extends AR1PNode_D2W {
    /**
     * Statistic names from the design; loadStatType matches them case-insensitively and maps them
     * to numeric codes.
     */
    private static final String STAT_SUM = "sum";
    private static final String STAT_PAGE_SUM = "pageSum";
    private static final String STAT_GROUP_SUM = "groupSum";
    private static final String STAT_ALL_SUM = "allSum";
    private static final String STAT_AVG = "avg";
    private static final String STAT_MAX = "max";
    private static final String STAT_MIN = "min";
    private static final String STAT_COUNT = "count";
    /**
     * Prefix put in front of main-datasource field names during merged printing, for both cell
     * bindings and merge or group field lists.
     */
    public static final String MERGE_PREFIX = "MERGE_PREFIX_";
    /**
     * Bind field that replaces "seq" in the main part of a joined detail row.
     */
    public static final String MAINGRID_SEQ = "MAINGRID_seq";

    /**
     * Example: "amount" becomes "MERGE_PREFIX_amount"; callers here only pass non-blank fields.
     */
    public static String getMergeHeadField(String field) {
        return MERGE_PREFIX + field;
    }

    /**
     * Null gives an empty string; "bill" gives "bill.MERGE_PREFIX_entity".
     */
    public static String getMergeHeadDs(String dsName) {
        if (dsName == null) {
            return "";
        }
        return dsName + "." + MERGE_PREFIX + "entity";
    }

    @Override
    protected IPrintWidget createWidget(IReportObject node) {
        // The widget starts empty; importSpecial fills it from the design node.
        return new PWDataGrid();
    }

    @Override
    protected void importSpecial(IReportObject design, IPrintWidget widget) {
        DataGrid designGrid = (DataGrid) design;
        PWDataGrid widgetGrid = (PWDataGrid) widget;

        // Flags are copied one by one; the title-row-every-page flag is taken from the design's
        // normal-row-every-page flag.
        widgetGrid.setDatasource(designGrid.getDatasource());
        widgetGrid.setFixedRowAtPage(designGrid.isFixedRowAtPage());
        widgetGrid.setFixedRowCount(designGrid.getFixedRowCount());
        widgetGrid.setTitleRowEveryPage(designGrid.isNormalRowEveryPage());
        widgetGrid.setStatRowEveryPage(designGrid.isStatRowEveryPage());
        widgetGrid.setNotBlankRow(designGrid.isNotBlankRow());
        widgetGrid.setGridBorderType(designGrid.getBorderType());
        widgetGrid.setWholeRowPage(designGrid.isWholeRowPage());
        widgetGrid.setWholeGridPage(designGrid.isWholeGridPage());
        // Whole-grid paging also forces the temporary whole-row flag on; when it is off, that flag
        // is not touched here.
        if (widgetGrid.isWholeGridPage()) {
            widgetGrid.setTempWholeRowPage(true);
        }
        widgetGrid.setStatWithData(designGrid.isStatWithData());
        widgetGrid.setHideEmptyMove(designGrid.isHideEmptyMove());
        widgetGrid.setDsType(designGrid.getDsType());

        // Main columns are added first, so they take widget indices 0 to n-1, and any joined sub
        // grid columns follow them.
        int columnCount = designGrid.getColumnsCount();
        for (int j = 0; j < columnCount; j++) {
            AbstractColumn designCol = designGrid.getColumn(j);
            PWDataGridColumn widgetCol = widgetGrid.addColumn();
            importElementCommon(designCol, widgetCol);
            widgetCol.setWidth(designCol.getWidthLom());
        }

        // Set once the sub grid has been joined into this widget; importSubGrid is then skipped,
        // so that grid is not emitted a second time as a child.
        boolean hSubGrid = false;
        if (designGrid.isWholeGridPage()) {
            DataGrid subGrid = null;
            // Only the first sub grid is checked, and it is joined only when its direction is
            // "right"; the assignment inside the condition keeps it for the branch.
            if ((designGrid.getSubDataGrids() != null) && (!designGrid.getSubDataGrids().isEmpty()) && ("right".equals((subGrid = designGrid.getSubDataGrids().get(0)).getSubGridDirection()))) {
                hSubGrid = true;
                widgetGrid.setSubGridDs(subGrid.getDatasource());
                int columnsCount = designGrid.getColumnsCount();
                int subColumnCount = subGrid.getColumnsCount();
                for (int j = 0; j < subColumnCount; j++) {
                    AbstractColumn designCol = subGrid.getColumn(j);
                    PWDataGridColumn widgetCol = widgetGrid.addColumn();
                    importElementCommon(designCol, widgetCol);
                    widgetCol.setWidth(designCol.getWidthLom());
                }

                // Must run after the sub columns are added, because padding cells and merge spans
                // reach up to the widget's full column count.
                importRow(designGrid, widgetGrid, subGrid);

                Map<String, MergeBlock> mergeBlocks = subGrid.getMergeBlocks();
                if ((mergeBlocks != null) && (mergeBlocks.size() > 0)) {
                    // The sub grid's merge blocks are shifted right by the main grid's column
                    // count, because its columns follow the main ones. They are also rekeyed as
                    // "top_left". The shift is made on copies, so the design keeps its blocks. Example: with 5
                    // main columns, a block with left 0, right 1 and top 2 becomes left 5, right
                    // 6, under key "2_5".
                    final Map<String, MergeBlock> newMergeBlocks = new HashMap<String, MergeBlock>(mergeBlocks.size());
                    mergeBlocks.forEach(
                            (key, designBlock) -> {
                                MergeBlock value = (MergeBlock) designBlock.clone();
                                int left = value.getLeft();
                                int right = value.getRight();

                                value.setLeft(left + columnsCount);
                                value.setRight(right + columnsCount);

                                newMergeBlocks.put(value.getTop() + "_" + value.getLeft(), value);
                            }
                    );
                    // These shifted blocks go in first; design blocks added below with the same
                    // key replace them.
                    widgetGrid.getMergeBlocks().putAll(newMergeBlocks);
                }
            } else {
                importRow(designGrid, widgetGrid, null);
            }
        } else {
            importRow(designGrid, widgetGrid, null);
        }

        // The main grid's blocks keep their design coordinates, which still match the widget
        // columns because main columns come first.
        Map<String, MergeBlock> mergeBlocks = widgetGrid.getMergeBlocks();
        mergeBlocks.putAll(designGrid.getMergeBlocks());

        // Example: left 1, right 2, top 0, bottom 1 makes cell (0,1) Merged and (0,2), (1,1),
        // (1,2) BeMerged, each taking the top-left style and an empty text value. No null checks
        // are made, so every block must lie inside the imported rows and columns.
        for (Map.Entry<String, MergeBlock> entry : mergeBlocks.entrySet()) {
            MergeBlock block = entry.getValue();
            int columnStart = block.getLeft();
            int colunmEnd = block.getRight();
            int rowStart = block.getTop();
            int rowEnd = block.getBottom();

            for (int rowIndex = rowStart; rowIndex <= rowEnd; rowIndex++) {
                for (int colIndex = columnStart; colIndex <= colunmEnd; colIndex++) {
                    PWDataGridCell cell = widgetGrid.getRow(rowIndex).getCell(colIndex);
                    if ((rowIndex == rowStart) && (colIndex == columnStart)) {
                        cell.setMergeType(MergeType.Merged);
                    } else {
                        cell.setMergeType(MergeType.BeMerged);
                        cell.setStyle(widgetGrid.getRow(rowStart).getCell(columnStart).getStyle());
                        cell.setCellValue(new CellValueText(""));
                    }
                    cell.setMergeBlock(block);
                }
            }

        }

        // Without a joined grid, every sub grid is translated on its own and attached as a child.
        if (!hSubGrid) {
            importSubGrid(designGrid, widgetGrid);
        }

        TableTail tableTail;
        if ((tableTail = designGrid.getTableTail()) != null) {
            // The tail goes through the shared importer like any other design node.
            IPrintWidget pwTableTail = getImporter().translate(tableTail);
            widgetGrid.setTableTail((PWTableTail) pwTableTail);
        }
    }

    /**
     * With a sub grid, rows of both grids are sorted by kind and joined kind by kind, so the
     * widget rows come out as normal rows, then one detail row, then stat rows, whatever the
     * design order. Without a sub grid, each design row is copied in order with cells starting at
     * column 0.
     */
    private void importRow(DataGrid designGrid, PWDataGrid widgetGrid, DataGrid subGrid) {
        if (subGrid != null) {
            // First index is the row kind (0 normal, 1 detail, 2 stat); second is the grid (0
            // main, 1 sub).
            List<AbstractRow>[][] gridArr = new List[3][2];
            gridArr[0][0] = new ArrayList<AbstractRow>(4); // 主表普通行
            gridArr[0][1] = new ArrayList<AbstractRow>(4); // 子表普通行

            gridArr[1][0] = new ArrayList<AbstractRow>(4); // 主表明细行
            gridArr[1][1] = new ArrayList<AbstractRow>(4); // 子表明细行

            gridArr[2][0] = new ArrayList<AbstractRow>(4); // 主表统计行
            gridArr[2][1] = new ArrayList<AbstractRow>(4); // 子表统计行
            // Group rows fall into no bucket, so in joined mode they are not imported.
            setGridArr(designGrid, gridArr, 0);
            setGridArr(subGrid, gridArr, 1);
            List<AbstractRow> gridNormalRows = gridArr[0][0];
            List<AbstractRow> subGridNormalRows = gridArr[0][1];
            mergeSubGridNormalRow(designGrid, widgetGrid, gridNormalRows, subGridNormalRows);

            List<AbstractRow> gridDetailRows = gridArr[1][0];
            List<AbstractRow> subGridDetailRows = gridArr[1][1];

            // Only the first detail row of each grid is used, and a detail row is built only when
            // both grids have one.
            if ((gridDetailRows.size() > 0) && (subGridDetailRows.size() > 0)) {
                AbstractRow designRow = (AbstractRow) gridDetailRows.get(0);
                AbstractRow subDesignRow = (AbstractRow) subGridDetailRows.get(0);
                // Main cells fill columns 0 onward; sub cells are written after them into the same
                // widget row.
                AbstractPWDataGridRow widgetRow = createRow(designGrid, widgetGrid, designRow,0);
                // Every main cell is flagged merge-by, and a "seq" binding is renamed to
                // MAINGRID_seq in both the field value and the bind field.
                for(int i =0; i<designRow.getCellCount(); i++){
                    PWDataGridCell cell =(PWDataGridCell) widgetRow.getCell(i);
                    if(cell!=null){
                        cell.setMergeBy(true);
                        ACellValue cellValue = cell.getCellValue();
                        if (cellValue instanceof CellValueField){
                            if ("seq".equals(((CellValueField) cellValue).getField())){
                                CellValueField cellValueField = (CellValueField) cellValue;
                                cellValueField.setField(MAINGRID_SEQ);
                                cell.setBindField(MAINGRID_SEQ);
                            }
                        }
                    }
                }
                // The sub cells start at the main column count, and the widget's datasource
                // replaces the datasource of any sub cell that names one of its own.
                importCell(designGrid, subDesignRow, widgetRow, designGrid.getColumnsCount(), widgetGrid.getDatasource());
            }

            List<AbstractRow> gridStatRows = (List<AbstractRow>) ((List<?>) gridArr[2][0]);
            List<AbstractRow> subGridStatRows = (List<AbstractRow>) ((List<?>) gridArr[2][1]);
            mergeSubGridNormalRow(designGrid, widgetGrid, gridStatRows, subGridStatRows);
        } else {
            int rowCount = designGrid.getRowsCount();
            for (int i = 0; i < rowCount; i++) {
                AbstractRow designRow = designGrid.getRow(i);
                createRow(designGrid,widgetGrid,designRow);
            }
        }
    }

    /**
     * Pairs the i-th main row with the i-th sub row into one widget row. When the counts differ,
     * the extra rows get empty styled cells on the short side, and that side is merged vertically
     * per column. Example: 3 main rows and 1 sub row give widget rows r, r+1, r+2, with the sub
     * columns of r to r+2 merged so row r's sub cells stretch down. Equal counts, including both
     * empty, add no merge block.
     */
    private void mergeSubGridNormalRow(DataGrid designGrid, PWDataGrid widgetGrid, List<AbstractRow> gridNormalRows, List<AbstractRow> subGridNormalRows) {
        int rowSize;
        int subRowSize;
        if ((rowSize = gridNormalRows.size()) == (subRowSize = subGridNormalRows.size())) {
            for (int i = 0; i < rowSize; i++) {
                AbstractRow designRow = (AbstractRow)gridNormalRows.get(i);
                AbstractRow subDesignRow = (AbstractRow)subGridNormalRows.get(i);
                AbstractPWDataGridRow widgetRow = createRow(designGrid, widgetGrid, designRow,0);
                importCell(designGrid, subDesignRow, widgetRow, designGrid.getColumnsCount(), widgetGrid.getDatasource());
            }
        } else if (rowSize > subRowSize) {
            int top = 0;
            int bottom = 0;
            for (int i = 0; i < rowSize; i++) {
                AbstractRow designRow = (AbstractRow)gridNormalRows.get(i);
                if (i <= subRowSize - 1) {
                    AbstractRow subDesignRow = (AbstractRow)subGridNormalRows.get(i);
                    AbstractPWDataGridRow widgetRow = createRow(designGrid, widgetGrid, designRow, 0);
                    importCell(designGrid, subDesignRow, widgetRow, designGrid.getColumnsCount(), widgetGrid.getDatasource());
                    // After the loop, top is the last paired row, so the merge starts on a row
                    // that holds real sub content.
                    top = widgetRow.getRowIndex();
                } else {
                    AbstractPWDataGridRow widgetRow = createRow(designGrid,widgetGrid,designRow,0);
                    // The sub columns (from the main column count up to the widget's last column)
                    // copy the look of the main row's first cell and get no value.
                    importEmptyCell((DataGridCell)designRow.getCell(0), widgetRow, designGrid.getColumnsCount(), widgetGrid.getColumnCount());
                    bottom = widgetRow.getRowIndex();
                    // With no sub rows at all, the merge starts on the first padding row instead.
                    if ((subRowSize == 0) && (i == 0)) {
                        top = widgetRow.getRowIndex();
                    }
                }
            }
            // The block covers the sub columns, from the first sub column to the last widget
            // column, over rows top to bottom.
            MergeBlock mergeBlock = MergeBlock.create(designGrid.getColumnsCount(), widgetGrid.getColumnCount() - 1, top, bottom);
            setCellMergeInfo(widgetGrid, mergeBlock);
        } else {
            int top = 0;
            int bottom = 0;
            for (int i = 0; i < subRowSize; i++) {
                AbstractRow subDesignRow = (AbstractRow)subGridNormalRows.get(i);
                if (i <= rowSize - 1) {
                    AbstractRow designRow = (AbstractRow)gridNormalRows.get(i);
                    AbstractPWDataGridRow widgetRow = createRow(designGrid, widgetGrid, designRow, 0);
                    importCell(designGrid, subDesignRow, widgetRow, designGrid.getColumnsCount(), widgetGrid.getDatasource());
                    top = widgetRow.getRowIndex();
                } else {
                    // A sub-only row takes its kind from the sub design row, but its flags and
                    // merge-print check come from the main grid; its sub cells start after the
                    // main columns.
                    AbstractPWDataGridRow widgetRow = createRow(designGrid, widgetGrid, subDesignRow, designGrid.getColumnsCount());
                    // Columns 0 up to the main column count are padded with the first sub cell's
                    // look.
                    importEmptyCell((DataGridCell)subDesignRow.getCell(0), widgetRow, 0, designGrid.getColumnsCount());
                    bottom = widgetRow.getRowIndex();
                    if ((rowSize == 0) && (i == 0)) {
                        top = widgetRow.getRowIndex();
                    }
                }
            }
            // Here the main columns are the short side, so the block spans columns 0 to the main
            // count minus one.
            MergeBlock mergeBlock = MergeBlock.create(0, designGrid.getColumnsCount() - 1, top, bottom);
            setCellMergeInfo(widgetGrid, mergeBlock);
        }
    }

    /**
     * Unlike the merge loop in importSpecial, every cell in the top row becomes Merged, and each
     * cell gets its own one-column copy of the block, so the span becomes a vertical merge per
     * column. Example: columns 5 to 6, rows 2 to 4 give two blocks, (5,2-4) and (6,2-4). Missing
     * rows or cells are skipped, and values and styles are left as they are.
     */
    private void setCellMergeInfo(PWDataGrid widgetGrid, MergeBlock mergeBlock) {
        int columnStart = mergeBlock.getLeft();
        int columnEnd = mergeBlock.getRight();
        int rowStart = mergeBlock.getTop();
        int rowEnd = mergeBlock.getBottom();
        for (int rowIndex = rowStart; rowIndex <= rowEnd; rowIndex++) {
            for (int colIndex = columnStart; colIndex <= columnEnd; colIndex++) {
                AbstractPWDataGridRow row = widgetGrid.getRow(rowIndex);
                if (row != null) {
                    PWDataGridCell cell = widgetGrid.getRow(rowIndex).getCell(colIndex);
                    if (cell != null) {
                        if (rowIndex == rowStart) {
                            cell.setMergeType(MergeType.Merged);
                        } else {
                            cell.setMergeType(MergeType.BeMerged);
                        }
                        MergeBlock clone = (MergeBlock)mergeBlock.clone();
                        clone.setLeft(colIndex);
                        clone.setRight(colIndex);
                        cell.setMergeBlock(clone);
                    }
                }
            }
        }
    }

    /**
     * Normal rows split into stat (kind 2) and plain (kind 0), and detail rows go to kind 1; other
     * row types are ignored.
     */
    private void setGridArr(DataGrid designGrid, List[][] gridArr, int gridType) {
        for (int i = 0; i < designGrid.getRowsCount(); i++) {
            AbstractRow row = (AbstractRow)designGrid.getRow(i);
            if ((row instanceof DataGridNormalRow)) {
                DataGridNormalRow normalRow = (DataGridNormalRow) row;
                if (normalRow.isStatRow()){
                    gridArr[2][gridType].add(normalRow);
                }
                else {
                    gridArr[0][gridType].add(normalRow);
                }
            } else if ((row instanceof DataGridDetailRow)) {
                gridArr[1][gridType].add(row);
            }
        }
    }

    /**
     * The numeric argument to addRow picks the row kind, and the casts below rely on 2 giving a
     * PWDetailRow and 4 a PWGroupRow. Any design row that is neither normal nor detail is treated
     * as a group row. Cells are written from startIndex with no datasource override.
     */
    private AbstractPWDataGridRow createRow(DataGrid designGrid, PWDataGrid widgetGrid, AbstractRow designRow,int startIndex) {
        AbstractPWDataGridRow widgetRow;


        if ((designRow instanceof DataGridNormalRow)) {
            boolean isStatRow = ((DataGridNormalRow) designRow).isStatRow();
            if (isStatRow){
                widgetRow = widgetGrid.addRow(3);
            }
            else {
                widgetRow = widgetGrid.addRow(1);
                // Only plain normal rows follow the title-row-every-page flag; stat rows keep
                // their default.
                widgetRow.setDisplayEveryPage(widgetGrid.isTitleRowEveryPage());
            }
        } else if ((designRow instanceof DataGridDetailRow)) {
            widgetRow = widgetGrid.addRow(2);
            PWDetailRow detailRow = (PWDetailRow) widgetRow;
            detailRow.setMergeByField(((DataGridDetailRow) designRow).getMergeByField());
            detailRow.setMergeSummaryField(((DataGridDetailRow) designRow).getMergeSummaryField());
            detailRow.setMergeFieldInfo(((DataGridDetailRow) designRow).getMergeFieldInfo());
        } else {
            widgetRow = widgetGrid.addRow(4);
            PWGroupRow groupRow = (PWGroupRow) widgetRow;

            String groupField = null;
            boolean isDividePageWhenDifferentGroup = false;
            boolean autoOffset = false;
            // Without a group on the design row, the description keeps a null field and both flags
            // false.
            GroupDesc groupDesc = new GroupDesc();
            R1PrintGroup group = ((R1PrintGroup) ((DataGridGroupRow) designRow).getGroup());
            if (group != null) {
                groupField = group.getAccording();
                isDividePageWhenDifferentGroup = group.isDividePageWhenDifferGroup();
                autoOffset = group.isAutoOffset();
                groupDesc.setDsTypes(group.getDsTypes());
                groupDesc.setDsNames(group.getDsNames());
            }
            groupDesc.setGroupField(groupField);
            groupDesc.setDividePageWhenDifferent(isDividePageWhenDifferentGroup);
            groupDesc.setAutoOffset(autoOffset);
            groupRow.setGroupDesc(groupDesc);
        }

        // Common element settings are applied after the kind-specific setup, then the row height
        // is set.
        importElementCommon(designRow, widgetRow);

        widgetRow.setHeight(designRow.getHeightLom());
        // This only turns auto height on; a cell may also turn it on later in importCell.
        if (designGrid.isAutoAdjustHeight()){
            widgetRow.setAdjustHeight(Boolean.TRUE);
        }
        // 判断是否合并打印
        if(ExecuteContext.get().getHasMergePrintDsMap()
                .getOrDefault(ExecuteContext.get().getTplKey(), new HashSet<String>(0)).contains(designGrid.getDatasource())
                && !checkIsMainDataSource(designGrid.getDatasource()) && (designRow instanceof DataGridGroupRow)){
            DataGridGroupRow groupRow = (DataGridGroupRow) designRow;
            R1DataGridGroup group;
            List<String> dsTypes;
            // Only the first listed datasource type decides; when it is the main type, the group
            // field gets the merge prefix, for example "org" becomes "MERGE_PREFIX_org".
            if ((group = (R1DataGridGroup) groupRow.getGroup()) != null && (dsTypes = group.getDsTypes()).size() > 0
            && DsType.MAIN == DsType.from(dsTypes.get(0))){
                PWGroupRow detailRow = (PWGroupRow) widgetRow;
                GroupDesc  groupDesc = detailRow.getGroupDesc();
                String groupField = groupDesc.getGroupField();
                groupDesc.setGroupField(getMergeHeadField(groupField));
            }
        }
        // A null override lets each cell keep its own datasource.
        importCell(designGrid, designRow, widgetRow, startIndex, null);
        return widgetRow;
    }

    private AbstractPWDataGridRow createRow(DataGrid designGrid, PWDataGrid widgetGrid, AbstractRow designRow) {
        // Convenience form with cells starting at column 0.
        return createRow(designGrid, widgetGrid, designRow,0);
    }

    /**
     * A null or empty list leaves the widget's sub grid list unset. Direction and sub-grid flag
     * are copied onto each translated child after translation.
     */
    private void importSubGrid(DataGrid designContainer, PWDataGrid pwDataGrid) {
        List<DataGrid> subDataGrids;

        if ((subDataGrids = designContainer.getSubDataGrids()) == null || (subDataGrids.isEmpty())) {
            return;
        }
        List<PWDataGrid> subPWDataGrids = new ArrayList(subDataGrids.size());

        for (DataGrid subDataGrid : subDataGrids) {
            PWDataGrid child = (PWDataGrid) getImporter().translate(subDataGrid);
            child.setSubGridDirection(subDataGrid.getSubGridDirection());
            child.setSubGrid(subDataGrid.isSubGrid());
            subPWDataGrids.add(child);
        }
        pwDataGrid.setSubDataGrids(subPWDataGrids);
    }

    /**
     * Design cell j is written to widget column startIndex + j. specifyDs overrides a cell's
     * datasource only when the cell names one itself and has no children. The value is chosen in
     * this order: children are copied; a datasource with a stat type gives a statistic; a
     * datasource alone gives a bound field; a stat formula on a Number or Amount cell keeps a
     * statistic; anything else shows the bind field as literal text.
     */
    private void importCell(DataGrid dataGrid, AbstractRow designRow, AbstractPWDataGridRow widgetRow, int startIndex, String specifyDs) {
        for (int j = 0, cellCount = designRow.getCellCount(); j < cellCount; j++) {
            DataGridCell designCell = (DataGridCell) designRow.getCell(j);
            String cellSpecifyDs = specifyDs;
            if (StringUtils.isBlank(designCell.getDatasource())){
                cellSpecifyDs=null;
            }
            PWDataGridCell widgetCell = widgetRow.getCell(startIndex);
            String statType = designCell.getStatType();
            importElementCommon(designCell, widgetCell);

            widgetCell.setMergeSummary(designCell.isMergeSummary());
            String ds = designCell.getDatasource();
            widgetCell.setDatasource(ds);
            widgetCell.setBindField(designCell.getBindField());
            R1PText_D2W.dTextProp2W(widgetCell, designCell);
            // If the copied text settings turn on auto height for a cell, the whole row takes it.
            if (widgetCell.isAdjustHeight()){
                widgetRow.setAdjustHeight(Boolean.TRUE);
            }

            widgetCell.setAnchor(designCell.isAnchor());
            widgetCell.setLinkUrl(designCell.getLinkUrl());
            widgetCell.setLinkDs(designCell.getLinkDs());
            widgetCell.setLinkDsType(designCell.getLinkDsType());
            widgetCell.setLinkField(designCell.getLinkFiled());

            if ((designCell.getChildren() != null) && (designCell.getChildren().size() > 0)) {
                importChildren(designCell, widgetCell);
            } else {
                String datasource = cellSpecifyDs;
                if(StringUtils.isBlank(datasource)){
                    datasource = designCell.getDatasource();
                }
                widgetCell.setDatasource(datasource);

                // Example: datasource "bill", field "amount", stat "pageSum" gives
                // CellValueStat("amount") with code 6, so the row shows on every page. In a sub
                // grid the code is always 1 (sum).
                if (StringUtils.isNotBlank(datasource)) {
                    if (StringUtils.isNotBlank(statType)) {
                        CellValueStat cellValue = new CellValueStat(designCell.getBindField());
                        widgetCell.setCellValue(cellValue);
                        if (dataGrid.isSubGrid()){
                            cellValue.setStatType(1);
                        }else {
                            cellValue.setStatType(loadStatType(statType));
                        }
                        // 6: 页合计
                        if(cellValue.getStatType() == 6) {
                            widgetRow.setDisplayEveryPage(Boolean.TRUE);
                        }
                    } else {
                        widgetCell.setCellValue(new CellValueField(designCell.getBindField()));
                    }
                } else if(StringUtils.isNotBlank(statType) && widgetCell.getCellValue() instanceof CellValueStat
                        && widgetCell.getFormulaData()!= null
                        && ("Number".equals(widgetCell.getTextFormat()) || "Amount".equals(widgetCell.getTextFormat()))){
                    CellValueStat cellValue = new CellValueStat(designCell.getBindField());
                    widgetCell.setCellValue(cellValue);
                    cellValue.setStatType(loadStatType(statType));
                    widgetCell.setFormulaStatType(1);
                }else {
                    // With no datasource, the bind field text itself becomes the displayed text.
                    widgetCell.setCellValue(new CellValueText(designCell.getBindField()));
                }
            }

            // 判断是否合并打印
            if(ExecuteContext.get().getHasMergePrintDsMap()
                    .getOrDefault(ExecuteContext.get().getTplKey(), new HashSet<String>(0)).contains(dataGrid.getDatasource())
                    && (designRow instanceof DataGridDetailRow
                    || designRow instanceof DataGridNormalRow || designRow instanceof DataGridGroupRow)){

                // The call returns at once when the grid's own datasource is the form's main one.
                mergePrintChangeCellDataSource(widgetRow, dataGrid.getDatasource(), widgetCell);

            }

            // Keeps the widget column in step with the design cell index.
            startIndex++;
        }
    }

    /**
     * Copies one design cell's look onto widget columns from startIndex up to endIndex, excluding
     * endIndex; no cell value is set.
     */
    private void importEmptyCell(DataGridCell designCell, AbstractPWDataGridRow widgetRow, int startIndex, int endIndex) {
        for (int j = startIndex; j < endIndex; j++) {
            PWDataGridCell widgetCell = widgetRow.getCell(j);
            importElementCommon(designCell, widgetCell);
            R1PText_D2W.dTextProp2W(widgetCell, designCell);
        }
    }

    /**
     * 只操作 合并打印的 主表数据
     */
    static void mergePrintChangeCellDataSource(AbstractPWDataGridRow row, String gridDataSource, AbstractPWGridCell widgetCell){
        // A grid bound to the main datasource needs no rebinding. Example: form id "bill", grid
        // "entry", cell datasource "bill" and field "amount" become "entry" and
        // "MERGE_PREFIX_amount".
        if(checkIsMainDataSource(gridDataSource)) {
            return;
        }
        // For cells with children, each field child is handled on its own; other child types are
        // skipped.
        if ((widgetCell.getChildren() != null) && (widgetCell.getChildren().size() > 0)) {
            List<IPrintWidget> widgetCellChildren = widgetCell.getChildren();
            for (Object child : widgetCellChildren){
                if (!(child instanceof AbstractPrintWidgetField)){
                    continue;
                }
                AbstractPrintWidgetField datasourceSupport = (AbstractPrintWidgetField) child;
                if (checkIsMainDataSource(datasourceSupport.getDatasource())){
                    datasourceSupport.setDatasource(gridDataSource);
                    String bindField = datasourceSupport.getBindField();
                    if (StringUtils.isNotBlank(bindField)){
                        String mergeHeadField = getMergeHeadField(bindField);
                        datasourceSupport.setBindField(mergeHeadField);
                        setNewMergeOrGroupByField(row,bindField,mergeHeadField);
                    }
                }
                if (datasourceSupport instanceof IFxSupport){
                    // The child's current datasource is passed, which is now the grid's if it was
                    // just rebound, so formula rewriting only happens for children with a blank
                    // datasource.
                    changeFormulaDataSource(gridDataSource, datasourceSupport.getDatasource(), (IFxSupport) datasourceSupport);
                }
            }
        }else {
            String datasource = widgetCell.getDatasource();
            if (checkIsMainDataSource(datasource)){
                widgetCell.setDatasource(gridDataSource);
                String bindField = widgetCell.getBindField();
                if (StringUtils.isNotBlank(bindField)){
                    String mergeHeadField = getMergeHeadField(bindField);
                    widgetCell.setBindField(mergeHeadField);
                    // A statistic keeps its type and only its field is renamed; any other value
                    // becomes a bound field on the new name.
                    if (widgetCell.getCellValue() instanceof CellValueStat){
                        ((CellValueStat) widgetCell.getCellValue()).setField(mergeHeadField);
                    }else {
                        widgetCell.setCellValue(new CellValueField(mergeHeadField));
                    }
                    setNewMergeOrGroupByField(row,bindField,mergeHeadField);
                }
            }
            // The original datasource is passed, so formula entries are rewritten only when the
            // cell itself had none.
            changeFormulaDataSource(gridDataSource,datasource,widgetCell);
        }
    }

    /**
     * Only detail rows carry merge settings; other row kinds are left unchanged.
     */
    private static void setNewMergeOrGroupByField(AbstractPWDataGridRow row, String bindField, String mergeHeadField) {
        // 合并打印 mergeSumField;mergeByField
        if(row instanceof PWDetailRow){
            PWDetailRow detailRow = (PWDetailRow) row;
            String mergeByField = detailRow.getMergeByField();
            // The substring test is only a quick filter; fields are matched exactly after
            // splitting on ";". Example: "org;amount;amountx" with "amount" gives
            // "org;MERGE_PREFIX_amount;amountx".
            if (StringUtils.isNotBlank(mergeByField) && mergeByField.contains(bindField)){
                String[] split = mergeByField.split(";");
                List<String> newMergeByFields = new ArrayList<>(10);
                for (String field : split) {
                    if (String.valueOf(field).equals(bindField)){
                        newMergeByFields.add(mergeHeadField);
                    }else {
                        newMergeByFields.add(field);
                    }
                }
                String newMergeByField = StringUtils.join(newMergeByFields.toArray(), ";");
                detailRow.setMergeByField(newMergeByField);
            }
            List<String> mergeSumFields;
            // Matching summary fields are replaced in the list returned by the getter, not in a
            // new list.
            if ((mergeSumFields = detailRow.getMergeSummaryField()) != null){
                for (int i = 0; i < mergeSumFields.size(); i++) {
                    String mergeSumField = mergeSumFields.get(i);
                    if (StringUtils.equals(mergeSumField,bindField)){
                        mergeSumFields.set(i,getMergeHeadField(mergeSumField));
                    }
                }
            }
        }
    }

    private static void changeFormulaDataSource(String gridDataSource, String datasource, IFxSupport datasourceSupport) {
        List<Object> cellFormulaData = ((IFxSupport) datasourceSupport).getFormulaData();
        // 数据源和 数据源字段 在其他对象公式里，无法判断数据源
        if (StringUtils.isBlank(datasource) && !CollectionUtils.isEmpty(cellFormulaData)){
            List<Object> formulaData = cellFormulaData;
            for (Object formulaDatum : formulaData) {
                if (!(formulaDatum instanceof Map)){
                    continue;
                }
                Map formulaMap = (Map) formulaDatum;
                String ds = (String) formulaMap.get("dataSource");
                if (checkIsMainDataSource(ds)){
                    Object bindField = formulaMap.get("bindField");
                    if (StringUtils.isNotBlank(bindField)){
                        String mergeHeadField = getMergeHeadField(String.valueOf(bindField));
                        formulaMap.put("dataSource",gridDataSource);
                        formulaMap.put("bindField",mergeHeadField);
                    }
                }
            }
        }
    }

    private static boolean checkIsMainDataSource(String dataSource) {
        // The main datasource is the form id of the current execute context; a blank name never
        // counts as main.
        return StringUtils.isNotBlank(dataSource) && dataSource.equals(ExecuteContext.get().getFormId());
    }

    /**
     * Codes: sum 1, avg 2, max 3, min 4, count 5, pageSum 6, allSum 7, groupSum 18; anything else
     * gives 0.
     */
    static int loadStatType(String statType) {
        if (StringUtil.equalsIgnoreCase(STAT_SUM, statType)) {
            return 1;
        }
        if (StringUtil.equalsIgnoreCase(STAT_PAGE_SUM, statType)) {
            return 6;
        }
        if (StringUtil.equalsIgnoreCase(STAT_AVG, statType)) {
            return 2;
        }
        if (StringUtil.equalsIgnoreCase(STAT_MAX, statType)) {
            return 3;
        }
        if (StringUtil.equalsIgnoreCase(STAT_ALL_SUM, statType)) {
            return 7;
        }
        if (StringUtil.equalsIgnoreCase(STAT_MIN, statType)) {
            return 4;
        }
        if (StringUtil.equalsIgnoreCase(STAT_COUNT, statType)) {
            return 5;
        }
        if (StringUtil.equalsIgnoreCase(STAT_GROUP_SUM, statType)) {
            return 18;
        }
        return 0;
    }
}
