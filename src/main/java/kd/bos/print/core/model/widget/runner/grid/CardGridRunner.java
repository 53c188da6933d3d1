/*
 * Prints a card-style grid by laying out the full set of template rows once per entry of the
 * grid's data-source collection, stacking each card below the previous one. execute looks the
 * collection up through the data helper. With no data source, no visitor or no entries, it prints
 * the rows once as title rows; otherwise it hands off to unPagePrint (card after card, with
 * spacing) or pagePrint (a fixed number of cards per page). The shared iterator field feeds cell
 * values, child widget binding, formulas and title-row values, and its cursor decides whether
 * flowing table tails are printed. The endPagePrint flag links page completion to
 * processTableTail.
 */
package kd.bos.print.core.model.widget.runner.grid;

import java.awt.Rectangle;
import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.data.PdIterator;
import kd.bos.print.core.data.R1PDataVisitor;
import kd.bos.print.core.data.field.CollectionField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.exception.PrintException;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidgetContainer;
import kd.bos.print.core.model.widget.grid.AbstractPWGrid;
import kd.bos.print.core.model.widget.grid.AbstractPWGridCell;
import kd.bos.print.core.model.widget.grid.cardgrid.PWCardGrid;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueField;
import kd.bos.print.core.model.widget.grid.layoutgrid.PWLayoutGrid;
import kd.bos.print.core.model.widget.grid.layoutgrid.PWLayoutGridRow;
import kd.bos.print.core.model.widget.runner.stat.GridStatSet;
import kd.bos.print.core.model.widget.runner.support.DefaultWholeRowPageRunner;
import kd.bos.print.core.model.widget.runner.support.IWholeRowPageRunner;
import kd.bos.print.core.model.widget.runner.support.NotSupportWholeRowPageRunner;

/**
 * excel中卡片式分录对应的运行期
 *
 *
 */
public class CardGridRunner extends AbstractGridRunner<PWCardGrid> {
	/**
	 * Set when a page group of cards is finished in pagePrint, or by executeEmptyRow;
	 * processTableTail reads it and resets it, so the flowing tail prints once per completed page.
	 */
	private boolean endPagePrint = false;
	/**
	 * Starts as the empty placeholder, so lookups made before execute sets a real iterator get
	 * NullField values.
	 */
	private PdIterator iterator = initPdIterator();

	/**
	 * Builds an iterator that is already exhausted: hasNext is false, the cursor is 0 and every
	 * field is NullField. pagePrint uses it to print blank padding cards.
	 */
	private PdIterator initPdIterator() {
		return new PdIterator() {
			@Override
			public Field getField(String field) {
				return NullField.get();
			}

			@Override
			public Object current() {
				return null;
			}

			@Override
			public boolean hasNext() {
				return false;
			}

			@Override
			public boolean hasNext(boolean allPd) {
				return false;
			}

			@Override
			public int cursor() {
				return 0;
			}

			@Override
			public Object next() {
				return null;
			}
		};
	}

	@Override
	public void execute(IWidgetExecuteHelper helper) {
		final PWCardGrid outputGrid = getOutputWidget();
		outputGrid.calMaxHeightToAdjust(outputGrid.getContext());
		// Resets the iterator so that a cursor left over from an earlier execution does not carry
		// into this run.
		iterator = initPdIterator();
		super.execute(helper);
		if (outputGrid.isHide()) {
			return;
		}

		String datasource;

		Optional<R1PDataVisitor> dataVisitorOptional = getDataVisitor();
		// No data source or no visitor: the rows print once without entry data.
		if (!dataVisitorOptional.isPresent()) {
			executeEmptyRow(outputGrid);
			return;
		} else {
			datasource = outputGrid.getDatasource();
		}

		R1PDataVisitor dataVisitor = dataVisitorOptional.get();
		CollectionField entryField = dataVisitor.getCollectionField(datasource, outputGrid.getKey());
		if (entryField.size() == 0) {
			executeEmptyRow(outputGrid);
			return;
		} else {
			iterator = entryField.iterator();
		}

		/* 分录模式 */
		boolean isPagePrint = outputGrid.isPagePrint();
		if (isPagePrint) {
			pagePrint(helper);
		} else {
			unPagePrint(helper);
		}
	}

