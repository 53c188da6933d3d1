/*
 * Describes one statistic: a target field of generic type T, the aggregate to compute, the range
 * it covers, and a flag for showing group stats last. Equality and hashing use only the type and
 * the range, so instances on different fields or with different flags compare equal.
 */
package kd.bos.print.core.model.widget.runner.stat;

public class StatType<T> {
	public static final int TYPE_NOSTAT = 0;
	public static final int TYPE_SUM = 1;
	public static final int TYPE_AVG = 2;
	public static final int TYPE_MAX = 3;
	public static final int TYPE_MIN = 4;
	public static final int TYPE_COUNT = 5;
	public static final int TYPE_PAGE_SUM = 6;
	public static final int TYPE_ALL_SUM = 7;
	public static final int RANGE_CUMULATION = 0x10;
	public static final int RANGE_AREA = 0x11;
	public static final int RANGE_GROUP = 0x12;
	public static final int RANGE_AREA_GROUP = 0x13;

	private T _field;
	/**
	 * New instances default to a sum over the group range.
	 */
	private int _type = TYPE_SUM;
	private int _range = RANGE_GROUP;

	private boolean _showGroupStatLast = false;

	public int getRange() {
		return _range;
	}

	public void setRange(int range) {
		_range = range;
	}

	public boolean isShowGroupStatLast() {
		return _showGroupStatLast;
	}

	public void setShowGroupStatLast(boolean showGroupStatLast) {
		_showGroupStatLast = showGroupStatLast;
	}

	public void setField(T mf) {
		_field = mf;
	}

	public T getField() {
		return _field;
	}

	public void setType(int type) {
		_type = type;
	}

	public int getType() {
		return _type;
	}

	/**
	 * Types outside sum, avg, max, min and count, such as page sum or all-sum, add nothing after
	 * the braced field.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder("{");
		if (_field == null)
			sb.append("Null");
		else
			sb.append(_field.toString());
		sb.append("}");

		switch (_type) {
			case TYPE_SUM:
				sb.append("Sum of field");
				break;
			case TYPE_AVG:
				sb.append("Avg of field");
				break;
			case TYPE_MAX:
				sb.append("Max of field");
				break;
			case TYPE_MIN:
				sb.append("Min of field");
				break;
			case TYPE_COUNT:
				sb.append("Count of field");
				break;
		}
		return sb.toString();
	}

	public boolean equals(Object obj) {
		if (obj instanceof StatType) {
			StatType another = (StatType) obj;
			if (getType() == another.getType()
					&& getRange() == another.getRange()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Matches equals by mixing only type and range; for a sum (1) over the group range (0x12, i.e.
	 * 18) this gives 1 * 27 + 18 = 45.
	 */
	public int hashCode() {
		int result = getType();
		result = result * 27 + getRange();
		return result;
	}
}
