/*
 * Renders a print grid row by row onto paged output and flushes each finished page of rows into
 * the cache. execute prepares the whole-row page runner and statistics, then subclasses feed
 * design rows to executeTitleRow or executeRow. executeRow copies each row and cell, fills cell
 * text from data, formulas, statistics or system fields, wraps text to grow the row, and hands the
 * row to the grid. Page breaks go through beforeExecuteRow and executePagination, which flush rows
 * via cacheOutput and reset the remaining height kept in the grid's GridExecuteContext.
 * cacheOutput fixes outer borders and merged spans on a copy; endOutput runs the trailing table
 * tail.
 */
package kd.bos.print.core.model.widget.runner.grid;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.param.CustomParam;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.common.digitalstyle.FormatResult;
import kd.bos.print.core.ctrl.common.digitalstyle.Formats;
import kd.bos.print.core.ctrl.common.util.StringUtil;
import kd.bos.print.core.ctrl.common.variant.Variant;
import kd.bos.print.core.ctrl.kdf.util.style.Border;
import kd.bos.print.core.ctrl.kdf.util.style.LineStyle;
import kd.bos.print.core.ctrl.kdf.util.style.Rect;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.ctrl.reportone.r1.print.common.IR1PrintScriptable;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.DelayVarProvider;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.data.PdIterator;
import kd.bos.print.core.data.field.CollectionField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.ImageField;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.exception.PrintException;
import kd.bos.print.core.execute.render.common.linewrap.param.LineWrapParam;
import kd.bos.print.core.model.designer.BarcodeObject;
import kd.bos.print.core.model.designer.grid.MergeBlock;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.AbstractPrintWidgetField;
import kd.bos.print.core.model.widget.IAdjustHeightSupport;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidgetContainer;
import kd.bos.print.core.model.widget.PWPicture;
import kd.bos.print.core.model.widget.PWText;
import kd.bos.print.core.model.widget.PWidgetUtil;
import kd.bos.print.core.model.widget.PrintAtPage;
import kd.bos.print.core.model.widget.StyleAccess;
import kd.bos.print.core.model.widget.barcode.PWBarcode;
import kd.bos.print.core.model.widget.grid.AbstractPWGrid;
import kd.bos.print.core.model.widget.grid.AbstractPWGridCell;
import kd.bos.print.core.model.widget.grid.AbstractPWGridColumn;
import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.model.widget.grid.MergeType;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;
import kd.bos.print.core.model.widget.grid.datagrid.PWDetailRow;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.ACellValue;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueField;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueStat;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueText;
import kd.bos.print.core.model.widget.grid.datagrid.context.GridExecuteContext;
import kd.bos.print.core.model.widget.grid.tabletail.ITableTailSupport;
import kd.bos.print.core.model.widget.grid.tabletail.PWTableTail;
import kd.bos.print.core.model.widget.runner.AbstractRunner;
import kd.bos.print.core.model.widget.runner.IRunner;
import kd.bos.print.core.model.widget.runner.IStatSupport;
import kd.bos.print.core.model.widget.runner.IWholeRowPaginationSupport;
import kd.bos.print.core.model.widget.runner.RelativeContext;
import kd.bos.print.core.model.widget.runner.TextRunner;
import kd.bos.print.core.model.widget.runner.grid.subGrid.HSubGridRunner;
import kd.bos.print.core.model.widget.runner.grid.subGrid.VSubGridRunner;
import kd.bos.print.core.model.widget.runner.stat.GridStatSet;
import kd.bos.print.core.model.widget.runner.support.DefaultWholeRowPageRunner;
import kd.bos.print.core.model.widget.runner.support.IWholeRowPageRunner;
import kd.bos.print.core.model.widget.runner.support.NotSupportWholeRowPageRunner;
import kd.bos.print.core.model.widget.runner.util.AdjustHeightUtil;
import kd.bos.print.core.model.widget.runner.util.MergeUtils;
import kd.bos.print.core.model.widget.runner.util.SubGridUtils;
import kd.bos.print.core.plugin.PrintPluginProxy;
import kd.bos.print.core.plugin.event.AfterOutputGridEvent;
import kd.bos.print.core.plugin.event.AfterOutputRowEvent;
import kd.bos.print.core.plugin.event.BeforeOutputGridEvent;
import kd.bos.print.core.plugin.event.BeforeOutputRowEvent;
import kd.bos.print.core.service.IFormulaService;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/**
 * Base runner shared by grid widgets. Its state (row counters, stat set, whole-row page runner,
 * title row counter) lives on the runner instance, so one instance drives one grid output from
 * execute through endOutput, and the GridExecuteContext on the output grid carries the height
 * still available on the current page between calls.
 */
public abstract class AbstractGridRunner<T extends AbstractPWGrid> extends AbstractRunner<T> implements IWholeRowPaginationSupport, IStatSupport {

	/**
	 * Counts calls to judgeTitleRowOut that found no data row on the page yet; it is reset only
	 * when that method throws and in endOutput.
	 */
	private int titleRowOut;
	private static final int MAX_TITLE_ROW_OUT = 50;
	/**
	 * Smallest text line height from the relative context; needPagination uses it as a threshold
	 * and executeRow uses it as the floor for the height of a split row's continuation.
	 */
	protected static final int MIN_ROW_HEIGHT = RelativeContext.getTextQuarkHeight();
	/**
	 * Row counters start at 1 and are read when a cell or child widget binds =getRowNumber() or
	 * =getGroupRowNumber() on the system data source; this class only reads them.
	 */
	protected int detailRowNumber = 1;
	protected int detailGroupRowNumber = 1;
	protected int groupRowCursor = -1;
	/**
	 * Created in execute; isOpenWholeRowPage, isRowDesignPagination and the other delegating
	 * methods dereference it, so they must not run before execute.
	 */
	private IWholeRowPageRunner wholeRowPageRunner;
	/**
	 * Stays null for LayoutGridRunner because execute skips it, as it does HSubGridRunner, which
	 * makes its own; doStat and statistic cells dereference it directly, while executeChildren and
	 * executeTableTail check for null first.
	 */
	protected GridStatSet statSet;
	/**
	 * Read once per runner instance when it is constructed, from the cached system parameter; see
	 * isRepairRowIndex.
	 */
	private boolean repairRowIndex = isRepairRowIndex();

	@Override
	public void execute(IWidgetExecuteHelper helper) {
		// Created before anything else because createWholeRowPageRunner inspects the output
		// widget's sub-grids, and every later pagination check delegates to this runner.
		wholeRowPageRunner = createWholeRowPageRunner();
		this.helper = helper;
		PrintPluginProxy pluginProxy = ExecuteContext.get().getPluginProxy();
		if (pluginProxy != null) {
			BeforeOutputGridEvent evt = new BeforeOutputGridEvent(getOutputWidget());
			pluginProxy.fireBeforeOutputWidget(evt);
		}
		// Layout grids and horizontal sub-grid runners get no statistics set here; the latter, run
		// once per parent row, makes its own over all of them.
		if (!(this instanceof LayoutGridRunner) && !(this instanceof HSubGridRunner)) {
			statSet = new GridStatSet(getOutputWidget(), helper);
		}
	}

	/**
	 * A plugin may cancel the row in the before-row event, in which case nothing is output and the
	 * row cursor is left untouched.
	 */
	protected void executeTitleRow(T outputGrid, AbstractPWGridRow row) {
		PrintPluginProxy pluginProxy = ExecuteContext.get().getPluginProxy();
		if (pluginProxy != null) {
			BeforeOutputRowEvent evt = new BeforeOutputRowEvent(row, this.helper.getDataHelper());
			evt.setGrid(outputGrid);
			pluginProxy.fireBeforeOutputRow(evt);
			if (evt.isCancleOutput()) {
				return;
			}
		}
		// The grid's row cursor is pointed at the title row while it runs, because needPagination
		// and needWholePagination look up the row under the cursor; the previous cursor is
		// restored afterwards so the data row sequence continues where it was.
		int preRowCursor = outputGrid.getRowCursor();
		if (repairRowIndex) outputGrid.setRowCursor(row.getRowIndex());
		executeRow(outputGrid, row, getTitleRowGridDataVisitor());
		// When executeRow leaves text that did not fit, the design row keeps remainContent set, so
		// the title row is run again to print the rest on the next page, repeating until nothing
		// remains.
		if (row.isRemainContent()) {
			executeTitleRow(outputGrid, row);
		}
		if (repairRowIndex) outputGrid.setRowCursor(preRowCursor);
	}

	/**
	 * Loads the repairRowIndex custom parameter through the cached system parameter service. Only
	 * the exact string "false" disables the behaviour; a missing key gives null, which is not
	 * "false", so the result is true.
	 */
	private static boolean isRepairRowIndex() {
		CustomParam param = new CustomParam();
		param.getSearchKeySet().add("repairRowIndex");
		Map<String, String> customParam = SystemParamServiceHelper.loadCustomParameterFromCache(param);
		String changeRowIndex = customParam.get("repairRowIndex");
		return !"false".equals(changeRowIndex);
	}

	/**
	 * Skips the statistics pass when no cell of the grid needs statistics; statSet must already
	 * exist, which is not the case for layout or horizontal sub-grid runners.
	 */
	protected void doStat(PdIterator iterator) {
		if (statSet.hasStatField()) {
			statSet.doStats(iterator);
		}
	}

	/**
	 * Title rows read values by data source and field name through the data helper rather than
	 * from a row iterator; a null cell field yields the shared NullField so callers never get null
	 * back.
	 */
	protected GridDataVisitor getTitleRowGridDataVisitor() {
		return (dataSource, field) -> {
			if (field == null) {
				return NullField.get();
			} else {
				Field fieldValue = helper.getDataHelper().getFieldValue(dataSource, field.getField());
				return fieldValue;
			}
		};
	}

	/**
	 * needPagination runs first and, through short-circuit evaluation, needWholePagination only
	 * when it said no; needWholePagination sets the row pagination flag and row type on the
	 * context as a side effect before executePagination runs.
	 */
	protected void beforeExecuteRow(T outputGrid) {
		if (!this.needPagination(outputGrid) && !this.needWholePagination(outputGrid)) {
			return;
		}

		this.executePagination(outputGrid);

	}

