/*
 * Gives plugins access to a grid widget after its output rows are built, so they can measure free
 * width, merge cells and restyle rows, columns or borders in the output. A PWGridBo wrapper is
 * made once in the constructor and returned by getGrid, while the other methods work directly on
 * widget.getOutputRows(). addMerge leaves null entries in the rows for the cells it absorbs, and
 * the style and border methods skip null cells, so styling after a merge touches only the
 * surviving anchor cell.
 */
package kd.bos.print.core.plugin.event;

import java.awt.Rectangle;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import kd.bos.print.core.ctrl.kdf.util.style.LineStyle;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.model.designer.grid.MergeBlock;
import kd.bos.print.core.model.widget.StyleKey;
import kd.bos.print.core.model.widget.grid.AbstractPWGrid;
import kd.bos.print.core.model.widget.grid.AbstractPWGridCell;
import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.plugin.event.bo.PWGridBo;
import kd.bos.print.core.plugin.event.bo.PWGridCellBo;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

import org.apache.commons.lang3.StringUtils;

@SdkPublic
public class AfterOutputGridEvent extends AfterOutputWidgetEvent<AbstractPWGrid> {

	private PWGridBo gridBo;

	@ScriptDeprecated
	public AfterOutputGridEvent(AbstractPWGrid widget) {
		super(widget);
		// The wrapper is built once from the widget given here, and later calls to getGrid return
		// this same instance.
		gridBo = new PWGridBo(widget);

	}

	/**
	 * <div dir='rtl'>
	 * 获取当前打印的表格控件<br>
	 * 该方法已过期，请使用{@link #getGrid()}
	 * </div>
	 * 
	 * @return 返回打印的表格控件
	 */
	@Deprecated
	@ScriptDeprecated
	public AbstractPWGrid getWidget() {
		return (AbstractPWGrid) widget;
	}

	/**
	 * 获取当前打印的表格控件
	 * 
	 * @return {@link kd.bos.print.core.plugin.event.bo.PWGridBo}
	 */
	public PWGridBo getGrid() {
		return gridBo;
	}

	/**
	 * <div dir='rtl'> 获取右侧剩余空间<br>
	 * 如果获取的剩余空间足够，则可根据需要进行扩展<br>
	 * 例如：扩展列宽<br>
	 * 
	 * @return 空间宽度
	 */
	public int getRightSpace() {
		// -1 stands for no widget; otherwise the result is not clamped and goes negative when the
		// columns are wider than the space to the right of the grid's left edge.
		if (widget == null) {
			return -1;
		}
		Rectangle rectangle = widget.getRectangle();
		int x = rectangle.x;
		int columnCount = widget.getColumnCount();
		int widgetWidth = 0;
		for (int i = 0; i < columnCount; i++) {
			widgetWidth += widget.getColumn(i).getWidth();
		}
		// Free space is the container width minus the grid's left offset minus the summed column
		// widths; for example, container 800, x 50 and columns 200 and 300 give 800 - 50 - 500 =
		// 250.
		int containerWidth = widget.getContext().getContainerWidth();
		int rightSpace = containerWidth - x - widgetWidth;
		return rightSpace;
	}

	/**
	 * <div dir='rtl'> 单元格合并<br>
	 * 不会改变源数据，只影响输出
	 * 
	 * @param mergeBlock
	 *            {@link kd.bos.print.core.model.designer.grid.MergeBlock}
	 * @return {@link kd.bos.print.core.plugin.event.bo.PWGridCellBo}
	 */
	public PWGridCellBo addMerge(MergeBlock mergeBlock) {
		return addMerge(mergeBlock, null);
	}

