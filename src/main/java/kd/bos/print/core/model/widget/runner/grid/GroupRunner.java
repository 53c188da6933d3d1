/*
 * Prints a data grid whose detail rows are grouped by one field. executeRunner walks the template
 * rows by the grid's row cursor and handles title rows (type 1), detail rows (type 2), group stat
 * rows (type 3) and group header rows (type 4). Before the detail rows are iterated, the entry
 * rows may be reordered so that equal group values sit together. Each detail row then goes through
 * executeGroupRow, which prints a group header when the group value changes, outputs the group
 * stat rows, and can start a new page. The state shared across calls is groupRowCursor, the group
 * value held in the grid context, the cached titleRows and isEndGroup.
 */
package kd.bos.print.core.model.widget.runner.grid;

import java.awt.Rectangle;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.PdIterator;
import kd.bos.print.core.data.R1PDataVisitor;
import kd.bos.print.core.data.datasource.DsType;
import kd.bos.print.core.data.field.CollectionField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.NumberField;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.PWidgetUtil;
import kd.bos.print.core.model.widget.grid.AbstractPWGrid;
import kd.bos.print.core.model.widget.grid.datagrid.AbstractPWDataGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.GroupDesc;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;
import kd.bos.print.core.model.widget.grid.datagrid.PWGroupRow;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.ACellValue;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueField;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueStat;
import kd.bos.print.core.model.widget.runner.RelativeContext;
import kd.bos.print.core.model.widget.runner.support.DefaultWholeRowPageRunner;
import kd.bos.print.core.model.widget.runner.support.IWholeRowPageRunner;
import kd.bos.print.core.model.widget.runner.support.NotSupportWholeRowPageRunner;
import kd.bos.print.core.model.widget.runner.support.TitleEveryWholeRowPageRunner;
import kd.bos.print.core.model.widget.runner.support.TitleStatEveryWholeRowPageRunner;
import kd.bos.print.core.plugin.PrintPluginProxy;
import kd.bos.print.core.plugin.event.AfterOutputGroupGridEvent;
import kd.bos.print.core.plugin.event.BeforeOutputRowEvent;

/**
 * Runner for grids that carry a group row. It reuses the detail and pagination output of
 * AbstractDataGridRunner and adds the group header, group stat and title repetition around it.
 */
public class GroupRunner extends AbstractDataGridRunner {
	// 多页打印时, 用到title行
	protected List<AbstractPWDataGridRow> titleRows;

	// 一组结束时为true
	protected boolean isEndGroup;

	/**
	 * The base setup runs before any rows are walked.
	 */
	@Override
	public void execute(IWidgetExecuteHelper helper) {
		super.execute(helper);
		executeRunner();
	}

