/*
 * Chooses a concrete data-grid runner from the template's rows and the grid's settings when the
 * widget is set, then hands execute and beginOutput to it. setWidget scans the rows once. The scan
 * notes group rows and detail rows whose merge fields are all bound by cells, and marks stat rows
 * for every-page display. The flags and grid settings then pick the runner in a fixed priority
 * order. setWidget must run before execute, because runner starts as null.
 */
package kd.bos.print.core.model.widget.runner.grid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.PWidgetUtil;
import kd.bos.print.core.model.widget.grid.datagrid.AbstractPWDataGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGridCell;
import kd.bos.print.core.model.widget.grid.datagrid.PWDetailRow;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.ACellValue;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueStat;
import kd.bos.print.core.model.widget.runner.AbstractRunner;
import kd.bos.print.core.model.widget.runner.grid.subGrid.HSubDateGridRunner;
import kd.bos.print.core.model.widget.runner.grid.subGrid.HSubGridRunner;
import kd.bos.print.core.model.widget.runner.grid.subGrid.VSubGridRunner;

/**
 * 数据分录控件的整体运行期接口 不同情况下会有不同的运行期的实现
 *
 *
 */
public class DataGridRunner extends AbstractRunner<PWDataGrid> {
	// grid最终的runner，所有的操作均委托给这个runner完成
	AbstractDataGridRunner runner = null;

	@Override
	public void setWidget(IPrintWidget outputWidget) {
		super.setWidget(outputWidget);

		PWDataGrid outputGrid = this.getOutputWidget();
		boolean isExistGroupRow = false;// 是否有分组
		boolean isMergeSummary = false;// 打印服务合并相同项
		boolean isFixedRowAtPage = outputGrid.isFixedRowAtPage();
		boolean statRowEveryPage = outputGrid.isStatRowEveryPage();

		// 判断模板的是否出现眉头分录或表间汇总分录或者分组控件
		int rowsCount = outputGrid.getRowsCount();
		// Row types read here: 4 is a group row, 2 a detail row and 3 a stat row.
		for (int i = 0; i < rowsCount; i++) {
			AbstractPWDataGridRow row = outputGrid.getRow(i);
			int rowType = row.getRowType();

			// The group flag is set during the scan, so a stat row placed before the first group
			// row is handled as the no-group case.
			if (rowType == 4) { // 分组行
				isExistGroupRow = true;
			}
			if (rowType == 2 && StringUtils.isNotBlank(((PWDetailRow) row).getMergeByField())) { // 明细行
				// 模板配置了mergeByField并且，模板绑定了该字段
				List<String> mergeByFieldList = new ArrayList<String>();
				String mergeByField = ((PWDetailRow) row).getMergeByField();
				// Example: "a;b" gives [a, b]. Merge summary is chosen only if every name is some
				// cell's bind field.
				Collections.addAll(mergeByFieldList, mergeByField.split(";"));

				List<String> dataRowFieldList = new ArrayList<String>(10);
				for (int j = 0; j < row.getCellCount(); j++) {
					dataRowFieldList.add((row.getCell(j)).getBindField());
				}

				if (dataRowFieldList.containsAll(mergeByFieldList)) {
					isMergeSummary = true;
				}
			}
			if (statRowEveryPage && rowType == 3) {
				//有分组行时，是否只勾选固定模版才设置为每页打印，没有分组行设置为每页打印
				if (isExistGroupRow) {
					//按照<分组规则>统计行是否设置为每页打印
					boolean groupStatRow = false;
					// Searches for a stat cell with type 18 (group statistics), skipping null
					// cells and cells with no value.
					for (int j = 0; j < row.getCellCount(); j++) {
						PWDataGridCell cell;
						ACellValue cellValue;
						if (null == (cell = row.getCell(j))
								|| null == (cellValue = cell.getCellValue())) {
							//统计列为空
							continue;
						}
						if (cellValue instanceof CellValueStat) {
							// 18：按分组统计
							if (((CellValueStat) cellValue).getStatType() == 18) {
								groupStatRow = true;
								break;
							}
						}
					}
					//非分组统计行时设置每页打印为true
					row.setDisplayEveryPage(!groupStatRow);
					//统计行是分组行，但没有设置为每页打印，勾选固定模版时，设置该统计行为每页打印
					if (groupStatRow && isFixedRowAtPage) {
						row.setDisplayEveryPage(true);
					}
				} else {
					row.setDisplayEveryPage(true);
				}

			}
		}

		// Priority: groups, then whole-grid page with a sub-grid source, then merge summary
		// without a fixed template or sub grids, then fixed template, then every-page stat rows,
		// then every-page title rows, then sub grid, then normal.
		if (isExistGroupRow) {
			if (outputGrid.isFixedRowAtPage()) { // 有分组的情况，并使用模板
				runner = new GroupTemplateRunner();
			} else if (statRowEveryPage) {
				//分组前提下，固定统计行每页打印
				runner = new GroupStatRowEveryPageRunner();
			} else {
				runner = new GroupRunner();
			}
		} else if (outputGrid.isWholeGridPage() && outputGrid.getSubGridDs() != null) {
			runner = new HSubDateGridRunner();
		} else if (isMergeSummary && !outputGrid.isFixedRowAtPage()
				&& (outputGrid.getSubDataGrids() == null || outputGrid.getSubDataGrids().isEmpty())) {
			// 有主表数据和眉头行和表间汇总的情况，按核心的算法实现
			if (PWidgetUtil.hasStatRowEveryPage(outputGrid)) {
				runner = new MergeSummaryStatRowRunner();
			} else {
				runner = new MergeSummaryRunner();
			}
		} else if (outputGrid.isFixedRowAtPage()) { // 有固定模板的情况，则使用固定模板
			if (isMergeSummary) {
				// 有主表数据和眉头行和表间汇总的情况，按核心的算法实现
				runner = new TemplateMergeSummaryRunner();
			} else {
				runner = new TemplateRunner();
			}
		} else if (PWidgetUtil.hasStatRowEveryPage(outputGrid)) {
			runner = new StatRowEveryPageRunner();
		} else if (outputGrid.isTitleRowEveryPage()) { // 标题行每页打印时，使用TitleRowEveryPageRunner
			runner = new TitleRowEveryPageRunner();
		} else if (outputGrid.isSubGrid()) { // 标准报表中的页面子分录使用原runner
			// "bottom" picks the vertical sub-grid runner and "right" the horizontal one.
			if("bottom".equals(outputGrid.getSubGridDirection())&&!(runner instanceof VSubGridRunner)){
				runner = new VSubGridRunner();
			}else  if("right".equals(outputGrid.getSubGridDirection())&&!(runner instanceof HSubGridRunner)){
				runner = new HSubGridRunner();
			}
		}else {
			runner = new NormalRunner();
		}
	}

	@Override
	public void execute(IWidgetExecuteHelper helper) {
		PWDataGrid dataGrid = this.getOutputWidget();
		// The available height is computed on the grid before the chosen runner executes.
		dataGrid.calMaxHeightToAdjust(dataGrid.getContext());
		this.runner.execute(helper);
	}

	@Override
	public void beginOutput(AbstractPrintWidget outputWidget) {
		// The relative context and widget are passed to the chosen runner before its own
		// beginOutput, so it has both when output starts.
		this.fireBeforeInitWedget(outputWidget);
		this.runner.setRelativeContext(this.getRelativeContext());
		this.runner.setWidget(outputWidget);
		this.runner.beginOutput(outputWidget);
	}
}