	/**
	 * 合并表格
	 * 
	 * @param mergeBlock
	 *            合并区域{@link kd.bos.print.core.model.designer.grid.MergeBlock}
	 * @param mergeValue
	 *            合并成一个单元格后显示的文本
	 * @return 被合并成的那个单元
	 */
	public PWGridCellBo addMerge(MergeBlock mergeBlock, String mergeValue) {
		// Block bounds are inclusive on both ends, so left 0 and right 1 span two columns, and top
		// and bottom index into the output rows.
		int columnStart = mergeBlock.getLeft();
		int colunmEnd = mergeBlock.getRight();
		int rowStart = mergeBlock.getTop();
		int rowEnd = mergeBlock.getBottom();
		List<AbstractPWGridRow> outputRows = widget.getOutputRows();

		int columnCount = widget.getColumnCount();
		int rowCount = outputRows.size();

		int rowHeight = 0;
		int columnWidth = 0;
		// Height is summed over every row in the block, but width is summed only while handling
		// the first row; for example, rows 20 and 30 high with cells 100 and 80 wide give a 180 by
		// 50 merged cell.
		for (int rowIndex = rowStart; rowIndex <= rowEnd; rowIndex++) {
			rowHeight += outputRows.get(rowIndex).getHeight();
			for (int colIndex = columnStart; colIndex <= colunmEnd; colIndex++) {
				AbstractPWGridCell cell = outputRows.get(rowStart).getCell(colIndex);

				if (rowIndex == rowStart) {
					columnWidth += cell.getRectangle().width;
				}
				// Only the top-left anchor cell keeps its place. When the block reaches the grid's
				// last column or last output row and the anchor has no right or bottom border, the
				// anchor borrows that border from the outer edge.
				if (rowIndex == rowStart && colIndex == columnStart) {
					// 判断右边框和下边框是否为空
					Style style = cell.getStyle();
					StyleAttributes newAttribute = null;
					// The right border comes from the block's rightmost cell in its first row.
					if (colunmEnd == (columnCount - 1)) {
						LineStyle borderRLineStyle = style.getBorderLineStyle(Styles.Position.RIGHT);
						if (borderRLineStyle == LineStyle.NULL_LINE) {
							newAttribute = style.getNewAttribute();
							newAttribute.setBorderLineStyle(Styles.Position.RIGHT,
									outputRows.get(rowStart).getCell(colunmEnd).getStyle()
											.getBorderLineStyle(Styles.Position.RIGHT));
							cell.setStyle(Styles.getStyle(newAttribute));
						}
					}
					// The bottom border comes from the block's bottom-left cell, in the last
					// output row.
					if (rowEnd == (rowCount - 1)) {
						if (newAttribute == null) {
							newAttribute = style.getNewAttribute();
						}
						LineStyle borderBLineStyle = style.getBorderLineStyle(Styles.Position.BOTTOM);
						if (borderBLineStyle == LineStyle.NULL_LINE) {
							newAttribute.setBorderLineStyle(Styles.Position.BOTTOM,
									outputRows.get(rowEnd).getCell(columnStart).getStyle()
											.getBorderLineStyle(Styles.Position.BOTTOM));
						}
					}
					if (newAttribute != null) {
						cell.setStyle(Styles.getStyle(newAttribute));
					}
				}
				// Every cell in the block other than the anchor is set to null in its row, and the
				// null checks in the style methods below depend on this.
				if (!(rowIndex == rowStart && colIndex == columnStart)) {
					outputRows.get(rowIndex).setCell(colIndex, null);
				}
			}
		}
		// The anchor's rectangle receives the width and height summed in the loop above.
		AbstractPWGridCell cell = outputRows.get(rowStart).getCell(columnStart);
		Rectangle rectangle = cell.getRectangle();
		rectangle.width = columnWidth;
		rectangle.height = rowHeight;
		// 设置合并后的文字
		if (StringUtils.isNotBlank(mergeValue)) {
			// A null or blank merge value leaves the anchor's existing text in place.
			cell.setOutputText(mergeValue);
		}
		return new PWGridCellBo(cell);
	}

	/**
	 * Applies one style property to every non-null cell of the output row at rowIndex. Nothing
	 * happens when the widget is null.
	 */
	public void setRowStyle(StyleKey styleKey, Object value, int rowIndex) {
		if (!isGrid()) {
			return;
		}
		List<AbstractPWGridRow> outputRows = widget.getOutputRows();
		AbstractPWGridRow row = outputRows.get(rowIndex);
		int cellCount = row.getCellCount();
		for (int i = 0; i < cellCount; i++) {
			AbstractPWGridCell cell = row.getCell(i);
			if (cell == null) {
				continue;
			}
			cell.setProperty(styleKey.getKey(), value);
		}
	}