	/**
	 * 执行行
	 * 
	 * @param outputGrid
	 * @param row
	 * @param visitor
	 */
	protected void executeRow(T outputGrid, AbstractPWGridRow row, GridDataVisitor visitor) {
		this.beforeExecuteRow(outputGrid); //执行行之前的分页判断
		this.resetRowPaginationFlag(outputGrid, row); //重置行分页相关标记
		if (!this.isAdjuestHeightRow(row)) { //不处理的行，不需要自适应高度
			row.setAdjustHeight(false);
		}
		int columnCursor = 0;
		final int columnCount = outputGrid.getColumnCount();

		int maxHeightToAdjust = outputGrid.getContext().getMaxHeightToAdjust();//行中的剩余可用高度
		// The design row is copied so heights and cells of this output never alter the template;
		// the design row only keeps carry-over state between calls, namely remainContent, the
		// remain height and each cell's leftover output text.
		AbstractPWGridRow outputRow = (AbstractPWGridRow) row.copy();
		outputRow.setMaxHeightToAdjust(maxHeightToAdjust); //行中的可用高度赋值给输出行
		// True when this call prints the leftover part of a row that was split on the previous
		// page.
		boolean remainContent = row.isRemainContent();
		if (remainContent) {
			int remainHeight = row.getReaminHeight();
			//这里是边缘调整，根据每行高度，重新调整剩余高度（不能太小）
			if (row.getHeight() < MIN_ROW_HEIGHT && (remainHeight < row.getHeight())) {
				remainHeight = row.getHeight();
			}
			if (remainHeight < MIN_ROW_HEIGHT && row.getHeight() > MIN_ROW_HEIGHT) {
				remainHeight = MIN_ROW_HEIGHT;
			}

			if (remainHeight != 0) { // 行的剩余高度不为0，重新调整输出行的剩余高度
				outputRow.setHeight(remainHeight);
			}
			// The carry-over now lives in outputRow, so the flags are cleared;
			// designRowHeightAdjust or the text wrapping below may set them again if this part
			// overflows too.
			row.setRemainContent(false); //剩余内容已转入输出行，重置行的剩余状态
			row.setReaminHeight(0);
		}
		// Clamps the row to the space left on the page and, if it was clamped, marks the design
		// row as split again, which sends the cells below into the continuation branch.
		int realHeight = this.designRowHeightAdjust(row, outputRow.getHeight(), maxHeightToAdjust); //按照设计高度，调整实际输出行及单元格高度
		int newPageAdjustHeight = 0;
		// Only whole-row paged grids compute the half-page threshold; otherwise 0 is passed to
		// isRowRuntimePagination.
		if (outputGrid.isWholeRowPage()) {
			newPageAdjustHeight = this.getNewPageAdjustHeight(outputGrid);
		}
		int realMaxRowHeight = 0;
		boolean isBlankRow = true; //是否空行

		// realHeight is shared across columns and only grows, so a tall cell raises the height
		// used for later cells; realMaxRowHeight keeps the largest height seen for the final
		// equalising pass.
		for (; columnCursor < columnCount; ++columnCursor) {
			AbstractPWGridColumn column = (AbstractPWGridColumn) outputGrid.getColumn(columnCursor);
			int columnWidth = column.getWidth();
			AbstractPWGridCell cell = (AbstractPWGridCell) row.getCell(columnCursor);
			AbstractPWGridCell outputCell = (AbstractPWGridCell) cell.copy();
			// Child widgets are printed only with the first part of a split row, so a continuation
			// cell drops them and carries text only.
			if (remainContent) {
				outputCell.getChildren().clear(); //剩余内容不再输出子控件
			}
			String outputText = "";
			String dataSource = outputCell.getDatasource();
			List<IPrintWidget> children = outputCell.getChildren();
			// Cells with child widgets are run as containers unless the runner is producing blank
			// rows, in which case they fall through to the text path and print empty.
			if (children != null && children.size() > 0 && !isExecuteBlankRow()) {

				outputCell.setRectangle(new Rectangle(columnWidth, realHeight)); // 单元格的尺寸
				outputCell.setAdjustHeight(outputRow.isAdjustHeight());
				outputCell.setMaxHeightToAdjust(maxHeightToAdjust);
				//单元格中的容器执行。
				this.executeChildren(outputCell, children);
				//如果当前执行的容器中是行分页
				if (isOpenWholeRowPage() && outputGrid.getContext().isRowPagination()) {
					return;
				}
				// executeChildren may enlarge the cell to fit its tallest child, and that height
				// then drives the rest of the row.
				realHeight = outputCell.getRectangle().height;
			} else {

				//针对需要处理的行、无容器的单元格中做调整；
				ACellValue cellValue = (ACellValue) outputCell.getCellValue();
				// A continuation prints the leftover text stored on the design cell by the
				// previous part.
				if (remainContent) {
					int remainHeight = row.getReaminHeight();
					outputText = cell.getOutputText();
					if (remainHeight != 0) {
						outputRow.setHeight(remainHeight);
					}

				} else if (StringUtils.isBlank(dataSource)) {
					if (this.isExecuteBlankRow()) { //空行。					
						outputText = "";
					} else if (cellValue instanceof CellValueText) { // 静态文本
						outputText = ((CellValueText)cellValue).getValue();
						Field outputValue = null;
						List<Object> formulaData = outputCell.getFormulaData();
						TextRunner runner = (TextRunner) outputCell.getRunner();
						// Without formula data the static text is used as is; with formula data
						// the text is replaced by the evaluated expression.
						if (formulaData == null || formulaData.isEmpty()) {
							outputValue = new TextField(outputText);
						} else {
							// 明细行的单元格取值需要从当前数据源取值
							if (row instanceof PWDetailRow || this instanceof CardGridRunner) {
								outputValue = new TextField(getFormulaValue(formulaData, outputGrid, outputCell, helper, visitor));
							} else {
								outputValue = new TextField(runner.getFormulaValue(formulaData, outputGrid, helper));
							}
						}
						if (outputValue != null) {
							// The unformatted value is kept as the original text before the runner
							// applies its display format.
							outputCell.setOriOutPutText(outputValue.toString());
							outputValue = runner.formatOutputValue(outputValue);
							outputText = outputValue.toString();
						}
					} else if (cellValue instanceof CellValueStat) {
						TextRunner runner = (TextRunner) outputCell.getRunner();
						// Statistic values are keyed by the cell id followed by the statistic key,
						// matching how the stat set stores them.
						Field outputValue = statSet.getStatValue(cell.getId() + ((CellValueStat)cellValue).getStatKey());
						outputValue = runner.formatOutputValue(outputValue);
						if (outputGrid instanceof PWDataGrid) {
							// In data grids a statistic of type 7 stays blank while the grid
							// iterator has not yet passed its last row, so it only appears once
							// all rows were read.
							if (outputGrid.getContext().getGridIterator().cursor() < outputGrid.getContext().getGridIterator().rowSize() && ((CellValueStat)cellValue).getStatType() == 7) {
								outputText = "";
							} else {
								outputText = outputValue.toString();
							}
						} else {
							outputText = outputValue.toString();
						}
					}
				} else if (StringUtil.equals(dataSource, "$DsKey=[System]")) {
					if (outputGrid.getPrintAtPage() != PrintAtPage.All) {
						if (StringUtil.equals(((AbstractPWGridCell)outputCell).getBindField(), "=getRowNumber()")) {
							if (outputRow instanceof PWDetailRow) {
								Field outputValue = new TextField(String.valueOf(this.detailRowNumber));
								outputText = outputValue.toString();											
							} else {
								outputText = "1";
							}
						} else if ("=getGroupRowNumber()".equals(((AbstractPWGridCell)outputCell).getBindField())) {
							if (outputRow instanceof PWDetailRow) {
								Field outputValue = new TextField(String.valueOf(this.detailGroupRowNumber));
								outputText = outputValue.toString();
							} else {
								outputText = "1";
							}
						} else {
							// The page index is copied to the cell before running the formula so
							// page-dependent system formulas see the grid's current page.
							outputCell.setPageIndex(outputGrid.getPageIndex());
							Object formulaResult = this.runFormula(helper, outputCell, ((AbstractPWGridCell)outputCell).getBindField());
							Field outputValue = new TextField(formulaResult == null ? "" : formulaResult.toString());
							outputText = outputValue.toString();
							// Date and Time cells are reformatted only when getFormat yields a
							// pattern other than "-".
							if (("Date".equals(outputCell.getTextFormat()) || "Time".equals(outputCell.getTextFormat())) && !StringUtil.equals(getFormat(outputCell.getFormat(), outputValue), "-")) {
								String format = getFormat(outputCell.getFormat(), outputValue);
								if (!StringUtil.equals(format, "-")) {
									FormatResult result = Formats.getFormat(format).format(new Variant(outputValue.getValue()));
									outputValue = new TextField(result.toString());
									outputText = outputValue.toString();
								}
							}
						}
						outputCell.setOriOutPutText(outputText);
					}
				} else if (cellValue instanceof CellValueField) { //单元格的数据字段值设置
					CellValueField cellField = (CellValueField) cellValue;
					Field outputValue = visitor.getFieldVal(dataSource, cellField);
					// Images become a picture child of the cell and print no text; only an image
					// with a non-blank value marks the row as having content.
					if (outputValue instanceof ImageField) {
						boolean hasImage = this.showImageField(outputCell, (ImageField) outputValue, realHeight, columnWidth);
						if (hasImage) {
							isBlankRow = false;
						}
						outputText = "";
					} else if (outputValue != null) {
						outputCell.setOriOutPutText(outputValue.toString());
						TextRunner runner = (TextRunner) outputCell.getRunner();
						outputValue = runner.formatOutputValue(outputValue);
						outputText = outputValue.toString();
					} else {
						outputText = "";
					}
				}
				if (outputCell.isAnchor()) {
					outputCell.setLinkUrl(((TextRunner) outputCell.getRunner()).queryAnchorLink(visitor));
				}
				// Reached when the row overflows the page height or an earlier cell already split;
				// the text is wrapped against the space left and the overflow is stored on the
				// design cell.
				if (row.isRemainContent()) { //当前处理行是剩余内容
					int width = columnWidth;
					int height = realHeight;
					// 当前单元格是合并的，需要跟着合并区域高度变
					if (cell.getMergeType() == MergeType.Merged) {
						MergeBlock mergeBlock = cell.getMergeBlock();
						Dimension maxW = this.getMergeInfo(mergeBlock, outputGrid);
						width = maxW.width;
						if (maxW.height > height) {
							height = maxW.height;
						}
					}

					// Cells bound to a delayed variable are not wrapped or split, because their
					// value is filled in later.
					if (!DelayVarProvider.isBindDelayVar(outputCell)) {
						AdjustHeightUtil.AdjustInfo adjustInfo = AdjustHeightUtil.getInstance().adjustHeight(new LineWrapParam.Builder(outputText, cell.getLineWrapRule())
							.style(StyleAccess.getStyle(outputCell)) //样式
							.wordFlex(outputCell.isWordFlex()) //是否词弹性
							.minW(width) //最小宽度
							.maxW(getRelativeContext().getEmptyPage().getRectangle().width) //最大宽度
							.minH(height) //当前行高
							.maxH(maxHeightToAdjust) //剩余最大可用高度
							.offsetY(0)
							.build());

						outputText = adjustInfo.getUsedText();
						outputCell.setFlexOffset(adjustInfo.getFlexOffset());
						
						outputCell.setTextHeight(adjustInfo.getTextHeight());
						
						cell.setOutputText(adjustInfo.getRemainText());
						
						/* 如果高度变大，则需要进行调整 */
						if (adjustInfo.getUsedHeight() > realHeight) {
							realHeight = adjustInfo.getUsedHeight();
						}
					}
					outputCell.setAdjustHeight(true);
					// With whole-row paging the row is not split: the context gets zero space, is
					// flagged with this row type, the carry-over is cleared and the page is broken
					// at once, so the row is run again whole on the next page.
					if (this.isRowDesignPagination(row, maxHeightToAdjust)) {// 当前为开启了行分页，并且该行不能在本页输出完毕
						outputGrid.getContext().setMaxHeightToAdjust(0);
						outputGrid.getContext().setRowPagination(true);
						outputGrid.getContext().setRowType(row.getRowType());
						row.setRemainContent(false); //重置行的剩余内容状态
						this.beforeExecuteRow(outputGrid); //执行分页
						return;
					}
				} else if (this.isAdjuestHeightRow(outputRow) && cell.getDivideCharNums() <= 0) {//按文本内容自适应高度
					int width = columnWidth;
					int height = realHeight;
					if (cell.getMergeType() == MergeType.Merged) {
						MergeBlock mergeBlock = cell.getMergeBlock();
						Dimension maxW = this.getMergeInfo(mergeBlock, outputGrid);
						width = maxW.width;
						if (maxW.height > height) {
							height = maxW.height;
						}
					} 
					LineWrapParam param = new LineWrapParam.Builder(outputText, cell.getLineWrapRule())
							.style(StyleAccess.getStyle(outputCell))  //样式
							.wordFlex(outputCell.isWordFlex())  //是否词弹性
							.minW(width) //最小宽度
							.maxW(getRelativeContext().getEmptyPage().getRectangle().width) //最大宽度
							.minH(remainContent ? row.getHeight() : height) //当前行高
							.maxH(maxHeightToAdjust) //剩余最大可用高度
							.build();	
					
					AdjustHeightUtil.AdjustInfo adjustInfo = AdjustHeightUtil.getInstance().adjustHeight(param);

					// 文本展示高度
					int usedHeight = adjustInfo.getUsedHeight();
					// 运行时需要整行分页
					if (this.isRowRuntimePagination(adjustInfo, newPageAdjustHeight, row)) {
						outputGrid.getContext().setMaxHeightToAdjust(0);
						outputGrid.getContext().setRowPagination(true);
						outputGrid.getContext().setRowType(row.getRowType());
						this.beforeExecuteRow(outputGrid);
						return;
					}
					// 高度超过行高，需要增高行高度
					if (usedHeight > height) {
						int addHeight = usedHeight - height;
						if (cell.getMergeType() == MergeType.Merged && realHeight < row.getHeight()) {
							realHeight = row.getHeight() + addHeight;
						} else {
							realHeight = realHeight + addHeight;
						}
					}
					outputCell.setAdjustHeight(true);
					outputCell.setFlexOffset(adjustInfo.getFlexOffset());
					outputCell.setTextHeight(adjustInfo.getTextHeight());
					cell.setAdjustHeight(true);
					// rowOverPage returns true here, so overflowing text is split across pages; a
					// runner returning false prints the whole wrapped text instead.
					if (this.rowOverPage()) {
						// 记录行分页的相关数据	
						String remainText = adjustInfo.getRemainText();
						// A delayed-variable cell keeps its full text and stores no leftover.
						if (DelayVarProvider.isBindDelayVar(outputCell)) {
							remainText = null; // 延迟变量不拆分剩余文本
						} else {
							outputText = adjustInfo.getUsedText();
						}
						cell.setOutputText(remainText);
						// Only the first cell with leftover text marks the row as split, and never
						// when the grid prints on every page; the row height becomes the height of
						// the part that fit.
						if (!row.isRemainContent() && remainText != null && outputGrid.getPrintAtPage() != PrintAtPage.All) {//有剩余文本时标记行的剩余内容
							realHeight = usedHeight;
							row.setRemainContent(true);
						}
					} else if (!DelayVarProvider.isBindDelayVar(outputCell)) {
						outputText = adjustInfo.getUsedText();
					}
				} else {
					// Cells that are not height adjustable clear any carry-over so nothing leaks
					// into a later part.
					cell.setOutputText("");
					cell.setRemainContent(false);
				}
			}
			// Every cell gets its column width and the height reached so far; cells finished
			// earlier than a taller one are stretched afterwards by adjustHeight.
			outputCell.setRectangle(new Rectangle(columnWidth, realHeight));
			outputCell.setOutputText(outputText);
			outputRow.addCell(outputCell);
			if (realHeight > realMaxRowHeight) {
				realMaxRowHeight = realHeight;
			}
			MergeBlock mergeBlock;
			// A row has content when any cell has text or a non-empty first child, or, on a first
			// part only, when the cell belongs to a vertical merge so the merged area keeps its
			// row.
			if (StringUtils.isNotBlank(outputText) || !this.childIsEmpty(outputCell) || !remainContent && (mergeBlock = cell.getMergeBlock()) != null && mergeBlock.isVerticalMerge()) {
				isBlankRow = false;
			}
		}

		//是否是空行	
		GridExecuteContext context = this.getOutputWidget().getContext();
		// Blank rows are dropped when the grid suppresses blank rows or this is a continuation,
		// unless the grid has a sub-grid and the row type is neither 1 nor 3. A dropped
		// continuation records remainBlank on the context and ends the carry-over.
		if (isBlankRow && (outputGrid.isNotBlankRow() || remainContent) && (!this.isHaveSubGrid(outputGrid) || row.getRowType() == 3 || row.getRowType() == 1)) {
			if (remainContent) {
				context.setRemainBlank(true);
				row.setRemainContent(false);
			}
			// A row still split after being dropped takes no more space on this page, so zero
			// remaining height forces a page break before the next row.
			if (row.isRemainContent() && realHeight >= maxHeightToAdjust) {
				outputGrid.getContext().setMaxHeightToAdjust(0);
			}
		} else {
			AbstractPWGridRow curRow;
			AbstractPWGridCell curCell;
			int cursort;
			context.setRemainBlank(false);
			// Blank rows that are still output because of a sub-grid are flagged so later stages
			// can tell them apart.
			if (isBlankRow && (outputGrid.isNotBlankRow() || remainContent)) {
				outputRow.setBlankRow(true);
			}
			// Cells of an adjusted or split row are stretched to the tallest cell so the row is
			// drawn with one height.
			if (outputRow.isAdjustHeight() || row.isRemainContent()) {
				int cellCount = outputRow.getCellCount();
				for (cursort = 0; cursort < cellCount; cursort++) {
					curRow = outputRow;
					curCell = (AbstractPWGridCell) curRow.getCell(cursort);
					if (curCell == null) {
					} else {
						curCell.adjustHeight(realMaxRowHeight); //不一致的单元格需要高度调整
					}
				}
			}
			outputRow.setHeight(realMaxRowHeight);
			// The after-row plugin event can cancel the row after it was built; a cancelled row is
			// not output and uses no page height.
			PrintPluginProxy pluginProxy = ExecuteContext.get().getPluginProxy();
			if (pluginProxy != null) {
				AfterOutputRowEvent evt = new AfterOutputRowEvent(outputRow);
				evt.setGrid(outputGrid);
				pluginProxy.fireAfterOutputRow(evt);
				if (evt.isCancleOutput()) {
					return;
				}
			}
			// Outputting the row consumes its height from the space left on the page, which the
			// next needPagination call compares against.
			outputGrid.outputRow(outputRow);
			maxHeightToAdjust -= outputRow.getHeight();
			outputGrid.getContext().setMaxHeightToAdjust(maxHeightToAdjust);

			// Sub-grids are run only for emitted rows, after the parent row so they start below
			// it.
			this.executeCalSubGrid(outputGrid, row, visitor, outputRow, maxHeightToAdjust, remainContent);
		}

	}

