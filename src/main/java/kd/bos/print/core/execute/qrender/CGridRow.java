package kd.bos.print.core.execute.qrender;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One output row of a grid: its top and height relative to the grid and the labels of its cells,
 * placed relative to the grid.
 */
public class CGridRow implements Serializable {

	private int y;
	private int h;
	private List<CLabel> children = new ArrayList<>(8);

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getH() {
		return h;
	}

	public void setH(int h) {
		this.h = h;
	}

	public List<CLabel> getChildren() {
		return children;
	}

	public void setChildren(List<CLabel> children) {
		this.children = children;
	}
}
