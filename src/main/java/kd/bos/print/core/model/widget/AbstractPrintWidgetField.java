package kd.bos.print.core.model.widget;

import kd.bos.print.core.ctrl.reportone.r1.print.common.IR1PrintScriptable;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.model.widget.barcode.PWBarcode;
import kd.bos.print.core.model.widget.runner.BarcodeRunner;
import kd.bos.print.core.model.widget.runner.IRunner;
import kd.bos.print.core.model.widget.runner.PictureRunner;

/**
 * A widget bound to a field of a data source. copy() carries the binding over.
 */
public abstract class AbstractPrintWidgetField extends AbstractPrintWidget implements IR1PrintScriptable {

    private String datasource;
    private String bindField;

    public String getDatasource() {
        return datasource;
    }

    public void setDatasource(String datasource) {
        this.datasource = datasource;
    }

    public String getBindField() {
        return bindField;
    }

    public void setBindField(String bindField) {
        this.bindField = bindField;
    }

    /**
     * Reads a field through the data helper of this widget's runner, so it answers only once the
     * widget has been executed; before that it gives null.
     */
    public Object getFieldValue(String ds, String field) {
        IWidgetExecuteHelper helper = runner == null ? null : runner.getWidgetHelper();
        if (helper == null) {
            return null;
        }
        return helper.getDataHelper().getFieldValue(ds, field);
    }

    public Object getFieldValue(String field) {
        return getFieldValue(getDatasource(), field);
    }

    /**
     * Barcodes and pictures get their own runners; text widgets override this.
     */
    @Override
    protected IRunner createRunner() {
        if (this instanceof PWBarcode) {
            return new BarcodeRunner();
        }
        if (this instanceof PWPicture) {
            return new PictureRunner();
        }
        return null;
    }

    @Override
    public IPrintWidget copy() {
        AbstractPrintWidgetField widget = (AbstractPrintWidgetField) super.copy();
        widget.setDatasource(datasource);
        widget.setBindField(bindField);
        return widget;
    }
}
