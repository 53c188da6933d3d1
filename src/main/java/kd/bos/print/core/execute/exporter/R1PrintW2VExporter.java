package kd.bos.print.core.execute.exporter;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.List;

import kd.bos.print.core.ctrl.print.util.KPrintUtil;
import kd.bos.print.core.ctrl.reportone.r1.print.common.R1PrintInfo;
import kd.bos.print.core.execute.exporter.impl.W2VNodeFactory;
import kd.bos.print.core.execute.render.painter.BasePainter;
import kd.bos.print.core.execute.render.painter.pwpainer.ContainerPainter;
import kd.bos.print.core.model.ui.component.AbstractPainter;
import kd.bos.print.core.model.ui.component.Canvas;
import kd.bos.print.core.model.ui.component.IPainter;
import kd.bos.print.core.model.ui.component.Page;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.PWPage;
import kd.bos.print.core.model.widget.StyleAccess;
import kd.bos.print.core.model.widget.grid.AbstractPWGrid;

/**
 * Turns an output page into a tree of view painters, laid out like the PDF painters lay out the
 * page: widgets sit at the page margins, container children relative to their container and grid
 * cells at their column positions. Bounds are converted from lom to print points. Painters get
 * rising layers from 1 in page order, so later widgets lie above earlier ones.
 */
@SuppressWarnings("rawtypes")
public class R1PrintW2VExporter {

    private BasePainter basePainter;

    private int layer;

    /**
     * @param basePainter the paper painter of the page, giving the paper info
     */
    public R1PrintW2VExporter(BasePainter basePainter) {
        this.basePainter = basePainter;
    }

    public BasePainter getBasePainter() {
        return basePainter;
    }

    /**
     * The page painter: the whole paper, holding the painters of the page's widgets.
     */
    public Page exportPage(PWPage pwPage) {
        R1PrintInfo printInfo = basePainter.getPaperInfo().getR1PrintInfo();
        Dimension paperSize = printInfo.getPaperSize();
        Page page = new Page();
        page.setId(pwPage.getId());
        page.setBounds(0, 0, toPt(paperSize.width), toPt(paperSize.height));
        exportPageChildren(pwPage, page, printInfo.getMarginLeft(), printInfo.getMarginTop());
        return page;
    }

    /**
     * Page widgets get the preparation the paper painter gives them before they are exported.
     */
    private void exportPageChildren(PWPage pwPage, Canvas parent, int x, int y) {
        for (AbstractPrintWidget child : pwPage.getChildren()) {
            child.beforePaintProcess();
            exportWidget(child, parent, x, y);
        }
    }

    /**
     * Exports widgets whose rectangles are relative to a container placed at (x, y) lom.
     */
    private void exportChildren(List<?> children, Canvas parent, int x, int y) {
        if (children == null) {
            return;
        }
        for (Object child : children) {
            if (child instanceof AbstractPrintWidget) {
                exportWidget((AbstractPrintWidget) child, parent, x, y);
            }
        }
    }

    private void exportWidget(AbstractPrintWidget widget, Canvas parent, int x, int y) {
        if (widget instanceof AbstractPWGrid) {
            exportGrid((AbstractPWGrid) widget, parent, x, y);
            return;
        }
        AR1PNode_W2V node = W2VNodeFactory.createNode(widget);
        if (node != null) {
            export(node, widget, null, parent, x, y);
            return;
        }
        List<?> children = ContainerPainter.getChildren(widget);
        if (children != null) {
            Rectangle rect = widget.getRectangle();
            Canvas canvas = new Canvas();
            canvas.setId(widget.getId());
            if (!(widget instanceof PWPage)) {
                canvas.setStyle(StyleAccess.getStyle(widget));
            }
            setBounds(canvas, rect, x, y);
            parent.addPainter(canvas);
            if (widget instanceof PWPage) {
                exportPageChildren((PWPage) widget, canvas, x + rect.x, y + rect.y);
            } else {
                exportChildren(children, canvas, x + rect.x, y + rect.y);
            }
        }
    }

    /**
     * Grid cells as label painters, as the grid painter places them: each at its column's
     * position, a merged cell over its whole block, the cells it covers left out. Widgets in a
     * cell are placed inside the cell.
     */
    private void exportGrid(AbstractPWGrid grid, Canvas parent, int x0, int y0) {
        Rectangle gridRect = grid.getRectangle();
        grid.walkOutputCells(gridRect.x, gridRect.y, (cell, cellRect) -> {
            export(W2VNodeFactory.createNode(cell), cell, cellRect, parent, x0, y0);
            if (cell.hasChildren()) {
                exportChildren(cell.getChildren(), parent, x0 + cellRect.x, y0 + cellRect.y);
            }
        });
    }

    /**
     * Runs a node exporter and places its painter at lomRect, or at the widget's rectangle as it
     * stands after exporting (a picture may resize itself), relative to (x, y) lom.
     */
    private void export(AR1PNode_W2V node, AbstractPrintWidget widget, Rectangle lomRect, Canvas parent, int x, int y) {
        node.setExporter(this);
        node.setNode(widget);
        IPainter view = node.exporting();
        if (view == null) {
            return;
        }
        setBounds((AbstractPainter) view, lomRect != null ? lomRect : widget.getRectangle(), x, y);
        parent.addPainter(view);
    }

    private void setBounds(AbstractPainter painter, Rectangle rect, int x, int y) {
        painter.setBounds(toPt(x + rect.x), toPt(y + rect.y), toPt(rect.width), toPt(rect.height));
        painter.setLayer(++layer);
    }

    private static float toPt(int lom) {
        return (float) KPrintUtil.lomToPrintPoint(lom);
    }
}
