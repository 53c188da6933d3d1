package kd.bos.print.core.model.widget.runner;

import java.util.List;

import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.PWFooter;

/**
 * Runs a header or footer band: each child widget is executed inside the band, on the band's
 * page, without a place of its own on the canvas; then the band is cached by its placement, which
 * for bands is every page.
 */
public class FooterRunner extends AbstractRunner<PWFooter> {

    @Override
    public void execute(IWidgetExecuteHelper helper) {
        this.helper = helper;
        PWFooter band = getOutputWidget();
        List<AbstractPrintWidget> children = band.getChildren();
        if (children != null) {
            for (AbstractPrintWidget child : children) {
                child.setCanvasWidget(Boolean.FALSE);
                child.setPageIndex(band.getPageIndex());
                IRunner runner = child.getRunner();
                runner.setRelativeContext(getRelativeContext());
                runner.execute(helper);
            }
        }
        cacheOutput(band);
        endOutput(band);
    }
}
