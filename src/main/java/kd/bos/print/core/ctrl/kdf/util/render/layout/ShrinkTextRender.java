package kd.bos.print.core.ctrl.kdf.util.render.layout;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.List;

import kd.bos.print.core.ctrl.kdf.util.render.layout.param.TextRenderParam;
import kd.bos.print.core.ctrl.kdf.util.style.Style;

/**
 * Shrinks the text so that all of it fits its box: when the wrapped lines are wider or taller than
 * the box, the drawing is scaled down about the box's top-left corner by the factor that makes
 * them fit.
 */
public class ShrinkTextRender extends TruncTextRender {

	@Override
	protected void drawLines(TextRenderParam param, Graphics2D g, Rectangle rect, List<String> lines, List<Float> offsets) {
		Style style = param.getStyle();
		Font font = style.getFont();
		float maxWidth = 0;
		for (int i = 0; i < lines.size(); i++) {
			maxWidth = Math.max(maxWidth, lineWidth(g, font, style, lines.get(i), offsets.get(i)));
		}
		float textHeight = getLineHeight(g, font, style) * lines.size();
		double scale = 1d;
		if (maxWidth > rect.width && maxWidth > 0) {
			scale = rect.width / (double) maxWidth;
		}
		if (textHeight * scale > rect.height && textHeight > 0) {
			scale = rect.height / (double) textHeight;
		}
		if (scale >= 1d) {
			super.drawLines(param, g, rect, lines, offsets);
			return;
		}
		Graphics2D scaled = (Graphics2D) g.create();
		try {
			scaled.translate(rect.x, rect.y);
			scaled.scale(scale, scale);
			// the box grows by the inverse factor so that alignment still uses the whole box
			Rectangle scaledRect = new Rectangle(0, 0, (int) Math.ceil(rect.width / scale),
					(int) Math.ceil(rect.height / scale));
			super.drawLines(param, scaled, scaledRect, lines, offsets);
		} finally {
			scaled.dispose();
		}
	}
}
