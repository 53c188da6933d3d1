package kd.bos.print.core.execute.render.painter.pwpainer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.List;

import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.model.ui.view.StyleRender;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidgetContainer;
import kd.bos.print.core.model.widget.PWFooter;
import kd.bos.print.core.model.widget.PWPage;
import kd.bos.print.core.model.widget.StyleAccess;
import kd.bos.print.core.model.widget.grid.tabletail.PWTableTail;

/**
 * Paints a container widget: a header or footer band, a table tail, a page placed on an
 * economized sheet, or any other widget container. Its background and borders are drawn around
 * its children, whose rectangles are relative to the container.
 */
public class ContainerPainter extends AbstractWidgetPainter<AbstractPrintWidget> {

    @Override
    public void paint(Graphics2D g) {
        AbstractPrintWidget container = getPaintObj();
        Rectangle rect = container.getRectangle();
        Style style = container instanceof PWPage ? null : StyleAccess.getStyle(container);
        if (style != null && style.getBackground() != null) {
            Color old = g.getColor();
            g.setColor(style.getBackground());
            g.fill(new Rectangle2D.Float(lomToPixel(rect.x), lomToPixel(rect.y), lomToPixel(rect.width),
                    lomToPixel(rect.height)));
            g.setColor(old);
        }
        if (container instanceof PWPage) {
            // the page's own widgets get the preparation the paper painter gives page widgets
            for (AbstractPrintWidget child : ((PWPage) container).getChildren()) {
                child.beforePaintProcess();
            }
        }
        paintChildren(g, getChildren(container), rect.x, rect.y);
        if (style != null) {
            StyleRender.drawBorders(lomToPixel(rect.x), lomToPixel(rect.y), lomToPixel(rect.width),
                    lomToPixel(rect.height), style, g);
        }
    }

    /**
     * The children of a container widget, their rectangles relative to it; null for a widget that
     * holds none.
     */
    public static List<?> getChildren(AbstractPrintWidget container) {
        if (container instanceof PWPage) {
            return ((PWPage) container).getChildren();
        } else if (container instanceof PWFooter) {
            return ((PWFooter) container).getChildren();
        } else if (container instanceof PWTableTail) {
            return ((PWTableTail) container).getChildren();
        } else if (container instanceof IPrintWidgetContainer) {
            return ((IPrintWidgetContainer) container).getChildren();
        }
        return null;
    }
}
