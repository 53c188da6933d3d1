package kd.bos.print.core.execute.qrender.convert;

import java.util.List;

import kd.bos.print.core.execute.qrender.CRender;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidget;

/**
 * A converter of a widget that holds other widgets.
 */
public interface IContainerConvert {

    /**
     * The converter of a child widget; null when the widget has no render form.
     */
    AbstractRenderConvert getChildConvert(AbstractPrintWidget widget);

    /**
     * Converts the children in order and adds their renders to the given list. Children without a
     * converter, and children their converter drops (a null render), are left out.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    default void convertChildren(List<? extends IPrintWidget> widgets, List<CRender> renders) {
        if (widgets == null) {
            return;
        }
        for (IPrintWidget child : widgets) {
            if (!(child instanceof AbstractPrintWidget)) {
                continue;
            }
            AbstractRenderConvert convert = getChildConvert((AbstractPrintWidget) child);
            if (convert == null) {
                continue;
            }
            Object render = convert.parseFormWidget((AbstractPrintWidget) child);
            if (render instanceof CRender) {
                renders.add((CRender) render);
            }
        }
    }
}
