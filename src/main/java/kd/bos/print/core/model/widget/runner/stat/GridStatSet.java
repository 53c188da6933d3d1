/*
 * Collects running statistics for the stat cells of a print grid and its table tail, and hands
 * back formatted totals. Construction scans the grid's rows and tail widgets and registers one
 * StatValue per stat key in statMap. For formula-based cells it also stores the formula text and
 * the variable context. Callers then feed rows through one of the doStats overloads and read
 * results through getStatValue or getStatValueWithSensitive. The clear methods restart totals
 * between runs, pages or groups, and the maps are filled only during construction.
 */
package kd.bos.print.core.model.widget.runner.stat;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.PdIterator;
import kd.bos.print.core.data.R1PDataVisitor;
import kd.bos.print.core.data.datasource.DsType;
import kd.bos.print.core.data.field.DecimalField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.core.data.field.NumberField;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.PWText;
import kd.bos.print.core.model.widget.grid.AbstractPWGrid;
import kd.bos.print.core.model.widget.grid.AbstractPWGridCell;
import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.ACellValue;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueStat;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueText;
import kd.bos.print.core.model.widget.grid.layoutgrid.PWLayoutGrid;
import kd.bos.print.core.model.widget.grid.layoutgrid.PWLayoutGridCell;
import kd.bos.print.core.model.widget.grid.layoutgrid.PWLayoutGridRow;
import kd.bos.print.core.model.widget.grid.tabletail.ITableTailSupport;
import kd.bos.print.core.model.widget.grid.tabletail.PWTableTail;
import kd.bos.print.core.service.IFormulaService;
import kd.bos.print.core.service.ISensitiveService;
import kd.bos.util.StringUtils;

public class GridStatSet {
	
	private static final Log log = LogFactory.getLog(GridStatSet.class);

	/**
	 * Plain stat cells are keyed by stat key alone, so plain cells sharing a key share one
	 * accumulator; formula stat cells are keyed by widget id plus stat key, so each formula widget
	 * gets its own.
	 */
	private Map<String, StatValue> statMap = new HashMap<>(16);
	/**
	 * Formula expressions per formula-stat key; a key present here sends doStats to doFunctionStat
	 * instead of reading a single bound field.
	 */
	private Map<String, List<String>> functionMap = new HashMap<>(16);
	/**
	 * For each formula-stat key, maps every variable name to its context entries (dataSource,
	 * textFormat, function); it is filled together with functionMap, so any key found in
	 * functionMap also has an entry here.
	 */
	private Map<String, Map<String, Map<String, String>>> formulaVarContextMap = new HashMap<>(16);

	/**
	 * Set by the iterator-based doStats overloads to whether the iterator has run out of rows.
	 */
	private boolean isFinish = false;
	private String dataSource;

	private DsType dsType;

	private IWidgetExecuteHelper helper;

	public GridStatSet(PWDataGrid grid) {
		this.initStats(grid);
	}

	public GridStatSet(AbstractPWGrid grid) {
		this.initStats(grid);
	}

	/**
	 * The helper is stored before initStats runs; the other two constructors leave it null.
	 */
	public GridStatSet(AbstractPWGrid grid, IWidgetExecuteHelper helper) {
		this.helper = helper;
		this.initStats(grid);
	}

	/**
	 * 判断是否存在统计列
	 */
	public boolean hasStatField() {
		return statMap.size() > 0;
	}

	/**
	 * 获取统计字段值
	 */
	public Field getStatValue(String fields) {
		// A missing key, or an accumulator with no value yet, both yield NullField. A decimal
		// result is rounded half-up (mode 4) to its own scale and written back into the returned
		// field, which for sum-type stats is the stored accumulator; for example 1.005 with scale
		// 2 becomes 1.01.
		StatValue statValue = statMap.get(fields);
		Field value;
		if (statValue == null || (value = statValue.getValue()) == null) {
			value = NullField.get();
		}
		if (value instanceof DecimalField) {
			DecimalField decimalField = (DecimalField) value;
			BigDecimal bigDecimal = decimalField.getValue();
			bigDecimal = bigDecimal.setScale(decimalField.getScale(), 4);
			decimalField.setValue(bigDecimal);
			return decimalField;
		}
		return value;
	}

