package kd.bos.print.core.execute.exporter.impl;

import java.util.HashMap;
import java.util.Map;

import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.MapField;
import kd.bos.print.core.execute.exporter.AR1PNode_W2V;
import kd.bos.print.core.model.ui.component.BarcodeCell;
import kd.bos.print.core.model.ui.component.IPainter;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.barcode.PWBarcode;

/**
 * Barcode widget to barcode painter: a copy of the widget's barcode config, so the sheet writer
 * can add its own keys without touching the widget.
 */
class R1PBarcode_W2V extends AR1PNode_W2V {

    @Override
    protected IPainter createViewt(IPrintWidget node) {
        return new BarcodeCell();
    }

    @Override
    protected void exportSpecial(IPrintWidget widget, IPainter view) {
        PWBarcode pwBarcode = (PWBarcode) widget;
        Field outputValue = pwBarcode.getOutputValue();
        if (!(outputValue instanceof MapField) || outputValue.getValue() == null) {
            return;
        }
        Map<String, Object> config = new HashMap<>((Map) outputValue.getValue());
        // as the PDF QR painter does, a code without ECI is asked for here
        if (pwBarcode.getBarcodeObject().isDisableEci()) {
            config.put("disableEci", true);
        }
        ((BarcodeCell) view).setConfig(config);
    }
}
