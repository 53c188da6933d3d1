package kd.bos.print.core.execute.qrender;

import java.io.Serializable;

import kd.bos.print.core.model.widget.AbstractPrintWidget;

/**
 * Render model of an image: the image key the client can load, or the image itself as Base64
 * data, with its scale mode, alignment and border.
 */
public class CImage extends CRender<AbstractPrintWidget> implements Serializable {

	private String border;
	private int scale;
	private String imgK;
	private String img;
	private String align;

	public String getBorder() {
		return border;
	}

	public void setBorder(String border) {
		this.border = border;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public String getImgK() {
		return imgK;
	}

	public void setImgK(String imgK) {
		this.imgK = imgK;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getAlign() {
		return align;
	}

	public void setAlign(String align) {
		this.align = align;
	}
}