	/**
	 * Ends by caching and finishing output, so one call emits the whole grid. A hidden grid
	 * returns before anything is cached.
	 */
	protected void executeRunner() {
		PWDataGrid outputGrid = getOutputWidget();
		if (outputGrid.isHide()) {
			return;
		}
		int rowCount = outputGrid.getRowsCount();
		//初始化Grid的实际Y坐标
		getRelativeContext().setOutputGridActualY(outputGrid.getRectangle().getY());

		// The cursor is read on every pass because detail and title output move it. The loop ends
		// once it reaches the row count.
		while (outputGrid.getRowCursor() < rowCount) {
			// 按照预先算好的数据，进行数据绑定
			AbstractPWDataGridRow row = outputGrid.getRow(outputGrid.getRowCursor());
			// Each template row shares the grid's context, so group values and the row type are
			// seen across rows.
			row.setContext(outputGrid.getContext());
			// 1: 标题行
			if (row.getRowType() == 1) {
				// 不翻页就不用记录多个标题
				if (!outputGrid.isTitleRowEveryPage()) {
					// Without repeated titles, the title row is printed once, in place.
					executeTitleRow(outputGrid, row);
				} else {
					// The list is created lazily, so it stays null for grids without repeated
					// titles.
					if (titleRows == null) {
						titleRows = new ArrayList<>();
					}
					// 翻页要求分页行的话，先缓存下来
					titleRows.add(row);
				}
			} else if (row.getRowType() == 2) {
				// 2: 明细行
				if (outputGrid.isTitleRowEveryPage()) {
					// executeTitleRows restores the cursor after each title row, and the cursor is
					// then pinned back to this detail row.
					int dataRowIndex = row.getRowIndex();
					executeTitleRows();
					outputGrid.setRowCursor(dataRowIndex);
				}
				// 这行数据的迭代器
				R1PDataVisitor dataVisitor = getDataVisitor();
				// With no data visitor, the detail template is printed once as a static row. Its
				// own addRowCursor replaces the one skipped by continue.
				if (dataVisitor == null) {
					executeTitleRow(outputGrid, row);
					outputGrid.addRowCursor();
					continue;
				}
				CollectionField entryField = dataVisitor.getCollectionField(outputGrid.getDatasource(),
						outputGrid.getKey());
				// The original list is kept so the sorted order only lasts for this pass and is
				// put back afterwards.
				List<DataRowSet> ori = entryField.getValue();
				// Sorting happens only if a type-4 group row was met earlier in this loop.
				if(groupRowCursor > -1){
					entryField.setValue(getEntryFieldValueAfterSort(outputGrid,entryField));
				}
				PdIterator iterator = entryField.iterator();
				// Detail output reads the current row through this iterator, which is stored on
				// the context.
				outputGrid.getContext().setGridIterator(iterator);
				while (iterator.hasNext()) {
					iterateDetailRow(outputGrid, row, iterator);
				}
				entryField.setValue(ori);
			} else if (row.getRowType() == 3) {
				// 3: 分组汇总行
				executeGroupStatRow(outputGrid, row);
			} else if (row.getRowType() == 4){
				// 4: 分组行
				groupRowCursor = outputGrid.getRowCursor();
			}
			// Every branch except the no-visitor case advances the cursor here.
			outputGrid.addRowCursor();
		}

		// 结束一组
		isEndGroup = true;
		cacheOutput(outputGrid);
		endOutput(outputGrid);
	}
	/**
	 * A plugin may cancel the row, and then neither the group header nor the detail is printed.
	 * Otherwise the group header is handled first, then the detail row. Under whole-row
	 * pagination, a context row type of 4 means the group row was being paged, so the whole step
	 * is run again for the same data row.
	 */
	@Override
	protected void executeDetailRow(PWDataGrid outputGrid, AbstractPWDataGridRow row, PdIterator iterator) {
		//插件点
		PrintPluginProxy pluginProxy = ExecuteContext.get().getPluginProxy();
		if (pluginProxy != null) {
			BeforeOutputRowEvent evt = new BeforeOutputRowEvent(row, iterator);
			evt.setGrid(outputGrid);
			pluginProxy.fireBeforeOutputRow(evt);
			if (evt.isCancleOutput()) {
				return;
			}
		}
		PWGroupRow groupRow = executeGroupRow(outputGrid, iterator);
		// 分组行有剩余内容时继续输出
		if (groupRow != null && groupRow.isRemainContent()) {
			// Fields from the grid's own datasource come from the current entry row, and all other
			// fields come from the data helper.
			executeRow(outputGrid, groupRow, (ds, field) -> {
				if (StringUtils.equals(outputGrid.getDatasource(), ds)) {
					return iterator.getField(field.getField());
				} else {
					return helper.getDataHelper().getFieldValue(ds, field.getField());
				}
			});
		}
		// Printing the group row moves the cursor, so it is set back to the detail template's
		// index.
		outputGrid.setRowCursor(row.getRowIndex());
		if (isOpenWholeRowPage() && outputGrid.getContext().isRowPagination()) {
			if (outputGrid.getContext().getRowType() == 4) {
				executeDetailRow(outputGrid, row, iterator);
			} else if (outputGrid.getContext().getRowType() == 2) {
				super.executeDetailRow(outputGrid, row, iterator);
			}
		} else {
			super.executeDetailRow(outputGrid, row, iterator);
		}
	}
	/**
	 * 按分组字段的值重新排列明细行，空值的行排在最后
	 */
	protected List<DataRowSet> getEntryFieldValueAfterSort(PWDataGrid outputGrid,CollectionField entryField) {
		// Two passes produce the order. The first collects the distinct group values in first-seen
		// order and puts blank ones in a separate set. The second gathers the rows for each value
		// in that order. Example: values A, B, A, "", C give the order A, B, C, "" and the rows A,
		// A, B, C, "". The cost grows with distinct values times rows.
		PWGroupRow groupRow = (PWGroupRow) outputGrid.getRow(groupRowCursor);
		GroupDesc groupDesc = groupRow.getGroupDesc();
		String groupField = groupDesc.getGroupField();
		String dsName = getGroupDsName(groupDesc);
		boolean isMain = isMainGroup(groupDesc, DsType.from(outputGrid.getDsType()));
		LinkedHashSet<Object> lhs = new LinkedHashSet<>();
		//空行的值
		LinkedHashSet<Object> blank = new LinkedHashSet<>(16);
		PdIterator iterator = entryField.iterator();
		while (iterator.hasNext()) {
			DataRowSet drs = (DataRowSet) iterator.current();
			Field field;
			if (isMain) {
				// For a main group, the value is looked up through the data helper at the
				// iterator's position instead of from the row itself.
				field = helper.getDataHelper().getFieldValue(dsName, groupField,iterator);
			} else {
				field = drs.getField(groupField);
			}
			Object value = field.getValue();
			//数字字段不显示零时，零值视为空
			if (field instanceof NumberField) {
				// The comparison uses BigDecimal.compareTo, so "0.00" also counts as zero and goes
				// to the blank set.
				if(!((NumberField) field).isShowZero() &&BigDecimal.ZERO.compareTo(new BigDecimal(value.toString())) == 0){
					blank.add(value);
				}else{
					lhs.add(value);
				}
			} else {
				if (StringUtils.isNotBlank(value)) {
					lhs.add(value);
				}else{
					blank.add(value);
				}
			}
			iterator.next();
		}

		// Blank values go last, and the set drops any value already present.
		lhs.addAll(blank);

		List<DataRowSet> dataRowSetList = new ArrayList<>(16);
		for (Object o : lhs) {
			iterator = entryField.iterator();
			while (iterator.hasNext()) {
				DataRowSet drs = (DataRowSet)iterator.current();
				Field field;
				if (isMain) {
					field = helper.getDataHelper().getFieldValue(dsName, groupField,iterator);
				} else {
					field = drs.getField(groupField);
				}
				// Rows whose group field is missing are left out of the result.
				if (field != null&&Objects.equals(field.getValue(), o)) {
					dataRowSetList.add(drs);
				}
				iterator.next();
			}
		}
		return dataRowSetList;
	}


