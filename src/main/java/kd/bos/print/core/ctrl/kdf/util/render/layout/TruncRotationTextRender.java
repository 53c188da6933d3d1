package kd.bos.print.core.ctrl.kdf.util.render.layout;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.List;

import kd.bos.print.core.ctrl.kdf.util.render.layout.param.TextRenderParam;

/**
 * Truncating render for rotated text: the text is laid out in the unrotated box and the graphics
 * are turned about the box centre by the style's rotation. For a quarter turn the given box is the
 * turned one, so width and height are swapped back for the layout.
 */
public class TruncRotationTextRender extends TruncTextRender {

	@Override
	protected void drawLines(TextRenderParam param, Graphics2D g, Rectangle rect, List<String> lines, List<Float> offsets) {
		double rotation = param.getStyle().getRotation();
		double centerX = rect.getCenterX();
		double centerY = rect.getCenterY();
		Rectangle layoutRect = new Rectangle(rect);
		int quarter = (int) Math.round(rotation) % 180;
		if (Math.abs(quarter) == 90) {
			layoutRect.setRect(centerX - rect.height / 2.0, centerY - rect.width / 2.0, rect.height, rect.width);
		}
		Graphics2D rotated = (Graphics2D) g.create();
		try {
			rotated.rotate(Math.toRadians(rotation), centerX, centerY);
			super.drawLines(param, rotated, layoutRect, lines, offsets);
		} finally {
			rotated.dispose();
		}
	}
}
