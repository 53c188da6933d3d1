/*
 * Draws a note's text in its rectangle through the shared text-render machinery, wrapping it
 * automatically to the rectangle. The single stateless instance from shareInstance is reused by
 * every caller.
 */
package kd.bos.print.core.ctrl.kdf.util.render;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import kd.bos.print.core.ctrl.kdf.util.render.layout.ITextRender;
import kd.bos.print.core.ctrl.kdf.util.render.layout.param.TextRenderParam;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.execute.render.common.linewrap.param.LineWrapParam;

/**
 * Draws plain text inside a rectangle with a style, wrapping it to the rectangle's width.
 */
public class NoteTextRender {

	/**
	 * Wrap rule 0: automatic wrapping.
	 */
	private static final int AUTO_WRAP = 0;

	private static final NoteTextRender INSTANCE = new NoteTextRender();

	public static NoteTextRender shareInstance() {
		return INSTANCE;
	}

	public void draw(Graphics g, Rectangle rect, String text, Style style) {
		// Null or empty text returns before any wrap parameters or render are built.
		if (text == null || text.isEmpty()) {
			return;
		}
		// Minimum and maximum are both set to the rectangle's size, so wrapping works to exactly
		// that box.
		LineWrapParam param = new LineWrapParam.Builder(text, AUTO_WRAP).style(style).minW(rect.width)
				.maxW(rect.width).minH(rect.height).maxH(rect.height).build();
		TextRenderParam renderParam = new TextRenderParam((Graphics2D) g, text, rect, param, style, false);
		ITextRender.createRender(null, style).drawText(renderParam);
	}
}
