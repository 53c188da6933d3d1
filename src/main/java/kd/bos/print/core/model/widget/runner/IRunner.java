package kd.bos.print.core.model.widget.runner;

import java.util.List;

import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidgetContainer;

/**
 * Runner of a print widget: fills the widget from data and places its output on the pages of the
 * relative context.
 */
public interface IRunner {

    void execute(IWidgetExecuteHelper helper);

    void beginOutput(AbstractPrintWidget outputWidget);

    void cacheOutput(AbstractPrintWidget outputWidget);

    void endOutput(AbstractPrintWidget outputWidget);

    RelativeContext getRelativeContext();

    void setRelativeContext(RelativeContext relativeContext);

    void setWidget(IPrintWidget outputWidget);

    void executeChildren(IPrintWidgetContainer container, List<IPrintWidget> children);

    IWidgetExecuteHelper getWidgetHelper();
}
