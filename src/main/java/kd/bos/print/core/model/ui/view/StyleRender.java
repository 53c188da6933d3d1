/*
 * Draws the borders of a box with Java2D, one side at a time in top, right, bottom, left order,
 * and skips sides whose border is null. createLine gives the segment for each side and
 * createStroke gives its width and dashes. The caller's colour and stroke are saved first and
 * restored in a finally block, so they come back even if drawing throws.
 */
package kd.bos.print.core.model.ui.view;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Line2D;

import kd.bos.print.core.ctrl.kdf.util.style.LineStyle;
import kd.bos.print.core.ctrl.kdf.util.style.PenStyle;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;

/**
 * Draws the four borders of a box from a style: each side with its own colour, line width and
 * dash pattern. Lines are centred on the box edges.
 */
public class StyleRender {

	/**
	 * Fixed drawing order: where two sides meet at a corner, the side drawn later paints over the
	 * earlier one.
	 */
	private static final Styles.Position[] POSITIONS = { Styles.Position.TOP, Styles.Position.RIGHT,
			Styles.Position.BOTTOM, Styles.Position.LEFT };

	public static void drawBorders(float x, float y, float width, float height, Style style, Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		Color oldColor = g2.getColor();
		Stroke oldStroke = g2.getStroke();
		try {
			for (Styles.Position position : POSITIONS) {
				if (style.getBorder(position).isNull()) {
					continue;
				}
				LineStyle lineStyle = style.getBorderLineStyle(position);
				Color color = style.getBorderColor(position);
				// A side with no colour is drawn in black.
				g2.setColor(color == null ? Color.BLACK : color);
				g2.setStroke(createStroke(lineStyle, style.getBorderPenStyle(position)));
				g2.draw(createLine(position, x, y, width, height));
			}
		} finally {
			g2.setColor(oldColor);
			g2.setStroke(oldStroke);
		}
	}

	private static Line2D createLine(Styles.Position position, float x, float y, float width, float height) {
		if (position == Styles.Position.TOP) {
			return new Line2D.Float(x, y, x + width, y);
		} else if (position == Styles.Position.RIGHT) {
			return new Line2D.Float(x + width, y, x + width, y + height);
		} else if (position == Styles.Position.BOTTOM) {
			return new Line2D.Float(x, y + height, x + width, y + height);
		}
		// Any other position, here LEFT, takes the box's left edge.
		return new Line2D.Float(x, y, x, y + height);
	}

	/**
	 * Line width from the line style (half lines are 0.5) and dashes from the pen.
	 */
	public static Stroke createStroke(LineStyle lineStyle, PenStyle penStyle) {
		// A half line is 0.5 wide. Any other line is at least 1 wide, so a width of 0 still draws
		// 1 and a width of 3 draws 3.
		float width = lineStyle == LineStyle.SINGLE_LINE_HALF ? 0.5f : Math.max(1, lineStyle.getWidth());
		float[] dash = penStyle == null ? null : penStyle.getDash();
		// A missing pen or an empty pattern gives a solid stroke; BasicStroke would reject an
		// empty dash array.
		if (dash == null || dash.length == 0) {
			return new BasicStroke(width);
		}
		// Butt caps and miter joins with limit 10. Dash phase 0 starts the pattern at the first
		// point of each side.
		return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, dash, 0f);
	}
}
