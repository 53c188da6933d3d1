/*
 * Converts a designer LayoutGrid into a PWLayoutGrid print widget. It copies the grid-level paging
 * and border settings, adds one widget column per design column and one widget row per design row,
 * then fills each row's cells with binding, text formatting, link settings and a cell value. Merge
 * blocks are applied last, because they address cells by row and column index and so need every
 * row to exist. Subclasses can adjust each cell through the mergePrintChangeCellDataSource hook,
 * which runs after that cell's value is set.
 */
package kd.bos.print.core.execute.importer.impl;

import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.core.execute.importer.AR1PNode_D2W;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.designer.grid.AbstractColumn;
import kd.bos.print.core.model.designer.grid.AbstractRow;
import kd.bos.print.core.model.designer.grid.MergeBlock;
import kd.bos.print.core.model.designer.grid.layoutgrid.LayoutGrid;
import kd.bos.print.core.model.designer.grid.layoutgrid.LayoutGridCell;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.grid.AbstractPWGridCell;
import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.model.widget.grid.MergeType;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueField;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueStat;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueText;
import kd.bos.print.core.model.widget.grid.layoutgrid.PWLayoutGrid;
import kd.bos.print.core.model.widget.grid.layoutgrid.PWLayoutGridCell;
import kd.bos.print.core.model.widget.grid.layoutgrid.PWLayoutGridColumn;

public class R1PLayoutGrid_D2W extends AR1PNode_D2W {

    @Override
    protected IPrintWidget createWidget(IReportObject node) {
        return new PWLayoutGrid();
    }

    /**
     * A single static instance is shared by every covered cell in every merged block of every grid
     * this class imports.
     */
    private static CellValueText emptyValueText = new CellValueText("");

    @Override
    protected void importSpecial(IReportObject design, IPrintWidget widget) {
        LayoutGrid designGrid = (LayoutGrid)design;
        PWLayoutGrid widgetGrid = (PWLayoutGrid)widget;

        widgetGrid.setGridBorderType(designGrid.getBorderType());
        widgetGrid.setWholeRowPage(designGrid.isWholeRowPage());
        widgetGrid.setWholeGridPage(designGrid.isWholeGridPage());
        // Whole-grid paging also switches on the temporary whole-row flag.
        if (widgetGrid.isWholeGridPage())
            widgetGrid.setTempWholeRowPage(true);
        widgetGrid.setNotBlankRow(designGrid.isNotBlankRow());

        int lc = designGrid.getColumnsCount();
        for (int j = 0; j < lc; j++) {
            AbstractColumn designCol = designGrid.getColumn(j);
            PWLayoutGridColumn widgetCol = widgetGrid.addColumn();
            this.importElementCommon(designCol, widgetCol);
            widgetCol.setWidth(designCol.getWidthLom());
        }

        int rc = designGrid.getRowsCount();
        for (int i = 0; i < rc; i++) {
            AbstractRow designRow = designGrid.getRow(i);
            AbstractPWGridRow widgetRow = widgetGrid.addRow(1);
            this.importElementCommon(designRow, widgetRow);

            widgetRow.setHeight(designRow.getHeightLom());
            // Set from the grid before the cells are imported, so importCell can only turn
            // adjust-height on for the row, never off.
            widgetRow.setAdjustHeight(designGrid.isAutoAdjustHeight());
            importCell(design, designRow, widgetRow);
        }

        // 合并单元格
        Map<String, MergeBlock> mergeBlocks = widgetGrid.getMergeBlocks();
        // The design blocks are copied into the widget's own map, and the loop below walks that
        // map, so entries already present in the widget map are processed as well.
        mergeBlocks.putAll(designGrid.getMergeBlocks());

        for (java.util.Map.Entry<String, MergeBlock> entry : mergeBlocks.entrySet()) {
            MergeBlock block = entry.getValue();
            int columnStart = block.getLeft();
            int colunmEnd = block.getRight();
            int rowStart = block.getTop();
            int rowEnd = block.getBottom();
            // Bounds are inclusive. A block with left 1, right 2, top 0, bottom 1 covers four
            // cells: (0,1) becomes Merged, while (0,2), (1,1) and (1,2) become BeMerged with empty
            // text. Every index must fall inside the rows and columns built above.
            for (int rowIndex = rowStart; rowIndex <= rowEnd; rowIndex++) {
                for (int colIndex = columnStart; colIndex <= colunmEnd; colIndex++) {
                    PWLayoutGridCell cell = ((PWLayoutGridCell)widgetGrid.getRow(rowIndex).getCell(colIndex));
                    if (rowIndex == rowStart && colIndex == columnStart) {
                        // 合并区域左上角单元格
                        cell.setMergeType(MergeType.Merged);
                    } else {
                        // 其它单元格
                        cell.setMergeType(MergeType.BeMerged);
                        cell.setCellValue(emptyValueText);
                        // Covered cells take the style object of the block's top-left cell.
                        cell.setStyle(widgetGrid.getRow(rowStart).getCell(columnStart).getStyle());
                    }
                    cell.setMergeBlock(block);
                }
            }
        }
    }

