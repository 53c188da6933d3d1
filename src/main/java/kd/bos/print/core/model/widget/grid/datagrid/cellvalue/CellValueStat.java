/*
 * Models a statistic cell value as a bound field plus an integer statistic type, and sets the
 * inherited type to 3 on construction. Two instances are equal when both the statistic type and
 * the field match. hashCode mixes the same two values, so instances agree with equals when used as
 * map keys.
 */
package kd.bos.print.core.model.widget.grid.datagrid.cellvalue;

import kd.bos.print.core.ctrl.common.util.StringUtil;

public class CellValueStat extends CellValueField {

    /**
     * 统计类型
     */
    private int statType;

    public CellValueStat() {
        this.type = 3;
    }

    public CellValueStat(String field) {
        this();
        setField(field);
    }

    public void setStatType(int statType) {
        this.statType = statType;
    }

    public int getStatType() {
        return statType;
    }
    
    /**
     * Joins the field and the type with an underscore, so field "amount" with type 1 gives
     * "amount_1", and a null field gives "null_1".
     */
    public String getStatKey() {
    	return getField() + "_" + getStatType();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CellValueStat) {
            CellValueStat another = (CellValueStat) obj;
            return getStatType() == another.getStatType() && StringUtil.equals(getField(), another.getField());
        }
        return false;
    }

	@Override
	public int hashCode() {
		int result = 7;
		result = 21 * result + getStatType();
		if (getField() != null) {
			// A null field adds nothing, so the hash rests on the type alone; for example, type 2
			// gives 21*7+2 = 149.
			result = 21 * result + getField().hashCode();
		}
        return result;
	}
    
}