	/**
	 * Half of the page body below startY, where startY is the grid's position from the page pool
	 * or the header height when the pool returns -1. Example: page 1000, header 100, footer 50,
	 * startY 150 gives (1000-100-50-150)/2 = 350.
	 */
	private int getNewPageAdjustHeight(T outputGrid) {
		int relativeY = this.getRelativeContext().scanYFromEveryPagePool(outputGrid);
		int startY = this.getHeaderHeight();
		if (relativeY != -1) {
			startY = relativeY;
		}
		int newPageAdjustHeight = (this.getRelativeContext().getEmptyPage().getRectangle().height - this.getRelativeContext().getHeaderHeight() - this.getRelativeContext().getFooterHeight() - startY) / 2;
		return newPageAdjustHeight;
	}

	/**
	 * 判断单元格的首个子控件是否无内容
	 * 
	 * @param outputCell
	 * @return
	 */
	private boolean childIsEmpty(AbstractPWGridCell outputCell) {
		if (!outputCell.hasChildren()) {
			return true;
		}
		// Only the first child is examined; text counts as empty when blank, a scriptable widget
		// when its value is null, blank, or a map whose "barcode" entry is blank, and any other
		// widget type counts as content.
		IPrintWidget iPrintWidget = (IPrintWidget) outputCell.getChildren().get(0);
		if (iPrintWidget instanceof PWText) {
			PWText pwText = (PWText) iPrintWidget;
			String outputText = pwText.getOutputText();
			if (StringUtils.isNotBlank(outputText)) {
				return false;
			}
			return true;
		} else if (iPrintWidget instanceof IR1PrintScriptable) {
			IR1PrintScriptable pwPicture = (IR1PrintScriptable) iPrintWidget;
			Field outputValue = pwPicture.getOutputValue();
			if (outputValue == null || outputValue.getValue() == null) {
				return true;
			}
			Object value = outputValue.getValue();
			if (StringUtils.isBlank(value)) {
				return true;
			}

			if (value instanceof Map) {
				Map map = (Map) value;
				Object barcode = map.get("barcode");
				if (StringUtils.isBlank(barcode)) {
					return true;
				}
			}
			return false;
		} 
		return false;

	}

