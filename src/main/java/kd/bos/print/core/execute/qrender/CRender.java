package kd.bos.print.core.execute.qrender;

import java.io.Serializable;

import kd.bos.print.core.model.widget.AbstractPrintWidget;

/**
 * A positioned render element: its box (x, y, w, h) in the paper's length unit, relative to the
 * page or to the container that holds it.
 */
public class CRender<T extends AbstractPrintWidget> extends CBase<T> implements Serializable {

	protected int x;
	protected int y;
	protected int w;
	protected int h;

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getW() {
		return w;
	}

	public void setW(int w) {
		this.w = w;
	}

	public int getH() {
		return h;
	}

	public void setH(int h) {
		this.h = h;
	}
}
