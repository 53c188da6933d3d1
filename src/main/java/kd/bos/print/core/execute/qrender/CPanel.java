package kd.bos.print.core.execute.qrender;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.model.widget.AbstractPrintWidget;

/**
 * Container element: a box with a border whose children are placed relative to it.
 */
public class CPanel<T extends AbstractPrintWidget> extends CRender<T> implements Serializable {

	private String border;
	private List<CRender> children = new ArrayList<>(8);

	public String getBorder() {
		return border;
	}

	public void setBorder(String border) {
		this.border = border;
	}

	public List<CRender> getChildren() {
		return children;
	}

	public void setChildren(List<CRender> children) {
		this.children = children;
	}
}
