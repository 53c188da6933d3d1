/*
 * Builds a PWRichText from a designer rich text object, copying its data source and bound field
 * and nothing else.
 */
package kd.bos.print.core.execute.importer.impl;

import kd.bos.print.core.execute.importer.AR1PNode_D2W;
import kd.bos.print.core.model.designer.RichTextObject;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.PWRichText;

/**
 * Imports a designer RichTextObject into a PWRichText.
 */
public class R1PRichText_D2W extends AR1PNode_D2W {

    @Override
    protected IPrintWidget createWidget(IReportObject node) {
        return new PWRichText();
    }

    @Override
    protected void importSpecial(IReportObject design, IPrintWidget widget) {
        // Both casts throw ClassCastException unless the node is a RichTextObject and the widget a
        // PWRichText.
        RichTextObject node = (RichTextObject) design;
        PWRichText richText = (PWRichText) widget;
        richText.setDatasource(node.getDatasource());
        richText.setBindField(node.getBindField());
    }
}