	/**
	 * 获取合计值，并且进行脱敏
	 *
	 * @param statField 合计字段实体
	 * @param dataSource 数据源 标识
	 * @return Field
	 */
	public Field getStatValueWithSensitive(CellValueStat statField, String dataSource) {
		// Returns NullField unless the cell, its stat key, the data source and the bound field are
		// all present.
		if (statField == null) {
			return NullField.get();
		}
		String fieldKey = statField.getStatKey();
		if (fieldKey != null && dataSource != null) {
			String bindField = statField.getField();
			if (bindField != null) {
				Field statValue;
				// An empty total is returned as NullField without calling the sensitive service.
				if (!((statValue = this.getStatValue(fieldKey)) instanceof NullField)) {
					ISensitiveService sensitiveService = ExecuteContext.get().getServiceProxy().getSensitiveService();
					// 字段查看权限过滤
					String[] keyArrs = dataSource.split("\\.");
					// 从打印标识中获取 formId
					String formId = keyArrs[0];
					// Only a data source with at least two dot-separated parts, such as
					// form.entry, gets the view-permission check and desensitizing; a single-part
					// source returns the total unchanged.
					if (keyArrs.length > 1) {
						// 若为分录单据才获取分录标识 entryKey, 并过滤分录字段
						String entryKey = keyArrs[1];
						statValue = sensitiveService.doFieldViewPermission(formId, sensitiveService.getMainOrg(), bindField, statValue);
						sensitiveService.deDesensitive(formId, entryKey, bindField, statValue);
					}
				}
				return statValue;
			}
		}
		return NullField.get();
	}

	/**
	 * Drops the count and every accumulated value for all stats; the decimal format references
	 * gathered by doStat are kept.
	 */
	public void clearStat() {
		for (Map.Entry<String, StatValue> entry : statMap.entrySet()) {
			StatValue statValue = entry.getValue();
			statValue.reset();
		}
	}

	/**
	 * Zeroes each existing page sum in place and forgets its scale reference, so the next page
	 * picks up the widest scale afresh.
	 */
	public void clearPageStat() {
		for (Map.Entry<String, StatValue> entry : statMap.entrySet()) {
			StatValue statValue = entry.getValue();
			statValue.restePageSet();
		}
	}

	/**
	 * Same as clearPageStat, but for group sums.
	 */
	public void clearGroupStat() {
		for (Map.Entry<String, StatValue> entry : statMap.entrySet()) {
			StatValue statValue = entry.getValue();
			statValue.resteGroupSet();
		}
	}

	/**
	 * 外部调用统计
	 */
	public void doStats(R1PDataVisitor dataVisitor) {
		// Walks the visitor from its current position to the end, feeding each row into each stat
		// and then advancing. This path reads only each stat's bound field and does not consult
		// functionMap.
		R1PDataVisitor.Iterator iterator = dataVisitor.iterator();
		while (iterator.hasNext()) {
			for (Map.Entry<String, StatValue> entry : statMap.entrySet()) {
				StatValue statValue = entry.getValue();
				String field = statValue.getCellValue().getField();
				DataRowSet current = iterator.current();
				Field fieldValue = iterator.getField(field);
				// Rows marked as not needing stats skip only the stats bound to a MERGE_PREFIX_
				// field; other stats still take them.
				if (!current.isNeedStat() && field != null && field.startsWith("MERGE_PREFIX_")) {
					// 表格合并行不一定进行统计
					continue;
				}
				// Values that are not a NumberField are ignored and do not raise the count.
				if (fieldValue instanceof NumberField) {
					NumberField numField = (NumberField) fieldValue;
					statValue.doStat(numField);
				}
			}
			iterator.next();
		}
		// The loop exits only when hasNext is false, so this always sets isFinish to true here.
		this.isFinish = !iterator.hasNext();
	}