	/**
	 * Hook for runners that print empty rows; when it returns true, cells ignore children and data
	 * and print empty text.
	 */
	protected boolean isExecuteBlankRow() {
		return false;
	}

	/**
	 * Example: a row 120 high with 80 left returns 80, sets the remain height to 40 and marks the
	 * row as split; a row that fits is returned unchanged and keeps its flags.
	 */
	protected int designRowHeightAdjust(AbstractPWGridRow row, int rowHeight, int maxHeightToAdjust) {
		if (rowHeight > maxHeightToAdjust) {
			row.setReaminHeight(rowHeight - maxHeightToAdjust);
			row.setRemainContent(true);
			return maxHeightToAdjust;
		} 
		return rowHeight;
	}

	/**
	 * The row pagination flag lasts only until a row of the same type that triggered it runs again
	 * with whole-row paging enabled.
	 */
	protected final void resetRowPaginationFlag(T outputGrid, AbstractPWGridRow row) {
		if (this.isOpenWholeRowPage() && row.getRowType() == outputGrid.getContext().getRowType()) {
			outputGrid.getContext().setRowPagination(false);
		}
	}

	/**
	 * Rows of type 3 never adjust their height, whatever their own flag says.
	 */
	protected boolean isAdjuestHeightRow(AbstractPWGridRow outputRow) {
		if (outputRow.isAdjustHeight() && outputRow.getRowType() != 3) {
			return true;
		}
		return false;
	}

	/**
	 * Hook deciding whether overflowing text is split across pages; the default always splits.
	 */
	protected boolean rowOverPage() {
		return true;
	}

	/**
	 * 执行容器中的控件
	 * 
	 * @param cell
	 * @param children
	 */
	@Override
	public void executeChildren(IPrintWidgetContainer cell, List<IPrintWidget> children) {
		// Children are positioned inside the cell: each is clipped to the container (the merge
		// block size for merged cells), run with this runner's relative context and stat set, and
		// the cell grows to the lowest child bottom.
		AbstractPWGridCell outputCell = (AbstractPWGridCell) cell;
		Rectangle rectangle = outputCell.getRectangle();
		int containerHeight = rectangle.height;
		int containerWidth = rectangle.width;
		int maxHeight = 0;

		for (IPrintWidget childWidget : children) {
			childWidget.setPageIndex(this.getOutputWidget().getPageIndex());
			if (outputCell.getMergeType() == MergeType.Merged) {
				MergeBlock mergeBlock = outputCell.getMergeBlock();
				Dimension maxW = this.getMergeInfo(mergeBlock);
				containerWidth = maxW.width;
				containerHeight = maxW.height;
			}

			Rectangle curReact = childWidget.getRectangle();
			int realWidth = curReact.width;
			int realHeight = curReact.height;
			// Example: in a container 50 high, a child at y 30 that is 40 high is clipped to 20.
			if (containerHeight - curReact.y < curReact.getHeight()) {
				realHeight = containerHeight - curReact.y;
			}

			if (containerWidth - curReact.x - curReact.width < 0) {
				realWidth = containerWidth - curReact.x;
			}

			// An adjustable cell lets the child grow into the space left on the page; otherwise
			// the child is limited to the container, in both cases minus its own offset.
			int maxHeightToAdjuest = outputCell.isAdjustHeight() ? outputCell.getMaxHeightToAdjust() : containerHeight;
			maxHeightToAdjuest -= curReact.y;
			childWidget.setMaxHeightToAdjust(maxHeightToAdjuest);
			if (childWidget instanceof AbstractPrintWidget) {
				((AbstractPrintWidget) childWidget).setPrintAtPage(PrintAtPage.InContainer);
			}
			curReact.setSize(realWidth, realHeight);
			childWidget.getRectangle().setRect(curReact);
			IRunner runner = childWidget.getRunner();
			// Children share this grid's relative context and stat set, so their positions and
			// statistics line up with the grid.
			runner.setRelativeContext(this.getRelativeContext());

			if(runner instanceof IStatSupport && statSet != null){
				IStatSupport sr = (IStatSupport) runner;
				sr.setStatSet(statSet);
			}
			runner.execute(this.helper);
			AbstractPWGridRow row;
			/* 子控件需要整行分页且剩余高度不足时，整行移到下一页 */
			if (childWidget instanceof IAdjustHeightSupport && (row = this.getOutputWidget().getCurrentRow()) != null
					&& this.isRowChildWidgetPagination((IAdjustHeightSupport) childWidget, row) && outputCell.isAdjustHeight()
					&& maxHeightToAdjuest < this.getNewPageAdjustHeight(this.getOutputWidget())) {
				this.getOutputWidget().getContext().setMaxHeightToAdjust(0);
				this.getOutputWidget().getContext().setRowPagination(true);
				this.getOutputWidget().getContext().setRowType(this.getOutputWidget().getCurrentRowType());
				this.beforeExecuteRow(this.getOutputWidget());
				return;
			}

			// The child's rectangle is read after it ran, because its runner may have resized it.
			int height = curReact.height;
			int rY = curReact.y + height;
			if (maxHeight < rY) {
				maxHeight = rY;
			}
		}

		// The cell is only ever enlarged, to the bottom of the lowest child, with the container
		// width.
		if (maxHeight > containerHeight) {
			rectangle.setSize(containerWidth, maxHeight);
			outputCell.setRectangle(rectangle);
		}
	}

	/**
	 * 表格分页
	 * 
	 * @param outputGrid
	 */
	protected void executePagination(T outputGrid) {
		int relativeY = this.getRelativeContext().scanYFromEveryPagePool(outputGrid);
		int startY = this.getHeaderHeight();
		if (relativeY != -1) {
			startY = relativeY;
		}

		int gridHeight = 0;
		boolean wholeGridPage = outputGrid.isWholeGridPage();
		if (wholeGridPage && startY < outputGrid.getRectangle().y) {
			outputGrid.setWholeGridPage(false);
			outputGrid.setSkipTitleEvery(true);
			gridHeight = outputGrid.getOutputRows().stream().mapToInt(m -> ((AbstractPWGridRow) m).getHeight()).sum();
			wholeGridPageTableTailProcess(outputGrid);
		} else {
			this.cacheOutputPagination(outputGrid);
		}

		// Once the new page starts at or below the grid's design position whole-grid mode ends and
		// no further check is made.
		if (startY >= outputGrid.getRectangle().y) {
			outputGrid.setWholeGridPage(false);
			wholeGridPage = false;
		}
		outputGrid.setPageIndex(outputGrid.getPageIndex() + 1);
		Rectangle rectangle = outputGrid.getRectangle();
		rectangle.setRect(rectangle.getX(), startY, rectangle.getWidth(), rectangle.getHeight());
		double needReserveHeight = this.getNeedReserveHeight();
		outputGrid.getContext().setMaxHeightToAdjust((int) (this.getRelativeContext().getEmptyPage().getRectangle().height - this.getFooterHeight() - startY - needReserveHeight - gridHeight));
		// Grids with a table tail may reduce the space left so the tail still fits.
		if (outputGrid instanceof ITableTailSupport) {
			((ITableTailSupport)outputGrid).calMaxHeightToAdjust(outputGrid.getContext());
		}
		// Only the path that dropped whole-grid mode while keeping rows reaches this, and it
		// re-checks whether the current row now needs another break.
		if (wholeGridPage) {
			this.beforeExecuteRow(outputGrid);
		}
	}

	protected void wholeGridPageTableTailProcess(T outputGrid) {
	}

	protected double getNeedReserveHeight() {
		return 0;
	}

	/**
	 * Sets the row pagination flag and row type on the context when the row under the cursor must
	 * move whole; callers rely on that side effect.
	 */
	protected boolean needWholePagination(T outputGrid) {
		int maxAdjustHeight = outputGrid.getContext().getMaxHeightToAdjust();
		int rowCursor = outputGrid.getRowCursor();
		AbstractPWGridRow row = outputGrid.getRow(rowCursor);
		if (isRowDesignPagination(row, maxAdjustHeight)) {
			outputGrid.getContext().setRowPagination(true);
			outputGrid.getContext().setRowType(row.getRowType());
			return true;
		}
		return false;
	}
	/**
	 * 根据当前行高度和剩余可用高度判断是否需要分页
	 * @param outputGrid
	 * @return
	 */
	protected boolean needPagination(AbstractPWGrid outputGrid) {
		int maxAdjustHeight = outputGrid.getContext().getMaxHeightToAdjust();
		int rowCursor = outputGrid.getRowCursor();
		int rowsCount = outputGrid.getRowsCount();
		// Only design rows under the cursor and grids not printed inside a container are checked.
		// Taking MIN_ROW_HEIGHT as 20: a 30 high row with 15 left breaks; a 10 high row with 8
		// left breaks; a 10 high row with 12 left does not.
		if (rowCursor < rowsCount && outputGrid.getPrintAtPage() != PrintAtPage.InContainer) {
			AbstractPWGridRow row = outputGrid.getRow(rowCursor);
			int rowHeight = row.getHeight();
			if (rowHeight >= MIN_ROW_HEIGHT && maxAdjustHeight < MIN_ROW_HEIGHT) {
				return true;
			} 
			if (rowHeight <= MIN_ROW_HEIGHT && maxAdjustHeight < rowHeight) {  //执行行的分页
				return true;
			} 
			// With repairRowIndex on, a row carrying leftover text always starts a new page unless
			// temporary whole-row paging is active.
			if (repairRowIndex && row.isRemainContent() && !outputGrid.isTempWholeRowPage()) {
				return true;
			}
			return false;
		} 
		return false;
	}

	@Override
	protected void beforeCacheOutput(AbstractPrintWidget outputWidget) {
		PrintPluginProxy pluginProxy = ExecuteContext.get().getPluginProxy();
		if (pluginProxy != null) {
			AfterOutputGridEvent evt = new AfterOutputGridEvent((AbstractPWGrid)outputWidget);
			pluginProxy.fireAfterOutputWidget(evt);
		}
	}

