package kd.bos.print.core.execute.importer;

import kd.bos.print.core.model.designer.common.AbstractElement;
import kd.bos.print.core.model.designer.common.IContainer;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidgetContainer;

/**
 * Imports one kind of design node into its output widget: the subclass creates the widget, the
 * settings every element has are copied here, then the subclass copies its own settings. Nested
 * nodes go back through the importer, so each finds its own node importer.
 */
public abstract class AR1PNode_D2W {

    private R1PrintD2WImporter importer;

    void setImporter(R1PrintD2WImporter importer) {
        this.importer = importer;
    }

    protected R1PrintD2WImporter getImporter() {
        return importer;
    }

    /**
     * Creates a new widget for the node and fills it.
     */
    public IPrintWidget importing(IReportObject node) {
        IPrintWidget widget = createWidget(node);
        if (node instanceof AbstractElement) {
            importElementCommon((AbstractElement) node, widget);
        }
        importSpecial(node, widget);
        return widget;
    }

    protected abstract IPrintWidget createWidget(IReportObject node);

    protected abstract void importSpecial(IReportObject design, IPrintWidget widget);

    /**
     * Copies id, type, control key, rectangle (lom), style and print pages from the design element. Only
     * widgets carry these; for other parts (a grid column) nothing is copied. A design element
     * without a style or a type leaves the widget's own.
     */
    protected void importElementCommon(AbstractElement design, Object widget) {
        if (!(widget instanceof AbstractPrintWidget)) {
            return;
        }
        AbstractPrintWidget w = (AbstractPrintWidget) widget;
        w.setId(design.getId());
        if (design.getType() != null) {
            w.setType(design.getType());
        }
        w.setKey(design.getKey());
        w.setRectangle(design.getRectangle());
        if (design.getStyle() != null) {
            w.setStyle(design.getStyle());
        }
        w.setPrintAtPage(design.getPrintAtPage());
    }

    /**
     * Imports the child elements of a design cell into the output cell, in order. Children of a
     * type no importer knows are left out.
     */
    protected void importChildren(IContainer designCell, IPrintWidgetContainer widgetCell) {
        for (Object child : designCell.getChildren()) {
            IPrintWidget widget = getImporter().translate((IReportObject) child);
            if (widget != null) {
                widgetCell.addChild(widget);
            }
        }
    }
}