	/**
	 * True only when the group's first datasource type is REF, the grid is an ENTRY grid, and this
	 * is not a merge print.
	 */
	private boolean isMainGroup(GroupDesc groupDesc, DsType gridDsType) {
		return groupDesc.getDsTypes() != null && groupDesc.getDsTypes().size() > 0
				&& DsType.REF == DsType.from((String) groupDesc.getDsTypes().get(0))
				&& gridDsType == DsType.ENTRY
				&& !ExecuteContext.get().isMergePrint();
	}


	/**
	 * Each cached title row is printed at its own template index, and the caller's cursor is
	 * restored after each one.
	 */
	protected void executeTitleRows() {
		if(this.titleRows != null && this.titleRows.size() >= 1) {
			for (AbstractPWDataGridRow row : this.titleRows) {
				int rowCursor = this.getOutputWidget().getRowCursor();
				int rowIndex = row.getRowIndex();
				this.getOutputWidget().setRowCursor(rowIndex);
				this.executeTitleRow(this.getOutputWidget(), row);
				this.getOutputWidget().setRowCursor(rowCursor);
			}
		}

	}

	@Override
	protected void executePagination(PWDataGrid outputGrid) {
		// Nothing is done unless ordinary or whole-row pagination is needed.
		if(!needPagination(outputGrid) && !needWholePagination(outputGrid)) {
			return;
		}

		judgeTitleRowOut(outputGrid);
		super.executePagination(outputGrid);
		//执行汇总后清除标识
		if(outputGrid.isSkipTitleEvery()){
			outputGrid.setSkipTitleEvery(false);
			return ;
		}
		executeTitleRows();
	}