	@Override
	public void cacheOutput(AbstractPrintWidget outputWidget) {
		AbstractPWGrid grid = (AbstractPWGrid)outputWidget;
		grid.columnsOutput();
		int size = grid.getOutputRows().size();
		// Only canvas widgets are cached, and only when they have rows or keep blank rows; the
		// copy gets the rows and sub-grids, then borders and merge spans are fixed on it.
		if (grid.isCanvasWidget() && (grid.getOutputRows().size() > 0 || grid.isNotBlankRow())) {
			AbstractPWGrid copy = (AbstractPWGrid)grid.copy();
			List<AbstractPWGridRow> outputRows = grid.getOutputRows();

			for (AbstractPWGridRow row : outputRows) {
				copy.outputRow(row);
			}

			if (grid instanceof PWDataGrid) {
				((PWDataGrid)copy).setSubDataGrids(((PWDataGrid) grid).getSubDataGrids());
			}

			this.handGridBorder(grid, copy); //处理表格边框
			this.handMerge(copy);
			super.cacheOutput(copy);
			// Position is recorded from the original grid's rows, so it must run before they are
			// cleared.
			this.recordPosition(grid);
			grid.getOutputRows().clear();
		}

		if (size == 0) {
			return;
		}

		this.processTableTail(grid);
	}

	/**
	 * A tail that flows with every page runs a copy each flush so the template tail stays
	 * untouched for the next page.
	 */
	protected void processTableTail(AbstractPWGrid grid) {
		if (!(grid instanceof ITableTailSupport)) {
			return;
		}
		ITableTailSupport support = (ITableTailSupport) grid;
		if (support.isTableTailFlowAll()) {
			this.executeTableTail(support.getTableTail().copy());
		}

	}

	/**
	 * Hook called by executePagination; the default flushes the rows just like cacheOutput.
	 */
	protected void cacheOutputPagination(AbstractPrintWidget outputWidget) {
		this.cacheOutput(outputWidget);
	}

	/**
	 * The tail is marked as a canvas widget and begun before the stat set is attached, so its
	 * statistics cells read the grid's totals when it executes.
	 */
	protected void executeTableTail(PWTableTail tableTail) {
		IRunner runner = tableTail.getRunner();
		runner.setRelativeContext(this.getRelativeContext());
		tableTail.setCanvasWidget(Boolean.valueOf(true));
		runner.beginOutput(tableTail);
		
		if(runner instanceof IStatSupport && statSet != null){
			IStatSupport sr = (IStatSupport)runner;
			sr.setStatSet(statSet);
		}
		runner.execute(this.helper);
	}

	/**
	 * Sets the real size of merged cells on one flushed page. The column count includes a
	 * right-hand sub-grid's columns, and sub-rows switch to the sub-grid's column count.
	 */
	protected void handMerge(AbstractPWGrid outputGrid) {
		List<AbstractPWGridRow> outputRows = outputGrid.getOutputRows();
		int columnCount = outputGrid.getColumnCount();
		boolean haveSubGrid = this.isHaveSubGrid(outputGrid);
		if (haveSubGrid) {
			PWDataGrid subGrid = this.getSubGrid((PWDataGrid)outputGrid);
			if ("right".equals(subGrid.getSubGridDirection())) {
				columnCount += subGrid.getColumnCount();
			}
		}

		AbstractPWGrid curDesignGrid = outputGrid;
		for (int i = 0; i < outputRows.size(); ++i) {
			AbstractPWGridRow row = (AbstractPWGridRow) outputRows.get(i);
			int curColumnCount;
			if (row.isSubRow() && haveSubGrid) {
				curDesignGrid = this.getSubGrid((PWDataGrid)outputGrid);
				curColumnCount = curDesignGrid.getColumnCount();
			} else {
				curColumnCount = columnCount;
			}

			for (int j = 0; j < curColumnCount; ++j) {
				AbstractPWGridCell cell = (AbstractPWGridCell) row.getCell(j);
				if (cell != null) {
					if (cell.isSubCell() && haveSubGrid) {
						curDesignGrid = this.getSubGrid((PWDataGrid)outputGrid);
					}

					// On the first row of a page a cell that MergeUtils allows becomes the block's
					// anchor, so a block cut by the previous page is drawn again from this page's
					// first row.
					if (i == 0 && MergeUtils.canChangeMergeType(cell, j)) {
						cell.setMergeType(MergeType.Merged);
					}

					// The merged cell's height adds the following rows the block spans, but only
					// as far as rows exist on this page; the width adds the cells to its right.
					// Example: a block with top 2 and bottom 4 adds at most two following rows.
					if (cell.getMergeType() == MergeType.Merged) {
						MergeBlock block = cell.getMergeBlock();
						Rectangle rectangle = cell.getRectangle();
						int columnStart = block.getLeft();
						int colunmEnd = block.getRight();
						int rowStart = block.getTop();
						int rowEnd = block.getBottom();
						int step = 1;
						int rowHeight = rectangle.height;

						int rowIndex = rowStart;
						for (; rowIndex < rowEnd && i + step < outputRows.size(); ++step, ++rowIndex) {
							AbstractPWGridRow nextRow = (AbstractPWGridRow) outputRows.get(i + step);
							if (cell.isSubCell()) {
								AbstractPWGridCell nextCell = (AbstractPWGridCell) nextRow.getCell(j);
								if (nextCell != null && MergeType.BeMerged == nextCell.getMergeType()) {
									rowHeight += nextCell.getRectangle().height;
								}
							} else {
								rowHeight += MergeUtils.getMergeAddHeight(curDesignGrid, nextRow, block);
							}
						}
						step = 1;
						int columnWidth = rectangle.width;

						int colIndex = columnStart;
						for (; colIndex < colunmEnd && j + step < curColumnCount; ++step, ++colIndex) {
							columnWidth += row.getCell(j + step).getRectangle().width;
						}

						cell.setRectangle(new Rectangle(rectangle.x, rectangle.y, columnWidth, rowHeight));
						// A block that reaches or passes the last row on the page is cut by the
						// page end, so its style is adjusted by MergeUtils.
						if (rowEnd > rowStart && i + rowEnd - rowStart >= outputRows.size() - 1) {
							MergeUtils.adjustMergeCellStyle(this.getOutputWidget(), cell);
						}
					} else if (cell.getMergeType() == MergeType.BeMerged) {
						if (row.isSubRow() && outputGrid instanceof PWDataGrid && i == 0 && cell.getMergeBlock().getBottom() > 0) {
							cell.setOutputText("");
							MergeBlock block = cell.getMergeBlock();
							if (block.getBottom() == block.getTop()) {
								if (j > block.getLeft() && j <= block.getRight()) {
									row.setCell(j, null);
								}
							} else if (block.getBottom() - block.getTop() > 0) {
							}
						} else if (row.isSubRow() && outputGrid instanceof PWDataGrid && i == outputRows.size() - 1 && cell.getMergeBlock().getBottom() > 0) {
							Style style = cell.getStyle();
							StyleAttributes sa = style.getNewAttribute();
							sa.setBorderLineStyle(Styles.Position.TOP, LineStyle.NULL_LINE);
							if (j == 0) {
								sa.setBorderLineStyle(Styles.Position.LEFT, LineStyle.NULL_LINE);
							} else if (j == curColumnCount - 1) {
								sa.setBorderLineStyle(Styles.Position.RIGHT, LineStyle.NULL_LINE);
							}

							cell.setStyle(Styles.getStyle(sa));
							cell.setOutputText("");
							MergeBlock block = cell.getMergeBlock();
							if (block.getBottom() == block.getTop() && j > block.getLeft() && j <= block.getRight()) {
								row.setCell(j, null);
							}
						} else {
							row.setCell(j, null);
						}
					}
				}
			}
		}
	}

	/**
	 * Takes the first sub-grid without checking the list, so callers confirm sub-grids exist
	 * first.
	 */
	private PWDataGrid getSubGrid(PWDataGrid outputGrid) {
		return (PWDataGrid) outputGrid.getSubDataGrids().get(0);
	}

	protected Dimension getMergeInfo(MergeBlock block){
		return getMergeInfo(block, this.getOutputWidget());
	}

	/**
	 * Sums design heights and widths over the block's inclusive bounds. Example: rows 1 to 2 of
	 * heights 20 and 30 and columns 0 to 1 of widths 50 and 60 give 110 by 50.
	 */
	protected final Dimension getMergeInfo(MergeBlock block, AbstractPWGrid grid) {
		int columnStart = block.getLeft();
		int colunmEnd = block.getRight();
		int rowStart = block.getTop();
		int rowEnd = block.getBottom();
		int rowHeight = 0;

		for (int rowIndex = rowStart; rowIndex <= rowEnd; ++rowIndex) {
			rowHeight += grid.getRow(rowIndex).getHeight();
		}

		int columnWidth = 0;

		for (int colIndex = columnStart; colIndex <= colunmEnd; ++colIndex) {
			columnWidth += grid.getColumn(colIndex).getWidth();
		}

		return new Dimension(columnWidth, rowHeight);
	}

