/*
 * Carries the text and box style of a render element in the form the client reads, and compares
 * styles by value. The NON_DEFAULT inclusion drops every attribute still at its Java default (0,
 * false or null) from the JSON. isEmpty tests for exactly that state, so an empty style serializes
 * to an empty object.
 */
package kd.bos.print.core.execute.qrender;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.Objects;

/**
 * Compact style sent to the client. Colours are "#rrggbb"; align is "horizontal;vertical";
 * padding and border use the one, two or four value shorthand of the converters.
 */
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class CStyle implements Serializable {

	private float fontSize;
	private String fontName;
	private String bgColor;
	private String fontColor;
	private boolean bold;
	private boolean italic;
	private boolean underline;
	private boolean strike;
	// line spacing type and value
	private int lsT;
	private float ls;
	private String align;
	private String padding;
	private String border;

	public float getFontSize() {
		return fontSize;
	}

	public void setFontSize(float fontSize) {
		this.fontSize = fontSize;
	}

	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public String getBgColor() {
		return bgColor;
	}

	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}

	public String getFontColor() {
		return fontColor;
	}

	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}

	public boolean isBold() {
		return bold;
	}

	public void setBold(boolean bold) {
		this.bold = bold;
	}

	public boolean isItalic() {
		return italic;
	}

	public void setItalic(boolean italic) {
		this.italic = italic;
	}

	public boolean isUnderline() {
		return underline;
	}

	public void setUnderline(boolean underline) {
		this.underline = underline;
	}

	public boolean isStrike() {
		return strike;
	}

	public void setStrike(boolean strike) {
		this.strike = strike;
	}

	public int getLsT() {
		return lsT;
	}

	public void setLsT(int lsT) {
		this.lsT = lsT;
	}

	public float getLs() {
		return ls;
	}

	public void setLs(float ls) {
		this.ls = ls;
	}

	public String getAlign() {
		return align;
	}

	public void setAlign(String align) {
		this.align = align;
	}

	public String getPadding() {
		return padding;
	}

	public void setPadding(String padding) {
		this.padding = padding;
	}

	public String getBorder() {
		return border;
	}

	public void setBorder(String border) {
		this.border = border;
	}

	/**
	 * True when no attribute is set, so the style carries nothing for the client.
	 */
	public boolean isEmpty() {
		// Compares against a new instance, so any change from the field defaults, such as fontSize
		// 9 or bold true, makes the style non-empty.
		return equal(new CStyle());
	}

	/**
	 * Compares every attribute.
	 */
	public boolean equal(CStyle other) {
		if (this == other) {
			return true;
		}
		if (other == null) {
			return false;
		}
		// Floats go through Float.compare, so NaN equals NaN while 0.0 and -0.0 differ. Strings go
		// through Objects.equals, so two nulls match but null and a set value do not.
		return Float.compare(fontSize, other.fontSize) == 0
				&& bold == other.bold
				&& italic == other.italic
				&& underline == other.underline
				&& strike == other.strike
				&& lsT == other.lsT
				&& Float.compare(ls, other.ls) == 0
				&& Objects.equals(fontName, other.fontName)
				&& Objects.equals(bgColor, other.bgColor)
				&& Objects.equals(fontColor, other.fontColor)
				&& Objects.equals(align, other.align)
				&& Objects.equals(padding, other.padding)
				&& Objects.equals(border, other.border);
	}

	@Override
	public boolean equals(Object obj) {
		// Routes to equal, so equals and hashCode below cover the same thirteen attributes. Styles
		// that are equal therefore hash alike, which keeps CStyle usable as a map key or set
		// element.
		return obj instanceof CStyle && equal((CStyle) obj);
	}

	@Override
	public int hashCode() {
		return Objects.hash(fontSize, fontName, bgColor, fontColor, bold, italic, underline, strike, lsT, ls, align,
				padding, border);
	}
}
