package kd.bos.print.core.ctrl.print.xls.translater;

import kd.bos.print.core.ctrl.print.xls.widget.IXlsNode;
import kd.bos.print.core.ctrl.print.xls.widget.XlsVariantCell;
import kd.bos.print.core.model.ui.component.IPainter;
import kd.bos.print.core.model.ui.component.VariantLabelCell;

/**
 * Variable label painter to page-variable cell, whose text is filled in when the workbook ends.
 */
public class VariantLabelCell_V2X extends AR1PNode_V2X {

    @Override
    protected IXlsNode createXlsNode() {
        return new XlsVariantCell();
    }

    @Override
    protected void exportSpecial(IPainter painter, IXlsNode xlsObj) {
        ((XlsVariantCell) xlsObj).setText(((VariantLabelCell) painter).getText());
    }
}
