/*
 * Accumulates one statistic for one stat cell, using the cell's stat type to choose which running
 * value doStat updates and which one getValue returns. Sums, page sums and group sums grow in
 * fresh fields built by createInstance, while max and min keep references to the input fields
 * themselves. The decimal input with the widest scale is remembered so that the returned total can
 * take over its scale, precision, zero display, code and symbol.
 */
package kd.bos.print.core.model.widget.runner.stat;

import java.math.BigDecimal;

import kd.bos.print.core.data.field.BigIntegerField;
import kd.bos.print.core.data.field.DecimalField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.IntegerField;
import kd.bos.print.core.data.field.LongField;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.core.data.field.NumberField;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueStat;

public class StatValue {

	private CellValueStat cellValue;
	private NumberField minVal;
	private NumberField maxVal;
	private NumberField sumVal;
	private NumberField pageSumVal;
	private NumberField groupSumVal;
	/**
	 * Widest-scale decimal input seen for each kind of total; getValue copies its format onto the
	 * matching sum.
	 */
	private DecimalField maxFieldOfSum;
	private DecimalField maxFieldOfPageSum;
	private DecimalField maxFieldOfGroupSum;
	/**
	 * Number of doStat calls since the last reset, whatever the stat type.
	 */
	private int count;

	public StatValue(CellValueStat cellValue) {
		this.cellValue = cellValue;
	}

	public int getCount() {
		return count;
	}

	/**
	 * Nulls every running value so the next doStat builds new accumulators; the three format
	 * references are kept.
	 */
	public void reset() {
		this.count = 0;
		this.minVal = null;
		this.maxVal = null;
		this.sumVal = null;
		this.pageSumVal = null;
		this.groupSumVal = null;
	}

	/**
	 * Zeroes the existing page sum object in place instead of dropping it; before the first page
	 * value nothing happens.
	 */
	public void restePageSet() {
		if (pageSumVal != null) {
			this.pageSumVal.setZero();
			maxFieldOfPageSum = null;
		}
	}
	public void resteGroupSet() {
		if (groupSumVal != null) {
			this.groupSumVal.setZero();
			maxFieldOfGroupSum = null;
		}
	}

	public NumberField getMinVal() {
		return minVal;
	}

	public NumberField getMaxVal() {
		return maxVal;
	}

	public NumberField getSumVal() {
		return sumVal;
	}

	public NumberField getPageSumVal() {
		return pageSumVal;
	}

	public NumberField getGroupSumVal() {
		return groupSumVal;
	}

	public CellValueStat getCellValue() {
		return cellValue;
	}

	/**
	 * Sum and all-sum share sumVal, and a stat type equal to RANGE_GROUP reads the group sum.
	 * Returned sums are the stored accumulators, with the widest-scale format applied in place.
	 * Any type not listed yields NullField.
	 */
	public Field getValue() {
		int statType = getCellValue().getStatType();

		Field returnField = NullField.get();
		if (statType == StatType.TYPE_SUM || statType == StatType.TYPE_ALL_SUM) {
			returnField = getSumVal();
			formatStatField(returnField, maxFieldOfSum);
		} else if (statType == StatType.TYPE_PAGE_SUM) {
			returnField = getPageSumVal();
			formatStatField(returnField, maxFieldOfPageSum);
		} else if (statType == StatType.RANGE_GROUP) {
			returnField = getGroupSumVal();
			formatStatField(returnField, maxFieldOfGroupSum);
		} else if (statType == StatType.TYPE_AVG) {
			// 求平均数
			double sumValue = getSumVal().getValue().doubleValue();
			// The average is the double quotient of sum and count; for example a sum of 10 over 4
			// rows gives 2.5.
			double avg = sumValue / count;
			return new DecimalField(BigDecimal.valueOf(avg));
		} else if (statType == StatType.TYPE_COUNT) {
			return new IntegerField(count);
		} else if (statType == StatType.TYPE_MAX) {
			return getMaxVal();
		} else if (statType == StatType.TYPE_MIN) {
			return getMinVal();
		}
		return returnField;
	}

	/**
	 * 格式化合计字段的精确度、显示内容
	 *
	 * @param returnField 返回的字段实体
	 * @param maxField 最大字段实体
	 */
	private void formatStatField(Field returnField, DecimalField maxField) {
		if (returnField instanceof DecimalField && maxField instanceof DecimalField) {
			DecimalField returnDecimalField = (DecimalField) returnField;
			returnDecimalField.setScale(maxField.getScale());
			returnDecimalField.setPrecision(maxField.getPrecision());
			returnDecimalField.setShowZero(maxField.isShowZero());
			returnDecimalField.setCode(maxField.getCode());
			returnDecimalField.setSymbol(maxField.getSymbol());
		}
	}

