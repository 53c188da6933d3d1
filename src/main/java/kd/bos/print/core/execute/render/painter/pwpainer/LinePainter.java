/*
 * Converts the widget's lom rectangle to pixels, builds a centred segment and a stroke whose width
 * is the rectangle's cross size, and draws it on the given Graphics; the stroke and colour set
 * here stay on g after the call.
 */
package kd.bos.print.core.execute.render.painter.pwpainer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Line2D;

import kd.bos.print.core.ctrl.kdf.util.style.PenStyle;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.model.widget.PWLine;

/**
 * Paints a line widget through the middle of its rectangle: direction "H" runs horizontally with
 * the rectangle's height as thickness, any other direction vertically with its width. Colour and
 * dashes come from the style's bottom border.
 */
public class LinePainter extends AbstractWidgetPainter<PWLine> {

    @Override
    public void paint(Graphics2D g) {
        PWLine line = getPaintObj();
        Rectangle rect = line.getRectangle();
        Style style = line.getStyle();
        float x = lomToPixel(rect.x);
        float y = lomToPixel(rect.y);
        float width = lomToPixel(rect.width);
        float height = lomToPixel(rect.height);
        Line2D shape;
        float thickness;
        // For a 100 x 4 pixel rectangle at (10, 20) with "H", the segment runs from (10, 22) to
        // (110, 22) at thickness 4; butt caps keep its ends at x and x + width.
        if ("H".equals(line.getDirection())) {
            shape = new Line2D.Float(x, y + height / 2, x + width, y + height / 2);
            thickness = height;
        } else {
            shape = new Line2D.Float(x + width / 2, y, x + width / 2, y + height);
            thickness = width;
        }
        Color color = style.getBorderColor(Styles.Position.BOTTOM);
        PenStyle penStyle = style.getBorderPenStyle(Styles.Position.BOTTOM);
        float[] dash = penStyle == null ? null : penStyle.getDash();
        // A missing pen style or empty dash array gives a solid stroke, since BasicStroke rejects
        // a zero-length dash array.
        if (dash == null || dash.length == 0) {
            g.setStroke(new BasicStroke(thickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));
        } else {
            // A miter limit of 10 is BasicStroke's default; phase 0 starts the dash pattern at the
            // segment's start.
            g.setStroke(new BasicStroke(thickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, dash, 0f));
        }
        // With no border colour the line is drawn black.
        g.setColor(color == null ? Color.BLACK : color);
        g.draw(shape);
    }
}
