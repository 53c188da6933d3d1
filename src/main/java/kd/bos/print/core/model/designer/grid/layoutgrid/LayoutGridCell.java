package kd.bos.print.core.model.designer.grid.layoutgrid;

import java.util.List;

import kd.bos.print.core.model.designer.grid.AbstractCell;

/**
 * 布局表格单元格：a text bound to a field or a formula, or a container of child elements.
 */
public class LayoutGridCell extends AbstractCell {

    private List<Object> formulaData;

    @Override
    public void setFormulaData(List<Object> formulaData) {
        this.formulaData = formulaData;
    }

    @Override
    public List<Object> getFormulaData() {
        return formulaData;
    }
}
