package kd.bos.print.core.ctrl.print.xls;

import kd.bos.print.core.ctrl.print.xls.output.XlsContext;
import kd.bos.print.core.ctrl.print.xls.translater.AR1PNode_V2X;
import kd.bos.print.core.ctrl.print.xls.translater.BarcodeCell_V2X;
import kd.bos.print.core.ctrl.print.xls.translater.Canvas_V2X;
import kd.bos.print.core.ctrl.print.xls.translater.ImageCell_V2X;
import kd.bos.print.core.ctrl.print.xls.translater.LabelCell_V2X;
import kd.bos.print.core.ctrl.print.xls.translater.LineCell_V2X;
import kd.bos.print.core.ctrl.print.xls.translater.VariantLabelCell_V2X;
import kd.bos.print.core.ctrl.print.xls.widget.IXlsNode;
import kd.bos.print.core.ctrl.print.xls.widget.XlsPaper;
import kd.bos.print.core.execute.render.painter.PaintPaperInfo;
import kd.bos.print.core.model.ui.component.BarcodeCell;
import kd.bos.print.core.model.ui.component.Canvas;
import kd.bos.print.core.model.ui.component.IPainter;
import kd.bos.print.core.model.ui.component.ImageCell;
import kd.bos.print.core.model.ui.component.LabelCell;
import kd.bos.print.core.model.ui.component.LineCell;
import kd.bos.print.core.model.ui.component.Page;
import kd.bos.print.core.model.ui.component.VariantLabelCell;

/**
 * Turns the view painters of a page into the sheet layout of one paper: each painter goes
 * through the translator of its kind, and every node lands on the paper, which records its edges
 * as grid lines.
 */
public class R1PrintV2XExporter {

    private XlsContext xlsContext;

    public R1PrintV2XExporter(XlsContext xlsContext) {
        this.xlsContext = xlsContext;
    }

    public XlsPaper exportPaper(Page page, PaintPaperInfo paperInfo, int dataIndex) {
        XlsPaper paper = new XlsPaper();
        paper.setBounds(page.getX(), page.getY(), page.getWidth(), page.getHeight());
        paper.setId(page.getId());
        paper.setPaintPaperInfo(paperInfo);
        paper.setDataIndex(dataIndex);
        for (IPainter painter : page.getAllPainter()) {
            paper.addNode(translate(painter, paper));
        }
        return paper;
    }

    /**
     * The node of one painter under parent; null for a painter of no known kind.
     */
    public IXlsNode translate(IPainter painter, IXlsNode parent) {
        AR1PNode_V2X translater = createTranslater(painter);
        if (translater == null) {
            return null;
        }
        translater.setExporter(this);
        translater.setNode(painter);
        translater.setPaintContext(xlsContext.getPaintContext());
        IXlsNode node = translater.export(parent);
        // total-page cells wait for the page total until the workbook ends
        if (painter instanceof VariantLabelCell && painter.getId() != null) {
            xlsContext.getPageTotalIdSet().add(painter.getId());
        }
        return node;
    }

    private static AR1PNode_V2X createTranslater(IPainter painter) {
        if (painter instanceof ImageCell) {
            return new ImageCell_V2X();
        } else if (painter instanceof VariantLabelCell) {
            return new VariantLabelCell_V2X();
        } else if (painter instanceof LabelCell) {
            return new LabelCell_V2X();
        } else if (painter instanceof BarcodeCell) {
            return new BarcodeCell_V2X();
        } else if (painter instanceof LineCell) {
            return new LineCell_V2X();
        } else if (painter instanceof Canvas) {
            return new Canvas_V2X();
        }
        return null;
    }
}