	/**
	 * Works like the single-key form, but sets each entry of the map on each non-null cell. The
	 * entries are applied in the enum order of their keys.
	 */
	public void setRowStyle(EnumMap<StyleKey, Object> styles, int rowIndex) {
		if (!isGrid()) {
			return;
		}
		AbstractPWGrid pwGrid = (AbstractPWGrid) widget;
		List<AbstractPWGridRow> outputRows = pwGrid.getOutputRows();
		AbstractPWGridRow row = outputRows.get(rowIndex);
		int cellCount = row.getCellCount();
		for (int i = 0; i < cellCount; i++) {
			AbstractPWGridCell cell = row.getCell(i);
			if (cell == null) {
				continue;
			}
			for (Map.Entry<StyleKey, Object> entry : styles.entrySet()) {
				cell.setProperty(entry.getKey().getKey(), entry.getValue());
			}
		}
	}

	/**
	 * Applies one style property to the cell at colIndex in every output row. It skips rows where
	 * that cell is null, such as cells absorbed by a merge.
	 */
	public void setColStyle(StyleKey styleKey, Object value, int colIndex) {
		if (!isGrid()) {
			return;
		}
		AbstractPWGrid pwGrid = (AbstractPWGrid) widget;
		List<AbstractPWGridRow> outputRows = pwGrid.getOutputRows();
		for (AbstractPWGridRow row : outputRows) {
			AbstractPWGridCell cell = row.getCell(colIndex);
			if (cell == null) {
				continue;
			}
			cell.setProperty(styleKey.getKey(), value);
		}
	}

	/**
	 * Map form of setColStyle, which sets every entry on each non-null cell of the column.
	 */
	public void setColStyle(EnumMap<StyleKey, Object> styles, int colIndex) {
		if (!isGrid()) {
			return;
		}
		List<AbstractPWGridRow> outputRows = widget.getOutputRows();
		for (AbstractPWGridRow row : outputRows) {
			AbstractPWGridCell cell = row.getCell(colIndex);
			if (cell == null) {
				continue;
			}
			for (Map.Entry<StyleKey, Object> entry : styles.entrySet()) {
				cell.setProperty(entry.getKey().getKey(), entry.getValue());
			}
		}
	}

	/**
	 * Removes vertical lines by setting the left and right border widths to 0 on all non-null
	 * output cells.
	 */
	@ScriptDeprecated
	public void cancleVerticalBorder() {
		if (!isGrid()) {
			return;
		}
		List<AbstractPWGridRow> outputRows = widget.getOutputRows();
		for (AbstractPWGridRow row : outputRows) {
			int cellCount = row.getCellCount();
			for (int i = 0; i < cellCount; i++) {
				AbstractPWGridCell cell = row.getCell(i);
				if (cell == null) {
					continue;
				}
				cell.setProperty("border-left-width", 0);
				cell.setProperty("border-right-width", 0);
			}
		}
	}

	/**
	 * Removes horizontal lines by setting the top and bottom border widths to 0 on all non-null
	 * output cells.
	 */
	@ScriptDeprecated
	public void cancleHorizontalBorder() {
		if (!isGrid()) {
			return;
		}
		List<AbstractPWGridRow> outputRows = widget.getOutputRows();
		for (AbstractPWGridRow row : outputRows) {
			int cellCount = row.getCellCount();
			for (int i = 0; i < cellCount; i++) {
				AbstractPWGridCell cell = row.getCell(i);
				if (cell == null) {
					continue;
				}
				cell.setProperty("border-top-width", 0);
				cell.setProperty("border-bottom-width", 0);
			}
		}
	}

	/**
	 * Because widget is typed as a grid in this class, this guard is false when widget is null,
	 * and the style methods then do nothing.
	 */
	private boolean isGrid() {
		if (widget instanceof AbstractPWGrid) {
			return true;
		}
		return false;
	}

}