	/**
	 * 外部调用统计
	 */
	public void doStats(PdIterator iterator) {
		// Handles only the iterator's current row and does not advance it, so the caller must move
		// to the next row. isFinish records whether any rows remain after this one.
		for (Map.Entry<String, StatValue> entry : statMap.entrySet()) {
			StatValue statValue = entry.getValue();
			String field = statValue.getCellValue().getField();
			// Formula stats are computed from several fields of the row rather than one bound
			// field.
			if (functionMap.size() > 0 && functionMap.containsKey(entry.getKey())) {
				doFunctionStat(iterator::getField, entry, statValue);
				continue;
			}
			Object current = iterator.current();
			Field fieldValue = iterator.getField(field);
			// The merge-row skip applies only when the current row is a DataRowSet.
			if (current instanceof DataRowSet && !((DataRowSet) current).isNeedStat() && field != null && field.startsWith("MERGE_PREFIX_")) {
				// 表格合并行不进行统计
				continue;
			}
			if (fieldValue instanceof NumberField) {
				NumberField numField = (NumberField) fieldValue;
				statValue.doStat(numField);
			}
		}
		this.isFinish = !iterator.hasNext();
	}

	/**
	 * Same per-row logic for a single row set; isFinish is left untouched.
	 */
	public void doStats(DataRowSet rowSet) {
		for (Map.Entry<String, StatValue> entry : statMap.entrySet()) {
			StatValue statValue = entry.getValue();
			String field = statValue.getCellValue().getField();
			if (functionMap.size() > 0 && functionMap.containsKey(entry.getKey())) {
				doFunctionStat(rowSet::getField, entry, statValue);
				continue;
			}
			Field fieldValue = rowSet.getField(field);
			if (!rowSet.isNeedStat() && field != null && field.startsWith("MERGE_PREFIX_")) {
				// 表格合并行不一定进行统计
				continue;
			}
			if (fieldValue instanceof NumberField) {
				NumberField numField = (NumberField) fieldValue;
				statValue.doStat(numField);
			}
		}
	}

	/**
	 * Builds the formula's variables from the row: each variable name is read through the supplied
	 * getter and converted by the formula service using that variable's context. The function list
	 * is then evaluated against the resulting map. A non-blank result that StringUtils.isNumeric
	 * accepts is added as a DecimalField; any other result adds nothing and does not raise the
	 * count.
	 */
	private void doFunctionStat(Function<String, Field> function, Map.Entry<String, StatValue> entry, StatValue statValue) {
		String field = entry.getKey();
		Map<String, Map<String, String>> varContextMap = formulaVarContextMap.get(field);
		Map<String, Object> variableMap = new HashMap<>(varContextMap.size());
		IFormulaService formulaService = ExecuteContext.get().getServiceProxy().getFormulaService();
		for (Map.Entry<String, Map<String, String>> varEntry : varContextMap.entrySet()) {
			String variableKey = varEntry.getKey();
			Field fieldValue = function.apply(variableKey);
			// Variables without a context entry are left out of variableMap.
			if (varContextMap.get(variableKey) == null) {
				continue;
			}
			Map<String, String> fieldContextMap = varContextMap.get(variableKey);
			Object value = formulaService.transferVariableValue(fieldValue, fieldContextMap.get("dataSource"),
					fieldContextMap.get("textFormat"), fieldContextMap.get("function"));
			variableMap.put(variableKey, value);
		}
		String result = formulaService.commonFormulaCalculate(functionMap.get(field), variableMap).toString();
		if (!StringUtils.isBlank(result) && StringUtils.isNumeric(result)) {
			try {
				BigDecimal resultNum = new BigDecimal(result);
				statValue.doStat(new DecimalField(resultNum));
			} catch (Exception e) {
				// A parse failure is logged and the row contributes nothing to this stat.
				log.info("stat formula parse bigDecimal error, result = %s", result);
			}
		}
	}