	/**
	 * Applies the grid's outer top and bottom borders to the first and last rows of a flushed
	 * page, only on cells that have no border on that side; a page without rows is left alone.
	 */
	protected void handGridBorder(AbstractPWGrid grid, AbstractPWGrid copy) {
		Style gridStyle = grid.getStyle();
		int rowCount = copy.getOutputRows().size();
		if (rowCount == 0) {
			return;
		}
		List<PWDataGrid> subDataGrids = new ArrayList<>(10);
		if (copy instanceof PWDataGrid) {
			subDataGrids = ((PWDataGrid) copy).getSubDataGrids();
		}
		Border borderTop = gridStyle.getBorder(Styles.Position.TOP);
		if (borderTop != null && !borderTop.isNull()) {
			AbstractPWGridRow outputRow = (AbstractPWGridRow) copy.getOutputRow(0);
			int curRowIndex = outputRow.getRowIndex();
			int cellCount;
			AbstractPWGridRow curDesignRow;
			if (outputRow.isSubRow()) {
				// The top border uses the grid border as base but takes its line style and color
				// from the design cell, and for sub-grid cells from the sub-grid design cell,
				// whose index is shifted by the main row's cell count.
				curDesignRow = this.getSubGrid((PWDataGrid)copy).getRow(curRowIndex);
			} else {
				curDesignRow = copy.getRow(curRowIndex);
			}

			cellCount = outputRow.getCellCount();

			for (int i = 0; i < cellCount; ++i) {
				AbstractPWGridCell cell = (AbstractPWGridCell) outputRow.getCell(i);
				if (cell != null) {
					Style style = cell.getStyle();
					LineStyle borderLineStyle = style.getBorderLineStyle(Styles.Position.TOP);
					if (borderLineStyle == LineStyle.NULL_LINE) {
						StyleAttributes sa = style.getNewAttribute();
						sa.setBorder(borderTop);
						if (!cell.isSubCell()) {
							if (i <= curDesignRow.getCellCount() - 1) {
								Style curCellStyle = curDesignRow.getCell(i).getStyle();
								sa.setBorderLineStyle(Styles.Position.TOP, curCellStyle.getBorderLineStyle(Styles.Position.TOP));
								sa.setBorderColor(Styles.Position.TOP, curCellStyle.getBorderColor(Styles.Position.TOP));
							}
						} else if (!subDataGrids.isEmpty()) {
							int subRowIndex = cell.getRowIndex();
							AbstractPWGridRow curSubDesignRow = ((PWDataGrid) subDataGrids.get(0)).getRow(subRowIndex);
							Style curSubCellStyle = curSubDesignRow.getCell(i - curDesignRow.getCellCount()).getStyle();
							sa.setBorderLineStyle(Styles.Position.TOP, curSubCellStyle.getBorderLineStyle(Styles.Position.TOP));
							sa.setBorderColor(Styles.Position.TOP, curSubCellStyle.getBorderColor(Styles.Position.TOP));
						}

						cell.setStyle(Styles.getStyle(sa));
					}
				}
			}
		}

		Border borderButtom = gridStyle.getBorder(Styles.Position.BOTTOM);
		Border subBorderButtom = null;
		if (grid instanceof PWDataGrid && !CollectionUtils.isEmpty(((PWDataGrid) grid).getSubDataGrids())) {
			PWDataGrid subGrid = this.getSubGrid((PWDataGrid)grid);
			if (subGrid != null) {
				subBorderButtom = subGrid.getStyle().getBorder(Styles.Position.BOTTOM);
			}
		}
		if (borderButtom != null && !borderButtom.isNull()) {
			AbstractPWGridRow outputRow = (AbstractPWGridRow) copy.getOutputRow(rowCount - 1);
			int curRowIndex = outputRow.getRowIndex();
			int designRowCount = copy.getRowsCount();
			boolean subRow = outputRow.isSubRow();
			AbstractPWGridRow curDesignRow = null;
			if (!subRow) {
				curDesignRow = copy.getRow(curRowIndex);
			}

			AbstractPWGridRow finalDesignRow = null;
			AbstractPWGridRow nextDesignRow = null;
			// The last output row is either the final design row, whose bottom border is used, or
			// has a next design row, whose top border is used instead.
			if (curRowIndex + 1 == designRowCount) {
				finalDesignRow = copy.getRow(curRowIndex);
			} else if (curRowIndex + 1 < designRowCount) {
				nextDesignRow = copy.getRow(curRowIndex + 1);
			}

			int cellCount = this.getCellCountWithHSubGrid(grid, outputRow);

			for (int i = 0; i < cellCount; ++i) {
				AbstractPWGridCell cell = (AbstractPWGridCell) outputRow.getCell(i);
				if (cell == null) {
					// An empty slot in the last row is covered by a cell from above, so the rows
					// are searched upward for the cell that owns it; a column with no cell at all
					// is skipped.
					ListIterator outRowIt = copy.getOutputRows().listIterator(rowCount - 1);

					while (outRowIt.hasPrevious()) {
						cell = (AbstractPWGridCell) ((AbstractPWGridRow) outRowIt.previous()).getCell(i);
						if (cell != null) {
							break;
						}
					}

					if (cell == null) {
						continue;
					}
				}

				Style style = cell.getStyle();
				MergeType mergeType = cell.getMergeType();
				LineStyle borderLineStyle = style.getBorderLineStyle(Styles.Position.BOTTOM);
				if (borderLineStyle == LineStyle.NULL_LINE) {
					StyleAttributes sa = style.getNewAttribute();
					// Sub-grid cells take the sub-grid's bottom border, with style from the
					// sub-grid design row at the same offset; detail rows keep the outer border's
					// own line.
					if (cell.isSubCell() && subBorderButtom != null) {
						sa.setBorder(subBorderButtom);
						if (!subDataGrids.isEmpty() && curDesignRow != null) {
							int curSubRowIndex = cell.getRowIndex();
							AbstractPWGridRow finalSubDesignRow = null;
							AbstractPWGridRow nextSubDesignRow = null;
							if (curSubRowIndex + 1 == ((PWDataGrid) subDataGrids.get(0)).getRowsCount()) {
								finalSubDesignRow = ((PWDataGrid) subDataGrids.get(0)).getRow(curSubRowIndex);
								Style finalCellStyle = finalSubDesignRow.getCell(i - curDesignRow.getCellCount()).getStyle();
								if (!(finalSubDesignRow instanceof PWDetailRow)) {
									sa.setBorderLineStyle(Styles.Position.BOTTOM, finalCellStyle.getBorderLineStyle(Styles.Position.BOTTOM));
									sa.setBorderColor(Styles.Position.BOTTOM, finalCellStyle.getBorderColor(Styles.Position.BOTTOM));
								}
							} else {
								nextSubDesignRow = ((PWDataGrid) subDataGrids.get(0)).getRow(curSubRowIndex + 1);
								if (mergeType == MergeType.Merged) {
									MergeBlock mergeBlock = cell.getMergeBlock();
									int bottom = mergeBlock.getBottom();
									if (bottom + 1 < ((PWDataGrid) subDataGrids.get(0)).getRowsCount()) {
										nextSubDesignRow = ((PWDataGrid) subDataGrids.get(0)).getRow(bottom + 1);
									}
								}

								Style nextCellStyle = nextSubDesignRow.getCell(i - curDesignRow.getCellCount()).getStyle();
								sa.setBorderLineStyle(Styles.Position.BOTTOM, nextCellStyle.getBorderLineStyle(Styles.Position.TOP));
								sa.setBorderColor(Styles.Position.BOTTOM, nextCellStyle.getBorderColor(Styles.Position.TOP));
							}
						}
					} else if (!subRow) {
						sa.setBorder(borderButtom);
						if (finalDesignRow != null) {
							if (i < finalDesignRow.getCellCount()) {
								Style finalCellStyle = finalDesignRow.getCell(i).getStyle();
								if (!(finalDesignRow instanceof PWDetailRow)) {
									sa.setBorderLineStyle(Styles.Position.BOTTOM, finalCellStyle.getBorderLineStyle(Styles.Position.BOTTOM));
									sa.setBorderColor(Styles.Position.BOTTOM, finalCellStyle.getBorderColor(Styles.Position.BOTTOM));
								}
							}
						} else if (nextDesignRow != null && i < nextDesignRow.getCellCount()) {
							AbstractPWGridRow nextRow = nextDesignRow;
							if (mergeType == MergeType.Merged) {
								MergeBlock mergeBlock = cell.getMergeBlock();
								int bottom = mergeBlock.getBottom();
								if (bottom + 1 < designRowCount) {
									nextRow = copy.getRow(bottom + 1);
								}
							}

							Style nextCellStyle = nextRow.getCell(i).getStyle();
							sa.setBorderLineStyle(Styles.Position.BOTTOM, nextCellStyle.getBorderLineStyle(Styles.Position.TOP));
							sa.setBorderColor(Styles.Position.BOTTOM, nextCellStyle.getBorderColor(Styles.Position.TOP));
						}

						// Data grids that repeat title rows on every page always keep the grid's
						// bottom border, overriding any style taken from design rows.
						if (grid instanceof PWDataGrid && ((PWDataGrid) grid).isTitleRowEveryPage()) {
							sa.setBorder(borderButtom);
						}
					} else if (subBorderButtom != null && !subDataGrids.isEmpty()) {
						sa.setBorder(subBorderButtom);
						int curSubRowIndex = outputRow.getRowIndex();
						AbstractPWGridRow finalSubDesignRow = null;
						AbstractPWGridRow nextSubDesignRow = null;
						if (curSubRowIndex + 1 == ((PWDataGrid) subDataGrids.get(0)).getRowsCount()) {
							finalSubDesignRow = ((PWDataGrid) subDataGrids.get(0)).getRow(curSubRowIndex);
							Style finalCellStyle = finalSubDesignRow.getCell(i).getStyle();
							if (!(finalSubDesignRow instanceof PWDetailRow)) {
								sa.setBorderLineStyle(Styles.Position.BOTTOM, finalCellStyle.getBorderLineStyle(Styles.Position.BOTTOM));
								sa.setBorderColor(Styles.Position.BOTTOM, finalCellStyle.getBorderColor(Styles.Position.BOTTOM));
							}
						} else {
							nextSubDesignRow = ((PWDataGrid) subDataGrids.get(0)).getRow(curSubRowIndex + 1);
							if (mergeType == MergeType.Merged) {
								MergeBlock mergeBlock = cell.getMergeBlock();
								int bottom = mergeBlock.getBottom();
								if (bottom + 1 < ((PWDataGrid) subDataGrids.get(0)).getRowsCount()) {
									nextSubDesignRow = ((PWDataGrid) subDataGrids.get(0)).getRow(bottom + 1);
								}
							}

							Style nextCellStyle = nextSubDesignRow.getCell(i).getStyle();
							sa.setBorderLineStyle(Styles.Position.BOTTOM, nextCellStyle.getBorderLineStyle(Styles.Position.TOP));
							sa.setBorderColor(Styles.Position.BOTTOM, nextCellStyle.getBorderColor(Styles.Position.TOP));
						}
					}

					cell.setStyle(Styles.getStyle(sa));
				}
			}
		}

	}

	/**
	 * For a horizontal sub-grid the last row spans both grids, so the count adds the cells of the
	 * last main design row and of the last sub-grid design row with the same row type as the
	 * output row, e.g. 5 plus 3 gives 8; a type missing in either grid adds 0.
	 */
	private int getCellCountWithHSubGrid(AbstractPWGrid grid, AbstractPWGridRow outputRow) {
		if (grid instanceof PWDataGrid && SubGridUtils.isHaveSubGrid(grid) && !SubGridUtils.checkVSubGrid((PWDataGrid)grid)) {
			PWDataGrid dataGrid = (PWDataGrid)grid;
			int pCells = 0;
			int subCells = 0;
			int i = dataGrid.getRowsCount() - 1;

			while (true) {
				if (i >= 0) {
					if (dataGrid.getRow(i).getRowType() != ((AbstractPWGridRow) outputRow).getRowType()) {
						--i;
						continue;
					}

					pCells = dataGrid.getRow(i).getCellCount();
				}

				PWDataGrid subGrid = (PWDataGrid) dataGrid.getSubDataGrids().get(0);
				i = subGrid.getRowsCount() - 1;

				while (i >= 0) {
					if (subGrid.getRow(i).getRowType() == ((AbstractPWGridRow) outputRow).getRowType()) {
						subCells = subGrid.getRow(i).getCellCount();
						break;
					}

					--i;
				}

				return pCells + subCells;
			}
		} else {
			return ((AbstractPWGridRow) outputRow).getCellCount();
		}
	}