	/**
	 * 多页模式
	 *
	 * @param helper helper
	 */
	private void unPagePrint(IWidgetExecuteHelper helper) {
		final PWCardGrid outputGrid = getOutputWidget();
		final int rowsCount = outputGrid.getRowsCount();
		final String datasource = outputGrid.getDatasource();
		// Example: a spacing of 5 becomes 50.
		int spacing = outputGrid.getSpacing() * 10;//mm转换更像素
		boolean wholeGridPage = outputGrid.isWholeGridPage();
		if (wholeGridPage) {
			outputGrid.setTempWholeRowPage(true);
		}
		// Each pass prints one entry as a card, adds it to the stats, caches it and moves the
		// rectangle down. The row cursor then returns to 0 so the next card starts again from the
		// first template row.
		while (iterator.hasNext()) {
			outputGrid.setWholeGridPage(wholeGridPage);
			executeCard(helper, outputGrid, rowsCount, datasource, iterator);
			doStat(iterator);
			int gridHeight = getGridHeight(outputGrid);
			cacheOutput(outputGrid);
			addSpacing(outputGrid, spacing, gridHeight);
			outputGrid.getContext().setRowCursor(0);
			iterator.next();
		}
		endOutput(outputGrid);
	}

	@Override
	protected void cacheOutputPagination(AbstractPrintWidget outputWidget) {
		PWCardGrid grid = (PWCardGrid) outputWidget;
		int outputRows = grid.getOutputRows().size();
		super.cacheOutput(grid);
		// 表格尾不分页，并且不是空表格时，执行表格尾
		if (grid.isTableTailFlowAll() && !(iterator.cursor() == 0 && outputRows == 0)) {
			executeTableTail(grid.getTableTail().copy());
		}
		// Page stats are cleared after the tail runs, so the next page's tail sums only its own
		// page.
		statSet.clearPageStat();
	}

	@Override
	protected void wholeGridPageTableTailProcess(PWCardGrid outputGrid) {
		//迭代器游标为0时不输出表格尾
		if (iterator.cursor() != 0 && outputGrid.isTableTailFlowAll()) {
			executeTableTail(outputGrid.getTableTail().copy());
			statSet.clearPageStat();
		}
	}

	/**
	 * 分页模式
	 *
	 * @param helper
	 */
	private void pagePrint(final IWidgetExecuteHelper helper) {
		final PWCardGrid outputGrid = getOutputWidget();
		final int rowsCount = outputGrid.getRowsCount();
		final String datasource = outputGrid.getDatasource();
		// Row heights are made fixed. Height is measured from the first card only, and the
		// overflow check relies on every card having that height.
		cancelAdjustHeight(outputGrid);
		// A copy of the start rectangle is kept because addSpacing moves y in place. Each page
		// restarts from a fresh copy.
		final Rectangle rectangle = new Rectangle(outputGrid.getRectangle());
		int maxHeightToAdjust = outputGrid.getContext().getMaxHeightToAdjust();
		// -1 means not measured yet, so the height is taken from the first card printed.
		int gridHeight = -1;
		Integer pagePrintNumber = outputGrid.getPagePrintN();

		while (iterator.hasNext()) {
			outputGrid.getContext().setRowCursor(0);
			outputGrid.setRectangle(new Rectangle(rectangle));
			outputGrid.getContext().setMaxHeightToAdjust(maxHeightToAdjust);

			// Fills a page with pagePrintNumber cards. When the entries run out, the remaining
			// slots print as blank cards from the empty iterator, with no stats. Example: 5
			// entries with N=2 give pages of 2, 2, and 1 plus 1 blank.
			for (int i = 0; i < pagePrintNumber; i++) {
				if (!iterator.hasNext()) {
					// Replacing the field with an empty iterator also ends the outer loop after
					// this page.
					iterator = initPdIterator();
					executeCard(helper, outputGrid, rowsCount, datasource, iterator);
				} else {
					executeCard(helper, outputGrid, rowsCount, datasource, iterator);
					doStat(iterator);
					iterator.next();
				}

				if (gridHeight == -1) {
					gridHeight = getGridHeight(outputGrid);
					// Example: N=3, height 200 and an available height of 600 give 600 >= 600, so
					// it throws.
					if (pagePrintNumber * gridHeight >= maxHeightToAdjust) {
						throw new PrintException("0", ResManager.loadKDString("控件溢出画布可打印区域，请调整模板。", "PrintMetadataUtil_4", "bos-print-business", new Object[0]));
					}
				}

				// On the last slot the page is cached. Page stats are cleared only if more entries
				// follow, which keeps the final page's stats for the last tail.
				if (i == pagePrintNumber - 1) {
					endPagePrint = true;
					cacheOutput(outputGrid);
					if (iterator.hasNext()) {
						statSet.clearPageStat();
					}
					addSpacing(outputGrid, 0, gridHeight);
				}
				outputGrid.getContext().setRowCursor(0);
			}
			// More entries remain, so a new page starts: the flag is cleared and the page index
			// goes up by one.
			if (iterator.hasNext()) {
				endPagePrint = false;
				outputGrid.setPageIndex(outputGrid.getPageIndex() + 1);
			}
		}
		endOutput(outputGrid);
	}

