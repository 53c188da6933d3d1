package kd.bos.print.core.ctrl.kdf.util.render.layout;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.font.LineMetrics;
import java.awt.font.TextAttribute;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.ctrl.common.util.FontUtil;
import kd.bos.print.core.ctrl.kdf.util.render.layout.param.DrawLineParam;
import kd.bos.print.core.ctrl.kdf.util.render.layout.param.TextRenderParam;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.util.Util;
import kd.bos.print.core.execute.render.common.linewrap.process.TruncWrapProcess;

/**
 * Draws the text wrapped into its box without changing the box: lines that do not fit below the
 * first one are left out, and with a clipping style nothing is drawn outside the box.
 */
public class TruncTextRender implements ITextRender {

	@Override
	public void drawText(TextRenderParam param) {
		String text = param.getText();
		if (text == null || text.isEmpty()) {
			return;
		}
		List<String> lines = new ArrayList<>(4);
		List<Float> offsets = new ArrayList<>(4);
		wrapLines(param, lines, offsets);
		drawLines(param, param.getG(), param.getRect(), lines, offsets);
	}

	/**
	 * Splits the text at the positions the truncating wrap process reports.
	 */
	protected void wrapLines(TextRenderParam param, List<String> lines, List<Float> offsets) {
		String text = param.getText();
		if (param.getLineWrapParam() == null) {
			splitLines(text, null, lines, offsets);
			return;
		}
		TruncWrapProcess.TruncWrapInfo info = new TruncWrapProcess(param.getLineWrapParam()).process();
		int start = 0;
		for (TruncWrapProcess.TruncWrapInfo lineInfo : info) {
			int end = Math.min(lineInfo.getSplitPosition(), text.length());
			if (end < start) {
				continue;
			}
			lines.add(trimBreak(text.substring(start, end)));
			offsets.add(lineInfo.getFlexOffset());
			start = end;
		}
		// text the process left over (no lines at all) is drawn as it is
		if (lines.isEmpty()) {
			splitLines(text, null, lines, offsets);
		}
	}

	/**
	 * Splits at line breaks; flexOffset gives the offset of each line when known.
	 */
	protected void splitLines(String text, float[] flexOffset, List<String> lines, List<Float> offsets) {
		String[] parts = text.split("\r\n|\n", -1);
		for (int i = 0; i < parts.length; i++) {
			lines.add(parts[i]);
			offsets.add(flexOffset != null && i < flexOffset.length ? flexOffset[i] : 0f);
		}
	}

	private String trimBreak(String line) {
		int end = line.length();
		while (end > 0 && (line.charAt(end - 1) == '\n' || line.charAt(end - 1) == '\r')) {
			end--;
		}
		return line.substring(0, end);
	}

	/**
	 * Lays the lines out in the box by the style's alignment and draws them one by one.
	 */
	protected void drawLines(TextRenderParam param, Graphics2D g, Rectangle rect, List<String> lines, List<Float> offsets) {
		Style style = param.getStyle();
		Font font = style.getFont();
		float lineHeight = getLineHeight(g, font, style);
		int count = lines.size();
		// lines below the box are cut off, the first line is always drawn
		int maxLines = Math.max(1, (int) Math.floor((rect.height + 0.5f) / lineHeight));
		if (count > maxLines) {
			count = maxLines;
		}
		float textHeight = lineHeight * count;
		float top = rect.y;
		if (Styles.VerticalAlignment.MIDDLE.equals(style.getVerticalAlign())) {
			top = rect.y + (rect.height - textHeight) / 2;
		} else if (Styles.VerticalAlignment.BOTTOM.equals(style.getVerticalAlign())) {
			top = rect.y + rect.height - textHeight;
		}
		LineMetrics lineMetrics = font.getLineMetrics("中A", g.getFontRenderContext());
		Shape oldClip = g.getClip();
		if (style.isClip()) {
			g.clip(rect);
		}
		try {
			for (int i = 0; i < count; i++) {
				String line = lines.get(i);
				if (line.isEmpty()) {
					continue;
				}
				float flexOffset = offsets.get(i);
				float lineWidth = lineWidth(g, font, style, line, flexOffset);
				float x = rect.x;
				if (Styles.HorizontalAlignment.CENTER.equals(style.getHorizontalAlign())) {
					x = rect.x + (rect.width - lineWidth) / 2;
				} else if (Styles.HorizontalAlignment.RIGHT.equals(style.getHorizontalAlign())) {
					x = rect.x + rect.width - lineWidth;
				}
				float y = top + lineHeight * i + lineMetrics.getLeading() / 2 + lineMetrics.getAscent();
				DrawLineParam lineParam = new DrawLineParam(g, toAttributedString(line, font, style), x, y, flexOffset, style);
				lineParam.setAnchor(param.isAnchor());
				lineParam.setLinkUrl(param.getLinkUrl());
				ITextRender.drawLineText(lineParam);
			}
		} finally {
			g.setClip(oldClip);
		}
	}

	/**
	 * Height of one line of the font, times the style's spacing when that is a multiple.
	 */
	protected float getLineHeight(Graphics2D g, Font font, Style style) {
		LineMetrics lineMetrics = font.getLineMetrics("中A", g.getFontRenderContext());
		float height = lineMetrics.getHeight();
		if (style.getLineSpacingType() == Style.LINE_SPACING_MULTIPLE && style.getLineSpaceB() > 0) {
			height *= style.getLineSpaceB();
		}
		return height;
	}

	/**
	 * Width of a line as drawLineText advances it: the characters, the word spacing after each
	 * and the flex offset before each.
	 */
	protected float lineWidth(Graphics2D g, Font font, Style style, String line, float flexOffset) {
		FontMetrics metrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
		FontMetrics boundsMetrics = g.getFontMetrics(font);
		int wordSpace = Util.pound2Pixel((int) style.getWordspacing());
		float width = 0;
		for (int i = 0; i < line.length(); i++) {
			width += ITextRender.charWidth(line.charAt(i), metrics, boundsMetrics, g, wordSpace) + flexOffset;
		}
		return width;
	}

	protected AttributedString toAttributedString(String line, Font font, Style style) {
		AttributedString attributedString = new AttributedString(line);
		attributedString.addAttribute(TextAttribute.FONT, font);
		if (style.getFontColor() != null) {
			attributedString.addAttribute(TextAttribute.FOREGROUND, style.getFontColor());
		}
		return FontUtil.validateFont(attributedString);
	}
}
