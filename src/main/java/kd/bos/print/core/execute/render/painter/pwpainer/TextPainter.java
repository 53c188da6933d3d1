package kd.bos.print.core.execute.render.painter.pwpainer;

import java.awt.Graphics2D;
import java.awt.Rectangle;

import kd.bos.print.core.model.widget.AbstractPrintWidgetText;

/**
 * Paints a text widget: background, text through the text render the style selects, and borders.
 */
public class TextPainter extends AbstractWidgetPainter<AbstractPrintWidgetText> {

    @Override
    public void paint(Graphics2D g) {
        AbstractPrintWidgetText widget = getPaintObj();
        paintText(g, widget, new Rectangle(widget.getRectangle()));
    }
}