	@Override
	protected void processTableTail(AbstractPWGrid grid) {
		PWCardGrid cardGrid = (PWCardGrid) grid;
		if (cardGrid.isTableTailFlowAll() && cardGrid.isPagePrint() && endPagePrint) {
			executeTableTail(cardGrid.getTableTail().copy());
			endPagePrint = false;
		}
	}

	@Override
	protected void processLastTableTail(AbstractPWGrid grid) {
		PWCardGrid cardGrid = (PWCardGrid) grid;
		if (cardGrid.isPagePrint()) {
			if (cardGrid.isTableTailFlowNative()) {
				executeTableTail(cardGrid.getTableTail());
			}
		} else {
			if (cardGrid.getTableTail() != null) {
				executeTableTail(cardGrid.getTableTail());
			}
		}
	}

	/**
	 * Example: available 500, spacing 50, height 200, y 100 gives y 350 and available 450. With
	 * available 50 and spacing 50, the else branch sets available to 0 and leaves y unchanged.
	 */
	private void addSpacing(PWLayoutGrid outputGrid, int spacing, int gridHeight) {
		Rectangle rectangle = outputGrid.getRectangle();
		//间距大于当前分录的可利用高度时，修改当前分录可利用高度为0
		int maxHeightToAdjust = outputGrid.getContext().getMaxHeightToAdjust();
		if (maxHeightToAdjust > spacing) {
			rectangle.y = rectangle.y + gridHeight + spacing;
			outputGrid.getContext().setMaxHeightToAdjust(maxHeightToAdjust - spacing);
		} else {
			outputGrid.getContext().setMaxHeightToAdjust(0);
		}
	}

	/**
	 * Sums the heights of the rows output so far; an empty list gives 0.
	 */
	private int getGridHeight(PWLayoutGrid outputGrid) {
		List<PWLayoutGridRow> outputRows = outputGrid.getOutputRows();
		int gridHeight = 0;
		for (PWLayoutGridRow outputRow : outputRows) {
			gridHeight += outputRow.getHeight();
		}
		return gridHeight;
	}

	private void cancelAdjustHeight(PWLayoutGrid outputGrid) {
		int rowsCount = outputGrid.getRowsCount();
		for (int i = 0; i < rowsCount; i++) {
			PWLayoutGridRow row = outputGrid.getRow(i);
			row.setAdjustHeight(false);
		}
	}

	/**
	 * Prints the remaining template rows, from the current cursor on, as title rows with no entry
	 * data, then caches and ends the output. It sets endPagePrint so processTableTail can still
	 * print the flowing tail.
	 */
	private void executeEmptyRow(PWCardGrid outputGrid) {
		endPagePrint = true;
		final int rowsCount = outputGrid.getRowsCount();
		while (outputGrid.getRowCursor() < rowsCount) {
			int rowCursor = outputGrid.getRowCursor();
			PWLayoutGridRow row = outputGrid.getRow(rowCursor);
			executeTitleRow(outputGrid, row);
			outputGrid.addRowCursor();
		}
		cacheOutput(outputGrid);
		endOutput(outputGrid);
	}


	@Override
	protected GridDataVisitor getTitleRowGridDataVisitor() {
		// Fields of the grid's own data source come from the current entry, and other sources go
		// through the data helper. String.valueOf lets a null data source compare as text instead
		// of failing.
		return (ds, field) -> {
			PWCardGrid outputGrid = (PWCardGrid) getOutputWidget();
			if (String.valueOf(outputGrid.getDatasource()).equals(ds)) {
				return iterator.getField(field.getField());
			} else {
				return helper.getDataHelper().getFieldValue(ds, field.getField());
			}
		};
	}

