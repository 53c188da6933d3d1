package kd.bos.print.core.model.widget.runner;

import java.awt.Rectangle;
import java.util.List;

import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.PWFooter;
import kd.bos.print.core.model.widget.PWPage;

/**
 * Runs one design page. The header band's bottom and the page's footer height go into the
 * relative context first, so every widget knows where the page body starts and ends. Each child
 * is then marked as a canvas widget, begun (which places it relative to the widgets above), given
 * the page body as its container and the height left below its top, and executed. The widgets end
 * up on the pages of the relative context's page pool, not on this page.
 */
public class PageRunner extends AbstractRunner<PWPage> {

    @Override
    public void execute(IWidgetExecuteHelper helper) {
        this.helper = helper;
        PWPage page = getOutputWidget();
        List<AbstractPrintWidget> children = page.getChildren();

        int headerHeight = 0;
        if (children != null) {
            for (AbstractPrintWidget child : children) {
                if (child instanceof PWFooter && "Header".equals(child.getType())) {
                    Rectangle rect = child.getRectangle();
                    headerHeight = rect.y + rect.height;
                }
            }
        }
        setHeaderHeight(headerHeight);
        setFooterHeight(page.getFooterHeight());

        if (children == null) {
            return;
        }
        for (AbstractPrintWidget child : children) {
            executeChild(child);
        }
    }

    private void executeChild(AbstractPrintWidget child) {
        child.setCanvasWidget(Boolean.TRUE);
        IRunner runner = child.getRunner();
        runner.setRelativeContext(getRelativeContext());
        runner.beginOutput(child);

        // Sized after beginOutput, which may have moved the widget down or onto a later page.
        Rectangle pageRect = getRelativeContext().getEmptyPage().getRectangle();
        int containerWidth = pageRect.width;
        int containerHeight = pageRect.height - getFooterHeight();
        int maxHeightToAdjust = containerHeight - child.getRectangle().y;
        child.getContext().setContainerWidth(containerWidth);
        child.getContext().setContainerHeight(containerHeight);
        child.getContext().setMaxHeightToAdjust(maxHeightToAdjust);
        child.setContainerWidth(containerWidth);
        child.setContainerHeight(containerHeight);
        child.setMaxHeightToAdjust(maxHeightToAdjust);

        runner.execute(helper);
    }
}
