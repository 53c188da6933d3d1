/*
 * Wraps a grid widget for a script event fired before the grid is output, so a handler can measure
 * the grid against its container, add or remove rows and columns, and rebuild merged cell blocks.
 * Structural edits go straight to the widget. When the caller passes isReMerge, calcMerge first
 * shifts every stored MergeBlock to the new indexes, and reMerge then applies each block again
 * through addMerge. Inserting or deleting at the last column or row also copies or clears the
 * right or bottom border, so the grid edge keeps its outline. Script access to cells and rows goes
 * through a PWGridBo built once in the constructor.
 */
package kd.bos.print.core.plugin.event;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.db.DB;
import kd.bos.exception.KDBizException;
import kd.bos.print.core.ctrl.kdf.util.style.LineStyle;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.exception.PrintException;
import kd.bos.print.core.model.designer.grid.MergeBlock;
import kd.bos.print.core.model.widget.grid.AbstractPWGrid;
import kd.bos.print.core.model.widget.grid.AbstractPWGridCell;
import kd.bos.print.core.model.widget.grid.AbstractPWGridColumn;
import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.model.widget.grid.MergeType;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;
import kd.bos.print.core.model.widget.grid.datagrid.PWDetailRow;
import kd.bos.print.core.plugin.event.bo.PWGridBo;
import kd.bos.print.core.plugin.event.bo.PWGridCellBo;
import kd.bos.print.core.plugin.event.bo.PWGridRowBo;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class BeforeOutputGridEvent extends BeforeOutputWidgetEvent<AbstractPWGrid> {

    /**
     * Built once from the widget in the constructor; getGrid, getCell, getRowCell and getColCell
     * all read through it.
     */
    private PWGridBo gridBo;

    @ScriptDeprecated
    public BeforeOutputGridEvent(AbstractPWGrid widget) {
        super(widget);
        this.gridBo = new PWGridBo(widget);
    }

    public PWGridBo getGrid() {
        return this.gridBo;
    }

    @Override
    public String getWidgetKey() {
        return this.widget.getKey();
    }

    /**
     * 获取表格与容器右间距:容器宽度 - 表格x坐标 - 表格宽度
     *
     * @return int 右间距
     */
    public int getRightSpace() {
        if (this.widget == null) return -1;
        Rectangle rectangle = this.widget.getRectangle();
        int x = rectangle.x;
        int columnCount = this.widget.getColumnCount();
        int widgetWidth = 0;
        // Width is the sum of the column widths; e.g. container 600, x 20 and columns of 100 and
        // 150 give 600 - 20 - 250 = 330.
        for (int i = 0; i < columnCount; i++) {
            widgetWidth += this.widget.getColumn(i).getWidth();
        }
        int containerWidth = this.widget.getContext().getContainerWidth();
        int rightSpace = containerWidth - x - widgetWidth;
        return rightSpace;
    }


    /**
     * 获取表格与容器底间距:容器高度 - 表格y坐标 - 表格高度
     *
     * @return int 底间距
     */
    public int getButtomSpace() {
        if (this.widget == null) return -1;
        Rectangle rectangle = this.widget.getRectangle();
        int y = rectangle.y;
        int rowsCount = this.widget.getRowsCount();
        int widgetHeight = 0;
        // Height is the sum of the row heights; e.g. container 800, y 50 and rows of 30, 30 and 40
        // give 800 - 50 - 100 = 650, and a negative result means the rows run past the container.
        for (int i = 0; i < rowsCount; i++) {
            widgetHeight += this.widget.getRow(i).getHeight();
        }
        int containerHeight = this.widget.getContext().getContainerHeight();
        int buttomSpace = containerHeight - y - widgetHeight;
        return buttomSpace;
    }

    /**
     * 在表格末尾增加一列，默认不重新计算合并块合并范围
     *
     * @param colWidth
     * @return List<PWGridCellBo> 返回新增列所有单元格BO信息
     */
    public List<PWGridCellBo> addColumn(int colWidth) {
        // Passes the current column count as the index, which insertColumn accepts as the one
        // position past the end.
        int columnCount = this.widget.getColumnCount();
        return insertColumn(columnCount, colWidth);
    }

    /**
     * @param index    插入列索引
     * @param colWidth 列宽
     * @return List<PWGridCellBo> 返回插入列所有单元格BO信息
     */
    public List<PWGridCellBo> insertColumn(int index, int colWidth) {
        return insertColumn(index, colWidth, false);
    }

    /**
     * @param index      插入列索引
     * @param colWidth   列宽
     * @param isReMerge  插入后是否重新计算合并块范围和渲染合并效果:true
     *                   重新计算合并块范围和渲染，false不重新计算合并块范围也不重新合并渲染
     * @return List<PWGridCellBo> 返回插入列所有单元格BO信息
     */
    public List<PWGridCellBo> insertColumn(int index, int colWidth, boolean isReMerge) {
        int colunmCount = this.widget.getColumnCount();
        // index may equal the column count, which appends, but may not exceed it.
        if (index > colunmCount || index < 0) {
            throw new PrintException("3", "index over exception,columnCount=" + colunmCount);
        }
        AbstractPWGridColumn pwGridColumn =this.widget.insertColumn(index);
        pwGridColumn.setWidth(colWidth);
        pwGridColumn.setPrintable(true);

        int rowsCount = this.widget.getRowsCount();
        // Read again after the insert, so isLastColumn is true exactly when the new column became
        // the rightmost one.
        colunmCount = this.widget.getColumnCount();
        boolean isLastColumn = false;
        if (index == (colunmCount - 1)) {
            isLastColumn = true;
        }
        List<PWGridCellBo> cellBOList = new ArrayList<PWGridCellBo>(rowsCount);
        for (int i = 0; i < rowsCount; i++) {
            AbstractPWGridCell cell = this.widget.getRow(i).getCell(index);
            // An appended cell copies the style of its left neighbour; any other new cell copies
            // its right neighbour, which is the column that was at index before the insert.
            AbstractPWGridCell referCell = this.widget.getRow(i).getCell(isLastColumn?index-1:index+1);
            cell.setStyle(referCell.getStyle());
            cell.setPrintable(true);
            //尾列时同步添加时，区别处理右边线
            if(isLastColumn){
                StyleAttributes newAttribute = referCell.getStyle().getNewAttribute();
                newAttribute.setBorderLineStyle(Styles.Position.RIGHT, LineStyle.NULL_LINE);
                referCell.setStyle(Styles.getStyle(newAttribute));
            }
            cellBOList.add(new PWGridCellBo(cell));
        }
        //重新计算合并块
        if (isReMerge) {
            // Shifts blocks to the right of the insert. For a block over columns 2..4, inserting
            // at 3 widens it to 2..5, inserting at 2 or earlier moves it to 3..5, and inserting at
            // 5 leaves it unchanged.
            calcMerge(mb -> {
                int left = mb.getLeft();
                int right = mb.getRight();
                if (index > mb.getLeft() && index <= mb.getRight()) {
                    right++;
                } else if (index <= mb.getLeft()) {
                    left++;
                    right++;
                }
                return MergeBlock.create(left, right, mb.getTop(), mb.getBottom());
            });

            this.reMerge();
        }
        return cellBOList;
    }

    /**
     * Applies the mapping to every stored block, then empties the widget's map and refills it
     * keyed "top_left", the same key addMerge uses. If two mapped blocks share a top-left corner,
     * the later one replaces the earlier.
     */
    private void calcMerge(Function<MergeBlock,MergeBlock> biFunction) {
        Map<String, MergeBlock> mergeBlocks = this.widget.getMergeBlocks();
        List<MergeBlock> newMergeBlocks = new ArrayList<MergeBlock>(mergeBlocks.size());
        for (MergeBlock mergeBlock : mergeBlocks.values()) {
            newMergeBlocks.add(biFunction.apply(mergeBlock));
        }
        // The new blocks are collected first because their keys change with the indexes, so
        // entries cannot be rewritten in place while the map is being iterated.
        mergeBlocks.clear();
        for(MergeBlock block:newMergeBlocks){
            String key = block.getTop() + "_" + block.getLeft();
            mergeBlocks.put(key, block);
        }
    }

    /**
     * 删除列，不重新计算合并块范围和渲染
     *
     * @param colIndex 列索引，列依次是从左到右
     */
    public void delColumn(int colIndex) {
        delColumn(colIndex, false);
    }

    /**
     * @param colIndex  列索引，列依次是从左到右
     * @param isReMerge 是否重新计算合并块范围和渲染合并
     * true，计算合并块范围并渲染合并
     * false，不计算合并块范围也不渲染合并
     */
    public void delColumn(int colIndex, boolean isReMerge) {
        int columnCount = this.widget.getColumnCount();
        // At least one column must remain.
        if (columnCount == 1) {
            throw new PrintException("-1", "Grid is only one Column,Not support to delete.");
        }
        //删除尾列时，判断与左侧单元格边线是否一致，不一致时需要修改左侧单元格边线，否则丢失边线
        if(colIndex == columnCount - 1){
            int rowsCount = this.widget.getRowsCount();
            for (int i = 0; i < rowsCount; i++) {
                AbstractPWGridCell targetCell = this.widget.getRow(i).getCell(colIndex - 1);
                AbstractPWGridCell referCell = this.widget.getRow(i).getCell(colIndex);
                if(targetCell!=null&&referCell!=null){
                    LineStyle tarRBorderStyle = targetCell.getStyle().getBorderLineStyle(Styles.Position.RIGHT);
                    LineStyle refRBorderStyle = referCell.getStyle().getBorderLineStyle(Styles.Position.RIGHT);
                    if(tarRBorderStyle==LineStyle.NULL_LINE){
                        if(refRBorderStyle!=LineStyle.NULL_LINE){
                            StyleAttributes newAttribute = targetCell.getStyle().getNewAttribute();
                            newAttribute.setBorderLineStyle(Styles.Position.RIGHT,refRBorderStyle);
                            targetCell.setStyle(Styles.getStyle(newAttribute));
                        }
                    }
                }
            }
        }

        if (isReMerge) {
            // Runs before the widget deletion, so the shift is computed on the old indexes. A
            // block over columns 2..4 becomes 2..3 when column 2, 3 or 4 is deleted, and 1..3 when
            // column 1 is deleted.
            calcMerge(mb -> {
                int left = mb.getLeft();
                int right = mb.getRight();
                if (colIndex >= mb.getLeft() && colIndex <= mb.getRight()) {
                    right--;
                } else if (colIndex < mb.getLeft()) {
                    left--;
                    right--;
                }
                return MergeBlock.create(left, right, mb.getTop(), mb.getBottom());
            });
        }
        this.widget.delColumn(colIndex);

        if (isReMerge) {
            // Merges are applied only after the column is gone, so the shifted blocks address the
            // new layout.
            this.reMerge();
        }
    }

    /**
     * 重新计算合并块范围后，重新执行合并块的合并效果
     */
    private void reMerge() {
        // Applies every stored block again, which sets merge types, block references and edge
        // borders on the cells at their new positions.
        try {
            Map<String, MergeBlock> mergeBlocks = this.widget.getMergeBlocks();
            for (MergeBlock mergeBlock : mergeBlocks.values()) {
                this.addMerge(mergeBlock);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 删除多个列 ,不会重新计算合并块范围和渲染合并效果
     *
     * @param colIndexs 列索引集合
     */
    public void delColumns(List<Integer> colIndexs) {
        if(colIndexs==null||colIndexs.isEmpty()){
            return;
        }
        //去重，倒序排序
        colIndexs = colIndexs.stream().distinct().sorted(Comparator.reverseOrder()).collect(Collectors.toList());

        int columnCount = this.widget.getColumnCount();
        if (columnCount == 1) {
            throw new PrintException("-1", "Grid is only one Column,Not support to delete.");
        }
        // Counted after duplicates are removed, so at least one column always survives.
        if (colIndexs.size() >= columnCount) {
            throw new PrintException("-1", "Grid is can not delete all column.");
        }
        int lastCol = columnCount - 1;
        boolean containLasCol = colIndexs.contains(lastCol);
        // Columns other than the last are removed directly on the widget, with no border copy and
        // no merge recalculation; the last column is held back.
        for (Integer colIndex : colIndexs) {
            if(colIndex.intValue()==lastCol){
                continue;
            }
            this.widget.delColumn(colIndex);
        }
        if(containLasCol){
            // The original last column is deleted last, through delColumn, so its right border
            // passes to the new rightmost column. After the earlier deletions its index is the
            // current count minus one.
            this.delColumn(this.widget.getColumnCount()-1);
        }
    }

    /**
     * 新增行至表格末尾（不重新计算合并块范围和渲染）
     *
     * @param rowHeight
     * @return List<PWGridCellBo>
     */
    public List<PWGridCellBo> addRow(int rowHeight) {
        PWGridRowBo pwGridRowBo = addGridRow(rowHeight);
        return pwGridRowBo.getRowCell();
    }

    /**
     * 新增行至表格末尾（不重新计算合并块范围和渲染）
     *
     * @param rowHeight
     * @return PWGridRowBo 返回新增行BO信息
     */
    public PWGridRowBo addGridRow(int rowHeight) {
        // Passes the row count as the index, the one position past the end that insertGridRow
        // accepts.
        int rowIndex = this.widget.getRowsCount();
        return insertGridRow(rowIndex, rowHeight);
    }

    /**
     * 插入行至表格index索引位置（不重新计算合并块范围和渲染）
     *
     * @param index
     * @param rowHeight
     * @return List<PWGridCellBo> 返回插入行所有单元格BO信息
     */
    public List<PWGridCellBo> insertRow(int index, int rowHeight) {
        PWGridRowBo gridRowBo = insertGridRow(index, rowHeight);
        return gridRowBo.getRowCell();
    }

    /**
     * 插入行至表格index索引位置（不重新计算合并块范围和渲染）
     *
     * @param index 插入行索引
     * @param rowHeight
     * @return PWGridRowBo 返回插入行BO信息
     */
    public PWGridRowBo insertGridRow(int index, int rowHeight) {
        return insertGridRow(index, rowHeight, false);
    }

    /**
     * @param index      插入行索引
     * @param rowHeight
     * @param isReMerge  插入后是否重新计算合并块范围和渲染合并效果:true
     *                   重新计算合并块范围和渲染，false不重新计算合并块范围也不重新合并渲染
     * @return PWGridRowBo 返回插入行BO信息
     */
    public PWGridRowBo insertGridRow(int index, int rowHeight, boolean isReMerge) {
        int rowCount = this.widget.getRowsCount();
        // A grid with no rows is rejected because the new row needs an existing row to copy cell
        // styles from.
        if (rowCount <= 0) {
            throw new PrintException("3", "DataGrid Rows is Zero.");
        }
        if (index > rowCount || index < 0) {
            throw new PrintException("3", "index over exception,rowCount=" + rowCount);
        }
        // 获取插入的行索引是否在明细行之后，据此决定插入行的类型
        int detailRowIndex = -1;
        PWDetailRow detailRow = findDetailRow(this.widget);
        if(detailRow!=null){
            detailRowIndex = detailRow.getRowIndex();
        }
        AbstractPWGridRow row =null;
        // Rows inserted after the detail row are created with type argument 3; all others,
        // including rows in grids with no detail row, use 1.
        if(detailRowIndex!=-1&&index>detailRowIndex){
            row = this.widget.insertRow(3, index);
        }else {
            row = this.widget.insertRow(1, index);
        }

        // Each inserted row gets a freshly generated id.
        row.setId(DB.genStringId("noTable")); //生成rowid
        row.setPrintable(true);
        row.setHeight(rowHeight);
        rowCount = this.widget.getRowsCount();
        int cellCount = row.getCellCount();
        AbstractPWGridRow referRow=null;
        // The style source is the row above when appending, and otherwise the row below, which is
        // the row that was at index before the insert. Cells are matched by column position.
        if (index == rowCount - 1) {// 末尾行，取上一行
            referRow = this.widget.getRow(index - 1);
        } else {//非末尾行，取下一行
            referRow = this.widget.getRow(index + 1);
        }
        for (int i = 0; i < cellCount; i++) {
            AbstractPWGridCell cell = row.getCell(i);
            cell.setPrintable(true);
            StyleAttributes newAttribute = referRow.getCell(i).getStyle().getNewAttribute();
            cell.setStyle(Styles.getStyle(newAttribute));
        }

        if (isReMerge) {
            // Applies the same shift as for columns, but to top and bottom. A block over rows 1..3
            // becomes 1..4 for an insert at 2 or 3, becomes 2..4 for an insert at 0 or 1, and is
            // unchanged for an insert at 4.
            calcMerge(mb -> {
                int top = mb.getTop();
                int bottom = mb.getBottom();
                if (index > mb.getTop() && index <= mb.getBottom()) {
                    bottom++;
                } else if (index <= mb.getTop()) {
                    top++;
                    bottom++;
                }
                return MergeBlock.create(mb.getLeft(), mb.getRight(), top, bottom);
            });
            this.reMerge();
        }
        return new PWGridRowBo(row);
    }


    /**
     * 删除行，默认不重新计算合并块范围和渲染合并效果
     *
     * @param rowIndex 行索引，行依次是从上往下
     */
    public void delRow(int rowIndex) {
        this.delRow(rowIndex, false);
    }


    /**
     * @param rowIndex  行索引，行依次是从上往下
     * @param isReMerge 是否重新计算合并块范围和渲染合并:true 重新计算合并块范围和渲染，false不重新计算合并块范围也不重新合并渲染
     */
    public void delRow(int rowIndex, boolean isReMerge) {
        int rowCount = this.widget.getRowsCount();
        int columnCount = this.widget.getColumnCount();

        //删除尾行时，判断与上一行单元格边线是否一致，不一致时需要修改上一行单元格边线，否则丢失边线
        if(rowIndex == rowCount - 1 && rowIndex > 0){
            AbstractPWGridRow referRow = this.widget.getRow(rowIndex);
            AbstractPWGridRow targetRow = this.widget.getRow(rowIndex-1);
            for (int i = 0; i < columnCount; i++) {
                AbstractPWGridCell targetCell = targetRow.getCell(i);
                AbstractPWGridCell referCell = referRow.getCell(i);
                if(targetCell!=null&&referCell!=null){
                    LineStyle tarRBorderStyle = targetCell.getStyle().getBorderLineStyle(Styles.Position.BOTTOM);
                    LineStyle refRBorderStyle = referCell.getStyle().getBorderLineStyle(Styles.Position.BOTTOM);
                    if(tarRBorderStyle==LineStyle.NULL_LINE){
                        if(refRBorderStyle!=LineStyle.NULL_LINE){
                            StyleAttributes newAttribute = targetCell.getStyle().getNewAttribute();
                            newAttribute.setBorderLineStyle(Styles.Position.BOTTOM,refRBorderStyle);
                            targetCell.setStyle(Styles.getStyle(newAttribute));
                        }
                    }
                }
            }
        }
        if (isReMerge) {
            // Shifts blocks using the indexes from before the deletion. A block over rows 2..4
            // becomes 2..3 when row 2, 3 or 4 is deleted, and 1..3 when row 1 is deleted.
            calcMerge(mb -> {
                int top = mb.getTop();
                int bottom = mb.getBottom();
                if (rowIndex >= mb.getTop() && rowIndex <= mb.getBottom()) {
                    bottom--;
                } else if (rowIndex < mb.getTop()) {
                    top--;
                    bottom--;
                }
                return MergeBlock.create(mb.getLeft(), mb.getRight(), top, bottom);
            });
        }
        this.widget.delRow(rowIndex);

        if (isReMerge) {
            this.reMerge();
        }
    }

    /**
     * Returns the widget's merge blocks, keyed "top_left" as written by addMerge and calcMerge.
     */
    public Map<String, MergeBlock> getMergeBlockMap() {
        return this.widget.getMergeBlocks();
    }

    /**
     * Returns the first PWDetailRow from the top, or null. A PWDataGrid always yields null, so
     * insertGridRow then treats every position as lying before the detail row.
     */
    private PWDetailRow findDetailRow(AbstractPWGrid grid) {
        if (!(grid instanceof PWDataGrid)) {
            return null;
        }
        int rowCount = grid.getRowsCount();
        for (int i = 0; i < rowCount; i++) {
            AbstractPWGridRow row = this.widget.getRow(i);
            if (row instanceof PWDetailRow) {
                return (PWDetailRow) row;
            }
        }
        return null;
    }

    /**
     * 添加合并
     *
     * @param mergeBlock 合并信息
     */
    public void addMerge(MergeBlock mergeBlock) {
    	 Map<String, MergeBlock> mergeBlocks = this.widget.getMergeBlocks();
         int columnStart = mergeBlock.getLeft();
         int colunmEnd  = mergeBlock.getRight();
         int rowStart = mergeBlock.getTop();
         int rowEnd = mergeBlock.getBottom();
         // The block is stored before any cell is touched, replacing any block that starts at the
         // same corner.
         mergeBlocks.put(rowStart+"_"+columnStart, mergeBlock);
         int columnCount = this.widget.getColumnCount();
         int rowsCount = this.widget.getRowsCount();
        // Visits every cell in the inclusive range. The top-left cell becomes the Merged anchor,
        // every other cell becomes BeMerged, and each cell records the block.
        for (int rowIndex = rowStart; rowIndex <=rowEnd; rowIndex++) {
            for (int colIndex = columnStart; colIndex <=colunmEnd ; colIndex++) {

            	AbstractPWGridRow row =this.widget.getRow(rowIndex);
            	// 明细行单元格暂时不支持合并
                if(row instanceof PWDetailRow){
                	throw new PrintException("3", "PWDetailRow is unsupport to Merge");
                }
				AbstractPWGridCell cell = row.getCell(colIndex);
                if(cell!=null){
					Style style = cell.getStyle();
					if (rowIndex == rowStart && colIndex == columnStart) {
						cell.setMergeType(MergeType.Merged);
						//补充边线
						StyleAttributes newAttribute = null;
						// When the block reaches the last column and the anchor has no right
						// border, the anchor takes the right border of the block's rightmost cell
						// in the same row, so the merged cell still outlines the grid edge.
						if(colunmEnd == columnCount-1){
							LineStyle borderRLineStyle = style.getBorderLineStyle(Styles.Position.RIGHT);
							if(borderRLineStyle == LineStyle.NULL_LINE){
								newAttribute = style.getNewAttribute();
								newAttribute.setBorderLineStyle(Styles.Position.RIGHT,row.getCell(colunmEnd).getStyle().getBorderLineStyle(Styles.Position.RIGHT));
								cell.setStyle(Styles.getStyle(newAttribute));
							}
							// The bottom edge is checked only when the block also reaches the last
							// column. An anchor with no bottom border then takes the bottom border
							// of the cell in the block's bottom row and first column, and both
							// borders build up in the same newAttribute.
							if(rowEnd == rowsCount-1){
								if(newAttribute==null){
									newAttribute = style.getNewAttribute();
								}
								LineStyle borderBLineStyle = style.getBorderLineStyle(Styles.Position.BOTTOM);
								if(borderBLineStyle == LineStyle.NULL_LINE){
									newAttribute.setBorderLineStyle(Styles.Position.BOTTOM,this.widget.getRow(rowEnd).getCell(columnStart).getStyle().getBorderLineStyle(Styles.Position.BOTTOM));
									cell.setStyle(Styles.getStyle(newAttribute));
								}
							}
						}
					} else {
						cell.setMergeType(MergeType.BeMerged);
					}
					cell.setMergeBlock(mergeBlock);
                }
            }
        }
    }

    /**
     * @param rowIndex 行索引
     * @param colIndex 列索引
     * @return PWGridCellBo 单元格BO提供给脚本访问，方便脚本处理单元格内数据
     */
    public PWGridCellBo getCell(int rowIndex, int colIndex) {
        return gridBo.getCell(rowIndex, colIndex);
    }

    /**
     * @param rowIndex 行索引
     * @return List<PWGridCellBo> 返回某行所有单元格BO信息
     */
    public List<PWGridCellBo> getRowCell(int rowIndex) {
        return gridBo.getRowCell(rowIndex);
    }

    /**
     * @param colIndex 列索引
     * @return List<PWGridCellBo> 返回某列所有单元格BO信息
     */
    public List<PWGridCellBo> getColCell(int colIndex) {
        return gridBo.getColCell(colIndex);
    }

    /**
     * 设置表格所有单元格的行间距
     *
     * @param lineSpace 行间距，倍数(s*单倍行间距）
     * @param type
     */
    @Override
    @ScriptDeprecated
    public void setLineSpace(double lineSpace, final int type) {
        // Values below 1 are rejected. Every cell of every row is then updated through the
        // cell-level setLineSpace inherited from the base event.
        if (lineSpace < 1) {
            throw new KDBizException("lineHeight must > 1");
        }

        int rowCount = this.widget.getRowsCount();
        for (int index = 0; index < rowCount; index++) {
            AbstractPWGridRow row = this.widget.getRow(index);
            int cellCount = row.getCellCount();
            for (int cellIndex = 0; cellIndex < cellCount; cellIndex++) {
                AbstractPWGridCell cell = row.getCell(cellIndex);
                setLineSpace(cell, lineSpace, type);
            }
        }
    }

    /**
     * 设置指定单元格的行间距
     *
     * @param lineSpace 行间距，倍数(s*单倍行间距）
     * @param type
     * @param rowIndex  行索引,依次从上到下计数，[0,rowCount-1]
     * @param colIndex  列索引，依次是从左到右[0,columnCount-1]
     */
    @ScriptDeprecated
    public void setLineSpace(double lineSpace, final int type, int rowIndex, int colIndex) {
        if (lineSpace < 1) {
            throw new KDBizException("lineSpace must > 1");
        }
        int rowCount = this.widget.getRowsCount();
        // rowIndex must lie in [0, rowCount-1], and colIndex is checked against that row's own
        // cell count.
        if (rowIndex >= rowCount || rowIndex < 0) {
            throw new KDBizException(String.format("rowIndex must <%s and >=0",rowCount));
        }
        AbstractPWGridRow row = this.widget.getRow(rowIndex);
        int cellCount = row.getCellCount();
        if (colIndex >= cellCount) {
            throw new KDBizException(String.format("colIndex must <%s and>=0",cellCount));
        }
        AbstractPWGridCell cell = row.getCell(colIndex);
        setLineSpace(cell, lineSpace, type);
    }

}