	/**
	 * Returns the group template row, or null when no group row was met. The first data row stores
	 * its group Field in the context and prints the header. Later rows compare against the stored
	 * value. On a change, the group stat rows are printed and the group stats cleared, the group
	 * ends, an optional page break follows, then the new header is printed and the new value
	 * stored.
	 */
	private PWGroupRow executeGroupRow(PWDataGrid outputGrid, PdIterator iterator) {
		String gridds = outputGrid.getDatasource();
		PWGroupRow groupRow = null;
		if (groupRowCursor > -1) {
			groupRow = (PWGroupRow) outputGrid.getRow(groupRowCursor);
			GroupDesc groupDesc = groupRow.getGroupDesc();
			String groupField = groupDesc.getGroupField();
			String dsName = getGroupDsName(groupDesc);
			boolean isMain = isMainGroup(groupDesc, DsType.from(outputGrid.getDsType()));
			boolean isDividePage = groupDesc.isDividePageWhenDifferent();

			Map<String, Object> groupValue = outputGrid.getContext().getGroupValue();
			if (groupValue == null) {
				Map<String, Object> gv = new HashMap<>(2);
                Field fieldValue;
                if (isMain) {
					fieldValue = helper.getDataHelper().getFieldValue(dsName, groupField,iterator);
				} else {
					fieldValue = iterator.getField(groupField);
				}
				gv.put(groupField, fieldValue);
				outputGrid.getContext().setGroupValue(gv);
				outputGrid.getContext().setRowCursor(groupRow.getRowIndex());
				// Numbering of detail rows inside a group restarts at 1 with each header.
				detailGroupRowNumber = 1;

				executeRow(outputGrid, groupRow, (ds, field) -> {
					if (StringUtils.equals(gridds, ds)) {
						return iterator.getField(((CellValueField) field).getField());
					}
					return helper.getDataHelper().getFieldValue(ds, ((CellValueField) field).getField(), iterator);
				});
				// 整行换页需要处理不能在同行中再次执行
				if (isOpenWholeRowPage() && outputGrid.getContext().isRowPagination()) {
					// Under whole-row pagination the stored value is dropped, so the next call
					// takes the first-row path again.
					gv.clear();
					outputGrid.getContext().setGroupValue(null);
				}
			} else {
				Field groupFiledValue = (Field) groupValue.get(groupField);
				Field filedValue;
				if (isMain) {
					filedValue = helper.getDataHelper().getFieldValue(dsName, groupField,iterator);
				} else {
					filedValue = iterator.getField(groupField);
				}
				// Values are compared with equals. A group whose stored value is null never ends.
				if (groupFiledValue.getValue() != null && !groupFiledValue.getValue().equals(filedValue.getValue())) {
					//执行汇总行 ，当有聚合汇总时
					int groupStatRowCursor = executeStatRow(outputGrid);
					if (groupStatRowCursor > -1) {
						statSet.clearGroupStat();
					}
					// 结束一组
					isEndGroup = true;

					if (isDividePage) {
						cacheOutput(outputGrid);
						// Example for the height left on the new page: a page height of 1000, a
						// footer of 50 and y of 100 leave 850 for the grid.
						outputGrid.setPageIndex(outputGrid.getPageIndex() + 1);
						// 更新区域y坐标
						double y = getStartY(outputGrid, groupRow);
						Rectangle rectangle = outputGrid.getRectangle();
						rectangle.setRect(rectangle.getX(), y, rectangle.getWidth(), rectangle.getHeight());
						outputGrid.getContext().setMaxHeightToAdjust(getRelativeContext().getEmptyPage().getRectangle().height - getFooterHeight() - (int) y);
						calMaxHeightToAdjust(outputGrid);
						// Repeated titles follow the break, before the new group header.
						executeTitleRows();
					}
					outputGrid.getContext().setRowCursor(groupRow.getRowIndex());
					detailGroupRowNumber = 1;

					executeRow(outputGrid, groupRow, (ds, field) -> {
						if (StringUtils.equals(gridds, ds)) {
							return iterator.getField(((CellValueField) field).getField());
						}
						return helper.getDataHelper().getFieldValue(ds, ((CellValueField) field).getField(), iterator);
					});

					// The new value is stored only when whole-row pagination is off or not paging
					// this row.
					if (!isOpenWholeRowPage() || (isOpenWholeRowPage() && !outputGrid.getContext().isRowPagination())) {
						Map<String, Object> gv = outputGrid.getContext().getGroupValue();
						gv.put(groupField, filedValue);
						outputGrid.getContext().setGroupValue(gv);
					}
				}
			}
		}
		return groupRow;
	}

	/**
	 * Uses the first datasource name, or an empty string when there is none.
	 */
	private String getGroupDsName(GroupDesc groupDesc) {
		String dsName = "";
		if (groupDesc.getDsNames() != null && groupDesc.getDsNames().size() > 0) {
			dsName = (String) groupDesc.getDsNames().get(0);
		}
		return dsName;
	}

	/**
	 * 获取分组换页后表格开始输出的y坐标
	 */
	private double getStartY(PWDataGrid outputGrid, PWGroupRow groupRow) {
		GroupDesc groupDesc;
		if (groupRow != null && (groupDesc = groupRow.getGroupDesc()) != null) {
			// 自动偏移的Y坐标
			if (groupDesc.isAutoOffset()) {
				RelativeContext relativeContext = getRelativeContext();
				// A result of -1 means no y position was found, and the header height is used
				// instead.
				int i = relativeContext.scanYFromEveryPagePool(outputGrid);

				//当i 等于-1时，设置y值为表头高度
				if (i == -1) {
					return relativeContext.getHeaderHeight();
				}
				return i;
			}
		}
		// 初始化Y坐标
		return getRelativeContext().getOutputGridActualY();
	}


	protected void calMaxHeightToAdjust(PWDataGrid outputGrid) {
		outputGrid.calMaxHeightToAdjust(outputGrid.getContext());
	}

