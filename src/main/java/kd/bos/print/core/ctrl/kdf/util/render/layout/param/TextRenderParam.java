/*
 * Holds the inputs for drawing one text block. Everything but the hyperlink target and the flex
 * offsets is fixed by the constructor; those two are added afterwards through setters. Getters
 * hand back the stored references, so the rectangle and the offset array are shared with whoever
 * passed them in.
 */
package kd.bos.print.core.ctrl.kdf.util.render.layout.param;

import java.awt.Graphics2D;
import java.awt.Rectangle;

import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.execute.render.common.linewrap.param.LineWrapParam;

/**
 * Input of {@code ITextRender.drawText}: the text, the box it is drawn in (graphics units), its
 * wrap settings and style, and the optional hyperlink and per-line flex offsets.
 */
public class TextRenderParam {

	private Graphics2D g;
	private String text;
	private Rectangle rect;
	private LineWrapParam lineWrapParam;
	private Style style;
	private boolean anchor;
	/**
	 * Stays null unless setLinkUrl is called; the anchor flag comes from the constructor and is
	 * set independently of it.
	 */
	private String linkUrl;
	/**
	 * Null until setFlexOffset is called; stored and returned as the same array, not a copy, so
	 * later edits by the caller show through getFlexOffset.
	 */
	private float[] flexOffset;

	public TextRenderParam(Graphics2D g, String text, Rectangle rect, LineWrapParam lineWrapParam, Style style,
			boolean anchor) {
		this.g = g;
		this.text = text;
		this.rect = rect;
		this.lineWrapParam = lineWrapParam;
		this.style = style;
		this.anchor = anchor;
	}

	public Graphics2D getG() {
		return g;
	}

	public String getText() {
		return text;
	}

	public Rectangle getRect() {
		return rect;
	}

	public LineWrapParam getLineWrapParam() {
		return lineWrapParam;
	}

	public Style getStyle() {
		return style;
	}

	public boolean isAnchor() {
		return anchor;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public float[] getFlexOffset() {
		return flexOffset;
	}

	public void setFlexOffset(float[] flexOffset) {
		this.flexOffset = flexOffset;
	}
}