	@Override
	public void endOutput(AbstractPrintWidget outputWidget) {
		AbstractPWGrid grid = (AbstractPWGrid)outputWidget;
		grid.getContext().getMergeTypeMap().clear();
		this.processLastTableTail(grid);
		titleRowOut = 0;

		this.outputWidget = null;
	}

	protected void processLastTableTail(AbstractPWGrid grid) {
		// A native tail runs the original tail object once at the end, unlike the per-page copies
		// of a flowing tail.
		if (grid instanceof ITableTailSupport && ((ITableTailSupport)grid).isTableTailFlowNative()) {
			this.executeTableTail(((ITableTailSupport)grid).getTableTail());
		}

	}

	/**
	 * Sets the grid's height to the sum of its non-null output rows before recording the position,
	 * so the recorded area matches what was flushed.
	 */
	protected void recordPosition(AbstractPWGrid grid) {
		Rectangle rectangle = grid.getRectangle();
		int height = 0;
		List<AbstractPWGridRow> outputRows = grid.getOutputRows();
		if (outputRows != null) {
			height = outputRows.stream().filter(Objects::nonNull).mapToInt(AbstractPWGridRow::getHeight).sum();
		}

		rectangle.setRect(rectangle.getX(), rectangle.getY(), rectangle.getWidth(), height);
		this.getRelativeContext().recordOutPutPosition(grid);
	}

	private void executeCalSubGrid(T outputGrid, AbstractPWGridRow row, GridDataVisitor visitor, AbstractPWGridRow outputRow, int maxHeightToAdjust, boolean remainContent) {
		// Bottom sub-grids run only after rows of type 2 whose sub-grid has a data source; the
		// collection value is read through the same visitor as the row.
		if (2 == row.getRowType() && outputGrid instanceof PWDataGrid && !CollectionUtils.isEmpty(((PWDataGrid) outputGrid).getSubDataGrids())) {
			PWDataGrid subDataGrid = this.getSubGrid((PWDataGrid)outputGrid);
			String subDataSource = subDataGrid.getDatasource();
			if (StringUtils.isBlank(subDataSource)) {
				return;
			}
			Field subGridValue = visitor.getFieldVal(subDataSource, null);
			if (subGridValue instanceof CollectionField && !CollectionUtils.isEmpty(((CollectionField) subGridValue).getValue()) && "bottom".equals(subDataGrid.getSubGridDirection())) {
				DataGridRunner runner = (DataGridRunner) subDataGrid.getRunner();
				runner.beginOutput(subDataGrid);
				runner.execute(this.helper);
				boolean subGWGreaterThanParentGW = ((VSubGridRunner)runner.runner).isSubGWGreaterThanParentGW((PWDataGrid)outputGrid, subDataGrid);
				// When the sub-grid is not wider than the parent, missing bottom borders of the
				// parent row take the grid's bottom border, colored from the next design row's top
				// border or, on the last design row, from this row's bottom border.
				if (!subGWGreaterThanParentGW) {
					int cellCount = outputRow.getCellCount();

					for (int cellIndex = 0; cellIndex < cellCount; ++cellIndex) {
						AbstractPWGridCell cell = (AbstractPWGridCell) outputRow.getCell(cellIndex);
						Style gridStyle = outputGrid.getStyle();
						Border borderTop = gridStyle.getBorder(Styles.Position.BOTTOM);
						Style style = cell.getStyle();
						LineStyle borderLineStyle = style.getBorderLineStyle(Styles.Position.BOTTOM);
						Color borderColor = style.getBorderColor(Styles.Position.BOTTOM);
						AbstractPWGridRow designRow;
						AbstractPWGridCell designCell;
						if (borderLineStyle == LineStyle.NULL_LINE) {
							int rowIndex = outputRow.getRowIndex();
							if (rowIndex + 1 < outputGrid.getRowsCount()) {
								designRow = outputGrid.getRow(rowIndex + 1);
								designCell = (AbstractPWGridCell) designRow.getCell(cellIndex);
								borderColor = designCell.getStyle().getBorderColor(Styles.Position.TOP);
							} else if (rowIndex + 1 == outputGrid.getRowsCount()) {
								designRow = outputGrid.getRow(rowIndex);
								designCell = (AbstractPWGridCell) designRow.getCell(cellIndex);
								borderColor = designCell.getStyle().getBorderColor(Styles.Position.BOTTOM);
							}

							StyleAttributes sa = style.getNewAttribute();
							sa.setBorder(borderTop);
							sa.setBorderColor(Styles.Position.BOTTOM, borderColor);
							cell.setStyle(Styles.getStyle(sa));
						}
					}
				}
				// The sub-grid rows follow only once the parent row is complete, not after a part
				// that still has leftover text.
				if (!row.isRemainContent()) {

					((VSubGridRunner)runner.runner).executeSubGrid((PWDataGrid)outputGrid, row, maxHeightToAdjust, (CollectionField)subGridValue, outputRow);
				}
			} else if (subGridValue == null || subGridValue instanceof CollectionField && CollectionUtils.isEmpty(((CollectionField) subGridValue).getValue()) && "bottom".equals(subDataGrid.getSubGridDirection())) {
				SubGridUtils.dealBlankRow((PWDataGrid)outputGrid, outputRow);
			}
		}

		// A right-hand sub-grid extends every parent row sideways; only rows of type 2 read
		// collection data, while types 1 and 3 run it without data.
		if (outputGrid instanceof PWDataGrid && !CollectionUtils.isEmpty(((PWDataGrid) outputGrid).getSubDataGrids()) && "right".equals(this.getSubGrid((PWDataGrid)outputGrid).getSubGridDirection())) {
			PWDataGrid subDataGrid = this.getSubGrid((PWDataGrid)outputGrid);
			String subDataSource = subDataGrid.getDatasource();
			if (1 != row.getRowType() && 3 != row.getRowType()) {
				if (2 == row.getRowType()) {
					Field subGridValue = visitor.getFieldVal(subDataSource, null);
					if (subGridValue instanceof CollectionField) {
						DataGridRunner runner = (DataGridRunner) subDataGrid.getRunner();
						runner.beginOutput(subDataGrid);
						runner.execute(this.helper);
						outputRow.setRemainContent(row.isRemainContent());
						// The data index restarts only on a row's first part, so a continuation
						// carries on with the same collection position.
						if (!remainContent) {
							((HSubGridRunner)runner.runner).resetDataIndex((CollectionField)subGridValue);
						}

						((HSubGridRunner)runner.runner).executeSubGrid((PWDataGrid)outputGrid, outputRow, (CollectionField)subGridValue);
					}
				}
			} else {
				DataGridRunner runner = (DataGridRunner) subDataGrid.getRunner();
				runner.beginOutput(subDataGrid);
				runner.execute(this.helper);
				if (3 == row.getRowType()) {
					outputRow.setRemainContent(row.isRemainContent());
				}

				((HSubGridRunner)runner.runner).executeSubGrid((PWDataGrid)outputGrid, outputRow, (CollectionField) null);
			}
		}

	}

	private boolean isHaveSubGrid(AbstractPWGrid outputGrid) {
		return outputGrid instanceof PWDataGrid && !CollectionUtils.isEmpty(((PWDataGrid) outputGrid).getSubDataGrids());
	}

	/**
	 * Fills each map entry of the formula data with its value before the formula service parses
	 * it: system row numbers and formulas, fields of the grid's own data source through the
	 * visitor, other sources through their data helper. The maps are updated in place and
	 * outputGrid must be a PWDataGrid, as the cast requires.
	 */
	protected String getFormulaValue(List<Object> formulaData, AbstractPrintWidget outputGrid, AbstractPrintWidget outputCell, IWidgetExecuteHelper helper, GridDataVisitor visitor) {
		List<Object> newFormulaData = new ArrayList<>(10);
		String gridDatasource = ((PWDataGrid) outputGrid).getDatasource();

		for (int i = 0; i < formulaData.size(); ++i) {
			Object object = formulaData.get(i);
			if (object instanceof Map) {
				Map field = (Map) object;
				newFormulaData.add(object);
				String dataSourceKey = (String) field.get("dataSource");
				String bindFieldName = (String) field.get("bindField");
				if (StringUtil.equals(dataSourceKey, "$DsKey=[System]")) {
					if (outputGrid.getPrintAtPage() != PrintAtPage.All) {
						if (StringUtil.equals(bindFieldName, "=getRowNumber()")) {
							field.put("value", new TextField(String.valueOf(this.detailRowNumber)));
						} else {
							outputCell.setPageIndex(outputGrid.getPageIndex());
							Object formulaResult = this.runFormula(helper, outputCell, bindFieldName);
							// Here the raw value of the text field is stored, whereas the row
							// number is stored as a TextField.
							field.put("value", new TextField(formulaResult == null ? "" : formulaResult.toString()).getValue());
						}
					}
				} else {
					CellValueField cellField = new CellValueField(bindFieldName);

					Field fieldValue = null;
					if (StringUtil.equals(dataSourceKey, gridDatasource)) { //单元格中的数据源和当前的数据源相同，直接获取，否则通过数据源对照来获取。
						fieldValue = visitor.getFieldVal(dataSourceKey, cellField);
					} else {
						fieldValue = this.getDataHelper(helper, dataSourceKey).getFieldValue(dataSourceKey, bindFieldName);
					}
					field.put("value", fieldValue);
				}
			} else {
				newFormulaData.add(object);
			}
		}

		IFormulaService formulaService = ExecuteContext.get().getServiceProxy().getFormulaService();
		return formulaService.parseExp(newFormulaData);
	}