	/**
	 * Only a PWDataGrid supplies the data source, data source type and its own cells, and the data
	 * source is set before the cells are scanned because initStatMap passes it to parseStatExp.
	 * Any grid with table-tail support also contributes the stat widgets in its tail; for other
	 * grid types the data source is still null when tail formulas are parsed.
	 */
	private void initStats(AbstractPWGrid grid) {
		if (grid instanceof PWDataGrid) {
			dataSource = ((PWDataGrid) grid).getDatasource();
			dsType = DsType.from(((PWDataGrid) grid).getDsType());
			int rc = grid.getRowsCount();
			for (int i = 0; i < rc; i++) {
				AbstractPWGridRow row = grid.getRow(i);
				int cc = row.getCellCount();
				for (int j = 0; j < cc; j++) {
					AbstractPWGridCell cell = row.getCell(j);
					this.initStatMap(cell);
				}
			}
		}

		PWTableTail tableTail;
		if (grid instanceof ITableTailSupport && (tableTail = ((ITableTailSupport) grid).getTableTail()) != null) {
			List<AbstractPrintWidget> children = tableTail.getChildren();
			this.initTableTailStat(children);

		}
	}

	/**
	 * 递归表格页脚统计Map
	 *
	 * @param children 子控件
	 */
	private void initTableTailStat(List<? extends IPrintWidget> children) {
		// Each PWText is checked directly. Each layout-grid cell is checked as a stat widget, and
		// its children are then scanned recursively the same way. Other widget types are ignored.
		for (IPrintWidget child : children) {
			if (child instanceof PWText) {
				PWText text = (PWText) child;
				this.initStatMap(text);
			} else if (child instanceof PWLayoutGrid) {
				PWLayoutGrid layoutGrid = (PWLayoutGrid) child;
				for (int i = 0; i < layoutGrid.getRowsCount(); i++) {
					PWLayoutGridRow row = layoutGrid.getRow(i);
					if (row != null) {
						// Columns are counted from the layout grid as a whole, so null rows or
						// null cells are skipped.
						for (int j = 0; j < layoutGrid.getColumnCount(); j++) {
							PWLayoutGridCell cell = row.getCell(j);
							if (cell != null) {
								this.initStatMap(cell);
								List<IPrintWidget> cellChildren = cell.getChildren();
								this.initTableTailStat(cellChildren);
							}
						}
					}
				}
			}
		}
	}

	private void initStatMap(PWText text) {
		ACellValue cellValue;
		// Only widgets holding a CellValueStat with cell type 3 are registered; a null widget is
		// ignored.
		if (text != null && (cellValue = text.getCellValue()) instanceof CellValueStat && cellValue.getCellType() == 3) {
			CellValueStat cellValueStat = (CellValueStat) cellValue;
			// A positive formula stat type marks a formula cell, whose expression is parsed
			// against the grid's data source.
			if (text.getFormulaStatType() > 0) {
				IFormulaService formulaService = ExecuteContext.get().getServiceProxy().getFormulaService();
				Map<String, Object> initMap = formulaService.parseStatExp(text.getFormulaData(), this.getDataSource());
				// If parsing yields no variableMap, the widget is turned back into a plain text
				// cell showing its bound field, and no stat is registered.
				if (!initMap.containsKey("variableMap")) {
					text.setCellValue(new CellValueText(text.getBindField()));
					return;
				}
				String key;
				// The first widget registered under a key wins, and later ones with the same key
				// reuse its StatValue.
				if (!statMap.containsKey(key = text.getId() + cellValueStat.getStatKey())) {
					StatValue statValue = new StatValue(cellValueStat);
					statMap.put(key, statValue);
					formulaVarContextMap.put(key, (Map<String, Map<String, String>>) initMap.get("variableMap"));
					functionMap.put(key, (List<String>) initMap.get("functions"));
				}
			} else {
				String key;
				if (!statMap.containsKey(key = cellValueStat.getStatKey())) {
					StatValue statValue = new StatValue(cellValueStat);
					statMap.put(key, statValue);
				}
			}
		}
	}

	public String getDataSource() {
		return dataSource;
	}

	public DsType getDsType() {
		return dsType;
	}
}
