package kd.bos.print.core.model.designer.common;

import java.util.List;

import kd.bos.print.core.model.IBindFieldSupport;

/**
 * Base of the page elements that show data (text, picture, barcode): a data source, a bind
 * field and the elements of a formula. Without a data source the bind field holds literal text.
 */
public abstract class AbstractR1PrintObjectWidthData extends AbstractElement implements IBindFieldSupport {

    private String datasource;
    private String bindField;
    // 公式元素
    private List<Object> formulaData;

    @Override
    public String getDatasource() {
        return datasource;
    }

    @Override
    public void setDatasource(String datasource) {
        this.datasource = datasource;
    }

    @Override
    public String getBindField() {
        return bindField;
    }

    @Override
    public void setBindField(String bindField) {
        this.bindField = bindField;
    }

    public List<Object> getFormulaData() {
        return formulaData;
    }

    public void setFormulaData(List<Object> formulaData) {
        this.formulaData = formulaData;
    }
}
