package kd.bos.print.core.execute.importer.impl;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.beanutils.PropertyUtils;

import kd.bos.print.core.execute.importer.AR1PNode_D2W;
import kd.bos.print.core.model.designer.BarcodeObject;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.barcode.PWBarcode;

/**
 * Imports a designer BarcodeObject (linear barcode or 2D code) into a PWBarcode. The widget keeps
 * a copy of the design object, and its runner reads the barcode settings and the bind field there;
 * the widget writes its bind field into that object, so the template's own object is not shared.
 */
public class R1PBarcode_D2W extends AR1PNode_D2W {

    @Override
    protected IPrintWidget createWidget(IReportObject node) {
        return new PWBarcode();
    }

    @Override
    protected void importSpecial(IReportObject design, IPrintWidget widget) {
        BarcodeObject node = (BarcodeObject) design;
        PWBarcode widgetBarcode = (PWBarcode) widget;
        BarcodeObject barcodeObject = new BarcodeObject();
        try {
            PropertyUtils.copyProperties(barcodeObject, node);
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
        widgetBarcode.setBarcodeObject(barcodeObject);
        widgetBarcode.setDatasource(node.getDatasource());
        widgetBarcode.setFormulaData(node.getFormulaData());
    }
}