	/**
	 * Throws once 50 calls find the page empty or ending with a row of type 1 while titles repeat
	 * on every page; the count is not reset by calls that find data rows.
	 */
	protected void judgeTitleRowOut(PWDataGrid outputGrid) {
		List outputRows = outputGrid.getOutputRows();
		if (outputGrid.isTitleRowEveryPage()) {
			if (outputRows.isEmpty()) {
				++titleRowOut;
				if (titleRowOut >= 50) {
					String msg = ResManager.loadKDString("每页打印标题行的内容过多，导致数据行内容无法输出，请调整模板后打印。", "TitleRowEveryPageRunner_0", "bos-print-core", new Object[0]);
					titleRowOut = 0;
					throw new PrintException("0", msg);
				}
			} else if (((AbstractPWGridRow) outputRows.get(outputRows.size() - 1)).getRowType() == 1) {
				++titleRowOut;
				if (titleRowOut >= 50) {
					String msg = ResManager.loadKDString("每页打印标题行的内容过多，导致数据行内容无法输出，请调整模板后打印。", "TitleRowEveryPageRunner_0", "bos-print-core", new Object[0]);
					titleRowOut = 0;
					throw new PrintException("0", msg);
				}
			}
		}

	}

	/**
	 * Shows an image as a picture child filling the cell's column width and row height, copying
	 * alignment and padding from the cell. A display-value image that is desensitized or has no
	 * display value is cleared first, and the result tells whether an image value remains.
	 */
	protected boolean showImageField(AbstractPWGridCell outputCell, ImageField imageField, int realHeight, int columnWidth) {
		if (imageField.showDisplayVal() && (imageField.isDesensitive() || kd.bos.util.StringUtils.isBlank(imageField.getDisplayVal()))) {
			imageField.setValue("");
		}

		PWPicture pwPicture = new PWPicture();
		pwPicture.setId("");
		pwPicture.setPrintable(true);
		pwPicture.setType("Picture");
		pwPicture.setScaleType(3);
		pwPicture.setAdjustHeight(true);
		pwPicture.setRectangle(new Rectangle(0, 0, columnWidth, realHeight));
		pwPicture.setOutputValue(imageField);
		Style style = outputCell.getStyle();
		Style pwPictureStyle = pwPicture.getStyle();
		StyleAttributes newAttribute = pwPictureStyle.getNewAttribute();
		if (style.getHorizontalAlign() != null) {
			newAttribute.setHorizontalAlign(style.getHorizontalAlign());
		}

		if (style.getVerticalAlign() != null) {
			newAttribute.setVerticalAlign(style.getVerticalAlign());
		}

		Rect padding = style.getPadding();
		if (padding != null) {
			newAttribute.setPadding(padding.getCopy());
		}

		pwPicture.setStyle(Styles.getStyle(newAttribute));
		pwPicture.setVFill(true);
		outputCell.addChild(pwPicture);
		outputCell.setOriOutPutText("");
		return StringUtils.isNotBlank(imageField.getValue());
	}

	/**
	 * Replaces the cell's children with copies bound to values from the current iterator row or
	 * other data sources; children that are not field widgets are dropped from the cell.
	 */
	protected List<IPrintWidget> childrenWidgetBindField(String datasource, PdIterator iterator, AbstractPWGridCell cell, List<IPrintWidget> children) {
		List<IPrintWidget> printWidgetList = new ArrayList<>(children.size());

		for (IPrintWidget widget : children) {
			Field field = null;
			if (!(widget instanceof AbstractPrintWidgetField)) {
				continue;
			}
			AbstractPrintWidgetField widgetField = (AbstractPrintWidgetField) widget;
			String bindField = widgetField.getBindField();
			String widgetFieldDatasource = widgetField.getDatasource();
			if (StringUtil.equals(widgetFieldDatasource, "$DsKey=[System]")) {
				if (this.getOutputWidget().getPrintAtPage() != PrintAtPage.All) {
					if (StringUtil.equals(bindField, "=getRowNumber()")) {
						Field outputValue = new TextField(String.valueOf(this.detailRowNumber));
						AbstractPrintWidget copy = (AbstractPrintWidget) ((AbstractPrintWidgetField) widgetField).copy();
						copy.setOutputValue(outputValue);
						printWidgetList.add(copy);
						continue;
					}

					if ("=getGroupRowNumber()".equals(bindField)) {
						Field outputValue = new TextField(String.valueOf(this.detailGroupRowNumber));
						AbstractPrintWidget copy = (AbstractPrintWidget) ((AbstractPrintWidgetField) widgetField).copy();
						copy.setOutputValue(outputValue);
						printWidgetList.add(copy);
						continue;
					}
				}
			}

			// The generic lookup is replaced for text widgets by their formula or default, and for
			// barcodes by the barcode object's bind field, falling back to its sample text.
			field = this.getField(bindField, widgetFieldDatasource, datasource, bindField, iterator);
			if (widget instanceof PWText) {
				PWText pwText = (PWText) widget;
				List<Object> formulaData = pwText.getFormulaData();
				field = this.getFieldOrDefault(bindField, widgetFieldDatasource, datasource, formulaData, bindField, iterator);
			}

			if (widget instanceof PWBarcode) {
				PWBarcode barcode = (PWBarcode) widget;
				BarcodeObject barcodeObject = barcode.getBarcodeObject();
				bindField = barcodeObject.getBindField();
				List<Object> formulaData = barcode.getFormulaData();
				String defaultValue = bindField;
				if (StringUtils.isBlank(bindField)) {
					defaultValue = barcodeObject.getSampleTxt();
				}

				field = this.getFieldOrDefault(bindField, widgetFieldDatasource, datasource, formulaData, defaultValue, iterator);
			}

			// A picture bound to a text value is wrapped as an image field so it renders as an
			// image.
			if (widget instanceof PWPicture && field instanceof TextField) {
				field = new ImageField(((TextField) field).getValue());
			}

			AbstractPrintWidget copy = (AbstractPrintWidget) ((AbstractPrintWidgetField) widgetField).copy();
			copy.setOutputValue(field);
			printWidgetList.add(copy);
		}

		cell.getChildren().clear();
		cell.getChildren().addAll(printWidgetList);
		return printWidgetList;
	}

	/**
	 * A widget with its own data source reads the field directly; otherwise its formula is
	 * evaluated, and with no formula data the default text is used, e.g. a text widget without
	 * formula prints its bind field string.
	 */
	private Field getFieldOrDefault(String bindField, String widgetFieldDatasource, String datasource, List<Object> formulaData, String defaultValue, PdIterator iterator) {
		if (StringUtils.isNotBlank(widgetFieldDatasource)) {
			return this.getField(bindField, widgetFieldDatasource, datasource, defaultValue, iterator);
		} else {
			Optional<TextField> optional = this.tryGetFormulaData(formulaData, datasource, iterator);
			TextField defaultField = (TextField)optional.orElseGet(() -> {
				return new TextField(defaultValue);
			});
			return defaultField;
		}
	}

	/**
	 * Returns empty when there is no formula data so callers can fall back to a default; null
	 * field values are stored as empty strings before parsing.
	 */
	protected Optional<TextField> tryGetFormulaData(List<Object> formulaData, String datasource, PdIterator iterator) {
		List<Object> newFormulaData = new ArrayList<>(10);
		if (CollectionUtils.isEmpty(formulaData)) {
			return Optional.empty();
		} else {
			for (Object formulaDatum : formulaData) {
				if (formulaDatum instanceof Map) {
					Map field = (Map) formulaDatum;
					newFormulaData.add(formulaDatum);
					String dataSourceKey = (String) field.get("dataSource");
					String bindField = (String) field.get("bindField");
					Field fieldValue = null;
					if (StringUtil.equals(dataSourceKey, datasource)) {
						fieldValue = iterator.getField(bindField);
					} else {
						fieldValue = this.getDataHelper(this.helper, dataSourceKey).getFieldValue(dataSourceKey, bindField);
					}

					field.put("value", fieldValue == null ? "" : fieldValue);
				} else {
					newFormulaData.add(formulaDatum);
				}
			}

			IFormulaService formulaService = ExecuteContext.get().getServiceProxy().getFormulaService();
			String res = formulaService.parseExp(newFormulaData);
			return Optional.of(new TextField(res));
		}
	}

	/**
	 * The cell's data source, including both being null, reads from the row iterator; another
	 * non-blank source goes through the data helper; a blank widget source yields the default
	 * text.
	 */
	private Field getField(String bindField, String widgetFieldDatasource, String datasource, String defaultValue, PdIterator iterator) {
		//控件的数据源和单元格的数据源相同，直接从当前迭代器取值
		if (StringUtils.equals(widgetFieldDatasource, datasource)) {
			return iterator.getField(bindField);
		} else if (StringUtils.isNotBlank(widgetFieldDatasource)) {
			return this.helper.getDataHelper().getFieldValue(widgetFieldDatasource, bindField);
		} else {
			return new TextField(defaultValue);
		}
	}

	@Override
	public IWholeRowPageRunner createWholeRowPageRunner() {
		T outputWidget = this.getOutputWidget();
		if (outputWidget instanceof PWDataGrid) {
			PWDataGrid grid = (PWDataGrid)outputWidget;
			PWDataGrid subGrid;
			if (!CollectionUtils.isEmpty(grid.getSubDataGrids()) && (subGrid = (PWDataGrid) grid.getSubDataGrids().get(0)) != null && "right".equals(subGrid.getSubGridDirection())) {
				return new NotSupportWholeRowPageRunner();
			}
		}
		return new DefaultWholeRowPageRunner(this.getOutputWidget());
	}

	@Override
	public final boolean isOpenWholeRowPage() {
		return this.wholeRowPageRunner.isOpenWholeRowPage();
	}

	@Override
	public final boolean isRowDesignPagination(AbstractPWGridRow row, int maxAdjustHeight) {
		return this.wholeRowPageRunner.isRowDesignPagination(row, maxAdjustHeight);
	}

	@Override
	public final boolean isRowRuntimePagination(AdjustHeightUtil.AdjustInfo adjustInfo, int pageHeight, AbstractPWGridRow row) {
		AbstractPWGrid outputWidget = this.getOutputWidget();
		if (outputWidget.isTempWholeRowPage() && outputWidget.isWholeGridPage()) {
			return StringUtils.isNotBlank(adjustInfo.getRemainText()) && PWidgetUtil.isWholePagination(row);
		}
		return this.wholeRowPageRunner.isRowRuntimePagination(adjustInfo, pageHeight, row);
	}

	@Override
	public boolean isRowChildWidgetPagination(IAdjustHeightSupport childWidget, AbstractPWGridRow row) {
		return this.wholeRowPageRunner.isRowChildWidgetPagination(childWidget, row);
	}

	@FunctionalInterface
	public interface GridDataVisitor {
		Field getFieldVal(String dataSource, CellValueField cellField);
	}
}