	public void doStat(NumberField field) {
		this.count++;
		// Scale tracking for sumVal runs for every stat type; for example, inputs 1.5 then 2.25
		// leave the 2.25 field as the reference, because its scale of 2 beats 1.
		if (field instanceof DecimalField) {
			if (maxFieldOfSum == null) {
				maxFieldOfSum = (DecimalField) field;
			} else {
				int curFieldScale = ((DecimalField) field).getScale();
				int maxFieldScale = maxFieldOfSum.getScale();
				if (curFieldScale > maxFieldScale) {
					maxFieldOfSum = (DecimalField) field;
				}
			}
		}
		int statType = getCellValue().getStatType();
		// Average also builds the running sum so that getValue can divide it by count.
		if (statType == StatType.TYPE_SUM || statType == StatType.TYPE_AVG || statType == StatType.TYPE_ALL_SUM) {
			NumberField sumVal = getSumVal();
			// 为空时，不能仅仅简单的set
			if (sumVal == null) {
				sumVal = this.createInstance(field);
			}
			sumVal.addNum(field.getValue());
			this.sumVal = sumVal;
		}
		// Group and page sums track their own widest-scale field, so each can be reset on its own.
		if (statType == StatType.RANGE_GROUP) {
			if (field instanceof DecimalField) {
				if (maxFieldOfGroupSum == null) {
					maxFieldOfGroupSum = (DecimalField) field;
				}
				else{
					int curFieldScale = ((DecimalField) field).getScale();
					int maxFieldScale = maxFieldOfGroupSum.getScale();
					if (curFieldScale > maxFieldScale) {
						maxFieldOfGroupSum = (DecimalField) field;
					}
				}
			}
			NumberField sumVal = getGroupSumVal();
			if (sumVal == null) {
				sumVal = this.createInstance(field);
			}
			sumVal.addNum(field.getValue());
			groupSumVal = sumVal;
		} else if (statType == StatType.TYPE_PAGE_SUM) {
			if (field instanceof DecimalField) {
				if (maxFieldOfPageSum == null) {
					maxFieldOfPageSum = (DecimalField) field;
				}
				else{
					int curFieldScale = ((DecimalField) field).getScale();
					int maxFieldScale = maxFieldOfPageSum.getScale();
					if (curFieldScale > maxFieldScale) {
						maxFieldOfPageSum = (DecimalField) field;
					}
				}
			}
			NumberField pageSumVal = getPageSumVal();
			if (pageSumVal == null) {
				pageSumVal = this.createInstance(field);
			}
			pageSumVal.addNum(field.getValue());
			this.pageSumVal = pageSumVal;
		} else if (statType == StatType.TYPE_MAX) {
			NumberField maxVal = getMaxVal();
			if (maxVal == null) {
				maxVal = field;
			}
			// Ties keep the earlier field; for example, 3, 7, 7, 5 keeps the first 7.
			if (maxVal.compareTo(field) < 0) {
				maxVal = field;
			}
			this.maxVal = maxVal;
		} else if (statType == StatType.TYPE_MIN) {
			NumberField minVal = getMinVal();
			if (minVal == null) {
				minVal = field;
			}
			// Mirror of the max case; for example 4, 2, 6 leaves the 2 field.
			if (minVal.compareTo(field) > 0) {
				minVal = field;
			}
			this.minVal = minVal;
		}
	}

	/**
	 * 创建NumberField的子类
	 *
	 * @param field NumberField
	 * @return NumberField
	 */
	private NumberField createInstance(NumberField field) {
		// Integer and long inputs sum into a BigIntegerField. Everything else sums into a
		// DecimalField, which copies the input's format only when the input is itself decimal. A
		// desensitized input passes its flag and display value on to the new accumulator.
		if (field instanceof IntegerField || field instanceof LongField) {
			// 若是整数，使用BigInteger
			BigIntegerField bigField = new BigIntegerField();
			bigField.setShowZero(field.isShowZero());
			if(field.isDesensitive()){
				bigField.setDesensitive(field.isDesensitive());
				bigField.setDisplayVal(field.getDisplayVal());
			}
			return bigField;
		} else {
			DecimalField decimalField = new DecimalField();
			if (field instanceof DecimalField) {
				DecimalField oriField = (DecimalField) field;
				decimalField.setScale(oriField.getScale());
				decimalField.setPrecision(oriField.getPrecision());
				decimalField.setShowZero(oriField.isShowZero());
				decimalField.setCode(oriField.getCode());
				decimalField.setSymbol(oriField.getSymbol());
				if(oriField.isDesensitive()){
					decimalField.setDesensitive(oriField.isDesensitive());
					decimalField.setDisplayVal(oriField.getDisplayVal());
				}
			}
			return decimalField;
		}
	}
}
