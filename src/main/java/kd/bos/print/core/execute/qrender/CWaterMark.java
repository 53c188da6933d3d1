package kd.bos.print.core.execute.qrender;

import java.io.Serializable;

/**
 * Watermark for the client, copied from the run's watermark settings: text, font size, density
 * code, type ("1" text, "2" picture, "3" picture above text, "4" side by side), colour, picture
 * path and opacity (1..100).
 */
public class CWaterMark implements Serializable {

	private String text;
	private String fontSize;
	private String density;
	private String type;
	private String color;
	private String picture;
	private int alpha;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getFontSize() {
		return fontSize;
	}

	public void setFontSize(String fontSize) {
		this.fontSize = fontSize;
	}

	public String getDensity() {
		return density;
	}

	public void setDensity(String density) {
		this.density = density;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public int getAlpha() {
		return alpha;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}
}