	/**
	 * Every type-3 row that has a cell with stat type 18 is printed. The break only leaves the
	 * cell loop, so the index of the last such row is returned, or -1 when there is none.
	 */
	protected int executeStatRow(PWDataGrid outputGrid) {
		int groupStatRowCursor = -1;
		// 查找含分组汇总(统计类型18)的汇总行并输出
		for (int i = 0; i < outputGrid.getRowsCount(); i++) {
			AbstractPWDataGridRow row = outputGrid.getRow(i);
			if (row.getRowType() == 3) {
				int cellCount = row.getCellCount();
				for (int j = 0; j < cellCount; j++) {
					ACellValue cellValue = row.getCell(j).getCellValue();
					if ((cellValue instanceof CellValueStat)
							&& ((CellValueStat) cellValue).getStatType() == 18) {
						groupStatRowCursor = i;
						outputGrid.setRowCursor(groupStatRowCursor);
						executeRow(outputGrid, outputGrid.getRow(groupStatRowCursor),
								(ds, field) -> getGroupStatVal(ds, (CellValueStat) field));
						// 换页后仍有剩余内容时再输出一次
						if (needPagination(outputGrid) && outputGrid.getRow(groupStatRowCursor).isRemainContent()) {
							executeRow(outputGrid, outputGrid.getRow(groupStatRowCursor),
									(ds, field) -> getGroupStatVal(ds, (CellValueStat) field));
						}
						break;
					}
				}
			}
		}
		return groupStatRowCursor;
	}

	@Override
	protected void beforeCacheOutput(AbstractPrintWidget outputWidget) {
		// Plugins are told whether this cached output closes a group.
		PrintPluginProxy pluginProxy = ExecuteContext.get().getPluginProxy();
		if (pluginProxy != null) {
			AfterOutputGroupGridEvent evt = new AfterOutputGroupGridEvent((AbstractPWGrid) outputWidget);
			evt.setGroupEnd(isEndGroup);
			pluginProxy.fireAfterOutputWidget(evt);
		}
	}

	@Override
	public void cacheOutput(AbstractPrintWidget outputWidget) {
		super.cacheOutput(outputWidget);
		// The page stats are cleared after caching, so each page starts its own totals.
		isEndGroup = false;
		clearPageStat((PWDataGrid) outputWidget);
	}

	private void executeGroupStatRow(PWDataGrid outputGrid, AbstractPWDataGridRow row) {
		//插件点
		PrintPluginProxy pluginProxy = ExecuteContext.get().getPluginProxy();
		if (pluginProxy != null) {
			BeforeOutputRowEvent evt = new BeforeOutputRowEvent(row, helper.getDataHelper());
			evt.setGrid(outputGrid);
			pluginProxy.fireBeforeOutputRow(evt);
			if (evt.isCancleOutput()) {
				return;
			}
		}
		executeRow(outputGrid, row, (ds, field) -> getGroupStatVal(ds, (CellValueStat) field));

		// 有剩余内容时继续输出
		if (row.isRemainContent()) {
			// The method calls itself until the row has no content left, firing the plugin event
			// again on each pass.
			executeGroupStatRow(outputGrid, row);
		}
	}


	protected Field getGroupStatVal(String ds, CellValueStat cellField) {
		String gridds = getOutputWidget().getDatasource();
		// Stat type 6 prints as empty text.
		if (cellField.getStatType() == 6) {
			return new TextField("");
		}
		// Fields in the grid's datasource with a nonzero stat type get the computed statistic, and
		// all others get the plain field value.
		if (StringUtils.equals(gridds, ds) && cellField.getStatType() != 0) {
			return getStatFieldValue(helper, cellField, gridds);
		}
		return helper.getDataHelper().getFieldValue(ds, cellField.getField());
	}

	@Override
	public IWholeRowPageRunner createWholeRowPageRunner() {
		// The checks run in order: unsupported first, then title plus stat every page, then title
		// every page, then the default.
		IWholeRowPageRunner wholeRowPageRunner = super.createWholeRowPageRunner();
		if (wholeRowPageRunner instanceof NotSupportWholeRowPageRunner) {
			return wholeRowPageRunner;
		}
		PWDataGrid outputGrid = getOutputWidget();
		if (PWidgetUtil.hasTitleRowStatRowEveryPage(outputGrid)) {
			return new TitleStatEveryWholeRowPageRunner(outputGrid);
		}
		if (outputGrid.isTitleRowEveryPage()) {
			return new TitleEveryWholeRowPageRunner(outputGrid);
		}
		return new DefaultWholeRowPageRunner(outputGrid);
	}


}