    /**
     * Cells are matched to design cells by position j, so the widget row must already hold at
     * least as many cells as the design row.
     */
    private void importCell(IReportObject design, AbstractRow designRow, AbstractPWGridRow widgetRow) {
        int lc = designRow.getCellCount();
        for (int j = 0; j < lc; j++) {
            LayoutGridCell designCell = (LayoutGridCell)designRow.getCell(j);
            AbstractPWGridCell widgetCell = (AbstractPWGridCell)widgetRow.getCell(j);
            this.importElementCommon(designCell, widgetCell);
            String ds = designCell.getDatasource();
            widgetCell.setDatasource(ds);
            widgetCell.setBindField(designCell.getBindField());

            // This can already set a CellValueStat, because the bind field is set just above; the
            // no-datasource branch below checks for that value.
            R1PText_D2W.dTextProp2W(widgetCell, designCell);

            // One adjusting cell makes its whole row adjust height.
            if (widgetCell.isAdjustHeight()) {
                widgetRow.setAdjustHeight(true);
            }
            widgetCell.setAnchor(designCell.isAnchor());

            widgetCell.setLinkUrl(designCell.getLinkUrl());
            widgetCell.setLinkDs(designCell.getLinkDs());
            widgetCell.setLinkDsType(designCell.getLinkDsType());
            widgetCell.setLinkField(designCell.getLinkFiled());

            if (designCell.getChildren() != null && designCell.getChildren().size() > 0) {
                // A cell with children keeps whatever value dTextProp2W gave it and imports its
                // children instead of getting a value here.
                this.importChildren(designCell, widgetCell);
            } else {
                String datasource = designCell.getDatasource();
                widgetCell.setDatasource(datasource);
                String statType = designCell.getStatType();
                if (StringUtils.isNotBlank(datasource)) {
                    int statTypeValue;
                    // A non-zero stat type means a statistic. With a data source, such a cell gets
                    // a CellValueStat over its bind field; otherwise it gets a plain
                    // CellValueField.
                    if ((statTypeValue = R1PDataGrid_D2W.loadStatType(statType)) != 0) {
                        CellValueStat cellValue = new CellValueStat(designCell.getBindField());
                        cellValue.setStatType(statTypeValue);
                        widgetCell.setCellValue(cellValue);
                    } else {
                        widgetCell.setCellValue(new CellValueField(designCell.getBindField()));
                    }
                } else {
                    // Without a data source, a statistic is kept only if dTextProp2W already
                    // produced one, formula data exists and the text format is Number or Amount.
                    // In that case a fresh stat value replaces it and the formula stat type is set
                    // to 1; every other cell shows its bind field as literal text.
                    if (widgetCell.getCellValue() instanceof CellValueStat && widgetCell.getFormulaData() != null
                        && ("Number".equals(widgetCell.getTextFormat()) || "Amount".equals(widgetCell.getTextFormat()))) {
                        CellValueStat cellValue = new CellValueStat(designCell.getBindField());
                        widgetCell.setCellValue(cellValue);
                        cellValue.setStatType(R1PDataGrid_D2W.loadStatType(statType));
                        widgetCell.setFormulaStatType(1);
                    } else {
                        widgetCell.setCellValue(new CellValueText(designCell.getBindField()));
                    }
                }
            }
            mergePrintChangeCellDataSource(design, widgetCell);
        }
    }

    /**
     * Empty hook, called once for every imported cell; subclasses override it to change the cell's
     * data source.
     */
    protected void mergePrintChangeCellDataSource(IReportObject design, AbstractPWGridCell widgetCell) {

    }

}
