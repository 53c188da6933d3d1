package kd.bos.print.core.execute.exporter;

import kd.bos.print.core.model.ui.component.AbstractPainter;
import kd.bos.print.core.model.ui.component.IPainter;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.StyleAccess;

/**
 * Base of the node exporters that turn one output widget into a view painter. The subclass makes
 * the painter and sets what is its own; this class gives it the widget's id and style. Bounds and
 * layer are set by the exporter, which knows where the widget's container lies.
 */
public abstract class AR1PNode_W2V {

    private IPrintWidget node;

    private R1PrintW2VExporter exporter;

    public IPrintWidget getNode() {
        return node;
    }

    public void setNode(IPrintWidget node) {
        this.node = node;
    }

    public R1PrintW2VExporter getExporter() {
        return exporter;
    }

    public void setExporter(R1PrintW2VExporter exporter) {
        this.exporter = exporter;
    }

    public IPainter exporting() {
        IPainter view = createViewt(node);
        if (view instanceof AbstractPainter) {
            AbstractPainter painter = (AbstractPainter) view;
            if (node instanceof AbstractPrintWidget) {
                painter.setId(((AbstractPrintWidget) node).getId());
            }
            painter.setStyle(StyleAccess.getStyle(node));
        }
        exportSpecial(node, view);
        return view;
    }

    protected abstract IPainter createViewt(IPrintWidget node);

    protected abstract void exportSpecial(IPrintWidget widget, IPainter view);
}
