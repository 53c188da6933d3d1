package kd.bos.print.core.ctrl.kdf.util.render.layout;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.ctrl.kdf.util.render.layout.param.TextRenderParam;

/**
 * Truncating render for rotated text: the text is laid out in the unrotated box and the graphics
 * are turned about the box centre by the style's rotation. For a quarter turn the given box is the
 * turned one, so width and height are swapped back for the layout.
 */
public class TruncRotationTextRender extends TruncTextRender {

	@Override
	public void drawText(TextRenderParam param) {
		String text = param.getText();
		if (text == null || text.isEmpty()) {
			return;
		}
		double rotation = param.getStyle().getRotation();
		Rectangle rect = param.getRect();
		double centerX = rect.getCenterX();
		double centerY = rect.getCenterY();
		Rectangle layoutRect = new Rectangle(rect);
		int quarter = (int) Math.round(rotation) % 180;
		if (Math.abs(quarter) == 90) {
			layoutRect.setRect(centerX - rect.height / 2.0, centerY - rect.width / 2.0, rect.height, rect.width);
		}
		List<String> lines = new ArrayList<>(4);
		List<Float> offsets = new ArrayList<>(4);
		wrapLines(param, lines, offsets);
		Graphics2D g = (Graphics2D) param.getG().create();
		try {
			g.rotate(Math.toRadians(rotation), centerX, centerY);
			drawLines(param, g, layoutRect, lines, offsets);
		} finally {
			g.dispose();
		}
	}
}
