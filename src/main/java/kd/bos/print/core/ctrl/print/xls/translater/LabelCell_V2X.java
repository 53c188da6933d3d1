package kd.bos.print.core.ctrl.print.xls.translater;

import kd.bos.print.core.ctrl.print.xls.widget.IXlsNode;
import kd.bos.print.core.ctrl.print.xls.widget.XlsLabelCell;
import kd.bos.print.core.model.ui.component.IPainter;
import kd.bos.print.core.model.ui.component.LabelCell;
import kd.bos.print.core.model.ui.component.R1PLabelCell;

/**
 * Label painter to label cell: the text and, for report label cells, the divide model and whether
 * the height adjusts to the text (the cell then wraps).
 */
public class LabelCell_V2X extends AR1PNode_V2X {

    @Override
    protected IXlsNode createXlsNode() {
        return new XlsLabelCell();
    }

    @Override
    protected void exportSpecial(IPainter painter, IXlsNode xlsObj) {
        LabelCell cell = (LabelCell) painter;
        XlsLabelCell xlsCell = (XlsLabelCell) xlsObj;
        xlsCell.setText(cell.getText());
        if (cell instanceof R1PLabelCell) {
            R1PLabelCell r1pCell = (R1PLabelCell) cell;
            xlsCell.setDivideModel(r1pCell.getDivideModel());
            xlsCell.setAdjuestHeight(r1pCell.isUseAdjustHeightRender());
        }
    }
}
