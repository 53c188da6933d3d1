/*
 * Converts a widget that holds other widgets into a CPanel with the widget's box and border. It
 * then converts the widget's children into the panel's child list, using the page converter to
 * find a converter for each child widget.
 */
package kd.bos.print.core.execute.qrender.convert;

import kd.bos.print.core.execute.qrender.CPanel;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidgetContainer;
import kd.bos.print.core.model.widget.PWFooter;
import kd.bos.print.core.model.widget.PWPage;
import kd.bos.print.core.model.widget.StyleAccess;
import kd.bos.print.core.model.widget.grid.tabletail.PWTableTail;

public class CPanelConvert<T extends AbstractPrintWidget> extends CRenderConvert<T, CPanel> implements IContainerConvert {

    public CPanelConvert(CPageConvert pageConvert) {
        super(pageConvert);
    }

    @Override
    protected CPanel createCRender() {
        return new CPanel<>();
    }

    @Override
    protected CPanel parseFormWidget(T widget) {
        CPanel cPanel = createCRender();
        super.fillBaseProperty(widget, cPanel);
        cPanel.setBorder(parseBorder(StyleAccess.getStyle(widget)));
        // Other widgets (a line) yield an empty panel carrying only the box and border.
        if (widget instanceof IPrintWidgetContainer) {
            IPrintWidgetContainer widgetContainer = (IPrintWidgetContainer) widget;
            convertChildren(widgetContainer.getChildren(), cPanel.getChildren());
        } else if (widget instanceof PWFooter) {
            convertChildren(((PWFooter) widget).getChildren(), cPanel.getChildren());
        } else if (widget instanceof PWTableTail) {
            convertChildren(((PWTableTail) widget).getChildren(), cPanel.getChildren());
        } else if (widget instanceof PWPage) {
            convertChildren(((PWPage) widget).getChildren(), cPanel.getChildren());
        }

        return cPanel;
    }


    /**
     * Child converters come from the shared page converter, so each widget type resolves in the
     * same way as at page level.
     */
    @Override
    public AbstractRenderConvert getChildConvert(AbstractPrintWidget widget) {
        return parentPageV.getConvert(widget);
    }


}
