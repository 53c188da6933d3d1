// Stand-in for the host platform's filter row model (the platform is not available here).
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * One filter row: brackets, field, compare type, values and the logic ("0" and, "1" or) joining
 * it to the next row.
 */
public class SimpleFilterRow {
    private String leftBracket;
    private String fieldName;
    private String compareType;
    private List<FilterValue> value = new ArrayList<FilterValue>();
    private String rightBracket;
    private String logic;

    public String getLeftBracket() {
        return leftBracket;
    }

    public void setLeftBracket(String leftBracket) {
        this.leftBracket = leftBracket;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getCompareType() {
        return compareType;
    }

    public void setCompareType(String compareType) {
        this.compareType = compareType;
    }

    public List<FilterValue> getValue() {
        return value;
    }

    public void setValue(List<FilterValue> value) {
        this.value = value;
    }

    public String getRightBracket() {
        return rightBracket;
    }

    public void setRightBracket(String rightBracket) {
        this.rightBracket = rightBracket;
    }

    public String getLogic() {
        return logic;
    }

    public void setLogic(String logic) {
        this.logic = logic;
    }
}
