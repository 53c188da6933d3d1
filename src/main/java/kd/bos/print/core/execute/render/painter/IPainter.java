package kd.bos.print.core.execute.render.painter;

import java.awt.Graphics2D;

import kd.bos.print.core.model.widget.AbstractPrintWidget;

/**
 * Paints one output widget onto the page graphics.
 */
public interface IPainter {

	void addPaintObj(AbstractPrintWidget widget);

	void setPaintContext(PaintContext context);

	void setPaperInfo(PaintPaperInfo paperInfo);

	void paint(Graphics2D g);
}