	/**
	 * The row cursor moves on only when the row has no content left over. With whole-row paging
	 * on, a pending row pagination also holds the cursor, so the same row runs again. The loop
	 * ends when the cursor reaches rowsCount.
	 */
	private void executeCard(IWidgetExecuteHelper helper, PWCardGrid outputGrid, int rowsCount, String datasource, PdIterator iterator) {
		//打印卡片式分录
		while (outputGrid.getRowCursor() < rowsCount) {
			int rowCursor = outputGrid.getRowCursor();
			PWLayoutGridRow row = outputGrid.getRow(rowCursor);
			executeRow(outputGrid, row, (ds, field) -> getFieldValue(helper, datasource, iterator, ds, field));
			//判断一行是否还有溢出内容
			boolean isOpenWholeRowPage = isOpenWholeRowPage();
			boolean isRowPagination = outputGrid.getContext().isRowPagination();
			boolean remainContent = isOpenWholeRowPage
					?row.isRemainContent() || isRowPagination
					: row.isRemainContent();
			if (!remainContent) {
				outputGrid.addRowCursor();
			}
		}
	}

	@Override
	public void executeChildren(IPrintWidgetContainer cell, List<IPrintWidget> children) {
		// Child widgets are bound to the entry the shared iterator points at.
		List<IPrintWidget> printWidgetList = super.childrenWidgetBindField(getOutputWidget().getDatasource(),
				this.iterator, (AbstractPWGridCell) cell, children);
		super.executeChildren(cell, printWidgetList);
	}

	@Override
	protected String getFormulaValue(List<Object> formulaData, AbstractPrintWidget outputGrid, final AbstractPrintWidget outputCell,
	                                 IWidgetExecuteHelper helper, GridDataVisitor visitor) {
		// The formula value is read against the current entry, and the result is cast to
		// TextField.
		return ((TextField) tryGetFormulaData(formulaData, getOutputWidget().getDatasource(), this.iterator).get()).getValue();
	}

	/**
	 * There are three cases: the grid's own source reads from the entry; another source with no
	 * cell value field reads the entry by the last dot segment; anything else goes through the
	 * data helper.
	 */
	private Field getFieldValue(IWidgetExecuteHelper helper, String datasource, PdIterator iterator, String cellDataSource, CellValueField cellValueField) {
		if (StringUtils.equals(datasource, cellDataSource)) {
			return iterator.getField(cellValueField.getField());
		}
		//到循环里面找不到，就注册分录属性
		if (!StringUtils.equals(datasource, cellDataSource) && cellValueField == null) {
			// Example: "a.b.name" gives the key "name".
			String[] keys = cellDataSource.split("\\.");
			String valueKey = "";
			if (keys.length > 0) {
				valueKey = keys[keys.length - 1];
			}
			return iterator.getField(valueKey);
		}
		return helper.getDataHelper().getFieldValue(cellDataSource, cellValueField.getField());
	}

	/**
	 * Empty when the data source is blank or the helper returns no visitor.
	 */
	private Optional<R1PDataVisitor> getDataVisitor() {
		PWCardGrid outputWidget = this.getOutputWidget();
		String datasource = outputWidget.getDatasource();
		if (StringUtils.isBlank(datasource)) {
			return Optional.empty();
		}
		IWidgetExecuteHelper.IDataHelper dataHelper = helper.getDataHelper();
		return Optional.ofNullable(dataHelper.getDataVisitor(datasource));
	}

	@Override
	public IWholeRowPageRunner createWholeRowPageRunner() {
		IWholeRowPageRunner wholeRowPageRunner = super.createWholeRowPageRunner();
		if (wholeRowPageRunner instanceof NotSupportWholeRowPageRunner) {
			return wholeRowPageRunner;
		} else {
			if (getOutputWidget().isPagePrint()) {
				return new NotSupportWholeRowPageRunner();
			} else {
				return new DefaultWholeRowPageRunner((AbstractPWGrid) getOutputWidget());
			}
		}
	}

	@Override
	public GridStatSet getStatSet() {
		return this.statSet;
	}

}
