package kd.bos.print.core.ctrl.kdf.util.render.layout.param;

import java.awt.Graphics2D;
import java.text.AttributedString;

import kd.bos.print.core.ctrl.kdf.util.style.Style;

/**
 * One line of attributed text drawn at the baseline point (x, y), with an extra advance before
 * every character (flexOffset) and an optional PDF hyperlink.
 */
public class DrawLineParam {

	private Graphics2D g;
	private AttributedString drawAtrText;
	private float x;
	private float y;
	private float flexOffset;
	private Style style;
	private boolean anchor;
	private String linkUrl;

	public DrawLineParam(Graphics2D g, AttributedString drawAtrText, float x, float y, float flexOffset, Style style) {
		this.g = g;
		this.drawAtrText = drawAtrText;
		this.x = x;
		this.y = y;
		this.flexOffset = flexOffset;
		this.style = style;
	}

	public Graphics2D getG() {
		return g;
	}

	public AttributedString getDrawAtrText() {
		return drawAtrText;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getFlexOffset() {
		return flexOffset;
	}

	public Style getStyle() {
		return style;
	}

	public boolean isAnchor() {
		return anchor;
	}

	public void setAnchor(boolean anchor) {
		this.anchor = anchor;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}
}
